/*
 * Stand-in for the file system client library's daemon: its lifecycle service.
 */
package com.ibm.team.filesystem.client.rest;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Stops a daemon, at once or after a time without requests.
 */
public interface ILifecycleRestClient {

    /** The idle time after which a daemon shuts down. */
    class TimeoutParam {
        private final long millis;

        public TimeoutParam(long millis) {
            this.millis = millis;
        }

        public long getMillis() {
            return millis;
        }
    }

    /** Shuts the daemon down once the answer is sent. */
    void postShutdown() throws TeamRepositoryException;

    /** Shuts the daemon down after the given time without a request; each request restarts the count. */
    void postTimeout(TimeoutParam param);
}
