/*
 * Stand-in for the SCM library's change set item.
 */
package com.ibm.team.scm.common;

import java.util.List;

/** A change set of one component. */
public interface IChangeSet extends IChangeSetHandle, com.ibm.team.repository.common.IItem {
    com.ibm.team.repository.common.IItemType ITEM_TYPE = com.ibm.team.repository.common.IItemType.of("com.ibm.team.scm", "ChangeSet");
    String COMMENT_PROPERTY = "comment";
    String CHANGES_PROPERTY = "changes";
    String COMPONENT_PROPERTY = "component";
    List<IChange> changes();
    String getComment();
    IComponentHandle getComponent();
    boolean isComplete();
}
