/*
 * Stand-in for the repository server: the repository is a local JSON file.
 */
package com.ibm.team.repository.client.internal;

import com.ibm.team.repository.client.internal.Items.*;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.*;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The JSON file, read and written back whole, and what is computed from it: histories,
 * configurations, paths. Its tables are the top-level arrays, indexed by "id".
 */
@SuppressWarnings("unchecked")
final class RepositoryFile {
    private final File file;
    private JSONObject root;
    private final Map<String, Map<String, JSONObject>> index = new HashMap<>();

    RepositoryFile(File file) { this.file = file; }

    /** (Re)reads the file. */
    void load() throws TeamRepositoryException {
        if (!file.isFile() || !file.canRead()) {
            throw new TeamRepositoryException("Cannot read the repository file " + file);
        }
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            root = (JSONObject) new JSONParser().parse(in);
        } catch (IOException | ParseException | ClassCastException e) {
            throw new TeamRepositoryException("Cannot read the repository file " + file + ": " + e, e);
        }
        index.clear();
        for (Object table : root.keySet()) {
            Map<String, JSONObject> byId = index.computeIfAbsent((String) table, k -> new HashMap<>());
            for (Object o : list(root, (String) table)) {
                if (o instanceof JSONObject j) {
                    byId.put(s(j, "id"), j);
                }
            }
        }
    }

    /** Writes the file back. */
    void save() throws TeamRepositoryException {
        try {
            Files.writeString(file.toPath(), root.toJSONString());
        } catch (IOException e) {
            throw new TeamRepositoryException("Cannot write the repository file " + file + ": " + e, e);
        }
    }

    static String s(JSONObject o, String key) { return o.get(key) == null ? null : o.get(key).toString(); }

    /** The array under that key, or an empty list. */
    static List<?> list(JSONObject o, String key) { return o.get(key) instanceof JSONArray a ? a : List.of(); }

    /** Appends to the array under that key, made if missing. */
    static void add(JSONObject o, String key, Object value) {
        if (!(o.get(key) instanceof JSONArray)) {
            o.put(key, new JSONArray());
        }
        ((JSONArray) o.get(key)).add(value);
    }

    List<?> table(String table) { return list(root, table); }

    /** The object with that id in that table, or null. */
    JSONObject obj(String table, String id) { return index.getOrDefault(table, Collections.emptyMap()).get(id); }

    JSONObject get(String table, String id) throws ItemNotFoundException {
        if (obj(table, id) == null) {
            throw new ItemNotFoundException("The repository file " + file + " has no " + table + " item " + id);
        }
        return obj(table, id);
    }

    Item wrap(String table, JSONObject o) {
        return switch (table) {
        case "components" -> new Component(this, o);
        case "workspaces" -> new Workspace(this, o);
        case "baselines" -> new Baseline(this, o);
        case "changeSets" -> new ChangeSet(this, o);
        case "projectAreas" -> new ProjectArea(this, o);
        case "contributors" -> new Contributor(this, o);
        default -> Boolean.TRUE.equals(o.get("folder")) ? new State(this, o) : new FileState(this, o);
        };
    }

    /** The item, or a bare handle when the file lacks it. */
    Item ref(String table, String id) { return wrap(table, obj(table, id) != null ? obj(table, id) : json("id", id)); }

    private static JSONObject json(String key, String value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    /** The state of a file or folder; a bare handle (of the item, for a null state) if the file lacks it. */
    State handle(String item, String stateId) {
        if (obj("states", stateId) != null) {
            return (State) wrap("states", obj("states", stateId));
        }
        JSONObject o = json("item", item);
        o.put("id", stateId);
        return new State(this, o);
    }

    /** The workspace's entry for that component, or null. */
    static JSONObject wsComp(JSONObject ws, String comp) {
        return (JSONObject) list(ws, "components").stream().filter(o -> Objects.equals(comp, s((JSONObject) o, "component"))).findFirst().orElse(null);
    }

    static List<String> components(JSONObject ws) { return list(ws, "components").stream().map(o -> s((JSONObject) o, "component")).toList(); }

    /** The ids under key ("changeSets", "baselines") of a workspace's component. */
    static List<String> ids(JSONObject ws, String comp, String key) {
        JSONObject c = ws == null ? null : wsComp(ws, comp);
        return c == null ? List.of() : list(c, key).stream().map(Object::toString).toList();
    }

    /** The workspace id that the workspace's component (or, for null, the workspace) flows with. */
    static String flowTarget(JSONObject ws, String comp) {
        if (comp != null && ws.get("componentFlowTargets") instanceof JSONObject m && m.containsKey(comp)) {
            return s(m, comp);
        }
        return s(ws, "flowTarget");
    }

    /** Item id to current state: the after state of the history's last change of it; deleted items are gone. */
    Map<String, JSONObject> configuration(JSONObject ws, String comp) {
        Map<String, JSONObject> conf = new HashMap<>();
        for (String cs : ids(ws, comp, "changeSets")) {
            for (Object o : obj("changeSets", cs) == null ? List.of() : list(obj("changeSets", cs), "changes")) {
                JSONObject after = obj("states", s((JSONObject) o, "after"));
                if (after == null) {
                    conf.remove(s((JSONObject) o, "item"));
                } else {
                    conf.put(s((JSONObject) o, "item"), after);
                }
            }
        }
        return conf;
    }

    /** The last state of that item in the file, or null. */
    JSONObject latest(String item) {
        JSONObject found = null;
        for (Object o : table("states")) {
            found = item.equals(s((JSONObject) o, "item")) ? (JSONObject) o : found;
        }
        return found;
    }

    /** The states from the root down to state; parents as in conf, else their latest state. */
    List<JSONObject> ancestors(Map<String, JSONObject> conf, JSONObject state) {
        LinkedList<JSONObject> chain = new LinkedList<>();
        for (JSONObject st = state; st != null && chain.size() < 256;) {
            chain.addFirst(st);
            String parent = s(st, "parent");
            st = parent == null ? null : conf.containsKey(parent) ? conf.get(parent) : latest(parent);
        }
        return chain;
    }

    /** The state's path without the root, joined with "/". */
    String path(Map<String, JSONObject> conf, JSONObject state) {
        return String.join("/", ancestors(conf, state).stream().map(st -> s(st, "name")).filter(Objects::nonNull).toList());
    }
}
