/*
 * Stand-in for the file system client library's repository resolver.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

/** Finds the logged-in repository of a URI. */
public interface IRepositoryResolver {
    IRepositoryResolver DEFAULT = uri -> TeamPlatform.getTeamRepositoryService().getTeamRepository(uri);

    ITeamRepository getRepository(String uri) throws TeamRepositoryException;
}
