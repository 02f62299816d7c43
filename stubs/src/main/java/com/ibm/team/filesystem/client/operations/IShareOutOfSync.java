/*
 * Stand-in for the file system client library's out-of-sync share.
 */
package com.ibm.team.filesystem.client.operations;

/** A share whose files no longer match its workspace. */
public interface IShareOutOfSync {
    com.ibm.team.filesystem.client.IShare getShare();
}
