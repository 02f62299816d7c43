package com.ibm.team.filesystem.cli.client;

import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemClientException;

/**
 * Base class of the subcommands. A subcommand overrides either {@link #run(IClientConfiguration)}
 * or {@link #run()}, which reads the configuration from {@link #config}.
 */
public abstract class AbstractSubcommand {

    /**
     * The configuration of the running command.
     */
    protected IScmClientConfiguration config;

    /**
     * Keeps the configuration in {@link #config} and calls {@link #run()}.
     */
    public void run(IClientConfiguration config) throws FileSystemClientException {
        // The configuration must be an IScmClientConfiguration; any other kind fails here with a
        // ClassCastException.
        this.config = (IScmClientConfiguration) config;
        run();
    }

    /**
     * Does nothing by default. A subclass that overrides run(IClientConfiguration) instead leaves
     * this unused.
     */
    public void run() throws FileSystemClientException {
    }
}
