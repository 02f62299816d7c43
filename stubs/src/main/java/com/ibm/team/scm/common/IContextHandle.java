/*
 * Stand-in for the SCM library's workspace-or-stream handle.
 */
package com.ibm.team.scm.common;

public interface IContextHandle extends com.ibm.team.repository.common.IItemHandle {
}
