/*
 * Stand-in for the file system client library's daemon: the start of its HTTP server's shutdown.
 */
package com.ibm.team.filesystem.client.daemon.events;

/**
 * Fired once, when the HTTP server begins to shut down.
 */
public class ShutdownStartedEvent implements IHttpServerEvent {
}
