/*
 * Stand-in for the file system client library's accept operation.
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.*;
import com.ibm.team.filesystem.client.internal.SharingManager.Node;
import com.ibm.team.filesystem.client.operations.*;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.*;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;

import java.io.IOException;
import java.nio.file.*;
import java.nio.file.Path;
import java.util.*;

import org.eclipse.core.runtime.*;

/** Accepts into workspaces, then brings their shares in the registered sandboxes to the new configurations, conflicted items left alone. */
public class AcceptOperation implements IAcceptOperation {
    private record Job(IWorkspaceConnection ws, IChangeHistorySyncReport report, List<? extends IBaselineHandle> baselines, List<? extends IChangeSetHandle> sets) {}

    private final AcceptDilemmaHandler handler;
    private final List<Job> jobs = new ArrayList<>();

    public AcceptOperation(AcceptDilemmaHandler handler) { this.handler = handler; }

    public void acceptCombined(IWorkspaceConnection ws, IChangeHistorySyncReport report, List<? extends IBaselineHandle> baselines, List<? extends IChangeSetHandle> sets) {
        jobs.add(new Job(ws, report, baselines, sets));
    }

    public void run(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        IProgressMonitor m = monitor == null ? new NullProgressMonitor() : monitor;
        m.beginTask("Accepting", jobs.size());
        try {
            for (Job job : jobs) {
                Map<IShare, Map<String, Node>> before = new LinkedHashMap<>();
                for (ISandbox sandbox : SharingManager.getInstance().getSandboxes()) {
                    for (IShare share : sandbox.getShares()) {
                        if (share.getSharingDescriptor().getConnectionHandle().sameItemId(job.ws.getContextHandle())) {
                            before.put(share, SharingManager.configuration(job.ws, share.getSharingDescriptor().getComponent()));
                        }
                    }
                }
                Set<String> conflicts = new HashSet<>();
                try {
                    job.ws.accept(0, job.report, job.baselines, job.sets, null).conflicts().forEach(c -> conflicts.add(c.getItem().getItemId().getUuidValue()));
                } catch (TeamRepositoryException e) {
                    if (handler.acceptCombinedProblem(job.ws, job.report, job.baselines, job.sets, e) != 0) {
                        throw new OperationCanceledException();
                    }
                    continue;
                }
                for (Map.Entry<IShare, Map<String, Node>> e : before.entrySet()) {
                    Map<String, Node> after = SharingManager.configuration(job.ws, e.getKey().getSharingDescriptor().getComponent());
                    if (!after.equals(e.getValue())) {
                        update(e.getKey().getAnchor().getFullPath().toFile().toPath(), e.getValue(), after, conflicts, m);
                    }
                }
                m.worked(1);
            }
            jobs.clear();
        } finally {
            m.done();
        }
    }

    /** Deletes what is gone or moved (deepest first; folders only when empty), then writes what is new or changed. */
    private static void update(Path dir, Map<String, Node> before, Map<String, Node> after, Set<String> skip, IProgressMonitor m) throws FileSystemClientException {
        TreeMap<String, Node> gone = new TreeMap<>(Comparator.reverseOrder()), now = new TreeMap<>();
        before.forEach((item, n) -> {
            if (!skip.contains(item) && !n.path().equals(after.containsKey(item) ? after.get(item).path() : null)) {
                gone.put(n.path(), n);
            }
        });
        after.forEach((item, n) -> {
            if (!skip.contains(item) && !n.equals(before.get(item))) {
                now.put(n.path(), n);
            }
        });
        try {
            if (Files.exists(dir) && !Files.isDirectory(dir)) {
                throw new IOException("the share folder is a file");
            }
            for (Node n : gone.values()) {
                if (n.content() != null ? Files.deleteIfExists(dir.resolve(n.path())) : dir.resolve(n.path()).toFile().delete()) {
                    m.subTask(n.path());
                }
            }
            for (Node n : now.values()) {
                Files.createDirectories(n.content() == null ? dir.resolve(n.path()) : dir.resolve(n.path()).getParent());
                if (n.content() != null) {
                    Files.writeString(dir.resolve(n.path()), n.content());
                    m.subTask(n.path());
                }
            }
        } catch (IOException e) {
            throw new FileSystemClientException(new Status(IStatus.ERROR, "com.ibm.team.filesystem.client", 369, "Cannot write the share folder " + dir + ": " + e.getMessage(), e));
        }
    }
}
