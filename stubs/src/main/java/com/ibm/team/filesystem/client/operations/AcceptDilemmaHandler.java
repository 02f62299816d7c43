/*
 * Stand-in for the file system client library's handler of accept problems.
 */
package com.ibm.team.filesystem.client.operations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.*;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.util.*;

/** Answers accept problems: 0 goes on, else cancels. */
public abstract class AcceptDilemmaHandler {
    public int acceptChangeSetsProblem(IWorkspaceConnection ws, List<? extends IChangeSetHandle> sets, TeamRepositoryException e) { return 0; }

    public int acceptCombinedProblem(IWorkspaceConnection ws, IChangeHistorySyncReport report, List<? extends IBaselineHandle> baselines,
            List<? extends IChangeSetHandle> sets, TeamRepositoryException e) { return 0; }

    public int outOfSync(Collection<IShareOutOfSync> shares) { return 0; }

    public boolean willIgnoreAllSharesOutOfSync() { return false; }
}
