/*
 * Stand-in for the file system client library's daemon: events of its HTTP server.
 */
package com.ibm.team.filesystem.client.daemon.events;

/**
 * Something that happened in a daemon's HTTP server.
 */
public interface IHttpServerEvent {
}
