/*
 * Stand-in for the rich client core's debug REST client: it only keeps the platform information source.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;

/**
 * Holds the source that tells a daemon's debug interface where the workspace and configuration are.
 */
public final class DebugRestClient {

    /**
     * Tells where this process keeps its Eclipse workspace and its user configuration.
     */
    public interface IPlatformInformationSource {
        String getEclipseWorkspacePath();

        String getUserConfigurationPath();
    }

    private static volatile IPlatformInformationSource source;

    private DebugRestClient() {
    }

    public static void setPlatformInformationSource(IPlatformInformationSource s) {
        source = s;
    }

    public static IPlatformInformationSource getPlatformInformationSource() {
        return source;
    }
}
