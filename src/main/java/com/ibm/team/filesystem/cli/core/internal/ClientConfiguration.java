/*
 * Holds what one subcommand run needs: its parsed option line, the configuration directory and the
 * dry-run flag, and it also serves as its own context, since getContext returns this. Output goes
 * straight to System.out and System.err, the working directory is the user.dir property, and
 * getDaemon gives null. getConfigDirectory creates the directory the first time it is asked for.
 * getConnectionInfo builds the repository, user name and password from the subcommand's own
 * options.
 */
package com.ibm.team.filesystem.cli.core.internal;

import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemException;

import java.io.File;
import java.io.PrintStream;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * The configuration of a subcommand run in this process, which is also its context.
 */
public class ClientConfiguration implements IScmClientConfiguration, IScmClientConfiguration.IContext {

    private final ICommandLine subcommandLine;
    private final File configDirectory;
    private final boolean dryRun;
    /**
     * Not final, unlike the other fields: it is false until a subcommand calls setEnableJSON after
     * construction.
     */
    private boolean json;

    public ClientConfiguration(ICommandLine subcommandLine, File configDirectory, boolean dryRun) {
        this.subcommandLine = subcommandLine;
        this.configDirectory = configDirectory;
        this.dryRun = dryRun;
    }

    public ICommandLine getSubcommandCommandLine() {
        return subcommandLine;
    }

    public File getConfigDirectory() throws FileSystemException {
        // isDirectory is tested first so that mkdirs is tried only when the directory is absent.
        // If the path exists as a plain file, mkdirs returns false and the failure is thrown.
        if (!configDirectory.isDirectory() && !configDirectory.mkdirs()) {
            throw StatusHelper.failure(NLS.bind(Messages.ClientConfiguration_CANNOT_CREATE_CONFIG, configDirectory.getPath()), null);
        }
        return configDirectory;
    }

    public File getEclipseWorkspaceRoot() {
        // Turns the URL of the process's instance location into a file path. ScmApplication calls
        // this before running a command whose table entry asks for the workspace, and ignores the
        // result.
        return new File(Platform.getInstanceLocation().getURL().getFile());
    }

    public ConnectionInfo getConnectionInfo() throws FileSystemException {
        return getConnectionInfo(null, CommonOptions.OPT_URI, CommonOptions.OPT_USERNAME, CommonOptions.OPT_PASSWORD);
    }

    public ConnectionInfo getConnectionInfo(String repositoryUri, IOptionKey uriKey, IOptionKey usernameKey, IOptionKey passwordKey) throws FileSystemException {
        // A repository passed in by the caller, for example one found from a sandbox, wins over
        // the option and is used as is.
        if (repositoryUri == null) {
            repositoryUri = subcommandLine.getOption(uriKey);
        }
        if (repositoryUri == null) {
            // The message always names the -r option, even when the caller read the repository
            // from a different uriKey.
            throw StatusHelper.argSyntax(NLS.bind(Messages.ClientConfiguration_NO_REPOSITORY, CommonOptions.OPT_URI.getName()));
        }
        // The user name and password are passed on as read, so either may be null when its option
        // was not given.
        return new ConnectionInfo(repositoryUri, subcommandLine.getOption(usernameKey), subcommandLine.getOption(passwordKey));
    }

    public IContext getContext() {
        return this;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public void setEnableJSON(boolean enable) {
        json = enable;
    }

    public boolean isJSONEnabled() {
        return json;
    }

    public PrintStream getOutputStream() {
        return System.out;
    }

    public IndentingPrintStream getWrappedOutputStream() {
        // Each call wraps the stream anew with no indentation, so indent levels are not shared
        // between calls.
        return new IndentingPrintStream(System.out);
    }

    public IndentingPrintStream getWrappedErrorStream() {
        return new IndentingPrintStream(System.err);
    }

    public PrintStream stdout() {
        return System.out;
    }

    public PrintStream stderr() {
        return System.err;
    }

    public String getCurrentWorkingDirectory() {
        return System.getProperty("user.dir"); //$NON-NLS-1$
    }

    public Object getDaemon() {
        // Null tells callers that the command runs in its own process.
        return null;
    }
}
