package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;

import java.io.PrintStream;

/**
 * The configuration of a source-control subcommand, with its output streams.
 */
public interface IScmClientConfiguration extends IClientConfiguration {

    /**
     * Sets whether the command prints JSON in place of text.
     */
    void setEnableJSON(boolean enable);

    /**
     * False until setEnableJSON(true) is called.
     */
    boolean isJSONEnabled();

    PrintStream getOutputStream();

    /**
     * The stream starts at indentation zero; use indent() for nested lines.
     */
    IndentingPrintStream getWrappedOutputStream();

    IndentingPrintStream getWrappedErrorStream();
}
