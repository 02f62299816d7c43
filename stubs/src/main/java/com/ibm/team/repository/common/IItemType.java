/*
 * Stand-in for the repository's item type.
 */
package com.ibm.team.repository.common;

/** A kind of item, named by its namespace and its name. */
public interface IItemType {
    String getNamespaceURI();
    String getName();

    static IItemType of(String namespace, String name) {
        return new IItemType() {
            public String getNamespaceURI() { return namespace; }
            public String getName() { return name; }
        };
    }
}
