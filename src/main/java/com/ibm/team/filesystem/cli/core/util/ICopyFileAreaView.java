package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;

/**
 * What a sandbox holds: the workspaces loaded into its shares.
 */
public interface ICopyFileAreaView {

    /**
     * A workspace loaded into the sandbox.
     */
    interface IRepoView {

        /**
         * A handle only; the full workspace has to be fetched from the repository.
         */
        IWorkspaceHandle getHandle();
    }

    Collection<IRepoView> getLoadedWorkspaces();
}
