/*
 * Stand-in for the repository client library's item manager.
 */
package com.ibm.team.repository.client;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/** Fetches items by handle; partial fetches return the whole items. */
@SuppressWarnings("rawtypes")
public interface IItemManager {
    List fetchCompleteItems(List handles, int flags, IProgressMonitor monitor) throws TeamRepositoryException;
    List fetchPartialItems(List handles, int flags, List<String> properties, IProgressMonitor monitor) throws TeamRepositoryException;
    IItem fetchPartialItem(IItemHandle handle, int flags, List<String> properties, IProgressMonitor monitor) throws TeamRepositoryException;
    /** Every item of that type (project areas, contributors). */
    List fetchAllItems(com.ibm.team.repository.common.IItemType type, IProgressMonitor monitor) throws TeamRepositoryException;
    IVersionable fetchCompleteState(IVersionableHandle state, IProgressMonitor monitor) throws TeamRepositoryException;
}
