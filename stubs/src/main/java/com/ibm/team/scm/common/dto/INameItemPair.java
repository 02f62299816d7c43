/*
 * Stand-in for the SCM library's name and item pair.
 */
package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IVersionableHandle;

/** A name and the item that has it. */
public interface INameItemPair {
    String getName();
    IVersionableHandle getItem();
}
