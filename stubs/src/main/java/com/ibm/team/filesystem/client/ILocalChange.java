/*
 * Stand-in for the file system client library's pending local change.
 */
package com.ibm.team.filesystem.client;

/** A file's pending change: type 1 content, 2 added, 4 deleted. */
public interface ILocalChange {
    int getType();
    default boolean isType(int bit) { return (getType() & bit) != 0; }
    IRelativeLocation getPath();
    default IRelativeLocation getOriginalPath() { return getPath(); }
    default IRelativeLocation getResultingPath() { return getPath(); }
}
