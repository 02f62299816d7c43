/*
 * Finds the outgoing changes of a workspace whose path matches a selector string, either as a flat
 * list of change summaries or grouped by change set. Compare inputs are first built against the
 * workspace's collaboration. When the flow table gives component scopes, they are used directly.
 * Otherwise each component gets its own flow target. Each input becomes a sync model that is
 * refreshed and then walked: contexts, then outgoing activities, then change summaries. Each
 * change path is tested against the selector, both as given and with a leading component-name
 * segment removed. The grouping method builds on the flat search.
 */
package com.ibm.team.filesystem.cli.client.internal.subcommands;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.CompareInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentBaselineSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class FindChangesUtil {
    
    /**
     * Finds active outgoing changes of {@code wsConn} whose path matches the {@code selector},
     * grouped by change set.
     */
    public static Map<IChangeSetHandle, List<IChange>> findChangesByPath(IClientConfiguration config, IWorkspaceConnection wsConn, String selector) throws TeamRepositoryException, FileSystemException {
        // Passes true so only active change sets are searched, across all components.
        List<IRemoteChangeSummary> remoteChanges = findChangeSummariesByPath(config, wsConn, selector, true);
        
        // Change sets are grouped by handle equality, so map iteration order is unrelated to
        // search order. Within each list, changes keep the order the search found them. No match
        // gives an empty map.
        Map<IChangeSetHandle, List<IChange>> toReturn = new HashMap<IChangeSetHandle, List<IChange>>();
        for (IRemoteChangeSummary remoteChange : remoteChanges) {
            // Several summaries from the same change set accumulate in one list, which is created
            // on first sight of that handle.
            IChangeSetHandle csHandle = remoteChange.getActivity().getChangeSetHandle();
            List<IChange> changes = toReturn.get(csHandle);
            if (changes == null) {
                changes = new LinkedList<IChange>();
                toReturn.put(csHandle, changes);
            }
            changes.add(remoteChange.getChange());
        }
        
        return toReturn;
    }
    
    /**
     * Retrieves outgoing change summaries of {@code wsConn} that match the file/folder specified in {@code selector},
     * optionally restricted to the component with id {@code compId}.
     */
    public static List<IRemoteChangeSummary> findChangeSummariesByPath(IClientConfiguration config, IWorkspaceConnection wsConn, String compId, String selector, boolean onlyActive) throws TeamRepositoryException, FileSystemException {
        /* build compare inputs */
        ConnectionDescriptor collaboration = FlowTableUtil.getCurrentCollaborationDescriptor(wsConn);
        // With no collaboration descriptor the handle stays null, so the scoped branch below
        // cannot be taken.
        IWorkspaceHandle collaborationHandle = (IWorkspaceHandle)( collaboration == null ? null : collaboration.connectionHandle);
        
        // The flow table's component scopes for the collaboration; null or empty means every
        // component must be enumerated instead.
        Collection<IComponentHandle> scopes = null;
        if (collaborationHandle != null) {
            scopes = wsConn.getFlowTable().getComponentScopes(collaborationHandle);
        }
        
        List<CompareInput> inputs = new LinkedList<CompareInput>();

        if (scopes == null || scopes.isEmpty()) {
        /* Unscoped. Determine components a slower way */
            try {
                // Only the name property is requested in the partial fetch of the workspace's
                // components.
                List<IComponent> components = wsConn.teamRepository().itemManager().fetchPartialItems(wsConn.getComponents(), 0, Collections.singletonList(IComponent.NAME_PROPERTY), null);
                for (IComponentHandle compHandle : components) {
                    // With a component id, every component whose UUID differs is skipped.
                    if (compId != null && !compId.equals(compHandle.getItemId().getUuidValue())) {
                        continue;
                    }
                    IWorkspaceConnection collaborationConnection = null;
                    // Each component may flow to a different collaboration. Without a descriptor,
                    // the default flow target is used instead.
                    ConnectionDescriptor collaborationDescriptor = FlowTableUtil.getCurrentCollaborationDescriptor(wsConn, compHandle);
                    if (collaborationDescriptor == null) {
                        collaborationConnection = FlowUtils.getDefaultFlowTarget(wsConn, null);
                    } else {
                        ConnectionFacade facade = new ConnectionFacade(collaborationDescriptor, IRepositoryResolver.DEFAULT);
                        collaborationConnection = facade.getWorkspaceConnection(null);
                    }
                    // Unscoped inputs hold one component each, paired with that component's own
                    // target.
                    inputs.add(new CompareInput(wsConn, collaborationConnection, Collections.singletonList(compHandle)));
                    
                    // A UUID identifies at most one component, so the loop stops after the first
                    // match.
                    if (compId != null) {
                        break;
                    }
                }
            } catch (TeamRepositoryException e) {
                // A repository failure while enumerating components is rethrown as the
                // StatusHelper.wrap result. It carries a message bound to the workspace name and
                // the repository URI.
                throw StatusHelper.wrap(NLS.bind(Messages.RepoUtil_58, wsConn.getName()), e, 
                        new IndentingPrintStream(config.getContext().stderr()), wsConn.teamRepository().getRepositoryURI());
            }
        } else {
            // In the scoped case, only a scope with the requested UUID is used. If no scope
            // matches, no input is added and the result is empty.
            if (compId != null) {
                for (IComponentHandle scope : scopes) {
                    if (compId.equals(scope.getItemId().getUuidValue())) {
                        inputs.add(new CompareInput(wsConn, collaborationHandle, Collections.singletonList(scope)));
                        break;
                    }
                }
            } else {
                // All scopes go into one input against the shared collaboration handle.
                inputs.add(new CompareInput(wsConn, collaborationHandle, new ArrayList<IComponentHandle>(scopes)));
            }
        }

        // The selector is converted once and compared against every change.
        IRelativeLocation changePath = SubcommandUtil.makePath(config, selector);
        
        List<IRemoteChangeSummary> toReturn = new LinkedList<IRemoteChangeSummary>();
        for (CompareInput input : inputs) {
            // The model holds resources that are released in the finally block below, even if
            // refresh or traversal throws.
            IComponentSyncModel model = ComponentBaselineSetUtil.create(input, -1, null);
            try {
                // Refreshing fills the sync contexts; they are read only afterwards.
                model.refresh(true, null);
                IComponentSyncContext[] contexts = model.getComponentSyncContexts();
                for (IComponentSyncContext context : contexts) {
                    List<IRemoteActivity> activities = context.getOutgoingActivitySource().getActivities();
                    for (IRemoteActivity activity : activities) {
                        // Inactive activities are skipped only when onlyActive is set.
                        if (onlyActive && !context.isActive(activity)) {
                            continue;
                        } else {
                            List<IRemoteChangeSummary> changes = activity.getChanges();
                            for (IRemoteChangeSummary changeSummary : changes) {
                                IRelativeLocation curChangePath;
                                // A deleted item only has a before path
                                if (changeSummary.getChange().kind() == IChange.DELETE) {
                                    // Deletions have no after path, so the before path is compared
                                    // instead.
                                    curChangePath = new RelativeLocation(new Path(changeSummary.getBeforePath()).segments());
                                } else {
                                    curChangePath = new RelativeLocation(new Path(changeSummary.getAfterPath()).segments());
                                }
                                // Exact match, e.g. selector src/A.java against change path
                                // src/A.java.
                                if (curChangePath.equals(changePath)) {
                                    toReturn.add(changeSummary);
                                } else {
                                    // Otherwise the selector may begin with the component name,
                                    // compared case-insensitively. For example, selector
                                    // Comp/src/A.java in component comp is reduced to src/A.java
                                    // and compared again.
                                    String compName = context.getComponent() != null ? context.getComponent().getName() : null;
                                    if (compName != null && compName.equalsIgnoreCase(changePath.segment(0))) {
                                        IRelativeLocation compChangePath = changePath.removeFirstSegments(1);
                                        if (curChangePath.equals(compChangePath)) {
                                            toReturn.add(changeSummary);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
            } finally {
                model.dispose();
            }
        }
        
        // Order follows inputs, then contexts, activities and changes; the list is empty when
        // nothing matched.
        return toReturn;
    }

    /**
     * A variant of {@link #findChangeSummariesByPath(IClientConfiguration, IWorkspaceConnection, String, String, boolean)}, this
     * searches in all components of {@code wsConn}.
     */
    public static List<IRemoteChangeSummary> findChangeSummariesByPath(IClientConfiguration config, IWorkspaceConnection wsConn, String selector, boolean onlyActive) throws TeamRepositoryException, FileSystemException {
        // A null component id disables the component filter in both the scoped and unscoped
        // branches.
        return findChangeSummariesByPath(config, wsConn, null, selector, onlyActive);
    }
}
