/*
 * Stand-in for the repository's items (each also its own handle) and for the reports of the SCM
 * and file system libraries.
 */
package com.ibm.team.repository.client.internal;

import static com.ibm.team.repository.client.internal.RepositoryFile.s;

import com.ibm.team.filesystem.common.*;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.*;
import com.ibm.team.scm.common.dto.*;

import java.util.*;

import org.json.simple.JSONObject;

/** Items are views of their JSON objects; reports are records. */
final class Items {
    private Items() {}

    /** An item of a table (components, ...), equal to another by table and key. */
    static class Item implements IItem {
        final RepositoryFile m;
        final JSONObject o;
        final String table;

        Item(RepositoryFile m, JSONObject o, String table) {
            this.m = m;
            this.o = o;
            this.table = table;
        }

        String key() { return s(o, "id"); }

        public UUID getItemId() { return UUID.valueOf(s(o, "id")); }

        public String getName() { return s(o, "name"); }

        public String getComment() { return Objects.toString(s(o, "comment"), ""); }

        public IComponentHandle getComponent() { return (IComponentHandle) m.ref("components", s(o, "component")); }

        @Override
        public boolean equals(Object x) { return x instanceof Item i && table.equals(i.table) && Objects.equals(key(), i.key()); }

        @Override
        public int hashCode() { return Objects.hashCode(key()); }

        @Override
        public String toString() { return table + ":" + key(); }
    }

    static final class Component extends Item implements IComponent {
        Component(RepositoryFile m, JSONObject o) { super(m, o, "components"); }
    }

    static final class ProjectArea extends Item implements com.ibm.team.process.common.IProjectArea {
        ProjectArea(RepositoryFile m, JSONObject o) { super(m, o, "projectAreas"); }
    }

    static final class Contributor extends Item implements com.ibm.team.repository.common.IContributor {
        Contributor(RepositoryFile m, JSONObject o) { super(m, o, "contributors"); }
    }

    static final class Workspace extends Item implements IWorkspace {
        Workspace(RepositoryFile m, JSONObject o) { super(m, o, "workspaces"); }

        public boolean isStream() { return Boolean.TRUE.equals(o.get("stream")); }
    }

    static final class Baseline extends Item implements IBaseline {
        Baseline(RepositoryFile m, JSONObject o) { super(m, o, "baselines"); }

        public int getId() { return o.get("number") instanceof Number n ? n.intValue() : 0; }
    }

    static final class ChangeSet extends Item implements IChangeSet {
        ChangeSet(RepositoryFile m, JSONObject o) { super(m, o, "changeSets"); }

        public boolean isComplete() { return Boolean.TRUE.equals(o.get("complete")); }

        /** Kind: ADD without before, DELETE without after, else what differs between the states. */
        public List<IChange> changes() {
            List<IChange> changes = new ArrayList<>();
            for (Object x : RepositoryFile.list(o, "changes")) {
                String item = s((JSONObject) x, "item"), before = s((JSONObject) x, "before"), after = s((JSONObject) x, "after");
                JSONObject b = m.obj("states", before), a = m.obj("states", after);
                int kind = before == null ? IChange.ADD : after == null ? IChange.DELETE : 0;
                if (kind == 0 && b != null && a != null) {
                    kind = (differ(b, a, "content") ? IChange.MODIFY : 0) | (differ(b, a, "name") ? IChange.RENAME : 0) | (differ(b, a, "parent") ? IChange.REPARENT : 0);
                }
                changes.add(new Change(kind, m.handle(item, null), before == null ? null : m.handle(item, before), after == null ? null : m.handle(item, after)));
            }
            return changes;
        }

        private static boolean differ(JSONObject b, JSONObject a, String key) { return !Objects.equals(b.get(key), a.get(key)); }
    }

    /** A state of a folder, or a bare handle of any item; its id is the item's, its key item@state. */
    static class State extends Item implements IVersionable {
        State(RepositoryFile m, JSONObject o) { super(m, o, "states"); }

        @Override
        String key() { return s(o, "item") + "@" + s(o, "id"); }

        @Override
        public UUID getItemId() { return UUID.valueOf(s(o, "item")); }

        public UUID getStateId() { return s(o, "id") == null ? null : UUID.valueOf(s(o, "id")); }

        public IVersionableHandle getParent() { return s(o, "parent") == null ? null : m.handle(s(o, "parent"), null); }
    }

    static final class FileState extends State implements IFileItem {
        FileState(RepositoryFile m, JSONObject o) { super(m, o); }

        public String getContent() { return Objects.toString(s(o, "content"), ""); }
    }

    record Change(int kind, IVersionableHandle item, IVersionableHandle beforeState, IVersionableHandle afterState) implements IChange {}

    /** Incoming change sets and baselines by component id. */
    record SyncReport(List<IComponentHandle> localComponents, List<IComponentHandle> remoteComponents, Map<String, List<IChangeSetHandle>> sets,
            Map<String, List<IBaselineHandle>> baselines) implements IChangeHistorySyncReport {
        public List<IChangeSetHandle> incomingChangeSets(IComponentHandle c) { return new ArrayList<>(sets.getOrDefault(c.getItemId().getUuidValue(), List.of())); }

        public List<IBaselineHandle> incomingBaselines(IComponentHandle c) { return new ArrayList<>(baselines.getOrDefault(c.getItemId().getUuidValue(), List.of())); }
    }

    record Conflict(IComponentHandle getComponent, IVersionableHandle getItem, IVersionableHandle getIncomingState, String getPath) implements IItemConflictReport {}

    record UpdateReport(List<IItemConflictReport> conflicts) implements IUpdateReport {
        public boolean hasErrors() { return !conflicts.isEmpty(); }
    }

    record NameItemPair(String getName, IVersionableHandle getItem) implements INameItemPair {}

    /** A content conflict at a path: kind 1, conflict type 2, change type 4. */
    record LogicalConflict(String[] getPathHint) implements ILogicalConflict {
        public String[] getNewPathHint() { return null; }

        public boolean isChangeType(int type) { return (type & 4) != 0; }

        public int kind() { return 1; }

        public int conflictType() { return 2; }
    }

    record ConflictReport(Collection<ILogicalConflict> conflicts) implements ILogicalConflictReport {
        /**
         * Both lists are always empty in this stub, so only the conflicts themselves are reported;
         * the library's report also lists the changes that came along with the conflicts and those
         * it merged automatically.
         */
        public Collection<ILogicalChange> incidentalChanges() { return List.of(); }

        public Collection<ILogicalChange> autoMergeChanges() { return List.of(); }
    }
}
