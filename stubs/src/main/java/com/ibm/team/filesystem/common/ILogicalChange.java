/*
 * Stand-in for the file system library's logical change.
 */
package com.ibm.team.filesystem.common;

/** A change as the user sees it. */
public interface ILogicalChange extends IChangeSummary {
    int kind();
}
