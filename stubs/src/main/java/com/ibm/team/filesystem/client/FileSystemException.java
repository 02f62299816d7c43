/*
 * Stand-in for the file system client library's exception for failed commands.
 */
package com.ibm.team.filesystem.client;

import org.eclipse.core.runtime.IStatus;

/**
 * A failure of a file system operation; the status code names the failure.
 */
public class FileSystemException extends FileSystemClientException {

    private static final long serialVersionUID = 1L;

    public FileSystemException(IStatus status) {
        super(status);
    }
}
