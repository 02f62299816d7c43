/*
 * Stand-in for the sync model's change set.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.List;

/** A change set, with its changes. */
public interface IRemoteActivity {
    IChangeSetHandle getChangeSetHandle();
    List<IRemoteChangeSummary> getChanges();
}
