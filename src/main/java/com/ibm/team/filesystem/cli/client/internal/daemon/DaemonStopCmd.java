/*
 * Stops a running daemon that is found either by a share root it holds or by its port. run
 * requires exactly one of the two, resolves a lifecycle client through Discovery2 without starting
 * a daemon, and asks that client to shut down unless this is a dry run. Each resolution or
 * shutdown failure is turned into a status error that names the share root or the port.
 */
package com.ibm.team.filesystem.cli.client.internal.daemon;

import com.ibm.team.filesystem.cli.client.AbstractSubcommand;
import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestHttpException;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestTransportException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;

import org.eclipse.osgi.util.NLS;

public class DaemonStopCmd extends AbstractSubcommand implements IOptionSource {

    static PositionalOptionDefinition OPT_CFAROOT = new PositionalOptionDefinition("share-root", 0, 1);
    static NamedOptionDefinition OPT_PORT = new NamedOptionDefinition("p", "port", 1);

    @Override
    public Options getOptions() throws ConflictingOptionException {
        Options opts = new Options(false);
        opts.addOption(OPT_CFAROOT, Messages.DaemonStartCmd_0);
        opts.addOption(OPT_PORT, Messages.DaemonStartCmd_PORT_TO_STOP);
        return opts;
    }

    @Override
    public void run(IClientConfiguration config) throws FileSystemClientException {
        ICommandLine args = config.getSubcommandCommandLine();
        String cfaRootString = args.getOption(OPT_CFAROOT, null);
        String portString = args.getOption(OPT_PORT, null);
        // Giving both or neither is a syntax error, so exactly one way of finding the daemon is
        // used below.
        if (cfaRootString != null && portString != null) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStopCmd_SPECIFY_ONLY_ONE_OF, OPT_CFAROOT.getName(), OPT_PORT.getName()));
        }
        if (cfaRootString == null && portString == null) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStopCmd_SPECIFY_ONE_OF, OPT_CFAROOT.getName(), OPT_PORT.getName()));
        }

        // Discovery is set not to start a daemon; when none matches, resolve returns null, which
        // is reported below.
        Discovery2.DiscoveryParams params = new Discovery2.DiscoveryParams().setAllowStart(false).setInterface(ILifecycleRestClient.class).setDaemonRegistry(
            new DaemonRegistry(config.getConfigDirectory()));

        File cfaRoot = null;
        if (cfaRootString != null) {
            // The canonical form is both passed to discovery and shown in later messages.
            cfaRoot = SubcommandUtil.canonicalize(new File(cfaRootString));
            params.setPathToRoot(cfaRoot);
            cfaRootString = cfaRoot.getAbsolutePath();
        }
        int port = 0;
        if (portString != null) {
            // Values such as "abc", 0 or -5 all fail in the same way, as a must-be-positive syntax
            // error.
            boolean successfullyParsed = false;
            try {
                port = Integer.parseInt(portString);
                successfullyParsed = true;
            } catch (NumberFormatException e) {
                // reported below
            }
            if (!successfullyParsed || port < 1) {
                throw StatusHelper.argSyntax(Messages.DaemonStopCmd_PORT_MUST_BE_POSITIVE);
            }
            params.setPort(port);
        }
        ILifecycleRestClient client = (ILifecycleRestClient) Discovery2.RESOLVER.resolve(params, null);
        if (client == null) {
            // A share root given on the command line gets its own not-found message; otherwise the
            // message names the port.
            if (cfaRootString != null) {
                throw StatusHelper.inappropriateArgument(NLS.bind(Messages.DaemonStopCmd_0, cfaRootString));
            }
            throw StatusHelper.inappropriateArgument(NLS.bind(Messages.DaemonStopCmd_COULD_NOT_FIND_DAEMON_ON_PORT, port));
        }
        // A dry run ends only after the daemon has been found, so a missing daemon is still
        // reported.
        if (config.isDryRun()) {
            return; // No action.
        }
        try {
            client.postShutdown();
        } catch (RestTransportException e) {
            // An HTTP 404 from the shutdown call is reported as shutdown being disallowed, and any
            // other transport error as a connection failure. Both messages use port, which is 0
            // when the daemon was found by share root.
            if (e instanceof RestHttpException && ((RestHttpException) e).getHttpCode() == 404) {
                throw StatusHelper.disallowed(NLS.bind(Messages.DaemonStopCmd_SHUTDOWN_DISALLOWED, port));
            }
            throw StatusHelper.failure(NLS.bind(Messages.DaemonStopCmd_DAEMON_CONNECT_ERROR, port), e);
        } catch (TeamRepositoryException e) {
            // Other repository errors are wrapped with a message that names the share root if one
            // was given, else the port, and an indenting stream over stderr is passed along.
            if (cfaRootString != null) {
                throw StatusHelper.wrap(NLS.bind(Messages.DaemonStopCmd_1, cfaRootString), e, new IndentingPrintStream(config.getContext().stderr()));
            }
            throw StatusHelper.wrap(NLS.bind(Messages.DaemonStopCmd_COULD_NOT_SHUTDOWN_DAEMON_ON_PORT, port), e,
                new IndentingPrintStream(config.getContext().stderr()));
        }
        // Printed only after postShutdown returns without an exception.
        config.getContext().stdout().println(Messages.DaemonStopCmd_2);
    }

}
