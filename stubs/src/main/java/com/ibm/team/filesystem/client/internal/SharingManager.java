/*
 * Stand-in for the file system client library's sharing manager, with its local change manager.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.*;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.*;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.*;
import com.ibm.team.scm.common.*;
import com.ibm.team.scm.common.dto.IAncestorReport;

import java.io.File;
import java.io.IOException;
import java.nio.file.*;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

/** The registered sandboxes; pending changes: a share's files against its workspace's current configuration. */
public final class SharingManager implements ILocalChangeManager {
    private static final SharingManager INSTANCE = new SharingManager();
    private final List<ISandbox> sandboxes = new ArrayList<>();
    private final Map<List<String>, ILocalChange[]> pending = new HashMap<>();

    /** A file, or a folder (null content), at a component path. */
    record Node(String path, String content) {}

    record Change(int getType, IRelativeLocation getPath) implements ILocalChange {}

    public static SharingManager getInstance() { return INSTANCE; }

    /** Remembers the sandbox, in place of one at the same root. */
    public synchronized void register(ISandbox sandbox, boolean b, IProgressMonitor monitor) {
        sandboxes.removeIf(s -> s.getRoot().equals(sandbox.getRoot()));
        sandboxes.add(sandbox);
    }

    public synchronized List<ISandbox> getSandboxes() { return new ArrayList<>(sandboxes); }

    public ILocalChangeManager getLocalChangeManager() { return this; }

    /** Fails with an IllegalStateException if the files or the repository cannot be read. */
    public synchronized void syncPendingChanges(IContextHandle ws, IComponentHandle c, ISandbox sandbox) {
        IShare share = share(sandbox, ws, c);
        Map<String, Integer> changes = new TreeMap<>();
        Map<String, String> files = new HashMap<>();
        Path dir = share == null ? null : share.getAnchor().getFullPath().toFile().toPath();
        try (Stream<Path> walk = dir != null && Files.isDirectory(dir) ? Files.walk(dir) : Stream.of()) {
            configuration(share).values().stream().filter(n -> n.content() != null).forEach(n -> files.put(n.path(), n.content()));
            for (Path f : walk.filter(Files::isRegularFile).toList()) {
                String path = dir.relativize(f).toString().replace(File.separatorChar, '/'), content = files.remove(path);
                if (content == null || !Arrays.equals(content.getBytes("UTF-8"), Files.readAllBytes(f))) {
                    changes.put(path, content == null ? 2 : 1);
                }
            }
        } catch (TeamRepositoryException | IOException e) {
            throw new IllegalStateException("Cannot compute the pending changes of " + dir + ": " + e.getMessage(), e);
        }
        files.keySet().forEach(p -> changes.put(p, 4));
        pending.put(key(ws, c, sandbox), changes.entrySet().stream().map(e -> new Change(e.getValue(), new RelativeLocation(e.getKey().split("/")))).toArray(ILocalChange[]::new));
    }

    public synchronized ILocalChange[] getPendingChanges(IContextHandle ws, IComponentHandle c, ISandbox sandbox) {
        if (!pending.containsKey(key(ws, c, sandbox))) {
            syncPendingChanges(ws, c, sandbox);
        }
        return pending.get(key(ws, c, sandbox)).clone();
    }

    private static List<String> key(IContextHandle ws, IComponentHandle c, ISandbox sandbox) {
        return List.of(sandbox.getRoot().toString(), ws.getItemId().getUuidValue(), c.getItemId().getUuidValue());
    }

    /** The sandbox's share of that workspace's component, or null. */
    static IShare share(ISandbox sandbox, IContextHandle ws, IComponentHandle c) {
        return sandbox.getShares().stream().filter(s -> s.getSharingDescriptor().getConnectionHandle().sameItemId(ws) && s.getSharingDescriptor().getComponent().sameItemId(c))
                .findFirst().orElse(null);
    }

    /** The share's current configuration (none for null), logged in to its repository afresh. */
    static Map<String, Node> configuration(IShare share) throws TeamRepositoryException {
        if (share == null) {
            return Map.of();
        }
        ISharingDescriptor d = share.getSharingDescriptor();
        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(d.getRepositoryUri());
        repo.login("scm", "", null);
        return configuration(SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((IWorkspaceHandle) d.getConnectionHandle(), null), d.getComponent());
    }

    /** Item id to node, root left out: the configuration's current states, with paths and contents from the repository. */
    static Map<String, Node> configuration(IWorkspaceConnection ws, IComponentHandle c) throws TeamRepositoryException {
        IItemManager items = ws.teamRepository().itemManager();
        IConfiguration configuration = ws.configuration(c);
        Map<String, Node> conf = new HashMap<>();
        List<IVersionableHandle> list = configuration.getCurrentStates();
        Iterator<IAncestorReport> reports = list.isEmpty() ? null : configuration.determineAncestorsInHistory(list, null).iterator();
        for (IVersionableHandle st : list) {
            StringJoiner path = new StringJoiner("/");
            reports.next().getNameItemPairs().stream().filter(p -> p.getName() != null).forEach(p -> path.add(p.getName()));
            if (path.length() > 0) {
                conf.put(st.getItemId().getUuidValue(), new Node(path.toString(), items.fetchCompleteState(st, null) instanceof IFileItem f ? f.getContent() : null));
            }
        }
        return conf;
    }
}
