/*
 * Stand-in for the file system client library's daemon: a listener for its events.
 */
package com.ibm.team.filesystem.client.daemon.events;

/**
 * Receives events; it is called on the thread that fires them.
 */
public interface ILightweightEventListener<T> {
    void handleEvent(T event);
}
