package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemClientException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Helpers that subcommands share.
 */
public class SubcommandUtil {

    /**
     * @return the canonical form of the file
     * @throws FileSystemClientException if the file system cannot resolve it
     */
    public static File canonicalize(File file) throws FileSystemClientException {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw StatusHelper.failure(NLS.bind(Messages.SubcommandUtil_CANNOT_CANONICALIZE, file.getPath()), e);
        }
    }

    /**
     * @return the canonical form of the path
     */
    public static String canonicalize(String path) throws FileSystemClientException {
        return canonicalize(new File(path)).getPath();
    }

    /**
     * Resolves each path against the command's working directory, keeping their order.
     */
    public static List<IPath> makeAbsolutePaths(IClientConfiguration config, List<String> paths) throws FileSystemClientException {
        List<IPath> absolute = new ArrayList<IPath>(paths.size());
        for (String path : paths) {
            File file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(config.getContext().getCurrentWorkingDirectory(), path);
            }
            absolute.add(new Path(canonicalize(file).getPath()));
        }
        return absolute;
    }
}
