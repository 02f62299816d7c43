/*
 * Stand-in for the file system client library's daemon: its HTTP server, on com.sun.net.httpserver.
 */
package com.ibm.team.filesystem.client.internal.http;

import com.ibm.team.filesystem.client.daemon.events.ConnectionEvent;
import com.ibm.team.filesystem.client.daemon.events.IHttpServerEvent;
import com.ibm.team.filesystem.client.daemon.events.ILightweightEventListener;
import com.ibm.team.filesystem.client.daemon.events.ShutdownStartedEvent;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A loopback HTTP server that answers only requests carrying its key in the {@link #KEY_HEADER} header
 * (others get 401) and hands each one to the context registered for its method and first path segment.
 */
public class HttpServer {

    /** The request header that carries the daemon's key. */
    public static final String KEY_HEADER = "X-Daemon-Key";

    private final com.sun.net.httpserver.HttpServer server;
    private final String key;
    private final Map<String, HttpContext> contexts = new ConcurrentHashMap<>();
    private final List<ILightweightEventListener<IHttpServerEvent>> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean stopping = new AtomicBoolean();
    private final CountDownLatch stopped = new CountDownLatch(1);

    /** Starts serving on 127.0.0.1 at the given port (0: any free port). */
    public HttpServer(int port, String key) throws IOException {
        this.key = key;
        server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void addListener(ILightweightEventListener<IHttpServerEvent> listener) {
        listeners.add(listener);
    }

    public void addContext(HttpMethod method, String prefix, HttpHandler handler) {
        contexts.put(method + " " + prefix, new HttpContext(handler));
    }

    /** Returns the context registered for the method and the first segment of the path, or null. */
    public HttpContext getContextFor(HttpMethod method, String[] path) {
        return path.length == 0 ? null : contexts.get(method + " " + path[0]);
    }

    /**
     * Tells the listeners that the shutdown starts, then stops the server, giving requests in progress
     * a second to finish. Must not be called on a thread that answers a request.
     */
    public void shutdown() throws IOException {
        if (!stopping.compareAndSet(false, true)) {
            return;
        }
        fire(new ShutdownStartedEvent());
        server.stop(1);
        stopped.countDown();
    }

    /** Blocks until the server has stopped. */
    public void join() throws InterruptedException {
        stopped.await();
    }

    /** Sends a complete answer with a non-empty UTF-8 body. */
    public static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!key.equals(exchange.getRequestHeaders().getFirst(KEY_HEADER))) {
                respond(exchange, 401, "Missing or wrong daemon key");
                return;
            }
            fire(new ConnectionEvent(ConnectionEvent.Type.OPENED));
            String[] path = exchange.getRequestURI().getPath().replaceFirst("^/", "").split("/");
            HttpMethod method = "POST".equals(exchange.getRequestMethod()) ? HttpMethod.POST : null;
            HttpContext context = method == null ? null : getContextFor(method, path);
            if (context == null) {
                respond(exchange, 404, "Not found");
            } else {
                context.getHandler().handle(method, path, exchange);
            }
        }
    }

    private void fire(IHttpServerEvent event) {
        for (ILightweightEventListener<IHttpServerEvent> l : listeners) {
            l.handleEvent(event);
        }
    }
}
