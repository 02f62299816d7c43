/*
 * Stand-in for the SCM library's file-or-folder state.
 */
package com.ibm.team.scm.common;

/** One version of a file or folder. */
public interface IVersionable extends IVersionableHandle, com.ibm.team.repository.common.IItem {
    String getName();
    /** The parent folder (no state), or null for a root. */
    IVersionableHandle getParent();
}
