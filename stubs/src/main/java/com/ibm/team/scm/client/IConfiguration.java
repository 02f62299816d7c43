/*
 * Stand-in for the SCM client library's component configuration.
 */
package com.ibm.team.scm.client;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** The current files and folders of one component in a workspace. */
public interface IConfiguration {
    IComponentHandle component();
    /** The current state of each file and folder. */
    List<IVersionableHandle> getCurrentStates();
    /** For each state, its names and items from the root down to it. */
    List<IAncestorReport> determineAncestorsInHistory(List<? extends IVersionableHandle> states, IProgressMonitor monitor) throws TeamRepositoryException;
}
