/*
 * Stand-in for the file system library's basic change.
 */
package com.ibm.team.filesystem.common;

/** A change; its type bits: 1 add, 2 delete, 4 content modified, 8 moved, 16 property. */
public interface IBasicChange {
    boolean isChangeType(int type);
}
