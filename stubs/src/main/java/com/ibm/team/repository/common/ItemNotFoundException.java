/*
 * Stand-in for the repository's failure for an unknown item.
 */
package com.ibm.team.repository.common;

/** No item has the id asked for. */
public class ItemNotFoundException extends TeamRepositoryException {

    private static final long serialVersionUID = 1L;

    public ItemNotFoundException(String message) {
        super(message);
    }
}
