/*
 * Stand-in for the file system library's relative path.
 */
package com.ibm.team.filesystem.client;

/** A path relative to some root, as segments. */
public interface IRelativeLocation {
    String[] segments();
    String segment(int i);
    IRelativeLocation removeFirstSegments(int n);
    IRelativeLocation removeLastSegments(int n);
}
