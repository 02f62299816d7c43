/*
 * Stand-in for the file system client library's daemon: the parameters of RegisterSandboxes.
 */
package com.ibm.team.filesystem.client.rest.parameters;

/**
 * Share roots, as paths.
 */
public class ParmsSandboxes {

    public String[] roots;

    public ParmsSandboxes(String[] roots) {
        this.roots = roots;
    }
}
