/*
 * Stand-in for the repository client library's repository service.
 */
package com.ibm.team.repository.client;

/** Hands out repositories by URI. */
public interface ITeamRepositoryService {
    ITeamRepository getTeamRepository(String uri);
}
