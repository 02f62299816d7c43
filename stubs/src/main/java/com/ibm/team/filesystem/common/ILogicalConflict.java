/*
 * Stand-in for the file system library's logical conflict.
 */
package com.ibm.team.filesystem.common;

/** A conflict as the user sees it. */
public interface ILogicalConflict extends ILogicalChange {
    int conflictType();
}
