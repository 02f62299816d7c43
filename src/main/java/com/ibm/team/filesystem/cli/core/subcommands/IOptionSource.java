package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;

/**
 * Supplies the options that a subcommand accepts.
 */
public interface IOptionSource {

    /**
     * ScmApplication calls this once per run and parses the words after the command name with the
     * result.
     */
    Options getOptions() throws ConflictingOptionException;
}
