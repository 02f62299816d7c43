/*
 * Stand-in for the SCM library's query item.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemType;

/** A saved query. */
public interface IQueryItem {
    IItemType ITEM_TYPE = IItemType.of("com.ibm.team.scm", "QueryItem");
}
