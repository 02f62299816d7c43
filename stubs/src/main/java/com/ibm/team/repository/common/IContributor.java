/*
 * Stand-in for the repository's contributor.
 */
package com.ibm.team.repository.common;

/** A user of the repository. */
public interface IContributor extends IContributorHandle, IItem {
    IItemType ITEM_TYPE = IItemType.of("com.ibm.team.repository", "Contributor");

    String getName();
}
