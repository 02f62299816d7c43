/*
 * Stand-in for the file system client library's daemon discovery: starts or finds a daemon, gives a client.
 */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.http.HttpServer;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry.IDaemonSandbox;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry.IRegistryEntry;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestHttpException;
import com.ibm.team.filesystem.client.restproxy.exceptions.RestTransportException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Resolves discovery parameters to a client of a daemon.
 */
public final class Discovery2 {

    public static final Discovery2 RESOLVER = new Discovery2();

    private Discovery2() {
    }

    /** What daemon to look for, or to start. */
    public static class DiscoveryParams {
        boolean acceptAny;
        private boolean runInProcess;
        private boolean allowStart;
        private Class<?> serviceInterface;
        private DaemonRegistry registry;
        File logFile;
        private File pathToRoot;
        private int port;

        public DiscoveryParams setAcceptAny(boolean acceptAny) {
            this.acceptAny = acceptAny;
            return this;
        }

        public DiscoveryParams setRunInProcess(boolean runInProcess) {
            this.runInProcess = runInProcess;
            return this;
        }

        public DiscoveryParams setInterface(Class<?> serviceInterface) {
            this.serviceInterface = serviceInterface;
            return this;
        }

        public DiscoveryParams setAllowStart(boolean allowStart) {
            this.allowStart = allowStart;
            return this;
        }

        public DiscoveryParams setDaemonRegistry(DaemonRegistry registry) {
            this.registry = registry;
            return this;
        }

        /** Kept only: the stand-in daemon writes no log file. */
        public DiscoveryParams setLogFile(File logFile) {
            this.logFile = logFile;
            return this;
        }

        public DiscoveryParams setPathToRoot(File pathToRoot) {
            this.pathToRoot = pathToRoot;
            return this;
        }

        public DiscoveryParams setPort(int port) {
            this.port = port;
            return this;
        }
    }

    /**
     * With allowStart and runInProcess, starts a daemon in this process; otherwise looks in the registry
     * for a running daemon on the given port or holding the given root. Returns a client of the requested
     * interface, or null when no daemon matches.
     */
    public Object resolve(DiscoveryParams params, IProgressMonitor monitor) throws FileSystemException {
        if (params.allowStart && params.runInProcess) {
            try {
                return client(params.serviceInterface, new FSDaemon(params.registry, params.port));
            } catch (IOException e) {
                throw new FileSystemException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client",
                        "Could not start the daemon: " + e.getMessage(), e));
            }
        }
        File root = params.pathToRoot == null ? null : DaemonRegistry.canonical(params.pathToRoot);
        for (IRegistryEntry entry : params.registry.listDaemons(monitor)) {
            boolean match = params.port > 0 && entry.getPort() == params.port;
            for (IDaemonSandbox sandbox : entry.getRegisteredSandboxes()) {
                match |= root != null && root.equals(DaemonRegistry.canonical(sandbox.getSandboxRoot()));
            }
            if (match) {
                return client(params.serviceInterface, (DaemonRegistry.Entry) entry);
            }
        }
        return null;
    }

    /** Returns the daemon that a client from {@link #resolve} talks to, or null. */
    public IDaemonHandle find(Object handle) {
        if (handle != null && Proxy.isProxyClass(handle.getClass()) && Proxy.getInvocationHandler(handle) instanceof Client c) {
            return c.daemon;
        }
        return null;
    }

    /** Blocks until the in-process daemon behind the client has shut down. */
    public void joinInProcess(Object handle) throws InterruptedException {
        IDaemonHandle daemon = find(handle);
        if (daemon != null && daemon.getInProcessServer() != null) {
            daemon.getInProcessServer().getHttpServer().join();
        }
    }

    private static Object client(Class<?> serviceInterface, IDaemonHandle daemon) {
        return Proxy.newProxyInstance(serviceInterface.getClassLoader(), new Class<?>[] {serviceInterface}, new Client(serviceInterface, daemon));
    }

    /**
     * Turns a call of {@code postName(...)} into {@code POST /service/<interface>/Name} with the daemon's
     * key; arguments are not sent. Any answer but 200 throws {@link RestHttpException}.
     */
    private static final class Client implements InvocationHandler {
        private final Class<?> serviceInterface;
        private final IDaemonHandle daemon;

        Client(Class<?> serviceInterface, IDaemonHandle daemon) {
            this.serviceInterface = serviceInterface;
            this.daemon = daemon;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            String name = method.getName().replaceFirst("^post", "");
            int code;
            String body;
            try {
                URL url = new URL("http", "127.0.0.1", daemon.getPort(), "/service/" + serviceInterface.getName() + "/" + name);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setRequestProperty(HttpServer.KEY_HEADER, daemon.getKey());
                c.setDoOutput(true);
                c.getOutputStream().close();
                code = c.getResponseCode();
                try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
                    body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (IOException e) {
                throw new RestTransportException("Could not reach the daemon on port " + daemon.getPort() + ": " + e, e);
            }
            if (code != 200) {
                throw new RestHttpException("The daemon on port " + daemon.getPort() + " answered " + code + ": " + body, code);
            }
            return null;
        }
    }
}
