/*
 * In-process tests of list queryitems against a generated repository file. It holds 30 query
 * items, q30 down to q1, named "Query NN" and owned alternately by contributor alice and project
 * area pa-demo. The items are written in reverse order, so the sorting by name shows in the
 * output.
 */
package com.ibm.team.filesystem.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Test;

/**
 * list queryitems, through the start, on a repository with 30 query items of two owners.
 */
public class ListQueryItemsTest {

    private final String repo;

    public ListQueryItemsTest() throws Exception {
        StringBuilder items = new StringBuilder();
        // Counts down from 30 to 1. Even i are owned by alice and odd i by pa-demo, giving each
        // owner 15 items. The comma is left out after the last item, i = 1.
        for (int i = 30; i >= 1; i--) {
            items.append(String.format("{\"id\": \"q%d\", \"name\": \"Query %02d\", \"owner\": \"%s\", \"resultType\": \"com.ibm.team.scm.Workspace\", \"modified\": %d}%s",
                i, i, i % 2 == 0 ? "alice" : "pa-demo", i, i > 1 ? "," : ""));
        }
        File file = new File(CliTestSupport.tempDir(), "repo.json");
        Files.writeString(file.toPath(), "{\"contributors\": [{\"id\": \"alice\", \"name\": \"Alice\"}], \"projectAreas\": [{\"id\": \"pa-demo\", \"name\": \"Demo\"}], "
            + "\"queryItems\": [" + items + "]}");
        repo = file.getPath();
    }

    private CliTestSupport list(String... args) {
        String[] all = new String[args.length + 4];
        System.arraycopy(new String[] {"list", "queryitems", "-r", repo}, 0, all, 0, 4);
        System.arraycopy(args, 0, all, 4, args.length);
        return CliTestSupport.run(all);
    }

    private static int lines(CliTestSupport r) {
        // Counts every output line, including a trailing note. With the default limit, 26 lines
        // means 25 items plus the note that mentions --maximum.
        return r.out.split("\n").length;
    }

    @Test
    public void listsTheFirst25SortedByName() {
        CliTestSupport r = list();
        assertEquals(r.err, 0, r.code);
        assertEquals(26, lines(r));
        assertTrue(r.out, r.out.startsWith("\"Query 01\" (q1) (workspace)\n\"Query 02\""));
        assertTrue(r.out, r.out.contains("--maximum"));
    }

    @Test
    public void limitsAndFilters() {
        assertEquals(30, lines(list("--all")));
        assertEquals(5, lines(list("-m", "5")));
        // "query 1" matches Query 10 through Query 19, which gives 10 lines, so the filter ignores
        // case.
        assertEquals(10, lines(list("query 1")));
        assertEquals(15, lines(list("--all", "--contrib", "Alice")));
        assertEquals(15, lines(list("--all", "--projectarea", "Demo")));
        assertEquals("No query items found.", list("none").out.trim());
        Object json = JSONValue.parse(list("--json", "-m", "3").out);
        assertEquals(3, ((java.util.List<?>) ((JSONObject) json).get("query-items")).size());
    }

    @Test
    public void ownerErrors() {
        CliTestSupport area = list("--projectarea", "Nope");
        // An unknown project area exits 1, while an unknown contributor exits 2. Giving both owner
        // filters at once also exits 2.
        assertEquals(1, area.code);
        assertTrue(area.err, area.err.contains("Nope"));
        assertEquals(2, list("--contrib", "Nope").code);
        assertEquals(2, list("--contrib", "Alice", "--projectarea", "Demo").code);
        assertEquals(2, list("-m", "x").code);
        CliTestSupport noRepository = CliTestSupport.run("list", "queryitems");
        assertEquals(2, noRepository.code);
        assertTrue(noRepository.err, noRepository.err.contains("-r"));
    }
}
