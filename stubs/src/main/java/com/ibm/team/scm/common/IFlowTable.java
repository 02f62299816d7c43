/*
 * Stand-in for the SCM library's flow table.
 */
package com.ibm.team.scm.common;

/** Where a workspace flows; each entry is null when none. */
public interface IFlowTable {
    IFlowEntry getCurrentDeliverFlow();
    IFlowEntry getCurrentDeliverFlow(IComponentHandle component);
    IFlowEntry getCurrentAcceptFlow();
    IFlowEntry getDefaultAcceptFlow();
    java.util.Collection<IComponentHandle> getComponentScopes(IWorkspaceHandle target);
}
