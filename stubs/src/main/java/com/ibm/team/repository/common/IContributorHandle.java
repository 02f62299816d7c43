/*
 * Stand-in for the repository's contributor handle.
 */
package com.ibm.team.repository.common;

/** A handle of a user. */
public interface IContributorHandle extends IAuditableHandle {
}
