/*
 * Repository helpers that subcommands share. Login reads the repository from -r or from the
 * sandbox around the working directory. Lookups resolve what a user typed, either a name, a bare
 * uuid or an alias in parentheses, into project areas, contributors, workspaces or change sets.
 * Lookups that must find exactly one item throw SelectorException subclasses, and repository
 * errors are wrapped into FileSystemExceptions through StatusHelper.
 */
package com.ibm.team.filesystem.cli.core.util;

import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.cli.core.subcommands.IScmCommandLineArgument;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Repository helpers that subcommands share: login, and finding items from what a user typed.
 */
public class RepoUtil {

    /**
     * A selector that names no item, or more than one.
     */
    public static class SelectorException extends Exception {

        private static final long serialVersionUID = 1L;

        /**
         * Tells the handler whether the selector was for a workspace or a change set, so it can
         * word its message.
         */
        public enum Type {
            WORKSPACE, CHANGESET
        }

        private final Type type;
        private final Collection<String> selectors;
        /**
         * Set to the display names of the items an ambiguous selector hit; the code here leaves it
         * null for unmatched selectors.
         */
        private final List<String> matches;

        public SelectorException(Type type, Collection<String> selectors, List<String> matches) {
            this.type = type;
            this.selectors = selectors;
            this.matches = matches;
        }

        public Type getType() {
            return type;
        }

        public Collection<String> getSelectors() {
            return selectors;
        }

        /**
         * @return the items that an ambiguous selector matches, or null
         */
        public List<String> getMatches() {
            return matches;
        }
    }

    public static class UnmatchedSelectorException extends SelectorException {

        private static final long serialVersionUID = 1L;

        public UnmatchedSelectorException(Type type, Collection<String> selectors, List<String> matches) {
            super(type, selectors, matches);
        }
    }

    public static class AmbiguousSelectorException extends SelectorException {

        private static final long serialVersionUID = 1L;

        public AmbiguousSelectorException(Type type, Collection<String> selectors, List<String> matches) {
            super(type, selectors, matches);
        }
    }

    /**
     * The kinds of items a selector names.
     */
    public enum ItemType {
        /**
         * Passed to AliasUtil.selector, which builds the same string for every type.
         */
        WORKSPACE, CHANGESET, QUERY_ITEM
    }

    /**
     * Logs in to the repository of the -r option, else to the repository of the sandbox around the
     * working directory.
     */
    public static ITeamRepository loginUrlArgAnc(IScmClientConfiguration config, IFilesystemRestClient client) throws FileSystemException {
        String uri = null;
        // The sandbox root is searched for from the working directory up; it is null when none is
        // found.
        File root = SubcommandUtil.findAncestorCFARoot(config.getContext().getCurrentWorkingDirectory());
        // An explicit -r wins, so the sandbox is consulted only when the option is absent.
        if (!config.getSubcommandCommandLine().hasOption(CommonOptions.OPT_URI) && root != null) {
            // Takes the repository of the sandbox's first share.
            uri = new Sandbox(new Path(root.getAbsolutePath())).getShares().get(0).getSharingDescriptor().getRepositoryUri();
        }
        // With uri still null, getConnectionInfo falls back to -r and throws a syntax error when
        // neither source gave a repository.
        return login(config, config.getConnectionInfo(uri, CommonOptions.OPT_URI, CommonOptions.OPT_USERNAME, CommonOptions.OPT_PASSWORD));
    }

    /**
     * Logs in to the repository for the items that the selector names, as
     * {@link #loginUrlArgAnc(IScmClientConfiguration, IFilesystemRestClient)} finds it.
     */
    public static ITeamRepository loginUrlArgAncestor(IScmClientConfiguration config, IFilesystemRestClient client, IScmCommandLineArgument selector)
            throws FileSystemException {
        return loginUrlArgAnc(config, client);
    }

    /**
     * @return the project area with that name or id, or null
     */
    public static IProjectArea getProjectArea(ITeamRepository repo, String selector, IClientConfiguration config) throws FileSystemException {
        return (IProjectArea) findByNameOrId(repo, IProjectArea.ITEM_TYPE, selector);
    }

    /**
     * @return the contributor with that name or id, or null
     */
    public static IContributor fetchContributor(String selector, ITeamRepository repo, IClientConfiguration config) throws FileSystemException {
        return (IContributor) findByNameOrId(repo, IContributor.ITEM_TYPE, selector);
    }

    private static Object findByNameOrId(ITeamRepository repo, IItemType type, String selector) throws FileSystemException {
        try {
            // Fetches every item of the type and scans them in order. The first match is returned,
            // so a name shared by two items yields the first one fetched.
            for (Object item : repo.itemManager().fetchAllItems(type, null)) {
                // Items of the contributor type are read as contributors, and all others are cast
                // to project areas to get their name.
                String name = item instanceof IContributor ? ((IContributor) item).getName() : ((IProjectArea) item).getName();
                // A selector matches by exact name, by bare uuid, or by the uuid in parentheses.
                if (selector.equals(name) || AliasUtil.matches(selector, ((IItem) item).getItemId())) {
                    return item;
                }
            }
            return null;
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(e, NLS.bind(Messages.RepoUtil_CANNOT_FETCH, type.getName()));
        }
    }

    /**
     * @return the value of the maximum-results option, or the default when it is not given
     */
    public static int getMaxResultsOption(ICommandLine cli, int defaultValue) throws FileSystemException {
        // The default is given as text so that both paths go through parseInt. With no -m and a
        // default of 25, "25" becomes 25, while -m abc becomes a syntax error.
        String value = cli.getOption(CommonOptions.OPT_MAXRESULTS, Integer.toString(defaultValue));
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw StatusHelper.argSyntax(NLS.bind(Messages.RepoUtil_INVALID_MAXIMUM, CommonOptions.OPT_MAXRESULTS.getName(), value));
        }
    }

    /**
     * Logs in to the repository that the connection info names.
     */
    public static ITeamRepository login(IClientConfiguration config, ConnectionInfo info) throws FileSystemException {
        // Gets the repository object for the URI, then logs in with the given user name and
        // password and no progress monitor.
        ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(info.getRepositoryUri());
        try {
            repo.login(info.getUsername(), info.getPassword(), null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(e, NLS.bind(Messages.RepoUtil_LOGIN_FAILED, info.getRepositoryUri()));
        }
        return repo;
    }

    /**
     * Finds the one workspace or stream that the selector names, by its name or its alias.
     */
    public static IWorkspaceConnection findNamedWorkspaceConnection(String selector, boolean includeWorkspaces, boolean includeStreams, ITeamRepository repo,
            IClientConfiguration config) throws UnmatchedSelectorException, AmbiguousSelectorException, FileSystemClientException {
        List<IWorkspace> found = new ArrayList<IWorkspace>();
        List<String> names = new ArrayList<String>();
        try {
            // Fetches the workspace handles the manager returns, then loads the complete items to
            // read names and the stream flag.
            List<IWorkspaceHandle> all = SCMPlatform.getWorkspaceManager(repo).findWorkspacesByName(null, null);
            for (Object item : repo.itemManager().fetchCompleteItems(all, 0, null)) {
                IWorkspace ws = (IWorkspace) item;
                // The stream flag decides which include switch applies. A workspace that is
                // filtered out cannot cause ambiguity even when its name matches.
                if ((ws.isStream() ? includeStreams : includeWorkspaces) && (ws.getName().equals(selector) || AliasUtil.matches(selector, ws.getItemId()))) {
                    found.add(ws);
                    // Each hit is recorded as "name" (uuid), so an ambiguity message can show
                    // selectors the user can retype.
                    names.add(AliasUtil.selector(ws.getName(), ws.getItemId()));
                }
            }
            if (found.isEmpty()) {
                throw new UnmatchedSelectorException(SelectorException.Type.WORKSPACE, Collections.singletonList(selector), null);
            }
            // Two items with the same name make the selector ambiguous, and the user must pick one
            // by alias.
            if (found.size() > 1) {
                throw new AmbiguousSelectorException(SelectorException.Type.WORKSPACE, Collections.singletonList(selector), names);
            }
            // Exactly one match remains; a connection to it is opened.
            return SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(found.get(0), null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(e, NLS.bind(Messages.RepoUtil_CANNOT_FIND_WORKSPACE, selector));
        }
    }

    /**
     * Keeps the change sets that a selector names, and adds each selector that names one to
     * <code>matched</code>.
     *
     * @throws UnmatchedSelectorException if no selector names any of the change sets
     */
    public static List<IChangeSetHandle> pruneToNamedChangeSets(IWorkspaceConnection source, List<IChangeSetHandle> csHandles, Set<String> selectors,
            Set<String> matched, IClientConfiguration config) throws UnmatchedSelectorException {
        List<IChangeSetHandle> named = new ArrayList<IChangeSetHandle>();
        // Output keeps the order of csHandles. A change set is added once for every selector that
        // matches it, so a bare uuid and its parenthesized alias both adding it gives two entries.
        for (IChangeSetHandle cs : csHandles) {
            for (String selector : selectors) {
                if (AliasUtil.matches(selector, cs.getItemId())) {
                    named.add(cs);
                    matched.add(selector);
                }
            }
        }
        // Throws only when nothing matched at all. Selectors that matched nothing simply stay out
        // of matched, so the caller can compare matched with selectors to report them.
        if (named.isEmpty()) {
            throw new UnmatchedSelectorException(SelectorException.Type.CHANGESET, selectors, null);
        }
        return named;
    }

    /**
     * Groups the change sets by their component, keeping their order.
     */
    public static Map<ItemId<IComponent>, List<IChangeSetHandle>> groupChangeSetsByComponent(IWorkspaceConnection wsConn, List<IChangeSetHandle> changes,
            IClientConfiguration config) throws FileSystemException {
        // LinkedHashMap keeps components in the order their first change set appears, and each
        // list keeps input order.
        Map<ItemId<IComponent>, List<IChangeSetHandle>> grouped = new LinkedHashMap<ItemId<IComponent>, List<IChangeSetHandle>>();
        try {
            // Fetches only the component property of each change set, which is all the grouping
            // needs.
            List<?> sets = wsConn.teamRepository().itemManager().fetchPartialItems(changes, 0, Collections.singletonList(IChangeSet.COMPONENT_PROPERTY), null);
            for (Object cs : sets) {
                // A component seen for the first time gets a new list. The fetched change set is
                // stored as its handle.
                grouped.computeIfAbsent(new ItemId<IComponent>(((IChangeSet) cs).getComponent()), k -> new ArrayList<IChangeSetHandle>()).add((IChangeSet) cs);
            }
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(e, Messages.RepoUtil_CANNOT_FETCH_CHANGE_SETS);
        }
        return grouped;
    }
}
