/*
 * Stand-in for the sync model's change.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.scm.common.IChange;

/** A change of a change set, with the component paths of the item before and after it (null when none). */
public interface IRemoteChangeSummary {
    IRemoteActivity getActivity();
    IChange getChange();
    String getBeforePath();
    String getAfterPath();
}
