/*
 * Implements the accept direction of a flow, where changes move from the collaboration into the
 * subject. The change sets and baselines to move come from the incoming side of the sync report,
 * one included component at a time. The inherited syncReport field must be set before either
 * collecting method is called.
 */
package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * Changes that the subject accepts: they come from the collaboration and are incoming in the sync
 * report.
 */
class AcceptFlowGroup extends AbstractFlowGroup {

	AcceptFlowGroup(IWorkspaceConnection subject, List<IComponentHandle> includedComponents, IWorkspaceConnection collab) {
		super(subject, includedComponents, collab);
	}

	@Override
	IWorkspaceConnection getSource() {
		return getCollab();
	}

	@Override
	IWorkspaceConnection getTarget() {
		return getSubject();
	}

	@Override
	List<IChangeSetHandle> getAllChangesToFlow() {
		List<IChangeSetHandle> changes = new ArrayList<IChangeSetHandle>();
		for (IComponentHandle component : includedComponents) {
			// Results are appended in the order of includedComponents, so an empty component list
			// gives an empty list.
			changes.addAll(syncReport.incomingChangeSets(component));
		}
		return changes;
	}

	@Override
	List<IBaselineHandle> getBaselinesToFlow() {
		List<IBaselineHandle> baselines = new ArrayList<IBaselineHandle>();
		for (IComponentHandle component : includedComponents) {
			// getNewBasis returns this same list, so these baselines become the subject's new
			// basis.
			baselines.addAll(syncReport.incomingBaselines(component));
		}
		return baselines;
	}
}
