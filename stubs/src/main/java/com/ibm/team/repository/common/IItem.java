/*
 * Stand-in for the repository client library's item.
 */
package com.ibm.team.repository.common;

/** A repository item with its content; here every handle is one. */
public interface IItem extends IItemHandle {
}
