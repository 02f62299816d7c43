/*
 * Stand-in for the file system client library's exception that carries a status.
 */
package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * A failure of a file system client operation, described by its status.
 */
public class FileSystemClientException extends CoreException {

    private static final long serialVersionUID = 1L;

    public FileSystemClientException(IStatus status) {
        super(status);
    }
}
