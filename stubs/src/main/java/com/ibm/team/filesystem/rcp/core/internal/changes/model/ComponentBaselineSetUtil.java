/*
 * Stand-in for the sync model's factory: the model compares the workspace with its collaboration in the repository.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.*;
import com.ibm.team.scm.common.dto.INameItemPair;

import java.util.*;

import org.eclipse.core.runtime.IProgressMonitor;

/** Makes sync models. Outgoing change sets are those of the workspace that the collaboration lacks. */
public class ComponentBaselineSetUtil {

    public static IComponentSyncModel create(CompareInput input, int flags, IProgressMonitor monitor) {
        return new IComponentSyncModel() {
            private IComponentSyncContext[] contexts = new IComponentSyncContext[0];

            public void refresh(boolean force, IProgressMonitor m) throws TeamRepositoryException {
                IWorkspaceConnection ws = input.workspace;
                IWorkspaceConnection collab = input.collaboration instanceof IWorkspaceConnection c ? c
                        : SCMPlatform.getWorkspaceManager(ws.teamRepository()).getWorkspaceConnection((IWorkspaceHandle) input.collaboration, null);
                List<IComponentSyncContext> list = new ArrayList<>();
                for (IComponentHandle handle : input.components) {
                    IComponent comp = (IComponent) ws.teamRepository().itemManager().fetchCompleteItems(List.of(handle), 0, null).get(0);
                    List<IComponentHandle> others = new ArrayList<>(collab.getComponents());
                    others.removeIf(handle::sameItemId);
                    List<?> sets = ws.teamRepository().itemManager().fetchCompleteItems(
                            collab.compareTo(ws, WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY, others, null).incomingChangeSets(handle), 0, null);
                    IConfiguration config = ws.configuration(comp);
                    List<IRemoteActivity> activities = new ArrayList<>();
                    for (Object o : sets) {
                        activities.add(activity((IChangeSet) o, config));
                    }
                    list.add(new IComponentSyncContext() {
                        public IComponent getComponent() { return comp; }

                        public IActivitySource getOutgoingActivitySource() { return () -> activities; }

                        // The cast works only because handles are the items themselves in these
                        // stubs; in the library a change set handle carries only ids, and the
                        // complete change set must be fetched through the item manager before its
                        // state can be read.
                        public boolean isActive(IRemoteActivity activity) { return !((IChangeSet) activity.getChangeSetHandle()).isComplete(); }
                    });
                }
                contexts = list.toArray(new IComponentSyncContext[0]);
            }

            public IComponentSyncContext[] getComponentSyncContexts() { return contexts; }

            public void dispose() { contexts = new IComponentSyncContext[0]; }
        };
    }

    private static IRemoteActivity activity(IChangeSet cs, IConfiguration config) throws TeamRepositoryException {
        List<IRemoteChangeSummary> changes = new ArrayList<>();
        IRemoteActivity activity = new IRemoteActivity() {
            public IChangeSetHandle getChangeSetHandle() { return cs; }

            public List<IRemoteChangeSummary> getChanges() { return changes; }
        };
        for (IChange change : cs.changes()) {
            String before = path(config, change.beforeState()), after = path(config, change.afterState());
            changes.add(new IRemoteChangeSummary() {
                public IRemoteActivity getActivity() { return activity; }

                public IChange getChange() { return change; }

                public String getBeforePath() { return before; }

                public String getAfterPath() { return after; }
            });
        }
        return activity;
    }

    private static String path(IConfiguration config, IVersionableHandle state) throws TeamRepositoryException {
        if (state == null) {
            return null;
        }
        StringJoiner path = new StringJoiner("/");
        for (INameItemPair pair : config.determineAncestorsInHistory(List.of(state), null).get(0).getNameItemPairs()) {
            if (pair.getName() != null) {
                path.add(pair.getName());
            }
        }
        return path.toString();
    }
}
