/*
 * Stand-in for the SCM library's flow table entry.
 */
package com.ibm.team.scm.common;

/** A flow target. */
public interface IFlowEntry {
    IContextHandle getFlowNode();
}
