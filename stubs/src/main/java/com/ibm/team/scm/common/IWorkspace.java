/*
 * Stand-in for the SCM library's workspace item.
 */
package com.ibm.team.scm.common;

/** A workspace or stream. */
public interface IWorkspace extends IWorkspaceHandle, com.ibm.team.repository.common.IItem {
    com.ibm.team.repository.common.IItemType ITEM_TYPE = com.ibm.team.repository.common.IItemType.of("com.ibm.team.scm", "Workspace");
    String getName();
    boolean isStream();
}
