/*
 * Stand-in for the repository client library's item handle.
 */
package com.ibm.team.repository.common;

/** A reference to a repository item. */
public interface IItemHandle {
    UUID getItemId();
    default boolean sameItemId(IItemHandle other) {
        return other != null && getItemId().equals(other.getItemId());
    }
}
