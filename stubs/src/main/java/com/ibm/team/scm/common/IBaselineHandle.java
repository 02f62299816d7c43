/*
 * Stand-in for the SCM library's baseline handle.
 */
package com.ibm.team.scm.common;

public interface IBaselineHandle extends com.ibm.team.repository.common.IItemHandle {
}
