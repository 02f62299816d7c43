/*
 * Stand-in for the SCM library's file-or-folder handle.
 */
package com.ibm.team.scm.common;

import com.ibm.team.repository.common.UUID;

/** A file or folder; with a state id, one version of it. */
public interface IVersionableHandle extends com.ibm.team.repository.common.IItemHandle {
    UUID getStateId();
}
