/*
 * Runs daemon start, daemon stop and unknown commands in this process through CliTestSupport.run.
 * Each check compares only the exit code and whether stderr contains a given fragment.
 */
package com.ibm.team.filesystem.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The daemon commands' argument errors, through the start.
 */
public class DaemonCmdTest {

    private static void assertFails(int code, String message, String... args) {
        CliTestSupport r = CliTestSupport.run(args);
        assertEquals(r.err, code, r.code);
        assertTrue(r.err, r.err.contains(message));
    }

    @Test
    public void stopArgumentErrors() throws Exception {
        String config = CliTestSupport.tempDir().getPath();
        // Malformed stop arguments exit 2. Well-formed stop requests that find no daemon exit 3,
        // whether they give a port or a folder.
        assertFails(2, "Specify only one of", "--config", config, "daemon", "stop", "dir", "-p", "1");
        assertFails(2, "Specify either", "--config", config, "daemon", "stop");
        assertFails(2, "positive", "--config", config, "daemon", "stop", "-p", "0");
        assertFails(2, "positive", "--config", config, "daemon", "stop", "-p", "x");
        assertFails(3, "Could not find a daemon on port 1", "--config", config, "daemon", "stop", "-p", "1");
        assertFails(3, "Could not find a daemon", "--config", config, "daemon", "stop", config);
    }

    @Test
    public void startArgumentErrors() {
        assertFails(2, "x", "daemon", "start", "-c", "x");
        assertFails(2, "x", "daemon", "start", "-i", "x");
        assertFails(2, "Unknown option: -z", "daemon", "start", "-z");
        assertFails(2, "-p needs a value", "daemon", "stop", "-p");
        assertFails(2, "Unexpected argument: b", "daemon", "stop", "a", "b");
    }

    @Test
    public void unknownCommandListsCommands() {
        // An unknown command, or global options with no command at all, exits 2 and prints usage
        // that lists the daemon commands.
        assertFails(2, "daemon stop", "nonsense");
        assertFails(2, "daemon start", "--dry-run");
    }
}
