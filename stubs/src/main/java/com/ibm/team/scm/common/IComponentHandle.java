/*
 * Stand-in for the SCM library's component handle.
 */
package com.ibm.team.scm.common;

public interface IComponentHandle extends com.ibm.team.repository.common.IItemHandle {
}
