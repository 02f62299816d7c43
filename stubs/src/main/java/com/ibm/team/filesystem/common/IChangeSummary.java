/*
 * Stand-in for the file system library's change summary.
 */
package com.ibm.team.filesystem.common;

/** A change with the path segments of the item before and, when moved, after. */
public interface IChangeSummary extends IBasicChange {
    String[] getPathHint();
    String[] getNewPathHint();
}
