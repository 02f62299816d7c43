/*
 * Stand-in for the file system library's conflict report.
 */
package com.ibm.team.filesystem.common;

import java.util.Collection;

/** The conflicts of a workspace, and changes that came with them. */
public interface ILogicalConflictReport {
    Collection<ILogicalConflict> conflicts();
    Collection<ILogicalChange> incidentalChanges();
    Collection<ILogicalChange> autoMergeChanges();
}
