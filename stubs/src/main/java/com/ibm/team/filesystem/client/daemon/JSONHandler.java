/*
 * Stand-in for the file system client library's daemon: the handler of its service requests.
 */
package com.ibm.team.filesystem.client.daemon;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.http.HttpHandler;
import com.ibm.team.filesystem.client.internal.http.HttpServer;
import com.ibm.team.filesystem.client.internal.http.constants.HttpMethod;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONValue;

/**
 * Answers {@code POST /service/<interface name>/<Name>} by calling {@code postName} on the service
 * registered for that interface. The answer is JSON: the result (200), or an object with an "error"
 * message (404 unknown method, 500 failure). Bodies are not read: parameters are passed as null.
 */
public class JSONHandler implements HttpHandler {

    private final Map<String, JSONMethod> methods = new ConcurrentHashMap<>();

    /** Makes the interface's {@code postName} methods callable on the receiver. */
    public <T> void register(Class<T> serviceInterface, T receiver) {
        for (Method m : serviceInterface.getMethods()) {
            if (m.getName().startsWith("post")) {
                methods.put(serviceInterface.getName() + "/" + m.getName().substring(4), new JSONMethod(receiver, m));
            }
        }
    }

    /** Returns the method for a path {"service", interface name, Name}, or null. */
    public JSONMethod getMethod(HttpMethod method, String[] path) {
        return method == HttpMethod.POST && path.length == 3 ? methods.get(path[1] + "/" + path[2]) : null;
    }

    @Override
    public void handle(HttpMethod method, String[] path, HttpExchange exchange) throws IOException {
        JSONMethod m = getMethod(method, path);
        if (m == null) {
            HttpServer.respond(exchange, 404, JSONValue.toJSONString(Map.of("error", "No such service method")));
            return;
        }
        try {
            Object result = m.getMethod().invoke(m.getReceiver(), new Object[m.getMethod().getParameterCount()]);
            HttpServer.respond(exchange, 200, JSONValue.toJSONString(result));
        } catch (InvocationTargetException | IllegalAccessException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            LoggingHelper.log(cause);
            HttpServer.respond(exchange, 500, JSONValue.toJSONString(Map.of("error", String.valueOf(cause.getMessage()))));
        }
    }
}
