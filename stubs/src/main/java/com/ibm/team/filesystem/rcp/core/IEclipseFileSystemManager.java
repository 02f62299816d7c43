/*
 * Stand-in for the Eclipse file system integration's manager.
 */
package com.ibm.team.filesystem.rcp.core;

import com.ibm.team.filesystem.client.operations.*;

/** Hands out accept operations. */
public interface IEclipseFileSystemManager {
    IEclipseFileSystemManager instance = com.ibm.team.filesystem.client.internal.AcceptOperation::new;
    IAcceptOperation getAcceptOperation(AcceptDilemmaHandler handler);
}
