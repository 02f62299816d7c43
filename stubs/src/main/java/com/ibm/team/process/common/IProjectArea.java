/*
 * Stand-in for the process library's project area.
 */
package com.ibm.team.process.common;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;

/** A project area, which may own items. */
public interface IProjectArea extends IAuditableHandle, IItem {
    IItemType ITEM_TYPE = IItemType.of("com.ibm.team.process", "ProjectArea");

    String getName();
}
