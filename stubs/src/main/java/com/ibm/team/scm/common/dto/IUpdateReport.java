/*
 * Stand-in for the SCM library's report of an accept.
 */
package com.ibm.team.scm.common.dto;

import java.util.List;

/** The outcome of an accept; it has errors when it has conflicts. */
public interface IUpdateReport {
    boolean hasErrors();
    List<IItemConflictReport> conflicts();
}
