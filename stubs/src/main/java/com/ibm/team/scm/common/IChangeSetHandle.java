/*
 * Stand-in for the SCM library's change set handle.
 */
package com.ibm.team.scm.common;

public interface IChangeSetHandle extends com.ibm.team.repository.common.IItemHandle {
}
