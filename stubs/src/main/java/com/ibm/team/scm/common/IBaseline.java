/*
 * Stand-in for the SCM library's baseline item.
 */
package com.ibm.team.scm.common;

/** A baseline of one component. */
public interface IBaseline extends IBaselineHandle, com.ibm.team.repository.common.IItem {
    com.ibm.team.repository.common.IItemType ITEM_TYPE = com.ibm.team.repository.common.IItemType.of("com.ibm.team.scm", "Baseline");
    String ID_PROPERTY = "id";
    String NAME_PROPERTY = "name";
    String COMMENT_PROPERTY = "comment";
    String COMPONENT_PROPERTY = "component";
    int getId();
    String getName();
    String getComment();
    IComponentHandle getComponent();
}
