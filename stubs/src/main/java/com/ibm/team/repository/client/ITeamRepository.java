/*
 * Stand-in for the repository client library's repository connection.
 */
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

/** A repository; login reads its JSON file (any user name and password). */
public interface ITeamRepository {
    String getRepositoryURI();
    void login(String user, String password, IProgressMonitor monitor) throws TeamRepositoryException;
    IItemManager itemManager();
}
