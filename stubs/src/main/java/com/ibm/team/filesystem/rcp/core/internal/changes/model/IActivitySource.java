/*
 * Stand-in for the sync context's source of activities.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.List;

/** Change sets on one side of a comparison. */
public interface IActivitySource {
    List<IRemoteActivity> getActivities();
}
