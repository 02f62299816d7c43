/*
 * Stand-in for the file system client library's daemon registry: the running daemons of a user.
 */
package com.ibm.team.filesystem.client.internal.utils;

import java.io.File;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Where running daemons are recorded, with the share roots each one holds.
 */
public interface IDaemonRegistry {

    /** One running daemon. */
    interface IRegistryEntry {
        int getPort();

        String getKey();

        Collection<IDaemonSandbox> getRegisteredSandboxes();
    }

    /** A share root held by a daemon. */
    interface IDaemonSandbox {
        File getSandboxRoot();
    }

    /** Returns the daemons that are running now. */
    Collection<IRegistryEntry> listDaemons(IProgressMonitor monitor);
}
