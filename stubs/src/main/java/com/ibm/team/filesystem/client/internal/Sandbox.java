/*
 * Stand-in for the file system client library's sandbox (copy file area).
 */
package com.ibm.team.filesystem.client.internal;

import com.ibm.team.filesystem.client.*;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.*;

import java.io.FileReader;
import java.util.*;

import org.eclipse.core.runtime.*;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/** A sandbox folder; its ".scmsandbox" lists the shares: {"shares": [{"folder", "repository", "workspace", "component"}]}. */
public class Sandbox implements ISandbox {
    public static final String METADATA = ".scmsandbox";
    private final IPath root;
    private final List<IShare> shares = new ArrayList<>();

    /** Reads the metadata file (an IllegalArgumentException if it cannot); repository paths are taken from the sandbox folder. */
    public Sandbox(IPath root) {
        this.root = root;
        try (FileReader in = new FileReader(root.append(METADATA).toFile(), java.nio.charset.StandardCharsets.UTF_8)) {
            for (Object o : (List<?>) ((JSONObject) new JSONParser().parse(in)).get("shares")) {
                JSONObject s = (JSONObject) o;
                String repo = root.toFile().toPath().resolve((String) s.get("repository")).normalize().toString();
                shares.add(new Share(new Descriptor(repo, (String) s.get("workspace"), (String) s.get("component")), new Shareable(root.append((String) s.get("folder")), "")));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the sandbox metadata in " + root + ": " + e, e);
        }
    }

    public IPath getRoot() { return root; }

    public List<IShare> getShares() { return new ArrayList<>(shares); }

    public IShareable findShareable(IContextHandle workspace, IComponentHandle component, IVersionableHandle item, IProgressMonitor monitor) {
        IShare share = SharingManager.share(this, workspace, component);
        try {
            SharingManager.Node n = SharingManager.configuration(share).get(item.getItemId().getUuidValue());
            IShareable found = n == null ? null : new Shareable(share.getAnchor().getFullPath(), n.path());
            return found != null && found.getFullPath().toFile().exists() ? found : null;
        } catch (TeamRepositoryException e) {
            return null;
        }
    }

    record Descriptor(String getRepositoryUri, String getConnectionName, String component) implements ISharingDescriptor {
        public IContextHandle getConnectionHandle() { return (IWorkspaceHandle) () -> UUID.valueOf(getConnectionName); }

        public IComponentHandle getComponent() { return () -> UUID.valueOf(component); }

        public boolean associatedWithWorkspace() { return true; }
    }

    record Share(ISharingDescriptor getSharingDescriptor, IShareable getAnchor) implements IShare {}

    /** The file or folder at path ("" for the share folder) in folder. */
    record Shareable(IPath folder, String path) implements IShareable {
        public IRelativeLocation getLocalPath() { return new RelativeLocation(path.isEmpty() ? new String[0] : path.split("/")); }

        public IPath getFullPath() { return folder.append(path); }

        @Override
        public String toString() { return getFullPath().toOSString(); }
    }
}
