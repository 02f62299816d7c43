package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;

/**
 * An argument as the user typed it.
 */
public class ScmCommandLineArgument implements IScmCommandLineArgument {

    private final String value;

    private ScmCommandLineArgument(String value) {
        this.value = value;
    }

    /**
     * @return the argument, or null when none was given
     */
    public static IScmCommandLineArgument create(String value, IScmClientConfiguration config) {
        // An absent value gives null, not an argument, so callers can pass an option's value
        // straight through.
        return value == null ? null : new ScmCommandLineArgument(value);
    }

    public String getItemSelector() {
        // The whole argument, unchanged, is the selector.
        return value;
    }
}
