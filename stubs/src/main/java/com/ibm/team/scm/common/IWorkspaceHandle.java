/*
 * Stand-in for the SCM library's workspace handle.
 */
package com.ibm.team.scm.common;

public interface IWorkspaceHandle extends IContextHandle {
}
