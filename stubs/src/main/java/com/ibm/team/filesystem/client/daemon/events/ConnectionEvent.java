/*
 * Stand-in for the file system client library's daemon: a request arriving at its HTTP server.
 */
package com.ibm.team.filesystem.client.daemon.events;

/**
 * Fired (as OPENED) for each request that carries the daemon's key; the stand-in never fires CLOSED.
 */
public class ConnectionEvent implements IHttpServerEvent {

    /** Whether a connection opens or closes. */
    public enum Type {
        OPENED, CLOSED
    }

    private final Type type;

    public ConnectionEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
