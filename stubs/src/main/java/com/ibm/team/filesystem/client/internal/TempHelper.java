/*
 * Stand-in for the file system client library's temporary helpers.
 */
package com.ibm.team.filesystem.client.internal;

/** A monitor nobody follows. */
public final class TempHelper {
    private TempHelper() {}

    public static final org.eclipse.core.runtime.IProgressMonitor MONITOR = new org.eclipse.core.runtime.NullProgressMonitor();
}
