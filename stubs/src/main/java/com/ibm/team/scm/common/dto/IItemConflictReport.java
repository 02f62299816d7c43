/*
 * Stand-in for the SCM library's conflict of an accept.
 */
package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/** An item changed both by an incoming and by an outgoing change set. */
public interface IItemConflictReport {
    IComponentHandle getComponent();
    IVersionableHandle getItem();
    IVersionableHandle getIncomingState();
    /** The item's path in the workspace, without the root, joined with "/". */
    String getPath();
}
