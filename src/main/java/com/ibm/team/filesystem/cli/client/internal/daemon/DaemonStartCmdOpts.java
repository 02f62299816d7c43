/*
 * Declares the options of the daemon start command, which DaemonStartCmd.run reads through these
 * static fields, and registers each of them with its help message. The share root is positional,
 * and the connection timeout, inactive timeout and description each take one value.
 */
package com.ibm.team.filesystem.cli.client.internal.daemon;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;

public class DaemonStartCmdOpts implements IOptionSource {

    static PositionalOptionDefinition OPT_CFAROOT = new PositionalOptionDefinition("share-root", 0, -1);
    /**
     * The value is parsed as a long; 0, the default, means no wait for a first connection.
     */
    static NamedOptionDefinition OPT_CONNECTION_TIMEOUT = new NamedOptionDefinition("c", "connection-timeout", 1);
    /**
     * The value is parsed as a long; a negative value, including the default -1, means no idle
     * timeout.
     */
    static NamedOptionDefinition OPT_IDLE_TIMEOUT = new NamedOptionDefinition("i", "inactive-timeout", 1);
    /**
     * No short name is given, so only the long form sets the description.
     */
    static NamedOptionDefinition OPT_DAEMON_DESCRIPTION = new NamedOptionDefinition(null, "description", 1);

    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false);
        opts.addOption(OPT_CFAROOT, Messages.DaemonStartCmd_0);
        opts.addOption(OPT_CONNECTION_TIMEOUT, Messages.DaemonStartCmd_INITIAL_TIMEOUT_HELP);
        opts.addOption(OPT_IDLE_TIMEOUT, Messages.DaemonStartCmd_IDLE_TIMEOUT_HELP);
        opts.addOption(OPT_DAEMON_DESCRIPTION, Messages.DaemonStartCmd_DAEMON_DESCRIPTION_HELP);
        return opts;
    }

}
