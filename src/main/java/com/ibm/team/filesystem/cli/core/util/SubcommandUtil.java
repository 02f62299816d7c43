package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

/**
 * Helpers that subcommands share.
 */
public class SubcommandUtil {

    /**
     * @return the canonical form of the file
     * @throws FileSystemException if the file system cannot resolve it
     */
    public static File canonicalize(File file) throws FileSystemException {
        // getCanonicalFile resolves "." and ".." and links; a failure to do so ends the command
        // with FAILURE, not with an IOException.
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_CANNOT_CANONICALIZE, file.getPath()), e);
        }
    }

    /**
     * @return the canonical form of the path
     */
    public static String canonicalize(String path) throws FileSystemException {
        return canonicalize(new File(path)).getPath();
    }

    /**
     * Resolves each path against the command's working directory, keeping their order.
     */
    public static List<IPath> makeAbsolutePaths(IClientConfiguration config, List<String> paths) throws FileSystemException {
        // Relative paths resolve against the context's working directory, not the process's, so a
        // command can run for a folder other than where the process started.
        List<IPath> absolute = new ArrayList<IPath>(paths.size());
        for (String path : paths) {
            File file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(config.getContext().getCurrentWorkingDirectory(), path);
            }
            // With working directory /w, "a/../b.txt" becomes /w/b.txt.
            absolute.add(new Path(canonicalize(file).getPath()));
        }
        return absolute;
    }

    /**
     * Prints the selectors that named no item, or the items that an ambiguous selector named.
     */
    public static void displaySelectorException(RepoUtil.SelectorException e, IClientConfiguration config) {
        IndentingPrintStream err = new IndentingPrintStream(config.getContext().stderr());
        for (String selector : e.getSelectors()) {
            // A null match list means each selector named nothing; otherwise they were ambiguous,
            // and the matches follow them, indented.
            err.println(NLS.bind(e.getMatches() == null ? Messages.SubcommandUtil_UNMATCHED_SELECTOR : Messages.SubcommandUtil_AMBIGUOUS_SELECTOR, selector));
        }
        if (e.getMatches() != null) {
            for (String match : e.getMatches()) {
                err.indent().println(match);
            }
        }
    }

    /**
     * Puts the text on one line and cuts it to at most <code>max</code> characters, ending a cut
     * text with "..." when <code>ellipsis</code> is set.
     */
    public static String sanitizeText(String text, int max, boolean ellipsis) {
        // Each run of line breaks, with the spaces around it, becomes one space: "one \n\n  two"
        // gives "one two". Spaces within a line are kept.
        text = text.replaceAll("\\s*[\\r\\n]+\\s*", " ").trim(); //$NON-NLS-1$ //$NON-NLS-2$
        if (text.length() <= max) {
            return text;
        }
        // With the ellipsis the result is still max characters long: max 8 and "abcdefghij" give
        // "abcde...". It needs max of at least 3, or substring throws.
        return ellipsis ? text.substring(0, max - 3) + "..." : text.substring(0, max); //$NON-NLS-1$
    }

    /**
     * @return the root of the sandbox that holds the path, or null when it is in none
     */
    public static File findAncestorCFARoot(String path) {
        // The walk starts at the path itself and goes up to the file system root, so the nearest
        // enclosing sandbox wins. A relative path starts from the process's working directory.
        for (File dir = new File(path).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            // Only a file of that name marks a root; a folder of that name does not.
            if (new File(dir, Sandbox.METADATA).isFile()) {
                return dir;
            }
        }
        return null;
    }

    /**
     * @return the shares of the sandbox that hold the working directory, each with its anchor; all
     *         of them when the working directory is the sandbox root
     */
    public static Map<IShare, List<IShareable>> getAffectedShareRoots(ISandbox sandbox, IPath cwd) {
        Map<IShare, List<IShareable>> affected = new LinkedHashMap<IShare, List<IShareable>>();
        for (IShare share : sandbox.getShares()) {
            IPath anchor = share.getAnchor().getFullPath();
            // The first test holds when the working directory is inside the share; the second when
            // the share lies below it. From the sandbox root, /s, the second holds for every share
            // anchored under /s.
            if (anchor.isPrefixOf(cwd) || cwd.isPrefixOf(anchor)) {
                affected.put(share, Collections.singletonList(share.getAnchor()));
            }
        }
        return affected;
    }

    /**
     * @return the workspaces loaded into the shares of the sandbox under the given root
     */
    public static ICopyFileAreaView getAffectedComponentsAndShares(IClientConfiguration config, ISandbox sandbox, ISandbox root) {
        final Map<UUID, ICopyFileAreaView.IRepoView> views = new LinkedHashMap<UUID, ICopyFileAreaView.IRepoView>();
        // The root sandbox's own root stands for the working directory, so every share it holds is
        // included.
        for (IShare share : getAffectedShareRoots(sandbox, root.getRoot()).keySet()) {
            final IWorkspaceHandle handle = (IWorkspaceHandle) share.getSharingDescriptor().getConnectionHandle();
            // Views are keyed by workspace item id, so several shares of one workspace give one
            // view, and the last share's handle wins.
            views.put(handle.getItemId(), () -> handle);
        }
        // The view reads the map when asked, so it always sees what was put in it above.
        return () -> views.values();
    }

    /**
     * Places the Eclipse workspace (the instance area) at the given root, unless it is already in
     * use.
     */
    public static void initializeEclipseWorkspaceRoot(File root) throws FileSystemException {
        Location location = Platform.getInstanceLocation();
        // A null location means the platform has none; a set location is already in use and is
        // left as it is.
        if (location != null && !location.isSet()) {
            try {
                // The area is set without locking it. A malformed URL is an IOException, so it is
                // caught too.
                location.set(root.toURI().toURL(), false);
            } catch (IOException e) {
                throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_CANNOT_SET_WORKSPACE, root.getPath()), e);
            }
        }
    }

    /**
     * @return the file system service of the running daemon that holds the sandbox around the
     *         working directory, or null when there is none
     */
    public static IFilesystemRestClient setupDaemon(IClientConfiguration config) throws FileSystemException {
        // Outside any sandbox no daemon is sought.
        File root = findAncestorCFARoot(config.getContext().getCurrentWorkingDirectory());
        if (root == null) {
            return null;
        }
        // setAllowStart(false) means only a daemon already running, as found through the registry
        // in the configuration directory, can answer; none is started.
        Discovery2.DiscoveryParams params = new Discovery2.DiscoveryParams().setAllowStart(false).setInterface(IFilesystemRestClient.class)
                .setDaemonRegistry(new DaemonRegistry(config.getConfigDirectory())).setPathToRoot(root);
        return (IFilesystemRestClient) Discovery2.RESOLVER.resolve(params, null);
    }

    /**
     * @return the path, resolved against the working directory, relative to the root of the
     *         sandbox that holds it; the path as given when no sandbox holds it
     */
    public static IRelativeLocation makePath(IClientConfiguration config, String path) throws FileSystemException {
        File file = new File(path);
        if (!file.isAbsolute()) {
            // Here the -d option, when given, takes the place of the working directory for
            // relative paths.
            file = new File(config.getSubcommandCommandLine().getOption(CommonOptions.OPT_DIRECTORY, config.getContext().getCurrentWorkingDirectory()), path);
        }
        IPath absolute = new Path(canonicalize(file).getPath());
        File root = findAncestorCFARoot(absolute.toOSString());
        // Outside a sandbox, the segments are those of the path as typed, not canonical. With
        // sandbox root /s, cwd /s and "core/src/a.txt", they are core, src, a.txt.
        return new RelativeLocation((root == null ? new Path(path) : absolute.makeRelativeTo(new Path(root.getAbsolutePath()))).segments());
    }
}
