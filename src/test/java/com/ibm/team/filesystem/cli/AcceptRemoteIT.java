/*
 * Integration tests that run ./scm accept with -t against the repository file in a fresh copy of
 * the example. They check exit codes, the printed change sets and the change-set history that the
 * command writes back to repo.json. The constructor makes a new copy for each test, so edits in
 * one test, such as dropping the flow target or adding an outgoing change, do not reach another.
 * addOutgoingMainChange is also used by AcceptSandboxIT to set up a conflict.
 */
package com.ibm.team.filesystem.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * accept -t: accepts into a workspace in the repository, with no sandbox.
 */
public class AcceptRemoteIT {

    private final File dir;
    private final File repo;

    public AcceptRemoteIT() throws Exception {
        dir = CliTestSupport.copyExample();
        repo = new File(dir, "repo.json");
    }

    private CliTestSupport accept(String... args) throws Exception {
        // The seven fixed arguments go first, then the test's own. For example, accept("-v") runs
        // "--config dir accept -r repo.json -t" with "Alice Workspace" passed as one argument,
        // then "-v".
        String[] all = new String[args.length + 7];
        System.arraycopy(new String[] {"--config", dir.getPath(), "accept", "-r", "repo.json", "-t", "Alice Workspace"}, 0, all, 0, 7);
        System.arraycopy(args, 0, all, 7, args.length);
        // Runs with dir as the working directory, so the relative "repo.json" resolves to this
        // test's copy.
        return CliTestSupport.exec(dir, all);
    }

    @Test
    public void acceptsIncomingChanges() throws Exception {
        CliTestSupport r = accept();
        assertEquals(r.err, 0, r.code);
        assertTrue(r.out, r.out.contains("Release 2"));
        assertTrue(r.out, r.out.contains("(cs-in-docs) in component docs") && r.out.contains("Comment: Extend main, add new"));
        assertTrue(r.out, r.out.contains("(cs-in-1)") && r.out.contains("(cs-in-docs)"));
        assertTrue(r.out, r.out.contains("--m- src/main.txt") && r.out.contains("-a-- src/new.txt"));
        assertTrue(r.out, r.out.contains("-v-- util.txt") && r.out.contains("-d-- old.txt"));
        // After the accept, repo.json lists both incoming change sets after the existing outgoing
        // one. A second run with -v must then no longer show cs-in-1 as incoming.
        assertTrue(CliTestSupport.read(repo).contains("\"cs-out-done\",\"cs-in-1\",\"cs-in-2\""));
        CliTestSupport again = accept("-v");
        assertEquals(0, again.code);
        assertFalse(again.out, again.out.contains("(cs-in-1)"));
    }

    @Test
    public void selectorsQuietAndDryRun() throws Exception {
        // A selector that matches nothing exits 12, the code for AMBIGUOUS_SELECTOR.
        assertEquals(12, accept("(nothing)").code);
        String before = CliTestSupport.read(repo);
        // --dry-run comes before the subcommand here, so this call cannot go through accept(). The
        // repository file must be unchanged afterwards.
        CliTestSupport quietDry = CliTestSupport.exec(dir, "--config", dir.getPath(), "--dry-run", "accept", "-r", "repo.json", "-t", "Alice Workspace", "-q");
        assertEquals(0, quietDry.code);
        assertEquals("No conflicts.", quietDry.out.trim());
        assertEquals(before, CliTestSupport.read(repo));
        // Giving -q together with -v is a syntax error and exits 2.
        assertEquals(2, accept("-q", "-v").code);
        CliTestSupport named = accept("(cs-in-1)");
        assertEquals(named.err, 0, named.code);
        assertFalse(named.out, named.out.contains("(cs-in-2)"));
        String history = CliTestSupport.read(repo);
        // Naming only cs-in-1 accepts only that change set, so the history list ends right after
        // it.
        assertTrue(history.contains("\"cs-out-done\",\"cs-in-1\"]"));
    }

    @Test
    public void unknownWorkspaceAndMissingFlowTarget() throws Exception {
        CliTestSupport unknown = CliTestSupport.exec(dir, "--config", dir.getPath(), "accept", "-r", "repo.json", "-t", "Nobody");
        assertEquals(12, unknown.code);
        assertTrue(unknown.err, unknown.err.contains("Nobody"));
        // Without the flow target there is nothing to accept from. The command exits 8 and names
        // the component by name and id.
        CliTestSupport.edit(repo, "\"flowTarget\": \"stream-main\", ", "");
        CliTestSupport none = accept();
        assertEquals(8, none.code);
        assertTrue(none.err, none.err.contains("\"core\" (comp-core)"));
    }

    @Test
    public void conflictingChangeIsReported() throws Exception {
        addOutgoingMainChange(repo);
        CliTestSupport r = accept();
        // 6 is the CONFLICT code, and the conflicting file is marked with a leading C.
        assertEquals(r.err, 6, r.code);
        assertTrue(r.out, r.out.contains("C-m- /src/main.txt"));
    }

    /**
     * Makes the workspace's outgoing change set also change src/main.txt, which an incoming one changes.
     */
    static void addOutgoingMainChange(File repo) throws Exception {
        CliTestSupport.edit(repo, "\"states\": [", "\"states\": [{\"id\": \"s-main-x\", \"item\": \"f-main\", \"name\": \"main.txt\", \"parent\": \"d-src\", \"content\": \"mine\\n\"},");
        CliTestSupport.edit(repo, "{\"item\": \"f-draft\", \"before\": \"s-draft-1\", \"after\": \"s-draft-2\"}",
            "{\"item\": \"f-draft\", \"before\": \"s-draft-1\", \"after\": \"s-draft-2\"}, {\"item\": \"f-main\", \"before\": \"s-main-1\", \"after\": \"s-main-x\"}");
    }
}
