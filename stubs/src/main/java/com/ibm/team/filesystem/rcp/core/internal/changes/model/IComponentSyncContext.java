/*
 * Stand-in for the sync context of one component.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.scm.common.IComponent;

/** One component of the comparison. */
public interface IComponentSyncContext {
    IComponent getComponent();
    IActivitySource getOutgoingActivitySource();
    /** @return whether the change set of the activity is still open */
    boolean isActive(IRemoteActivity activity);
}
