/*
 * Stand-in for the SCM library's change of a change set.
 */
package com.ibm.team.scm.common;

/** One item changed by a change set; kind is ADD, DELETE or the OR of MODIFY, RENAME, REPARENT. */
public interface IChange {
    int ADD = 1;
    int MODIFY = 2;
    int RENAME = 4;
    int REPARENT = 8;
    int DELETE = 16;
    int kind();
    IVersionableHandle item();
    IVersionableHandle beforeState();
    IVersionableHandle afterState();
}
