/*
 * Stand-in for the SCM library's workspace comparison flags.
 */
package com.ibm.team.scm.common;

/** Flags of IWorkspaceConnection.compareTo. */
public final class WorkspaceComparisonFlags {
    public static final int INCLUDE_BASELINE_INFO = 1;
    public static final int CHANGE_SET_COMPARISON_ONLY = 2;

    private WorkspaceComparisonFlags() {}
}
