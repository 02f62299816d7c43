/*
 * Stand-in for the file system library's entry point.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.repository.client.ITeamRepository;

/** Gives the file system manager of a repository, and the sharing manager. */
public final class FileSystemCore {
    private FileSystemCore() {}

    public static IFileSystemManager getFileSystemManager(ITeamRepository repo) { return (IFileSystemManager) repo; }

    /** Beyond the spec: AcceptCmd calls getSharingManager().getLocalChangeManager(). */
    public static SharingManager getSharingManager() { return SharingManager.getInstance(); }
}
