/*
 * Stand-in for the file system client library's accept operation.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.*;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.List;

/** Queued accepts; run does them and updates the registered sandboxes' shares. */
public interface IAcceptOperation {
    void acceptCombined(IWorkspaceConnection ws, IChangeHistorySyncReport report, List<? extends IBaselineHandle> baselines, List<? extends IChangeSetHandle> sets);
    void run(org.eclipse.core.runtime.IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException;
}
