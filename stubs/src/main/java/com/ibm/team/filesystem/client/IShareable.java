/*
 * Stand-in for the file system client library's shareable.
 */
package com.ibm.team.filesystem.client;

/** A file or folder of a share: its component path and absolute path (also its toString()). */
public interface IShareable {
    IRelativeLocation getLocalPath();
    org.eclipse.core.runtime.IPath getFullPath();
}
