/*
 * Builds the FileSystemException values that commands throw, each carrying an error status whose
 * code names the kind of failure. Every public factory passes its fixed code and message to
 * create, which wraps them in a Status tagged with one plug-in id. The wrap overloads turn a
 * TeamRepositoryException into a FAILURE whose message joins the caller's text with the
 * exception's localized message, keeping that exception as the cause. The factories only build and
 * return the exception, and the caller throws it.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Makes the exceptions that end a command. The status code of each names the failure, and the
 * command exits with it.
 */
public class StatusHelper {

    /**
     * Codes 1 through 12 run without gaps, and CFA_IN_USE jumps to 27. The integration tests
     * assert these exact values as process exit codes, for example 12 for an unmatched selector
     * and 27 for a held folder, so renumbering one changes what the command returns.
     */
    public static final int FAILURE = 1;
    public static final int SYNTAX = 2;
    public static final int INAPPROPRIATE_ARGUMENT = 3;
    public static final int DISALLOWED = 4;
    public static final int INITIAL_CONNECTION_TIMEOUT = 5;
    public static final int CONFLICT = 6;
    public static final int INTERNAL_ERROR = 7;
    public static final int MISCONFIGURED_LOCAL_FS = 8;
    public static final int OUT_OF_SYNC = 9;
    public static final int GAP = 10;
    public static final int NWAY_CONFLICT = 11;
    public static final int AMBIGUOUS_SELECTOR = 12;
    public static final int CFA_IN_USE = 27;

    /**
     * The plug-in id that every status built here carries, whatever its code.
     */
    private static final String PLUGIN_ID = "com.ibm.team.filesystem.cli.client"; //$NON-NLS-1$

    /**
     * Every factory goes through this method, so every status has severity IStatus.ERROR. The
     * cause may be null, which all the single-message factories pass.
     */
    private static FileSystemException create(int code, String message, Throwable cause) {
        return new FileSystemException(new Status(IStatus.ERROR, PLUGIN_ID, code, message, cause));
    }

    public static FileSystemException failure(String message, Throwable cause) {
        return create(FAILURE, message, cause);
    }

    public static FileSystemException argSyntax(String message) {
        return create(SYNTAX, message, null);
    }

    public static FileSystemException inappropriateArgument(String message) {
        return create(INAPPROPRIATE_ARGUMENT, message, null);
    }

    public static FileSystemException disallowed(String message) {
        return create(DISALLOWED, message, null);
    }

    /**
     * The message comes from a localized template with the timeout bound as a Long. DaemonIT
     * starts a daemon with -c 1000 and expects this code, 5, as the exit code.
     */
    public static FileSystemException initialConnectionTimeout(long millis) {
        return create(INITIAL_CONNECTION_TIMEOUT, NLS.bind(Messages.StatusHelper_INITIAL_CONNECTION_TIMEOUT, Long.valueOf(millis)), null);
    }

    public static FileSystemException conflict(String message) {
        return create(CONFLICT, message, null);
    }

    public static FileSystemException internalError(String message) {
        return create(INTERNAL_ERROR, message, null);
    }

    /**
     * Uses the same code as the one-argument form but keeps the underlying exception as the cause.
     */
    public static FileSystemException internalError(String message, Throwable cause) {
        return create(INTERNAL_ERROR, message, cause);
    }

    public static FileSystemException misconfiguredLocalFS(String message) {
        return create(MISCONFIGURED_LOCAL_FS, message, null);
    }

    public static FileSystemException outOfSync(String message) {
        return create(OUT_OF_SYNC, message, null);
    }

    public static FileSystemException gap(String message) {
        return create(GAP, message, null);
    }

    public static FileSystemException nWayConflict(String message) {
        return create(NWAY_CONFLICT, message, null);
    }

    public static FileSystemException ambiguousSelector(String message) {
        return create(AMBIGUOUS_SELECTOR, message, null);
    }

    public static FileSystemException cfaInUse(String message) {
        return create(CFA_IN_USE, message, null);
    }

    /**
     * A repository failure: the message, then the repository's own reason.
     */
    public static FileSystemException wrap(TeamRepositoryException e, String message) {
        // NLS.bind fills the template's first slot with the caller's message and its second slot
        // with e.getLocalizedMessage(). The code is FAILURE (1), and e stays attached as the
        // cause.
        return failure(NLS.bind(Messages.StatusHelper_WRAPPED, message, e.getLocalizedMessage()), e);
    }

    /**
     * A repository failure. The repository's reason is part of the message, which the command
     * prints on its error stream when it ends.
     */
    public static FileSystemException wrap(String message, TeamRepositoryException e, IndentingPrintStream err) {
        return wrap(e, message);
    }

    public static FileSystemException wrap(String message, TeamRepositoryException e, IndentingPrintStream err, String repositoryUri) {
        return wrap(e, message);
    }
}
