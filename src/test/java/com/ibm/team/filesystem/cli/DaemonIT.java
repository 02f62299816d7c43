/*
 * Integration tests that start a daemon as a separate ./scm process in a temporary config folder,
 * read the port it prints, and stop it by port or by folder. startDaemon returns only after the
 * first two output lines arrive, so later commands run against a daemon that has already announced
 * itself. Each test ends by waiting for the daemon's own exit code.
 */
package com.ibm.team.filesystem.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;

/**
 * daemon start runs as a process of its own through ./scm, since it closes its standard streams.
 */
public class DaemonIT {

    private final File config;

    public DaemonIT() throws Exception {
        config = CliTestSupport.tempDir();
    }

    /** Starts a daemon and returns its process after reading its port into port[0]. */
    private Process startDaemon(String[] port, String... args) throws Exception {
        String[] all = new String[args.length + 4];
        System.arraycopy(new String[] {"--config", config.getPath(), "daemon", "start"}, 0, all, 0, 4);
        System.arraycopy(args, 0, all, 4, args.length);
        Process p = CliTestSupport.start(config, all);
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = in.readLine();
        assertTrue(line, line.startsWith("Port: "));
        assertTrue(in.readLine().startsWith("Key: "));
        // "Port: " is six characters long, so substring(6) leaves just the number; for example,
        // "Port: 4321" gives "4321".
        port[0] = line.substring(6);
        return p;
    }

    @Test
    public void startThenStopByPort() throws Exception {
        String[] port = new String[1];
        Process daemon = startDaemon(port);
        // A stop run with --dry-run exits 0 but leaves the daemon running.
        CliTestSupport dry = CliTestSupport.exec(config, "--config", config.getPath(), "--dry-run", "daemon", "stop", "-p", port[0]);
        assertEquals(0, dry.code);
        assertTrue(daemon.isAlive());
        CliTestSupport stop = CliTestSupport.exec(config, "--config", config.getPath(), "daemon", "stop", "-p", port[0]);
        assertEquals("Daemon stopped.", stop.out.trim());
        assertEquals(0, daemon.waitFor());
    }

    @Test
    public void heldFolderRefusedAndStopByFolder() throws Exception {
        new File(config, "d1").mkdir();
        new File(config, "d2").mkdir();
        String[] port = new String[1];
        Process daemon = startDaemon(port, "d1", "d2", "--description", "x");
        CliTestSupport second = CliTestSupport.exec(config, "--config", config.getPath(), "daemon", "start", "d1");
        // A second start on a folder that a daemon already holds exits 27. Its message names the
        // holding daemon's port followed by a space, and the folder.
        assertEquals(27, second.code);
        assertTrue(second.err, second.err.contains(port[0] + " ") && second.err.contains("d1"));
        assertEquals(0, CliTestSupport.exec(config, "--config", config.getPath(), "daemon", "stop", "d1").code);
        assertEquals(0, daemon.waitFor());
    }

    @Test
    public void timeouts() throws Exception {
        String[] port = new String[1];
        long start = System.currentTimeMillis();
        // With -c 1000, the daemon exits 5 after at least 1000 ms without a connection. With -i
        // 1000, it ends normally with 0.
        assertEquals(5, startDaemon(port, "-c", "1000").waitFor());
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertEquals(0, startDaemon(port, "-i", "1000").waitFor());
    }
}
