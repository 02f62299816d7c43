/*
 * Stand-in for the SCM library's comparison of two workspaces.
 */
package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.List;

/** What another workspace has that this one lacks, per component. */
public interface IChangeHistorySyncReport {
    List<IComponentHandle> localComponents();
    List<IComponentHandle> remoteComponents();
    List<IChangeSetHandle> incomingChangeSets(IComponentHandle component);
    List<IBaselineHandle> incomingBaselines(IComponentHandle component);
}
