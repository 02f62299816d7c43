/*
 * Stand-in for the file system client library's sandbox (copy file area).
 */
package com.ibm.team.filesystem.client;

import com.ibm.team.scm.common.*;

import java.util.List;

import org.eclipse.core.runtime.*;

/** A folder holding shares. */
public interface ISandbox {
    IPath getRoot();
    List<IShare> getShares();
    /** The item's file or folder in that share if in the workspace's configuration and on disk; else null. */
    IShareable findShareable(IContextHandle workspace, IComponentHandle component, IVersionableHandle item, IProgressMonitor monitor);
}
