/*
 * Entry point of the command-line client. Leading dashed words are parsed as global options,
 * --config and --dry-run, and the next words are matched against the COMMANDS table. The matching
 * entry's classes are built reflectively, and the remaining words are parsed with the option
 * source's options. The result is wrapped in a ClientConfiguration, which the subcommand runs
 * with. Failures are printed to standard error and turned into exit codes: syntax errors, status
 * codes from client exceptions, or an internal-error code.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.client.AbstractSubcommand;
import com.ibm.team.filesystem.cli.client.internal.daemon.DaemonStartCmd;
import com.ibm.team.filesystem.cli.client.internal.daemon.DaemonStartCmdOpts;
import com.ibm.team.filesystem.cli.client.internal.daemon.DaemonStopCmd;
import com.ibm.team.filesystem.cli.client.internal.flowcommands.AcceptCmd;
import com.ibm.team.filesystem.cli.client.internal.flowcommands.AcceptCmdOptions;
import com.ibm.team.filesystem.cli.client.internal.listcommand.ListQueryItemsCmd;
import com.ibm.team.filesystem.cli.client.internal.listcommand.ListQueryItemsOptions;
import com.ibm.team.filesystem.cli.client.internal.subcommands.DiffCmd;
import com.ibm.team.filesystem.cli.client.internal.subcommands.DiffCmdLauncher;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemClientException;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.util.NLS;

/**
 * The start of the command-line client: parses the global options, picks the subcommand from
 * {@link #COMMANDS}, parses its options, runs it and returns the exit code.
 */
public class ScmApplication implements IApplication {

    /**
     * The subcommands: name, subcommand class, the class of its option source, and, for a command
     * that uses the Eclipse workspace from its start, true: the instance area is opened before it runs.
     */
    private static final Object[][] COMMANDS = {
        {"daemon start", DaemonStartCmd.class, DaemonStartCmdOpts.class}, //$NON-NLS-1$
        {"daemon stop", DaemonStopCmd.class, DaemonStopCmd.class}, //$NON-NLS-1$
        {"accept", AcceptCmd.class, AcceptCmdOptions.class}, //$NON-NLS-1$
        {"list queryitems", ListQueryItemsCmd.class, ListQueryItemsOptions.class}, //$NON-NLS-1$
        {"diff", DiffCmdLauncher.class, DiffCmd.class, Boolean.TRUE}, //$NON-NLS-1$
    };

    /**
     * Only a long form, taking one value, for example --config /tmp/scmcfg.
     */
    static final NamedOptionDefinition OPT_CONFIG = new NamedOptionDefinition(null, "config", 1); //$NON-NLS-1$
    /**
     * A flag with no value. Its presence alone sets dry-run on the configuration.
     */
    static final NamedOptionDefinition OPT_DRY_RUN = new NamedOptionDefinition(null, "dry-run", 0); //$NON-NLS-1$

    public Object start(IApplicationContext context) {
        // A launch with no argument array runs as an empty command line, which ends in the
        // no-command message.
        String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        return Integer.valueOf(run(args == null ? new String[0] : args));
    }

    public void stop() {
    }

    /**
     * Runs the command line and returns the exit code: 0 on success, else the status code of the
     * failure, whose message is printed on standard error.
     */
    public static int run(String[] args) {
        // Arrays.asList gives a fixed-size view of args; the code only reads it and takes
        // sublists.
        List<String> list = Arrays.asList(args);
        int first = 0;
        // Skips the leading dashed words. --config also consumes the word after it as its value.
        // Example: [--config, /tmp/c, --dry-run, accept, -r, x] gives first = 3, pointing at
        // accept.
        while (first < list.size() && list.get(first).startsWith("-")) { //$NON-NLS-1$
            first += list.get(first).equals("--" + OPT_CONFIG.getLongName()) ? 2 : 1; //$NON-NLS-1$
        }
        // A trailing --config with no value pushes first past the end; clamping keeps the subList
        // calls in range.
        first = Math.min(first, list.size());
        try {
            // Only the global prefix is parsed here. The subcommand's own options are left for its
            // own parser.
            ICommandLine global = new Options(false).addOption(OPT_CONFIG, Messages.ScmApplication_CONFIG_HELP)
                    .addOption(OPT_DRY_RUN, Messages.ScmApplication_DRY_RUN_HELP).parse(list.subList(0, first));
            Object[] command = null;
            int rest = first;
            // The loop does not stop at a match, so if two entries matched, the later one in the
            // table would win.
            for (Object[] candidate : COMMANDS) {
                String[] words = ((String) candidate[0]).split(" "); //$NON-NLS-1$
                // The length check comes first, so subList never runs past the end. A name like
                // "daemon start" needs two words present.
                if (first + words.length <= list.size() && Arrays.asList(words).equals(list.subList(first, first + words.length))) {
                    command = candidate;
                    rest = first + words.length;
                }
            }
            if (command == null) {
                // Names the first unknown word if there is one, otherwise reports that no command
                // was given, then lists every command name.
                System.err.println(first < list.size() ? NLS.bind(Messages.ScmApplication_UNKNOWN_COMMAND, list.get(first)) : Messages.ScmApplication_NO_COMMAND);
                System.err.println(Messages.ScmApplication_COMMANDS);
                for (Object[] candidate : COMMANDS) {
                    System.err.println("  " + candidate[0]); //$NON-NLS-1$
                }
                return StatusHelper.SYNTAX;
            }
            // Every subcommand class needs a no-argument constructor. A failure here lands in the
            // ReflectiveOperationException handler as an internal error.
            AbstractSubcommand subcommand = (AbstractSubcommand) ((Class<?>) command[1]).getDeclaredConstructor().newInstance();
            // When the option-source class is the command class itself, as for daemon stop, the
            // subcommand instance supplies its options and no second object is built.
            IOptionSource source = command[2] == command[1] ? (IOptionSource) subcommand
                    : (IOptionSource) ((Class<?>) command[2]).getDeclaredConstructor().newInstance();
            // Parses everything after the command words. For accept -r x, that is [-r, x].
            ICommandLine subargs = source.getOptions().parse(list.subList(rest, list.size()));
            // With no --config, the directory is .scm under the user's home directory.
            File configDir = new File(global.getOption(OPT_CONFIG, new File(System.getProperty("user.home"), ".scm").getPath())); //$NON-NLS-1$ //$NON-NLS-2$
            // Made absolute now, resolved against the current directory of this process.
            ClientConfiguration config = new ClientConfiguration(subargs, configDir.getAbsoluteFile(), global.hasOption(OPT_DRY_RUN));
            // Only entries with a fourth element, such as diff, get the instance area opened
            // before running.
            if (command.length > 3) {
                config.getEclipseWorkspaceRoot();
            }
            subcommand.run(config);
            return 0;
        } catch (IllegalArgumentException e) {
            // Parse errors from the option parser are reported as a syntax error.
            System.err.println(e.getMessage());
            return StatusHelper.SYNTAX;
        } catch (FileSystemClientException e) {
            // The exception's status supplies both the printed message and the exit code.
            System.err.println(e.getStatus().getMessage());
            return e.getStatus().getCode();
        } catch (ReflectiveOperationException | com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException e) {
            System.err.println(NLS.bind(Messages.ScmApplication_INTERNAL_ERROR, e));
            return StatusHelper.INTERNAL_ERROR;
        }
    }
}
