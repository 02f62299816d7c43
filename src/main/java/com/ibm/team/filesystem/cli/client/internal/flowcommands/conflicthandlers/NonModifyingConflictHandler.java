/*
 * Walks the conflicts of an update report and passes each one that belongs to an included
 * component to handleConflict. It then prints that conflict's path unless quiet is set.
 * handleConflict does nothing in this class, so a subclass overrides it to act on each conflict
 * while keeping the filtering and the message.
 */
package com.ibm.team.filesystem.cli.client.internal.flowcommands.conflicthandlers;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.client.internal.flowcommands.IConflictHandler;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.List;

import org.eclipse.osgi.util.NLS;

/**
 * Reports each conflict of the included components and changes no file.
 */
public class NonModifyingConflictHandler implements IConflictHandler {

	protected boolean verbose;
	protected boolean quiet;

	public void configureVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void configureQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	public void handleConflicts(ISandbox sandbox, IWorkspaceConnection wsConn, List<IComponentHandle> components, IUpdateReport report) throws FileSystemClientException {
		for (IItemConflictReport conflict : report.conflicts()) {
			// Components are matched by item id. If a component appears twice in the list, its
			// conflicts are handled and printed twice.
			for (IComponentHandle component : components) {
				if (component.sameItemId(conflict.getComponent())) {
					handleConflict(sandbox, wsConn, conflict);
					// The message is printed only after handleConflict returns, so a conflict
					// whose handling throws is never reported.
					if (!quiet) {
						System.out.println(NLS.bind(Messages.NonModifyingConflictHandler_CONFLICT, conflict.getPath()));
					}
				}
			}
		}
	}

	/**
	 * Deals with one conflict; this handler leaves it as it is.
	 */
	protected void handleConflict(ISandbox sandbox, IWorkspaceConnection wsConn, IItemConflictReport conflict) throws FileSystemClientException {
	}
}
