/*
 * Stand-in for the SCM client library's workspace connection, with its flow table, configurations
 * and file system view: all read from and written to the repository's JSON file.
 */
package com.ibm.team.repository.client.internal;

import static com.ibm.team.repository.client.internal.RepositoryFile.ids;
import static com.ibm.team.repository.client.internal.RepositoryFile.s;

import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.common.*;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.*;
import com.ibm.team.scm.client.*;
import com.ibm.team.scm.common.*;
import com.ibm.team.scm.common.dto.*;

import java.util.*;

import org.eclipse.core.runtime.IProgressMonitor;
import org.json.simple.JSONObject;

/** A workspace or stream of the file, looked up afresh by id on each call. */
@SuppressWarnings("unchecked")
final class WorkspaceConnection implements IWorkspaceConnection, IFlowTable, IFileSystemView {
    private final TeamRepository repo;
    private final String id;

    WorkspaceConnection(TeamRepository repo, String id) {
        this.repo = repo;
        this.id = id;
    }

    private RepositoryFile m() { return repo.file; }

    private JSONObject ws() { return Objects.requireNonNullElseGet(m().obj("workspaces", id), JSONObject::new); }

    public String getName() { return s(ws(), "name"); }

    public ITeamRepository teamRepository() { return repo; }

    public IContextHandle getContextHandle() { return (IContextHandle) m().ref("workspaces", id); }

    public boolean isStream() { return Boolean.TRUE.equals(ws().get("stream")); }

    public List<IComponentHandle> getComponents() {
        return new ArrayList<>(RepositoryFile.components(ws()).stream().map(c -> (IComponentHandle) m().ref("components", c)).toList());
    }

    public IFlowTable getFlowTable() { return this; }

    private IFlowEntry entry(String target) { return target == null ? null : () -> (IContextHandle) m().ref("workspaces", target); }

    public IFlowEntry getCurrentDeliverFlow() { return entry(RepositoryFile.flowTarget(ws(), null)); }

    public IFlowEntry getCurrentDeliverFlow(IComponentHandle c) { return entry(RepositoryFile.flowTarget(ws(), c.getItemId().getUuidValue())); }

    /**
     * In this stub the current accept flow is always the current deliver flow, whereas in the
     * library a flow table can mark different entries as current for accepting and for delivering.
     */
    public IFlowEntry getCurrentAcceptFlow() { return getCurrentDeliverFlow(); }

    /**
     * Likewise the default accept flow here is just the current deliver flow, while the library
     * keeps default and current flows as separate markings in the table.
     */
    public IFlowEntry getDefaultAcceptFlow() { return getCurrentDeliverFlow(); }

    /** The components that flow with that workspace by a flow target of their own. */
    public Collection<IComponentHandle> getComponentScopes(IWorkspaceHandle target) {
        return getComponents().stream().filter(c -> ws().get("componentFlowTargets") instanceof JSONObject m
                && target.getItemId().getUuidValue().equals(m.get(c.getItemId().getUuidValue()))).toList();
    }

    /** Per component of this workspace not excluded: what other's history has and this one's lacks. */
    public IChangeHistorySyncReport compareTo(IWorkspaceConnection other, int flags, Collection<? extends IComponentHandle> excluded, IProgressMonitor monitor)
            throws TeamRepositoryException {
        JSONObject mine = ws(), theirs = ((WorkspaceConnection) other).ws();
        List<String> skip = new ArrayList<>();
        (excluded == null ? List.<IComponentHandle> of() : excluded).forEach(c -> skip.add(c.getItemId().getUuidValue()));
        Map<String, List<IChangeSetHandle>> sets = new HashMap<>();
        Map<String, List<IBaselineHandle>> baselines = new HashMap<>();
        for (String c : RepositoryFile.components(mine)) {
            if (!skip.contains(c)) {
                sets.put(c, items("changeSets", missing(ids(theirs, c, "changeSets"), ids(mine, c, "changeSets"))));
                if ((flags & WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO) != 0) {
                    baselines.put(c, items("baselines", missing(ids(theirs, c, "baselines"), ids(mine, c, "baselines"))));
                }
            }
        }
        return new Items.SyncReport(getComponents(), other.getComponents(), sets, baselines);
    }

    private <T> List<T> items(String table, List<String> ids) throws ItemNotFoundException {
        List<T> items = new ArrayList<>();
        for (String i : ids) {
            items.add((T) m().wrap(table, m().get(table, i)));
        }
        return items;
    }

    private static List<String> missing(List<String> from, List<String> in) {
        List<String> missing = new ArrayList<>(from);
        missing.removeAll(in);
        return missing;
    }

    /**
     * Appends the change sets and baselines to their components' histories (flags 1: only
     * reports). Conflict: an item changed by an incoming change set and by an outgoing one (one
     * that the component's flow target lacks).
     */
    public IUpdateReport accept(int flags, IChangeHistorySyncReport report, List<? extends IBaselineHandle> baselines, List<? extends IChangeSetHandle> changeSets,
            IProgressMonitor monitor) throws TeamRepositoryException {
        RepositoryFile m = m();
        JSONObject ws = ws();
        Map<String, IItemConflictReport> conflicts = new LinkedHashMap<>();
        List<Runnable> appends = new ArrayList<>();
        Set<String> added = new HashSet<>();
        List<Object> all = new ArrayList<>(changeSets == null ? List.of() : changeSets);
        all.addAll(baselines == null ? List.of() : baselines);
        for (Object h : all) {
            String table = h instanceof IChangeSetHandle ? "changeSets" : "baselines";
            JSONObject o = m.get(table, ((IItemHandle) h).getItemId().getUuidValue()), wc = RepositoryFile.wsComp(ws, s(o, "component"));
            String c = s(o, "component"), oid = s(o, "id");
            if (wc == null) {
                throw new TeamRepositoryException(oid + " is of component " + c + ", which " + getName() + " does not have");
            }
            if (ids(ws, c, table).contains(oid) || !added.add(oid)) {
                continue;
            }
            appends.add(() -> RepositoryFile.add(wc, table, oid));
            Map<String, JSONObject> conf = m.configuration(ws, c);
            Set<String> out = outgoingItems(ws, c);
            for (Object x : RepositoryFile.list(o, "changes")) {
                String item = s((JSONObject) x, "item"), after = s((JSONObject) x, "after");
                if (out.contains(item)) {
                    JSONObject st = conf.containsKey(item) ? conf.get(item) : m.obj("states", after != null ? after : s((JSONObject) x, "before"));
                    conflicts.put(c + "/" + item, new Items.Conflict((IComponentHandle) m.ref("components", c), m.handle(item, null),
                            after == null ? null : m.handle(item, after), st == null ? "" : m.path(conf, st)));
                }
            }
        }
        if ((flags & 1) == 0) {
            appends.forEach(Runnable::run);
            for (IItemConflictReport r : conflicts.values()) {
                String c = r.getComponent().getItemId().getUuidValue(), item = r.getItem().getItemId().getUuidValue();
                JSONObject entry = new JSONObject(Map.of("component", c, "item", item, "path", r.getPath()));
                entry.put("incoming", r.getIncomingState() == null ? null : r.getIncomingState().getStateId().getUuidValue());
                RepositoryFile.add(ws, "conflicts", entry);
            }
            m.save();
        }
        return new Items.UpdateReport(new ArrayList<>(conflicts.values()));
    }

    /** The items changed by the component's change sets that its flow target lacks. */
    private Set<String> outgoingItems(JSONObject ws, String c) {
        Set<String> items = new HashSet<>();
        String target = RepositoryFile.flowTarget(ws, c);
        for (String cs : target == null ? List.<String> of() : missing(ids(ws, c, "changeSets"), ids(m().obj("workspaces", target), c, "changeSets"))) {
            RepositoryFile.list(Objects.requireNonNullElseGet(m().obj("changeSets", cs), JSONObject::new), "changes").forEach(x -> items.add(s((JSONObject) x, "item")));
        }
        return items;
    }

    public IConfiguration configuration(IComponentHandle component) throws ItemNotFoundException, ComponentNotInWorkspaceException {
        String c = component.getItemId().getUuidValue();
        m().get("components", c);
        if (RepositoryFile.wsComp(ws(), c) == null) {
            throw new ComponentNotInWorkspaceException(getName() + " does not have component " + c);
        }
        return new IConfiguration() {
            public IComponentHandle component() { return (IComponentHandle) m().ref("components", c); }

            public List<IVersionableHandle> getCurrentStates() {
                return m().configuration(ws(), c).values().stream().map(st -> (IVersionableHandle) m().wrap("states", st)).toList();
            }

            public List<IAncestorReport> determineAncestorsInHistory(List<? extends IVersionableHandle> states, IProgressMonitor monitor)
                    throws TeamRepositoryException {
                Map<String, JSONObject> conf = m().configuration(ws(), c);
                List<IAncestorReport> reports = new ArrayList<>();
                for (IVersionableHandle h : states) {
                    String item = h.getItemId().getUuidValue();
                    JSONObject st = h.getStateId() != null ? m().get("states", h.getStateId().getUuidValue()) : conf.containsKey(item) ? conf.get(item) : m().latest(item);
                    if (st == null) {
                        throw new ItemNotFoundException("No state of item " + item);
                    }
                    List<INameItemPair> pairs = new ArrayList<>();
                    m().ancestors(conf, st).forEach(a -> pairs.add(new Items.NameItemPair(s(a, "name"), m().handle(s(a, "item"), s(a, "id")))));
                    reports.add(() -> pairs);
                }
                return reports;
            }
        };
    }

    /** The workspace's conflicts as listed in the file. */
    public ILogicalConflictReport conflictReport(IProgressMonitor monitor) {
        List<ILogicalConflict> conflicts = new ArrayList<>();
        for (Object o : RepositoryFile.list(ws(), "conflicts")) {
            String path = Objects.toString(s((JSONObject) o, "path"), "");
            conflicts.add(new Items.LogicalConflict(path.isEmpty() ? new String[0] : path.split("/")));
        }
        return new Items.ConflictReport(conflicts);
    }
}
