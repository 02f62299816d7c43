/*
 * Stand-in for the file system client library's daemon.
 */
package com.ibm.team.filesystem.client.internal.daemon;

import com.ibm.team.filesystem.client.daemon.JSONHandler;
import com.ibm.team.filesystem.client.daemon.events.ConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ShutdownStartedEvent;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.http.HttpServer;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSandboxes;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.IDaemonHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A daemon in this process: a loopback HTTP server with a key, serving the lifecycle and file system
 * services. Its registry entry is written at start and deleted when its server starts to shut down.
 */
public class FSDaemon implements IDaemonHandle {

    private final DaemonRegistry registry;
    private final DaemonRegistry.Entry entry;
    private final HttpServer server;
    private final Timer idleTimer = new Timer("scm daemon idle timer", true);
    private TimerTask idleTask;
    private long idleMillis = -1;
    private boolean stopping;

    /**
     * Starts the daemon on the given port (0: any free port) and records it in the registry.
     */
    public FSDaemon(DaemonRegistry registry, int port) throws IOException {
        this.registry = registry;
        String key = UUID.randomUUID().toString().replace("-", "");
        server = new HttpServer(port, key);
        JSONHandler json = new JSONHandler();
        json.register(ILifecycleRestClient.class, new Lifecycle());
        json.register(IFilesystemRestClient.class, new Filesystem());
        server.addContext(HttpMethod.POST, "service", json);
        server.addListener(this::serverEvent);
        entry = new DaemonRegistry.Entry(server.getPort(), key, ProcessHandle.current().pid());
        try {
            registry.write(entry);
        } catch (IOException e) {
            server.shutdown();
            throw e;
        }
    }

    public HttpServer getHttpServer() {
        return server;
    }

    @Override
    public FSDaemon getInProcessServer() {
        return this;
    }

    @Override
    public int getPort() {
        return entry.getPort();
    }

    @Override
    public String getKey() {
        return entry.getKey();
    }

    /**
     * Sets the description shown for this daemon, in its registry entry too.
     */
    public synchronized void setDescription(String description, IProgressMonitor monitor) {
        entry.setDescription(description);
        try {
            registry.write(entry);
        } catch (IOException e) {
            LoggingHelper.log(e);
        }
    }

    private synchronized void serverEvent(IHttpServerEvent event) {
        if (event instanceof ShutdownStartedEvent) {
            stopping = true;
            idleTimer.cancel();
            registry.remove(entry.getPort());
        } else if (event instanceof ConnectionEvent c && c.getType() == ConnectionEvent.Type.OPENED) {
            restartIdleTimer();
        }
    }

    /** Starts counting the idle time anew, if there is an idle timeout. */
    private synchronized void restartIdleTimer() {
        if (idleTask != null) {
            idleTask.cancel();
        }
        if (idleMillis < 0 || stopping) {
            return;
        }
        idleTask = new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        };
        idleTimer.schedule(idleTask, idleMillis);
    }

    private void stop() {
        try {
            server.shutdown();
        } catch (IOException e) {
            LoggingHelper.log(e);
        }
    }

    /** The lifecycle service. */
    private final class Lifecycle implements ILifecycleRestClient {
        @Override
        public void postShutdown() {
            // On a thread of its own: the server waits for the current answer to be sent.
            new Thread(FSDaemon.this::stop, "scm daemon shutdown").start();
        }

        @Override
        public void postTimeout(TimeoutParam param) {
            synchronized (FSDaemon.this) {
                idleMillis = param.getMillis();
                restartIdleTimer();
            }
        }
    }

    /** The file system service. */
    private final class Filesystem implements IFilesystemRestClient {
        @Override
        public void postRegisterSandboxes(ParmsSandboxes parms, IProgressMonitor monitor) throws TeamRepositoryException {
            Set<File> held = registry.listDaemons(null).stream().filter(other -> !other.getKey().equals(entry.getKey()))
                    .flatMap(other -> other.getRegisteredSandboxes().stream()).map(s -> DaemonRegistry.canonical(s.getSandboxRoot()))
                    .collect(Collectors.toSet());
            Set<File> roots = new LinkedHashSet<>();
            for (String root : parms.roots) {
                roots.add(DaemonRegistry.canonical(new File(root)));
            }
            String refused = roots.stream().filter(held::contains).map(File::getPath).collect(Collectors.joining(", "));
            if (!refused.isEmpty()) {
                throw new TeamRepositoryException("Held by another daemon: " + refused, (Object) refused);
            }
            synchronized (FSDaemon.this) {
                roots.removeAll(entry.getRoots());
                entry.getRoots().addAll(roots);
                try {
                    registry.write(entry);
                } catch (IOException e) {
                    throw new TeamRepositoryException("Could not update the daemon registry", e);
                }
            }
        }
    }
}
