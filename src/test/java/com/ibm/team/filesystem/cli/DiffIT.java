/*
 * Integration tests that run diff and list queryitems through ./scm in a fresh copy of the example
 * and compare their output in full. A sandbox path resolves to the same file whether it is given
 * from the sandbox root or from inside a share folder.
 */
package com.ibm.team.filesystem.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * diff, through ./scm so that the resources plug-in starts, in the example sandbox; and list
 * queryitems, which finds the repository there.
 */
public class DiffIT {

    private final File dir;
    private final File sandbox;

    public DiffIT() throws Exception {
        dir = CliTestSupport.copyExample();
        sandbox = new File(dir, "sandbox");
    }

    private CliTestSupport diff(File cwd, String path) throws Exception {
        return CliTestSupport.exec(cwd, "--config", dir.getPath(), "diff", path);
    }

    @Test
    public void showsTheActiveChangeToAFile() throws Exception {
        CliTestSupport r = diff(sandbox, "core/README.txt");
        assertEquals(r.err, 0, r.code);
        // The output is the change set's id and comment, then a unified diff whose two sides are
        // both labelled with the path.
        assertEquals("(cs-out-active) Work in progress\n--- core/README.txt\n+++ core/README.txt\n@@ -1,1 +1,2 @@\n Example project\n+Work in progress\n", r.out);
    }

    @Test
    public void pathsWithAndWithoutTheComponentFolder() throws Exception {
        // "notes.txt" resolves to core's file both from the sandbox root and from inside core.
        assertTrue(diff(sandbox, "notes.txt").out.contains("+more notes"));
        assertTrue(diff(new File(sandbox, "core"), "notes.txt").out.contains("+more notes"));
        assertEquals("No active outgoing changes to core/draft.txt.", diff(sandbox, "core/draft.txt").out.trim());
    }

    @Test
    public void listQueryItemsReadsTheSandboxRepository() throws Exception {
        // Neither --config nor -r is given, so the repository must be found from the sandbox
        // around the working directory.
        CliTestSupport r = CliTestSupport.exec(new File(sandbox, "core"), "list", "queryitems", "base");
        assertEquals("\"Docs baselines\" (qi-8) (baseline)\n\"Recent baselines\" (qi-3) (baseline)\n", r.out);
    }

    @Test
    public void outsideASandbox() throws Exception {
        CliTestSupport r = diff(dir, "x.txt");
        // 8 is the MISCONFIGURED_LOCAL_FS code.
        assertEquals(8, r.code);
        assertTrue(r.err, r.err.contains("not in a sandbox"));
    }
}
