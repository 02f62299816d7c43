package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.List;

/**
 * Deals with the conflicts that an accept left in the included components.
 */
public interface IConflictHandler {

	/**
	 * Configure verbosity and quietness before handleConflicts; NonModifyingConflictHandler reads
	 * quiet there to decide whether to print.
	 */
	void configureVerbose(boolean verbose);

	void configureQuiet(boolean quiet);

	/**
	 * @param sandbox the sandbox that holds the workspace's files, or null when there is none
	 */
	void handleConflicts(ISandbox sandbox, IWorkspaceConnection wsConn, List<IComponentHandle> components, IUpdateReport report) throws FileSystemClientException;
}
