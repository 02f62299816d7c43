/*
 * Stand-in for the file system client library's daemon discovery: where a found or started daemon is.
 */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;

/**
 * A daemon's port and key, and the daemon itself if it runs in this process.
 */
public interface IDaemonHandle {

    /** Returns the daemon if it runs in this process, else null. */
    FSDaemon getInProcessServer();

    int getPort();

    String getKey();
}
