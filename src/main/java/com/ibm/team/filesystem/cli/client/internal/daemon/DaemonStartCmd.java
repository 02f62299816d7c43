/*
 * Starts a filesystem daemon inside the current process and keeps the command running until that
 * daemon stops. run parses the share roots and two timeouts, resolves an in-process daemon through
 * Discovery2 with a registry in the config directory, sets its description and registers the share
 * roots. If the lock fails, it lists the other registered daemons holding those roots. It then
 * prints the port and key, closes System.out and System.err, and waits on a one-element array,
 * shared with an HTTP server listener, for a first connection, a shutdown or the timeout. After a
 * connection it arms the idle timeout and joins the daemon until it exits.
 */
package com.ibm.team.filesystem.cli.client.internal.daemon;

import com.ibm.team.filesystem.cli.client.AbstractSubcommand;
import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.JSONMethod;
import com.ibm.team.filesystem.client.daemon.events.ConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.daemon.events.ShutdownStartedEvent;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.http.HttpContext;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.client.restproxy.IDaemonHandle;
import com.ibm.team.filesystem.rcp.core.internal.rest.DebugRestClient;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public class DaemonStartCmd extends AbstractSubcommand {

    /**
     * System property naming a file which, when set, is passed to discovery as the daemon's log
     * file.
     */
    private static String PROP_DAEMON_LOG = "daemon.log.file";
    private static final Log log = LogFactory.getLog(DaemonStartCmd.class.getName());

    /**
     * Records why the initial wait in run ended; TIMEOUT is the starting value, so it stays if the
     * listener never fires before wait returns.
     */
    enum InitialWaitEscapeReason {
        CONNECTION, SHUTDOWN, TIMEOUT
    }

    public void run(IClientConfiguration config) throws FileSystemClientException {
        ICommandLine args = config.getSubcommandCommandLine();
        List<String> sandboxes = null;
        // Share roots are optional positional values; when given, they are made absolute before
        // being registered.
        if (args.hasOption(DaemonStartCmdOpts.OPT_CFAROOT)) {
            sandboxes = args.getOptions(DaemonStartCmdOpts.OPT_CFAROOT);
            sandboxes = canonicalize(config, sandboxes);
        }
        // Zero, the default, means no initial wait: the else branch below treats the daemon as
        // already connected.
        long maxConnectionWait = 0;
        try {
            // A non-numeric value such as "abc" becomes an argument-syntax error naming the option
            // and the bad value.
            maxConnectionWait = new Long(args.getOption(DaemonStartCmdOpts.OPT_CONNECTION_TIMEOUT, "0"));
        } catch (NumberFormatException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStartCmd_INVALID_INITIAL_TIMEOUT, DaemonStartCmdOpts.OPT_CONNECTION_TIMEOUT.getName(), args
                    .getOption(DaemonStartCmdOpts.OPT_CONNECTION_TIMEOUT)));
        }
        // The default -1 is negative, so installShutdownTimer returns without arming an idle
        // timeout; any value of 0 or more is passed on to the daemon.
        long idleTimeout = -1;
        try {
            idleTimeout = new Long(args.getOption(DaemonStartCmdOpts.OPT_IDLE_TIMEOUT, "-1"));
        } catch (NumberFormatException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.DaemonStartCmd_INVALID_IDLE_TIMEOUT, DaemonStartCmdOpts.OPT_IDLE_TIMEOUT.getName(), args
                    .getOption(DaemonStartCmdOpts.OPT_IDLE_TIMEOUT)));
        }
        // Gives the debug REST client callbacks for reading the workspace root and config
        // directory paths.
        initializeDebugInterface(config);
        DaemonRegistry reg = new DaemonRegistry(config.getConfigDirectory());
        // Discovery is set not to accept any daemon, to run in this process, to allow a start and
        // to expose the lifecycle interface, and it records the daemon in the registry built
        // above.
        Discovery2.DiscoveryParams params = new Discovery2.DiscoveryParams().setAcceptAny(false).setRunInProcess(true).setInterface(ILifecycleRestClient.class).setAllowStart(true).setDaemonRegistry(
            reg);
        if (System.getProperty(PROP_DAEMON_LOG) != null) {
            params.setLogFile(new File(System.getProperty(PROP_DAEMON_LOG)));
        }
        // resolve returns an opaque handle; find maps it to the daemon handle that gives the port,
        // key and in-process server.
        Object handle = Discovery2.RESOLVER.resolve(params, null);
        IDaemonHandle loc = Discovery2.RESOLVER.find(handle);
        // A one-element array lets the anonymous listener change the value, and the same array is
        // the monitor for wait and notifyAll.
        final InitialWaitEscapeReason gottenConnection[] = new InitialWaitEscapeReason[] {InitialWaitEscapeReason.TIMEOUT};
        FSDaemon fsd = loc.getInProcessServer();
        // With no description option, createDescription builds one from the bundle version.
        fsd.setDescription(createDescription(args.getOption(DaemonStartCmdOpts.OPT_DAEMON_DESCRIPTION, null)), null);
        if (sandboxes != null && sandboxes.size() > 0) {
            try {
                registerSandboxes(sandboxes, loc);
            } catch (FileSystemClientException e) {
                // The in-use status comes from the failed sandbox lock; only then are the other
                // owning daemons listed before the error is rethrown.
                if (StatusHelper.CFA_IN_USE == e.getStatus().getCode()) {
                    showSandboxOwners(reg, sandboxes, config);
                }
                throw e;
            }
        }
        // Port and key are printed before the standard streams are closed, because output written
        // to System.out or System.err after the close is not shown.
        displayConnectInfo(loc.getPort(), loc.getKey(), config);
        System.out.close();
        System.err.close();
        // Called by the HTTP server for its events; an OPENED connection or the start of shutdown
        // stores the reason and wakes the waiting thread, and any other event is ignored.
        ILightweightEventListener<IHttpServerEvent> l = new ILightweightEventListener<IHttpServerEvent>() {
            @Override
            public void handleEvent(IHttpServerEvent event) {
                if (event instanceof ConnectionEvent && ((ConnectionEvent) event).getType() == ConnectionEvent.Type.OPENED) {
                    synchronized (gottenConnection) {
                        gottenConnection[0] = InitialWaitEscapeReason.CONNECTION;
                        gottenConnection.notifyAll();
                    }
                } else if (event instanceof ShutdownStartedEvent) {
                    synchronized (gottenConnection) {
                        gottenConnection[0] = InitialWaitEscapeReason.SHUTDOWN;
                        gottenConnection.notifyAll();
                    }
                }
            }
        };
        // The listener is added while this thread holds the monitor, so an event that arrives
        // before wait starts blocks in the listener until wait releases the lock, and the event
        // cannot be missed.
        synchronized (gottenConnection) {
            fsd.getHttpServer().addListener(l);
            // Wait for a connection, shutdown, or a timeout.
            if (maxConnectionWait > 0) {
                try {
                    // wait returns on notifyAll or after maxConnectionWait milliseconds; a plain
                    // timeout leaves the reason as TIMEOUT.
                    gottenConnection.wait(maxConnectionWait);
                } catch (InterruptedException e) {
                    // Not really expected.
                    log.error("Unexpected interruption while waiting for initial connection", e);
                }
            } else {
                // Without a positive wait the daemon counts as connected at once, so for example
                // "-c 0" arms the idle timer straight away.
                gottenConnection[0] = InitialWaitEscapeReason.CONNECTION;
            }
            switch (gottenConnection[0]) {
            case CONNECTION:
                installShutdownTimer(fsd, idleTimeout);
                break;
            // The daemon is already shutting down, so the command ends without joining it.
            case SHUTDOWN:
                // Nothing else to do.
                return;
            case TIMEOUT:
                // Shutdown server and fail
                try {
                    // The server is stopped before the timeout error is thrown, so no daemon is
                    // left running with no client.
                    fsd.getHttpServer().shutdown();
                } catch (IOException e) {
                    log.error("Exception while shutting down server: " + e.getMessage(), e);
                }
                throw StatusHelper.initialConnectionTimeout(maxConnectionWait);
            }
        }

        // Now just wait until all connections are closed and the daemon dies.
        try {
            // Blocks this thread until the in-process daemon resolved above has finished.
            Discovery2.RESOLVER.joinInProcess(handle);
        } catch (InterruptedException e) {
            config.getContext().stderr().println("Unexpected interrupt while waiting for daemon to shutdown.");
        }
    }

    /**
     * Makes each share root absolute with SubcommandUtil and returns their OS-specific path
     * strings in the same order.
     */
    private List<String> canonicalize(IClientConfiguration config, List<String> sandboxes) throws FileSystemClientException {
        List<IPath> paths = SubcommandUtil.makeAbsolutePaths(config, sandboxes);
        List<String> toReturn = new ArrayList<String>(paths.size());
        for (IPath path : paths) {
            toReturn.add(path.toOSString());
        }
        return toReturn;
    }

    /**
     * Each getter reads from config when it is called; a config directory that cannot be read is
     * logged and reported as null.
     */
    private void initializeDebugInterface(final IClientConfiguration config) {
        DebugRestClient.setPlatformInformationSource(new DebugRestClient.IPlatformInformationSource() {
            @Override
            public String getEclipseWorkspacePath() {
                return config.getEclipseWorkspaceRoot().getAbsolutePath();
            }

            @Override
            public String getUserConfigurationPath() {
                try {
                    return config.getConfigDirectory().getAbsolutePath();
                } catch (FileSystemClientException e) {
                    LoggingHelper.log(e);
                    return null;
                }
            }
        });
    }

    /**
     * A given description is returned unchanged. For null, the bundle headers are searched for
     * bundle-version, with the key matched in any case, and the application description is
     * formatted with that version, or with the unknown-version message if the header is absent.
     */
    private String createDescription(String option) {
        if (option == null) {
            Bundle bundle = Platform.getBundle("com.ibm.team.filesystem.cli.client");
            Dictionary<String, String> headers = bundle.getHeaders();
            String version = Messages.DaemonStartCmd_UNKNOWN_APPLICATION_VERSION;
            for (Enumeration<String> i = headers.keys(); i.hasMoreElements();) {
                String candidate = i.nextElement();
                if ("bundle-version".equals(candidate.toLowerCase())) {
                    version = headers.get(candidate);
                    break;
                }
            }
            // create the description based on version
            option = NLS.bind(Messages.DaemonStartCmd_APP_DESCRIPTION, version);
        } else {
            return option;
        }
        return option;
    }

    /**
     * Calls the RegisterSandboxes service method directly on the receiver behind the daemon's POST
     * "service" handler, without going over HTTP. Any repository failure becomes a folder-in-use
     * status that carries the exception's data, and run checks for that status by its code.
     */
    private void registerSandboxes(List<String> sandboxes, IDaemonHandle loc) throws FileSystemClientException {
        FSDaemon daemon = loc.getInProcessServer();
        HttpContext ctx = daemon.getHttpServer().getContextFor(HttpMethod.POST, new String[] {"service"});
        JSONHandler jsonHandler = (JSONHandler) ctx.getHandler();
        JSONMethod method =
                jsonHandler.getMethod(HttpMethod.POST, new String[] {"service", IFilesystemRestClient.class.getName(), "RegisterSandboxes"});
        IFilesystemRestClient frc = (IFilesystemRestClient) method.getReceiver();
        ParmsSandboxes parms = new ParmsSandboxes(sandboxes.toArray(new String[sandboxes.size()]));
        try {
            frc.postRegisterSandboxes(parms, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.cfaInUse(NLS.bind(Messages.DaemonStartCmd_COULD_NOT_LOCK_FOLDER, e.getData()));
        }
    }

    /**
     * Displays entries for each daemon given if it has any registered sandboxes which were in the given sandbox list.
     */
    private void showSandboxOwners(DaemonRegistry reg, List<String> sandboxes, IClientConfiguration config) {
        // All registered daemons are listed. Both the requested roots and the registered roots are
        // canonicalized, so different spellings of one folder compare equal in the set.
        Collection<IDaemonRegistry.IRegistryEntry> entries = reg.listDaemons(null);
        HashSet<File> files = new HashSet<File>(sandboxes.size());
        for (String sb : sandboxes) {
            try {
                files.add(SubcommandUtil.canonicalize(new File(sb)));
            } catch (FileSystemClientException e) {
                config.getContext().stderr().println(NLS.bind(Messages.DaemonStartCmd_CANONICAL_PATH_FAILURE, sb));
            }
        }
        // Writes go straight to System.err, which run has not yet closed at this point.
        IndentingPrintStream err = new IndentingPrintStream(System.err);
        boolean showMessage = true;
        for (IDaemonRegistry.IRegistryEntry entry : entries) {
            for (IDaemonRegistry.IDaemonSandbox sbEntry : entry.getRegisteredSandboxes()) {
                File root;
                try {
                    // A registered root that cannot be canonicalized is reported on stderr and
                    // skipped.
                    root = SubcommandUtil.canonicalize(new File(sbEntry.getSandboxRoot().getPath()));
                } catch (FileSystemClientException e) {
                    config.getContext().stderr().println(NLS.bind(Messages.DaemonStartCmd_NO_PATH_TO_FOLDER, sbEntry.getSandboxRoot()));
                    continue;
                }
                if (files.contains(root)) {
                    // The locked-by-another-daemon heading is printed once, before the first
                    // match, and later lines are indented under it.
                    if (showMessage) {
                        err.println(Messages.DaemonStartCmd_DIRECTORY_LOCKED_BY_OTHER_DAEMON);
                        err = err.indent();
                        showMessage = false;
                    }
                    // Each match is printed as "port key : root", e.g. "51234 <key> :
                    // /home/u/share".
                    err.println(NLS.bind("{0} {1} : {2}", new String[] {Integer.toString(entry.getPort()), entry.getKey(), root.getAbsolutePath()}));
                }
            }
        }
        // showMessage is still true only when no registered root matched.
        if (showMessage) {
            // No daemon holds any of the sandboxes
            config.getContext().stderr().println(Messages.DaemonStartCmd_DIRECTORY_LOCKED_BY_OTHER_PROGRAM);
        }
    }

    private void installShutdownTimer(FSDaemon fsd, long idleTimeout) throws FileSystemClientException {
        // A negative idle timeout leaves the daemon with no idle shutdown.
        if (idleTimeout < 0) {
            return;
        }
        // Invoke the lifecycle Timeout service method directly on its receiver
        HttpContext ctx = fsd.getHttpServer().getContextFor(HttpMethod.POST, new String[] {"service"});
        JSONHandler jsonHandler = (JSONHandler) ctx.getHandler();
        JSONMethod method = jsonHandler.getMethod(HttpMethod.POST, new String[] {"service", ILifecycleRestClient.class.getName(), "Timeout"});
        try {
            // The reflective call runs the lifecycle Timeout method with the timeout wrapped in
            // TimeoutParam; each kind of reflection failure becomes the same generic failure
            // status.
            method.getMethod().invoke(method.getReceiver(), new ILifecycleRestClient.TimeoutParam(idleTimeout));
        } catch (IllegalArgumentException e) {
            throw StatusHelper.failure("Unable to set timeout", e);
        } catch (IllegalAccessException e) {
            throw StatusHelper.failure("Unable to set timeout", e);
        } catch (InvocationTargetException e) {
            throw StatusHelper.failure("Unable to set timeout", e);
        }
    }

    /**
     * Writes the port and the key on two separate lines of the command's stdout.
     */
    private void displayConnectInfo(int port, String key, IClientConfiguration config) {
        config.getContext().stdout().println("Port: " + port);
        config.getContext().stdout().println("Key: " + key);
    }

}
