/*
 * Stand-in for the file system library's file system manager.
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.scm.client.IWorkspaceConnection;

/** Gives file system views of workspaces. */
public interface IFileSystemManager {
    IFileSystemView getFileSystemView(IWorkspaceConnection workspace);
}
