/*
 * Stand-in for the repository's auditable item handle.
 */
package com.ibm.team.repository.common;

/** A handle of an item whose changes are kept. */
public interface IAuditableHandle extends IItemHandle {
}
