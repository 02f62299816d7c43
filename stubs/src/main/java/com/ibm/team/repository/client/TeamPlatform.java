/*
 * Stand-in for the repository client library's entry point.
 */
package com.ibm.team.repository.client;

/** Gives the repository service: one repository per URI (the path of a JSON file). */
public final class TeamPlatform {
    private TeamPlatform() {}

    public static ITeamRepositoryService getTeamRepositoryService() { return com.ibm.team.repository.client.internal.TeamRepository::get; }
}
