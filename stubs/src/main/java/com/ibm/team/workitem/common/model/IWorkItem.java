/*
 * Stand-in for the work item library's work item.
 */
package com.ibm.team.workitem.common.model;

/** A work item; only its property names are used. */
public interface IWorkItem {
    String SUMMARY_PROPERTY = "summary";
    String ID_PROPERTY = "id";
}
