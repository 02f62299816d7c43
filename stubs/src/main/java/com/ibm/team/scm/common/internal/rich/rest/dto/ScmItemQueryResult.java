/*
 * Stand-in for the SCM library's page of query results.
 */
package com.ibm.team.scm.common.internal.rich.rest.dto;

import java.util.Date;
import java.util.List;

/** One page of results, and where the next one starts (null when none is left). */
public class ScmItemQueryResult {

    /** The start of the next page: after the last timestamp of this one. */
    public static class Page {
        private final Date lastTimestamp;

        public Page(Date lastTimestamp) { this.lastTimestamp = lastTimestamp; }

        public Date getLastTimestamp() { return lastTimestamp; }
    }

    private final List<Object> items;
    private final Page nextPage;

    public ScmItemQueryResult(List<Object> items, Page nextPage) {
        this.items = items;
        this.nextPage = nextPage;
    }

    public List<Object> getItems() { return items; }

    public Page getNextPage() { return nextPage; }
}
