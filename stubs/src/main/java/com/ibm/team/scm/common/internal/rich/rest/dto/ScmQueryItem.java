/*
 * Stand-in for the SCM library's query item as a query returns it.
 */
package com.ibm.team.scm.common.internal.rich.rest.dto;

/** A query item: its name, id and the type of item it finds. */
public class ScmQueryItem {
    private final String name, itemId, resultType;

    public ScmQueryItem(String name, String itemId, String resultType) {
        this.name = name;
        this.itemId = itemId;
        this.resultType = resultType;
    }

    public String getName() { return name; }

    public String getItemId() { return itemId; }

    public String getResultType() { return resultType; }
}
