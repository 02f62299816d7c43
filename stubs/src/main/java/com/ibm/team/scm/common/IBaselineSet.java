/*
 * Stand-in for the SCM library's baseline set (snapshot).
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemType;

/** A snapshot: baselines of several components. */
public interface IBaselineSet {
    IItemType ITEM_TYPE = IItemType.of("com.ibm.team.scm", "BaselineSet");
}
