/*
 * An immutable holder for a repository URI with the user name and password to log in with.
 * ClientConfiguration builds it from options, and RepoUtil.login reads it. The user name and
 * password may be null when their options were absent.
 */
package com.ibm.team.filesystem.cli.core.util;

/**
 * Where a repository is and who logs in to it.
 */
public class ConnectionInfo {

    private final String repositoryUri;
    private final String username;
    private final String password;

    public ConnectionInfo(String repositoryUri, String username, String password) {
        this.repositoryUri = repositoryUri;
        this.username = username;
        this.password = password;
    }

    public String getRepositoryUri() {
        return repositoryUri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
