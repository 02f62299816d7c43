/*
 * Stand-in for the SCM client library's entry point.
 */
package com.ibm.team.scm.client;

/** Gives the workspace manager of a repository. */
public final class SCMPlatform {
    private SCMPlatform() {}

    /**
     * The repository itself is cast, unlike the library, which gets the manager from the
     * repository's client library.
     */
    public static IWorkspaceManager getWorkspaceManager(com.ibm.team.repository.client.ITeamRepository repo) { return (IWorkspaceManager) repo; }
}
