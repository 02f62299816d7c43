package com.ibm.team.filesystem.cli.core.cliparser.exceptions;

/**
 * Thrown when an option is added whose name another option of the same command already has.
 */
public class ConflictingOptionException extends Exception {

    /**
     * Exceptions are serializable; a fixed id keeps serialized forms compatible.
     */
    private static final long serialVersionUID = 1L;

    public ConflictingOptionException(String message) {
        super(message);
    }
}
