/*
 * Stand-in for the SCM library's component item.
 */
package com.ibm.team.scm.common;

/** A component. */
public interface IComponent extends IComponentHandle, com.ibm.team.repository.common.IItem {
    com.ibm.team.repository.common.IItemType ITEM_TYPE = com.ibm.team.repository.common.IItemType.of("com.ibm.team.scm", "Component");
    String NAME_PROPERTY = "name";
    String getName();
}
