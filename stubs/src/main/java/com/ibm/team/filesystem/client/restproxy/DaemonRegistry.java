/*
 * Stand-in for the file system client library's daemon registry, as files in the configuration directory.
 */
package com.ibm.team.filesystem.client.restproxy;

import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Keeps one file per running daemon, {@code <config>/daemons/<port>.properties}, holding its port, key,
 * process id, description and share roots (one per line). An entry whose process is gone is deleted
 * when the daemons are listed.
 */
public class DaemonRegistry implements IDaemonRegistry {

    private final File dir;

    public DaemonRegistry(File configDirectory) {
        dir = new File(configDirectory, "daemons");
    }

    /** A daemon's record; as a handle, it is a daemon of another process. */
    public static class Entry implements IRegistryEntry, IDaemonHandle {
        private final int port;
        private final String key;
        private final long pid;
        private volatile String description = "";
        private final List<File> roots = new CopyOnWriteArrayList<>();

        public Entry(int port, String key, long pid) {
            this.port = port;
            this.key = key;
            this.pid = pid;
        }

        @Override
        public int getPort() {
            return port;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public FSDaemon getInProcessServer() {
            return null;
        }

        public void setDescription(String description) {
            this.description = description == null ? "" : description;
        }

        /** Returns the roots themselves, to read or change. */
        public List<File> getRoots() {
            return roots;
        }

        @Override
        public Collection<IDaemonSandbox> getRegisteredSandboxes() {
            return roots.stream().map(f -> (IDaemonSandbox) () -> f).collect(Collectors.toList());
        }
    }

    /** Writes (or rewrites) the entry of a daemon of this process; the file goes when the JVM exits. */
    public void write(Entry e) throws IOException {
        dir.mkdirs();
        Properties p = new Properties();
        p.setProperty("port", Integer.toString(e.port));
        p.setProperty("key", e.key);
        p.setProperty("pid", Long.toString(e.pid));
        p.setProperty("description", e.description);
        p.setProperty("roots", e.roots.stream().map(File::getPath).collect(Collectors.joining("\n")));
        try (Writer w = Files.newBufferedWriter(file(e.port).toPath())) {
            p.store(w, "scm daemon");
        }
        file(e.port).deleteOnExit();
    }

    /** Deletes the entry of the daemon on that port. */
    public void remove(int port) {
        file(port).delete();
    }

    @Override
    public Collection<IRegistryEntry> listDaemons(IProgressMonitor monitor) {
        List<IRegistryEntry> entries = new ArrayList<>();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".properties"));
        for (File f : files == null ? new File[0] : files) {
            Properties p = new Properties();
            try (Reader r = Files.newBufferedReader(f.toPath())) {
                p.load(r);
                Entry e = new Entry(Integer.parseInt(p.getProperty("port")), p.getProperty("key"), Long.parseLong(p.getProperty("pid")));
                e.setDescription(p.getProperty("description"));
                Stream.of(p.getProperty("roots").split("\n")).filter(s -> !s.isEmpty()).map(File::new).forEach(e.roots::add);
                if (ProcessHandle.of(e.pid).map(ProcessHandle::isAlive).orElse(false)) {
                    entries.add(e);
                } else {
                    f.delete();
                }
            } catch (IOException | RuntimeException ex) {
                // Unreadable or half-written (being written now): skipped.
            }
        }
        return entries;
    }

    /** Returns the canonical form of the file, or its absolute form if that cannot be had. */
    public static File canonical(File f) {
        try {
            return f.getCanonicalFile();
        } catch (IOException e) {
            return f.getAbsoluteFile();
        }
    }

    private File file(int port) {
        return new File(dir, port + ".properties");
    }
}
