/*
 * Stand-in for the SCM library's component item.
 */
package com.ibm.team.scm.common;

/** A component. */
public interface IComponent extends IComponentHandle, com.ibm.team.repository.common.IItem {
    String NAME_PROPERTY = "name";
    String getName();
}
