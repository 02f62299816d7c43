/*
 * Stand-in for the file system client library's logging helper.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.repository.common.LogFactory;

/**
 * Logs unexpected failures through commons-logging.
 */
public final class LoggingHelper {

    private LoggingHelper() {
    }

    public static void log(Throwable t) {
        LogFactory.getLog(LoggingHelper.class.getName()).error(t.getMessage(), t);
    }
}
