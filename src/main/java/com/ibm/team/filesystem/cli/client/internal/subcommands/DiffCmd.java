/*
 * Finds the sandbox above the working directory and visits each distinct workspace behind the
 * shares that cover that directory. For each one it logs in to the workspace's repository, looks
 * up the change sets that touch the given path, and prints each change set's alias and comment. A
 * unified diff follows for each of that change set's changes. Before and after texts are fetched
 * whole from the repository and split into lines. If no workspace yields a change set, a single
 * message says so.
 */
package com.ibm.team.filesystem.cli.client.internal.subcommands;

import com.ibm.team.filesystem.cli.client.AbstractSubcommand;
import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

import com.github.difflib.DiffUtils;
import com.github.difflib.UnifiedDiffUtils;

/**
 * Shows the active outgoing changes to a file of a sandbox: for each change set, its alias and
 * comment, then a unified diff of the file from before the change to after it.
 */
public class DiffCmd extends AbstractSubcommand implements IOptionSource {

	/**
	 * Minimum and maximum are both 1, so parsing fails when the path is missing or when a second
	 * bare argument is given.
	 */
	static final PositionalOptionDefinition OPT_PATH = new PositionalOptionDefinition("path", 1, 1); //$NON-NLS-1$

	public Options getOptions() throws ConflictingOptionException {
		return new Options(false).addOption(OPT_PATH, Messages.DiffCmd_PATH_HELP)
				.addOption(CommonOptions.OPT_URI, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_URI_HELP)
				.addOption(CommonOptions.OPT_USERNAME, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_USERNAME_HELP)
				.addOption(CommonOptions.OPT_PASSWORD, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_PASSWORD_HELP)
				.addOption(CommonOptions.OPT_DIRECTORY, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_DIRECTORY_HELP);
	}

	@Override
	public void run(IClientConfiguration config) throws FileSystemException {
		ICommandLine cli = config.getSubcommandCommandLine();
		String selector = cli.getOption(OPT_PATH);
		// The directory option takes precedence over the context's working directory.
		// getAbsoluteFile resolves a relative value against the process's working directory.
		File cwd = new File(cli.getOption(CommonOptions.OPT_DIRECTORY, config.getContext().getCurrentWorkingDirectory())).getAbsoluteFile();
		File root = SubcommandUtil.findAncestorCFARoot(cwd.getPath());
		// Without a sandbox root, the command fails before any login happens.
		if (root == null) {
			throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.DiffCmd_NOT_IN_SANDBOX, cwd));
		}
		Set<UUID> workspaces = new HashSet<UUID>();
		boolean found = false;
		Sandbox sandbox = new Sandbox(new Path(root.getAbsolutePath()));
		for (IShare share : SubcommandUtil.getAffectedShareRoots(sandbox, new Path(cwd.getAbsolutePath())).keySet()) {
			ISharingDescriptor desc = share.getSharingDescriptor();
			// Several shares can belong to one workspace, and the set makes each workspace be
			// queried only once. For example, shares from workspaces A, A and B give two queries.
			if (!workspaces.add(desc.getConnectionHandle().getItemId())) {
				continue;
			}
			// Login happens once per workspace, using the repository URI from the share's
			// descriptor and the username and password options.
			ITeamRepository repo = RepoUtil.login(config, config.getConnectionInfo(desc.getRepositoryUri(), null, CommonOptions.OPT_USERNAME, CommonOptions.OPT_PASSWORD));
			try {
				IWorkspaceConnection wsConn = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((IWorkspaceHandle) desc.getConnectionHandle(), null);
				for (Map.Entry<IChangeSetHandle, List<IChange>> entry : FindChangesUtil.findChangesByPath(config, wsConn, selector).entrySet()) {
					// Only the comment property is fetched, which is all the header line needs.
					IChangeSet cs = (IChangeSet) repo.itemManager().fetchPartialItem(entry.getKey(), 0, Collections.singletonList(IChangeSet.COMMENT_PROPERTY), null);
					config.getContext().stdout().println(AliasUtil.alias(cs.getItemId(), repo.getRepositoryURI()) + " " + cs.getComment()); //$NON-NLS-1$
					for (IChange change : entry.getValue()) {
						printDiff(config, repo.itemManager(), change, selector);
					}
					// found becomes true only when some change set is printed, so the message
					// below appears only if every workspace returned an empty map.
					found = true;
				}
			} catch (TeamRepositoryException e) {
				// A repository failure stops the whole command, including any workspaces not yet
				// visited.
				throw StatusHelper.wrap(e, NLS.bind(Messages.DiffCmd_CANNOT_DIFF, selector));
			}
		}
		if (!found) {
			config.getContext().stdout().println(NLS.bind(Messages.DiffCmd_NO_CHANGES, selector));
		}
	}

	/**
	 * Prints the unified diff of the file from its state before the change to its state after it.
	 */
	private void printDiff(IClientConfiguration config, IItemManager items, IChange change, String path) throws TeamRepositoryException {
		// A null before or after state becomes an empty list, so the diff shows every line of the
		// other side as added or removed.
		List<String> before = lines(items, change.beforeState());
		List<String> after = lines(items, change.afterState());
		// The selector serves as both file names in the diff header, and each hunk gets 3 lines of
		// context.
		for (String line : UnifiedDiffUtils.generateUnifiedDiff(path, path, before, DiffUtils.diff(before, after), 3)) {
			config.getContext().stdout().println(line);
		}
	}

	private List<String> lines(IItemManager items, IVersionableHandle state) throws TeamRepositoryException {
		if (state == null) {
			return Collections.emptyList();
		}
		// String.lines splits on \n, \r or \r\n and drops the terminators, so files that differ
		// only in line endings produce no diff lines.
		return ((IFileItem) items.fetchCompleteState(state, null)).getContent().lines().collect(Collectors.toList());
	}
}
