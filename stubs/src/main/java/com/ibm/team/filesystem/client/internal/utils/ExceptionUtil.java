/*
 * Stand-in for the file system client library's exception helpers.
 */
package com.ibm.team.filesystem.client.internal.utils;

import java.util.*;

import org.eclipse.core.runtime.IStatus;

/** Status helpers. */
public final class ExceptionUtil {
    private ExceptionUtil() {}

    /** The leaves: a multi-status's children, recursively; else the status itself. */
    public static List<IStatus> findDescendents(IStatus status) {
        return status.isMultiStatus() ? Arrays.stream(status.getChildren()).flatMap(s -> findDescendents(s).stream()).toList() : List.of(status);
    }
}
