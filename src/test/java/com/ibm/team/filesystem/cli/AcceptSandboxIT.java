/*
 * Integration tests that run ./scm accept from inside the example sandbox, or with -d pointing
 * into it, and then check the files on disk. The helper adds only --config and the subcommand, so
 * the working directory decides which sandbox is used. assertAccepted checks both the docs and
 * core shares, while assertCoreAccepted checks only core. The -d test uses the narrower check to
 * show that docs was left untouched.
 */
package com.ibm.team.filesystem.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * accept in a sandbox: the incoming changes reach the files of its shares.
 */
public class AcceptSandboxIT {

    private final File dir;
    private final File sandbox;

    public AcceptSandboxIT() throws Exception {
        dir = CliTestSupport.copyExample();
        sandbox = new File(dir, "sandbox");
    }

    private CliTestSupport accept(File cwd, String... args) throws Exception {
        String[] all = new String[args.length + 3];
        System.arraycopy(new String[] {"--config", dir.getPath(), "accept"}, 0, all, 0, 3);
        System.arraycopy(args, 0, all, 3, args.length);
        return CliTestSupport.exec(cwd, all);
    }

    private void assertAccepted() throws Exception {
        assertEquals("guide 2\n", CliTestSupport.read(new File(sandbox, "docs/guide.txt")));
        assertCoreAccepted();
    }

    /**
     * After an accept, core's main.txt gains a second line, new.txt appears, util.txt moves from
     * src up to the share root, and old.txt is deleted.
     */
    private void assertCoreAccepted() throws Exception {
        assertEquals("main 1\nmain 2\n", CliTestSupport.read(new File(sandbox, "core/src/main.txt")));
        assertEquals("new\n", CliTestSupport.read(new File(sandbox, "core/src/new.txt")));
        assertTrue(new File(sandbox, "core/util.txt").exists());
        assertFalse(new File(sandbox, "core/src/util.txt").exists());
        assertFalse(new File(sandbox, "core/old.txt").exists());
    }

    @Test
    public void acceptsIntoTheSandbox() throws Exception {
        CliTestSupport r = accept(sandbox);
        assertEquals(r.err, 0, r.code);
        assertTrue(r.out, r.out.contains("(cs-in-2)"));
        assertAccepted();
    }

    @Test
    public void acceptsIntoTheShareOfAFolder() throws Exception {
        // The working directory is outside the sandbox, and -d names a folder in the core share.
        // Only that share changes, so docs/guide.txt keeps "guide 1".
        CliTestSupport r = accept(dir, "-d", "sandbox/core/src");
        assertEquals(r.err, 0, r.code);
        assertCoreAccepted();
        assertEquals("guide 1\n", CliTestSupport.read(new File(sandbox, "docs/guide.txt")));
    }

    @Test
    public void localChangesNeedForce() throws Exception {
        // A local edit in the core share blocks the accept with code 6 and a hint naming --force,
        // and main.txt is left as it was. Running again with -f lets the accept through.
        Files.writeString(new File(sandbox, "core/notes.txt").toPath(), "edited\n");
        CliTestSupport r = accept(sandbox);
        assertEquals(6, r.code);
        assertTrue(r.err, r.err.contains("--force"));
        assertEquals("main 1\n", CliTestSupport.read(new File(sandbox, "core/src/main.txt")));
        assertEquals(0, accept(sandbox, "-f").code);
        assertAccepted();
    }

    @Test
    public void conflictWithInPlaceMarkers() throws Exception {
        AcceptRemoteIT.addOutgoingMainChange(new File(dir, "repo.json"));
        Files.writeString(new File(sandbox, "core/src/main.txt").toPath(), "mine\n");
        // With -i, the conflicting file gets the local text between "<<<<<<< local" and "=======",
        // then the incoming text before ">>>>>>> incoming".
        CliTestSupport r = accept(sandbox, "-i");
        assertEquals(r.out, 6, r.code);
        assertTrue(r.out, r.out.contains("C-m- /src/main.txt"));
        assertEquals("<<<<<<< local\nmine\n=======\nmain 1\nmain 2\n>>>>>>> incoming\n", CliTestSupport.read(new File(sandbox, "core/src/main.txt")));
    }

    @Test
    public void outsideASandboxOrMissingFolder() throws Exception {
        CliTestSupport outside = accept(dir);
        // Running outside a sandbox without -d, or with -d naming a missing folder, exits 2. A -d
        // path that lies outside the sandbox exits 8.
        assertEquals(2, outside.code);
        assertTrue(outside.err, outside.err.contains("sandbox"));
        CliTestSupport missing = accept(dir, "-d", "sandbox/core/none");
        assertEquals(2, missing.code);
        assertTrue(missing.err, missing.err.contains("none"));
        assertEquals(8, accept(dir, "-d", "elsewhere").code);
    }
}
