/*
 * Stand-in for the repository client library's context of a repository.
 */
package com.ibm.team.repository.client.util;

/** Gives the services of a repository. */
public interface IClientLibraryContext {
    Object getServiceInterface(Class<?> service);
}
