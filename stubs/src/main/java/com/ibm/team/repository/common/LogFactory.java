/*
 * Stand-in for the repository client library's log factory: hands on to commons-logging.
 */
package com.ibm.team.repository.common;

import org.apache.commons.logging.Log;

/**
 * Gives out commons-logging logs.
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(String name) {
        return org.apache.commons.logging.LogFactory.getLog(name);
    }
}
