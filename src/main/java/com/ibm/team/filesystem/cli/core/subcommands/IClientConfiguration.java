package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.client.FileSystemException;

import java.io.File;
import java.io.PrintStream;

/**
 * What a subcommand is run with: its parsed arguments, the global options and its context.
 */
public interface IClientConfiguration {

    /**
     * Where the command runs and prints.
     */
    interface IContext {

        /**
         * ClientConfiguration returns System.out and System.err.
         */
        PrintStream stdout();

        PrintStream stderr();

        /**
         * Relative paths the user typed are resolved against this.
         */
        String getCurrentWorkingDirectory();

        /**
         * @return the daemon that runs the command, or null when the command runs in a process
         *         of its own
         */
        Object getDaemon();
    }

    /**
     * Holds only the words after the subcommand's name.
     */
    ICommandLine getSubcommandCommandLine();

    /**
     * @return the configuration directory, created if it does not exist yet
     */
    File getConfigDirectory() throws FileSystemException;

    /**
     * @return the root of the Eclipse workspace (the instance area) of this process
     */
    File getEclipseWorkspaceRoot();

    IContext getContext();

    /**
     * True when the global --dry-run flag was given.
     */
    boolean isDryRun();

    /**
     * @return the repository, user name and password that the subcommand's options give
     * @throws FileSystemException if no repository is given
     */
    ConnectionInfo getConnectionInfo() throws FileSystemException;

    /**
     * @param repositoryUri the repository, or null to take it from the option <code>uriKey</code>
     * @return the repository with the user name and password of the given options
     */
    ConnectionInfo getConnectionInfo(String repositoryUri, IOptionKey uriKey, IOptionKey usernameKey, IOptionKey passwordKey) throws FileSystemException;
}
