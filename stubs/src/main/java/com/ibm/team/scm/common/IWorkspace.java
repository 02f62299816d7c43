/*
 * Stand-in for the SCM library's workspace item.
 */
package com.ibm.team.scm.common;

/** A workspace or stream. */
public interface IWorkspace extends IWorkspaceHandle, com.ibm.team.repository.common.IItem {
    String getName();
    boolean isStream();
}
