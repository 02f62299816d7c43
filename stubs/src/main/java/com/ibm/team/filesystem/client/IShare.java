/*
 * Stand-in for the file system client library's share.
 */
package com.ibm.team.filesystem.client;

/** A workspace's component held in a folder (the anchor) of a sandbox. */
public interface IShare {
    ISharingDescriptor getSharingDescriptor();
    IShareable getAnchor();
}
