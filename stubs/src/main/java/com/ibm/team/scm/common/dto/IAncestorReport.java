/*
 * Stand-in for the SCM library's ancestor report.
 */
package com.ibm.team.scm.common.dto;

import java.util.List;

/** The names and items from the root (null name) down to an item. */
public interface IAncestorReport {
    List<INameItemPair> getNameItemPairs();
}
