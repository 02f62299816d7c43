/*
 * Stand-in for the file system client library's path helpers.
 */
package com.ibm.team.filesystem.client.internal.utils;

import org.eclipse.core.runtime.*;

/** Path helpers. */
public final class PathUtils {
    private PathUtils() {}

    /** Whether a file or folder is there. */
    public static boolean exists(IPath path, IProgressMonitor monitor) { return path.toFile().exists(); }
}
