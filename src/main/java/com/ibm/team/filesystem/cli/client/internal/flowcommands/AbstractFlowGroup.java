package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The changes that flow between a subject workspace and its collaboration, for some of the
 * subject's components. What flows is taken from the sync report of the two.
 */
abstract class AbstractFlowGroup {

	private final IWorkspaceConnection subject;
	private final IWorkspaceConnection collab;
	final List<IComponentHandle> includedComponents;
	/**
	 * Must be set before the change and baseline lists are asked for; AcceptFlowGroup reads it
	 * without a null check.
	 */
	IChangeHistorySyncReport syncReport;
	/**
	 * Null means not narrowed, so every change set of the sync report flows; an empty list means
	 * none flow.
	 */
	private List<IChangeSetHandle> changesToFlow;

	AbstractFlowGroup(IWorkspaceConnection subject, List<IComponentHandle> includedComponents, IWorkspaceConnection collab) {
		this.subject = subject;
		this.includedComponents = includedComponents;
		this.collab = collab;
	}

	IWorkspaceConnection getSubject() {
		return subject;
	}

	IWorkspaceConnection getCollab() {
		return collab;
	}

	/**
	 * @return the workspace the changes come from
	 */
	abstract IWorkspaceConnection getSource();

	/**
	 * @return the workspace the changes go to
	 */
	abstract IWorkspaceConnection getTarget();

	/**
	 * @return the change sets of the included components that the sync report has to flow
	 */
	abstract List<IChangeSetHandle> getAllChangesToFlow();

	/**
	 * @return the baselines of the included components that the sync report has to flow
	 */
	abstract List<IBaselineHandle> getBaselinesToFlow();

	/**
	 * @return the change sets to flow: all of them, unless they were narrowed down
	 */
	List<IChangeSetHandle> getChangesToFlow() {
		return changesToFlow != null ? changesToFlow : getAllChangesToFlow();
	}

	/**
	 * Narrows the change sets to flow; null flows none.
	 */
	void setChangesToFlow(List<IChangeSetHandle> changes) {
		// Null is stored as an empty list, not as null, so once set the group never falls back to
		// all change sets.
		changesToFlow = changes != null ? changes : Collections.<IChangeSetHandle> emptyList();
	}

	/**
	 * @return the baselines that become the new basis of the receiving workspace
	 */
	List<IBaselineHandle> getNewBasis() {
		return getBaselinesToFlow();
	}

	/**
	 * @return the subject's components that are not in this group
	 */
	List<IComponentHandle> getExcludedComponents(IClientConfiguration config) throws FileSystemClientException {
		List<IComponentHandle> excluded = new ArrayList<IComponentHandle>();
		try {
			for (IComponentHandle component : subject.getComponents()) {
				// Components are matched by item id, so different handles to the same component
				// count as included.
				if (!contains(includedComponents, component)) {
					excluded.add(component);
				}
			}
		} catch (TeamRepositoryException e) {
			throw StatusHelper.wrap(e, subject.getName());
		}
		return excluded;
	}

	static boolean contains(List<IComponentHandle> components, IComponentHandle component) {
		for (IComponentHandle candidate : components) {
			if (candidate.sameItemId(component)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares item ids in a fixed order: the first id must be the subject's and the second the
	 * collaboration's.
	 */
	boolean sameSubjectAndCollab(UUID subjectId, UUID collabId) {
		return subject.getContextHandle().getItemId().equals(subjectId) && collab.getContextHandle().getItemId().equals(collabId);
	}
}
