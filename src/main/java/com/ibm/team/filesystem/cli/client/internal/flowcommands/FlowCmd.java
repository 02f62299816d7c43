/*
 * Works out what a "flow" command moves, then shows it and hands it to a subclass to perform. run
 * drives the steps: it reads the quiet, verbose and change set options and calls setCfaRoot to fix
 * the local root and cwd. It then calls findFlows, which subclasses may build from findSubject and
 * findCollaboration. Next it compares each group's subject with its collaboration, prunes to the
 * selected change sets, prints each group and finally calls flow. The fields set early in run and
 * setCfaRoot are read by the later steps, so that order is required. Subclasses supply the
 * factory, collaboration lookups, description and the actual flow.
 */
package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.filesystem.cli.client.AbstractSubcommand;
import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.ConnectionInfo;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.cli.core.util.WorkspaceComponentGrouping;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.WorkspaceComparisonFlags;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for "flow" commands. Logic common to various "flow" commands resides here.
 */
abstract class FlowCmd extends AbstractSubcommand {

    /**
     * Canonicalized working path set by setCfaRoot; the sandbox mode of findSubject uses it to
     * pick the affected share roots.
     */
    protected IPath cwd = null;

    /**
     * Sandbox for the local root, registered with the sharing manager by setCfaRoot; stays null in
     * scratch mode, which is why findSubject asserts it only when no source selector is given.
     */
    protected ISandbox cfaRoot = null;

    /**
     * Set from the quiet option in run; cannot be combined with verbose.
     */
    protected boolean quiet;

    /**
     * Passed to showChanges; when false, baseline and change set comments are shortened to 60
     * characters.
     */
    protected boolean verbose;

    /**
     * True when the flow source option is given without a directory; then the config directory
     * acts as root, and no sandbox is created, registered or refreshed.
     */
    protected boolean usingScratchCFA;

    /**
     * @param config
     * @return a collection of workspaces and the components to flow to the target
     * @throws FileSystemClientException
     */
    protected final Collection<WorkspaceComponentGrouping> findSubject(IClientConfiguration config, String srcSelector) throws FileSystemClientException {

        // Two modes: with no selector, the sources come from the shares of the local sandbox under
        // cwd; with a selector, a single named workspace is used with all of its components.
        if (srcSelector == null) {
            /*  When no source is provided, statically determine sharing relationships and components in the current sandbox. 
             */

            assert cfaRoot != null;

            // A repository URI option is rejected here because in sandbox mode each share's
            // sharing descriptor already names its repository.
            if (config.getSubcommandCommandLine().hasOption(CommonOptions.OPT_URI)) {
                throw StatusHelper.argSyntax(Messages.FlowCmd_1);
            }

            // Each affected share root maps to the shareables under cwd that belong to it; only
            // the share's descriptor is used below.
            Map<IShare, List<IShareable>> rootShares = SubcommandUtil.getAffectedShareRoots(cfaRoot, cwd);

            // Group all paths by workspace and component
            Map<String, Map<UUID, WorkspaceComponentGrouping>> connections = new HashMap<String, Map<UUID, WorkspaceComponentGrouping>>();
            // connections indexes groupings by repository URI, then by workspace item id, so each
            // workspace gets one connection and one grouping however many shares point to it;
            // groupings keeps them in first-seen order for the caller.
            ArrayList<WorkspaceComponentGrouping> groupings = new ArrayList<WorkspaceComponentGrouping>();

            for (Map.Entry<IShare, List<IShareable>> entry : rootShares.entrySet()) {
                ISharingDescriptor desc = entry.getKey().getSharingDescriptor();
                String repoURI = desc.getRepositoryUri();
                IContextHandle context = desc.getConnectionHandle();

                // A missing inner map and a missing workspace entry both lead to the creation
                // branch below.
                Map<UUID, WorkspaceComponentGrouping> byWorkspace = connections.get(repoURI);
                WorkspaceComponentGrouping grouping = null;
                if (byWorkspace != null)
                    grouping = byWorkspace.get(context.getItemId());
                // No grouping means this is the first share seen for this workspace; a share whose
                // descriptor is not tied to a workspace cannot be flowed and is reported as an
                // internal error.
                if (grouping == null) {
                    if (!desc.associatedWithWorkspace())
                        throw StatusHelper.internalError(NLS.bind(Messages.FlowCmd_2, desc.getRepositoryUri(), desc
                                .getConnectionName()));
                    // Login happens once per new workspace grouping, with credentials taken from
                    // the username and password options.
                    ConnectionInfo info = config.getConnectionInfo(repoURI, null, CommonOptions.OPT_USERNAME, CommonOptions.OPT_PASSWORD);
                    ITeamRepository repo = RepoUtil.login(config, info);
                    IWorkspaceConnection wsConn;
                    try {
                        wsConn = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection((IWorkspaceHandle)context, null);
                    } catch (TeamRepositoryException e) {
                        throw StatusHelper.wrap(NLS.bind(Messages.FlowCmd_3, repo.getRepositoryURI(), desc.getConnectionName()), e, new IndentingPrintStream(config
                                .getContext().stderr()));
                    }
                    // The component list starts empty and is filled through addComponent below.
                    List<IComponentHandle> comps = new LinkedList<IComponentHandle>();
                    grouping = new WorkspaceComponentGrouping(wsConn, comps, config);
                    if (byWorkspace == null) {
                        byWorkspace = new HashMap<UUID, WorkspaceComponentGrouping>();
                        connections.put(repoURI, byWorkspace);
                    }
                    byWorkspace.put(context.getItemId(), grouping);
                    groupings.add(grouping);
                }
                // Runs for every share, new grouping or not. For example, three shares of
                // workspace W in one repository give one grouping that receives addComponent three
                // times.
                grouping.addComponent(desc.getComponent());
            }
            return groupings;
        } else {
            /*  Source repository workspace provided. Find source workspace and get all components from that workspace.
             */
            ITeamRepository repo = RepoUtil.login(config, config.getConnectionInfo());
            try {
                // Resolution failures are printed first and then turned into a selector error,
                // with separate messages for no match and several matches.
                IWorkspaceConnection wsConn = RepoUtil.findNamedWorkspaceConnection(srcSelector, true, true, repo, config);
                // The single grouping holds every component of the named workspace.
                return Collections.singletonList(new WorkspaceComponentGrouping(wsConn, wsConn.getComponents(), config));
            } catch (RepoUtil.UnmatchedSelectorException e) {

                //Didn't find anything that matches.  Display selector exception.
                SubcommandUtil.displaySelectorException(e, config);
                throw StatusHelper.ambiguousSelector(Messages.FlowCmd_4);
            } catch (RepoUtil.AmbiguousSelectorException e) {
                //There are more then one match.  Display selector exception.
                SubcommandUtil.displaySelectorException(e, config);
                throw StatusHelper.ambiguousSelector(Messages.FlowCmd_5);
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.FlowCmd_6, e, new IndentingPrintStream(config.getContext().stderr()));
            }
        }
    }

    /**
     * @param toFlow - list of flow requests to add to
     * @param wsConn - workspace connection containing the components to flow
     * @param components - component handles to check, must be resident in wsConn
     * @param config
     * @return the updated list of flow requests
     * @throws FileSystemClientException
     */
    private List<AbstractFlowGroup> getCollaboration(List<AbstractFlowGroup> toFlow, IWorkspaceConnection wsConn, Collection<IComponentHandle> components,
            IClientConfiguration config) throws FileSystemClientException {
        // Components without a collaboration are gathered rather than failing at once, so all of
        // them can be listed in one error.
        List<IComponentHandle> nonCollabCompHandles = new LinkedList<IComponentHandle>();
        IFlowTable flowTable = wsConn.getFlowTable();
        for (IComponentHandle component : components) {
            // The subclass picks the collaboration for each component from the flow table; null
            // means it has none.
            IWorkspaceHandle componentCollab = findCollaboration(wsConn, flowTable, component);

            if (componentCollab == null) {
                nonCollabCompHandles.add(component);
                continue;
            }

            // A component with a collaboration joins the group for its (subject, collaboration)
            // pair.
            updateFlowGroups(toFlow, wsConn, component, componentCollab, config);
        }

        // If any component lacks a collaboration, their full items are fetched so names can be
        // printed, and the call fails. Groups already added to toFlow for other components stay in
        // the list.
        if (nonCollabCompHandles.size() > 0) {
            IndentingPrintStream err = new IndentingPrintStream(config.getContext().stderr());
            List<IComponent> nonCollabComponents;
            try {
                nonCollabComponents = wsConn.teamRepository().itemManager().fetchCompleteItems(nonCollabCompHandles, 0, null);
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.FlowCmd_ERR_FETCH_COMPONENT, e, new IndentingPrintStream(config.getContext().stderr()));
            }
            err.println(Messages.FlowCmd_NO_DEFAULT_COLLABORATION);
            err = err.indent();
            for (IComponent component : nonCollabComponents) {
                // Each component is listed under the header as a selector built from its name and
                // item id.
                err.println(AliasUtil.selector(component.getName(), component.getItemId()));
            }
            throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.FlowCmd_NO_DEFAULT_COLLABORATION_ERROR, wsConn.getName()));
        }
        return toFlow;
    }

    /**
     * @param toFlow - list of flow requests to add to
     * @param subject - workspace containing the component to flow
     * @param component - handle to component to flow, must be resident in subject
     * @param collabHandle - workspace to flow component to
     * @param config
     */
    private void updateFlowGroups(List<AbstractFlowGroup> toFlow, IWorkspaceConnection subject, IComponentHandle component, IWorkspaceHandle collabHandle,
            IClientConfiguration config) throws FileSystemClientException {
        IContextHandle subjectHandle = subject.getContextHandle();

        // Linear search by subject and collaboration item ids. The first match takes the component
        // and the method returns, so each pair gets one group. Example: A and B of W both flowing
        // to C give one group [A, B]; D flowing to E adds a second group.
        for (AbstractFlowGroup flow : toFlow) {
            if (flow.sameSubjectAndCollab(subjectHandle.getItemId(), collabHandle.getItemId())) {
                flow.includedComponents.add(component);
                return;
            }
        }

        try {
            // No matching group yet: the collaboration is opened in the subject's repository, and
            // a new group starts with this one component.
            IWorkspaceConnection collab = SCMPlatform.getWorkspaceManager(subject.teamRepository()).getWorkspaceConnection(collabHandle, null);
            AbstractFlowGroup group = createFlowGroup(subject, collab);
            group.includedComponents.add(component);
            toFlow.add(group);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(NLS.bind(Messages.FlowCmd_9, collabHandle.getItemId()), e, new IndentingPrintStream(config.getContext().stderr()));
        }

    }

    /**
     * Supplies a fresh LinkedList so callers can add to includedComponents afterward.
     */
    protected final AbstractFlowGroup createFlowGroup(IWorkspaceConnection start, IWorkspaceConnection collab) {
        return createFlowGroup(start, new LinkedList<IComponentHandle>(), collab);
    }

    /**
     * Factory for the subclass's flow group type; components becomes the group's starting
     * component list.
     */
    protected abstract AbstractFlowGroup createFlowGroup(IWorkspaceConnection start, List<IComponentHandle> components, IWorkspaceConnection collab);

    /**
     * Returns the collaboration workspace for one component, or null when it has none;
     * getCollaboration and findFlowTargetsForWorkspace treat null differently.
     */
    protected abstract IWorkspaceHandle findCollaboration(IWorkspaceConnection wsConn, IFlowTable flowTable, IComponentHandle component);

    /**
     * Used by findFlowTargetsForWorkspace as the source's current target; a null result lets every
     * included component through.
     */
    protected abstract IWorkspaceHandle findTargetWorkspace(IWorkspaceConnection wsConn, IFlowTable table) throws FileSystemClientException;

    protected void pruneChangeSets(List<AbstractFlowGroup> toFlow, List<String> csSelectors, IClientConfiguration config) throws FileSystemClientException,
            RepoUtil.UnmatchedSelectorException {
        // Requires a non-null selector list; run calls this only when the change set option is
        // present.
        Assert.isTrue(csSelectors != null);
        HashSet<String> selectorSet = new HashSet<String>();
        // The same selectorSet is tried against every group, and matchedSelectors collects matches
        // across all groups.
        selectorSet.addAll(csSelectors);
        HashSet<String> matchedSelectors = new HashSet<String>();
        for (AbstractFlowGroup flow : toFlow) {
            List<IChangeSetHandle> csHandles = new ArrayList<IChangeSetHandle>(flow.getAllChangesToFlow());
            try {
                // A selector missing from one group may match in another, so a per-group miss does
                // not fail here; that group's changes are set to null instead.
                csHandles = RepoUtil.pruneToNamedChangeSets(flow.getSource(), csHandles, selectorSet, matchedSelectors, config);
            } catch (RepoUtil.UnmatchedSelectorException e) {
                csHandles = null;
            }
            flow.setChangesToFlow(csHandles);
        }
        // Only selectors that matched in no group remain. Example: {a, b, c} with a matched in
        // group 1 and b in group 2 leaves {c}, which raises a change set selector error.
        HashSet<String> unmatched = new HashSet<String>();
        unmatched.addAll(csSelectors);
        unmatched.removeAll(matchedSelectors);
        if (unmatched.size() > 0) {
            throw new RepoUtil.UnmatchedSelectorException(RepoUtil.SelectorException.Type.CHANGESET, unmatched, null);
        }
    }

    /**
     * Two modes: with an explicit target, one group is built for the only source; without one,
     * each component's own collaboration is looked up.
     */
    protected final List<AbstractFlowGroup> findCollaboration(Collection<WorkspaceComponentGrouping> workspaces, String collabSelector, IClientConfiguration config)
            throws FileSystemClientException {
        List<AbstractFlowGroup> toFlow = new LinkedList<AbstractFlowGroup>();
        if (collabSelector != null) {
            // target was provided
            if (workspaces.size() > 1) {
                // An explicit target is allowed only for a single source workspace; the workspaces
                // collection must also hold at least one grouping here.
                throw StatusHelper.argSyntax(Messages.FlowCmd_11);
            }
            WorkspaceComponentGrouping grouping = workspaces.iterator().next();
            IWorkspaceConnection collab;
            try {
                // The target is looked up in the source's repository; a missing or ambiguous match
                // is printed and then reported as a selector error.
                collab = RepoUtil.findNamedWorkspaceConnection(collabSelector, true, true, grouping.getWorkspaceConnection().teamRepository(), config);
            } catch (RepoUtil.UnmatchedSelectorException e) {
                //Didn't find anything that matches.  Display selector exception.
                SubcommandUtil.displaySelectorException(e, config);
                throw StatusHelper.ambiguousSelector(Messages.FlowCmd_12);
            } catch (RepoUtil.AmbiguousSelectorException e) {
                //There are more then one match.  Display selector exception.
                SubcommandUtil.displaySelectorException(e, config);
                throw StatusHelper.ambiguousSelector(Messages.FlowCmd_13);
            }
            IWorkspaceConnection source = grouping.getWorkspaceConnection();
            // The single group may hold fewer components than the grouping; see the filtering in
            // findFlowTargetsForWorkspace.
            return Collections.singletonList(findFlowTargetsForWorkspace(source, collab, grouping.getComponents(), config));
        } // else look for all applicable collaboration
        // Each grouping adds its groups to the shared toFlow list; the call fails if any component
        // lacks a collaboration.
        for (WorkspaceComponentGrouping wsComp : workspaces) {
            getCollaboration(toFlow, wsComp.getWorkspaceConnection(), wsComp.getComponents(), config);
        }
        return toFlow;
    }

    private AbstractFlowGroup findFlowTargetsForWorkspace(IWorkspaceConnection source, IWorkspaceConnection target, Collection<IComponentHandle> includeComponents,
            IClientConfiguration config) throws FileSystemClientException {
        IFlowTable flowTable = source.getFlowTable();

        // initial candidate is the collaboration for current sandbox
        IWorkspaceHandle currentCollab = findTargetWorkspace(source, flowTable);
        // Holds the explicit target handle, checked against each component's collaboration below.
        IWorkspaceHandle targetWS = (IWorkspaceHandle)target.getContextHandle();

        List<IComponentHandle> components;
        try {
            // All components of the source are listed, so their order sets the order of
            // componentsToFlow; includeComponents only filters them.
            components = source.getComponents();
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.FlowCmd_15, e, new IndentingPrintStream(config.getContext().stderr()));
        }
        // Components are matched by item id, so different handle objects for the same component
        // still match.
        List<UUID> includeComponentUUIDs = new ArrayList<UUID>(includeComponents.size());
        for (IComponentHandle component : includeComponents) {
            includeComponentUUIDs.add(component.getItemId());
        }
        ArrayList<IComponentHandle> componentsToFlow = new ArrayList<IComponentHandle>();
        for (IComponentHandle component : components) {
            if (!includeComponentUUIDs.contains(component.getItemId())) {
                continue;
            }
            IWorkspaceHandle componentCollab = findCollaboration(source, flowTable, component);
            // A component is kept if it has no collaboration of its own, if the source has no
            // current target, or if its collaboration is the current target or the explicit
            // target. Example: current C, explicit T: collaborations C, T or null are kept; X is
            // dropped.
            if (componentCollab == null || currentCollab == null || currentCollab.sameItemId(componentCollab) || targetWS.sameItemId(componentCollab)) {
                componentsToFlow.add(component);
            }
        }
        // The resulting group may hold no components if every one was filtered out.
        return createFlowGroup(source, componentsToFlow, target);
    }

    /**
     * If this option is present and the directory option is not, setCfaRoot switches to scratch
     * mode.
     */
    protected abstract IOptionKey getFlowSourceOptKey();

    protected void setCfaRoot(IClientConfiguration config) throws FileSystemClientException {

        // Exactly one of three cases sets pathToRoot and pathToCwd: an explicit directory, a flow
        // source (scratch mode) or the current directory.
        ICommandLine subargs = config.getSubcommandCommandLine();
        String pathToCwd;
        File pathToRoot;

        // Determine the local root
        if (subargs.hasOption(CommonOptions.OPT_DIRECTORY)) {
            // The directory must lie under a sandbox root and must exist; each check has its own
            // error.
            pathToCwd = subargs.getOption(CommonOptions.OPT_DIRECTORY);
            pathToRoot = SubcommandUtil.findAncestorCFARoot(pathToCwd);
            if (pathToRoot == null) {
                throw StatusHelper.misconfiguredLocalFS(NLS.bind(Messages.FlowCmd_16, pathToCwd));
            }
            if (!PathUtils.exists(new Path(pathToCwd), TempHelper.MONITOR)) {
                throw StatusHelper.argSyntax(Messages.FlowCmd_17 + pathToCwd);
            }
        } else if (subargs.hasOption(getFlowSourceOptKey())) {
            // Scratch mode: the config directory stands in as the root, and no sandbox is needed
            // because the source comes from the repository.
            pathToRoot = config.getConfigDirectory();
            pathToCwd = pathToRoot.getPath();
            usingScratchCFA = true;
        } else {
            // Default case: the current directory must lie inside a sandbox and must exist.
            pathToRoot = SubcommandUtil.findAncestorCFARoot(config.getContext().getCurrentWorkingDirectory());
            if (pathToRoot == null) {
                throw StatusHelper.argSyntax(Messages.FlowCmd_18);
            }
            pathToCwd = config.getContext().getCurrentWorkingDirectory();
            if (!PathUtils.exists(new Path(config.getContext().getCurrentWorkingDirectory()), TempHelper.MONITOR)) {
                throw StatusHelper.argSyntax(Messages.FlowCmd_19 + pathToCwd);
            }
        }

        //Initial the path to the workspace root.
        if (config.getContext().getDaemon() == null) {
            // Eclipse workspace root setup runs only when no daemon is attached to the context.
            SubcommandUtil.initializeEclipseWorkspaceRoot(pathToRoot);
        }

        // Set up our sandbox object
        if (!usingScratchCFA) {
            // A sandbox is built and registered only for a real local root, which leaves cfaRoot
            // null in scratch mode.
            cfaRoot = new Sandbox(new Path(pathToRoot.getAbsolutePath()));
            SharingManager.getInstance().register(cfaRoot, true, null);
        }

        // Calculate current working directory
        cwd = new Path(SubcommandUtil.canonicalize(pathToCwd));
    }

    public void run(IClientConfiguration config) throws FileSystemClientException {
        ICommandLine subargs = config.getSubcommandCommandLine();
        // A null csSelectors means no change set filter; giving selectors also limits the
        // comparison below to change sets, dropping baseline info.
        List<String> csSelectors = null;
        boolean includeBaselines = true;
        if (subargs.hasOption(CommonOptions.OPT_CHANGESET_SELECTORS)) {
            csSelectors = subargs.getOptions(CommonOptions.OPT_CHANGESET_SELECTORS);
            includeBaselines = false;
        }

        // Quiet and verbose are read first and rejected together before any local or repository
        // work starts.
        quiet = subargs.hasOption(CommonOptions.OPT_QUIET);
        verbose = subargs.hasOption(CommonOptions.OPT_VERBOSE);
        if (quiet && verbose) {
            throw StatusHelper.argSyntax(Messages.FlowCmd_22);
        }

        // setCfaRoot must come before findFlows because findSubject reads cwd and cfaRoot;
        // handleArguments runs after it.
        setCfaRoot(config);
        handleArguments(subargs);

        /* Handle source of ChangeSets properly */
        if (!usingScratchCFA) {
            /* Perform a refresh on the workspace to ensure we have accurate change set information. */
            RefreshHelper.refresh(cfaRoot.getRoot());
        }

        /*  Get affected components and workspaces.
         */
        List<AbstractFlowGroup> toFlow = findFlows(config);

        // Every group gets a syncReport from comparing subject with collaboration, skipping the
        // group's excluded components; baseline info is requested only when no change set
        // selectors were given.
        for (AbstractFlowGroup flow : toFlow) {
            try {
                flow.syncReport = flow.getSubject().compareTo(flow.getCollab(),
                        includeBaselines ? WorkspaceComparisonFlags.INCLUDE_BASELINE_INFO : WorkspaceComparisonFlags.CHANGE_SET_COMPARISON_ONLY,
                        flow.getExcludedComponents(config), null);
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.FlowCmd_23, e, new IndentingPrintStream(config.getContext().stderr()));
            }

        }

        // Pruning runs only after every group has been compared; an unmatched selector is printed
        // and stops the command before anything is shown or flowed.
        if (csSelectors != null) {
            try {
                pruneChangeSets(toFlow, csSelectors, config);
            } catch (RepoUtil.UnmatchedSelectorException e) {

                //Didn't find anything that matches.  Display selector exception.
                SubcommandUtil.displaySelectorException(e, config);
                throw StatusHelper.ambiguousSelector(Messages.FlowCmd_24);
            }

        }

        // Tests the option again rather than the quiet field; both hold the same value.
        if (!subargs.hasOption(CommonOptions.OPT_QUIET)) {

            for (AbstractFlowGroup flow : toFlow) {
                /* Display the Change Sets available to flow */
                showChanges(flow, verbose, config);
            }
        }

        // The subclass flows the groups last, after all checks and output.
        flow(toFlow, config);
    }

    /**
     * Compares the sets of component item ids on each side, so order and duplicates do not matter.
     * Example: local {A, B} and remote {B, A} gives false; {A} and {A, B} gives true.
     */
    protected final boolean hasMismatchedComponents(IChangeHistorySyncReport syncReport) {
        HashSet<UUID> localUuids = new HashSet<UUID>();
        for (IComponentHandle cHandle : syncReport.localComponents()) {
            localUuids.add(cHandle.getItemId());
        }
        HashSet<UUID> remoteUuids = new HashSet<UUID>();
        for (IComponentHandle cHandle : syncReport.remoteComponents()) {
            remoteUuids.add(cHandle.getItemId());
        }

        if (!localUuids.equals(remoteUuids)) {
            return true;
        }
        return false;
    }

    /**
     * Empty hook that subclasses may override to read extra options; run calls it after
     * setCfaRoot.
     */
    protected void handleArguments(ICommandLine subargs) {
    };

    protected abstract void flow(List<AbstractFlowGroup> toFlow, IClientConfiguration config) throws FileSystemClientException;

    protected abstract List<AbstractFlowGroup> findFlows(IClientConfiguration config) throws FileSystemClientException;

    protected void showChanges(AbstractFlowGroup flow, boolean verbose, IClientConfiguration config) throws FileSystemClientException {
        // Every fetch below uses the source workspace's repository.
        ITeamRepository repo = flow.getSource().teamRepository();
        IndentingPrintStream out = new IndentingPrintStream(config.getContext().stdout());

        // Prints the subclass's header line for the group, then a baseline section and a change
        // set section.
        out.println(findFlowDescription(flow));
        List<IBaseline> baselines;
        try {
            // Only the id, name, comment and component of each baseline are fetched, since these
            // are all that is printed.
            List<String> blProps = new ArrayList<String>(4);
            blProps.add(IBaseline.ID_PROPERTY);
            blProps.add(IBaseline.NAME_PROPERTY);
            blProps.add(IBaseline.COMMENT_PROPERTY);
            blProps.add(IBaseline.COMPONENT_PROPERTY);
            baselines = repo.itemManager().fetchPartialItems(flow.getBaselinesToFlow(), 0, blProps, null);
        } catch (TeamRepositoryException e1) {
            throw StatusHelper.wrap(Messages.FlowCmd_26, e1, new IndentingPrintStream(config.getContext().stderr()));
        }

        List<IChangeSetHandle> changes;
        try {
            List<String> csProps = new ArrayList<String>(2);
            csProps.add(IChangeSet.COMMENT_PROPERTY);
            csProps.add(IChangeSet.COMPONENT_PROPERTY);
            // Only comment and component are fetched; the casts to IChangeSet below rely on these
            // fetched items.
            changes = repo.itemManager().fetchPartialItems(flow.getChangesToFlow(), 0, csProps, null);
        } catch (TeamRepositoryException e1) {
            throw StatusHelper.wrap(Messages.FlowCmd_27, e1, new IndentingPrintStream(config.getContext().stderr()));
        }

        List<String> wiProps = new ArrayList<String>(2);
        wiProps.add(IWorkItem.SUMMARY_PROPERTY);
        wiProps.add(IWorkItem.ID_PROPERTY);

        HashMap<UUID, IComponent> componentsByUUID = new HashMap<UUID, IComponent>();
        // Keyed by item id, so each component is fetched once even if it appears in several
        // baselines and change sets. Example: two baselines and three change sets spread over A
        // and B give two handles.
        HashMap<UUID, IComponentHandle> componentUUIDs = new HashMap<UUID, IComponentHandle>();
        for (IBaseline baseline : baselines) {
            IComponentHandle compHandle = baseline.getComponent();
            componentUUIDs.put(compHandle.getItemId(), compHandle);
        }
        for (IChangeSetHandle cs : changes) {
            IComponentHandle compHandle = ((IChangeSet)cs).getComponent();
            componentUUIDs.put(compHandle.getItemId(), compHandle);
        }
        List<IComponent> components;
        try {
            List comps = new ArrayList<IComponentHandle>(componentUUIDs.size());
            comps.addAll(componentUUIDs.values());
            // Only component names are fetched. They are used to label each baseline and change set below.
            components = repo.itemManager().fetchPartialItems(comps, 0, Collections.singletonList(IComponent.NAME_PROPERTY), null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.FlowCmd_28, e, new IndentingPrintStream(config.getContext().stderr()));
        }
        for (IComponent comp : components) {
            componentsByUUID.put(comp.getItemId(), comp);
        }

        // Each section starts at one indent under the header; indented is reset to out.indent()
        // before the change set section for the same reason.
        IndentingPrintStream indented = out.indent();
        if (baselines.size() != 0) {
            indented.println(Messages.FlowCmd_30);
            indented = indented.indent();
            for (IBaseline baseline : baselines) {

                // The lookup always succeeds because every baseline's component was added to the
                // fetched set above.
                String cName = componentsByUUID.get(baseline.getComponent().getItemId()).getName();
                String blId = Integer.toString(baseline.getId());
                String blName = baseline.getName();
                indented.println(NLS.bind(Messages.FlowCmd_31, new Object[] { cName, blId, blName }));
                String comment = baseline.getComment();
                // Without verbose, the comment is shortened to 60 characters; an empty result
                // skips the comment line.
                if (!verbose)
                    comment = SubcommandUtil.sanitizeText(comment, 60, true);
                if (comment.length() != 0) {
                    indented.indent().println(NLS.bind(Messages.FlowCmd_32, comment));
                }
            }
        } else {
            // Shown when the group has no baselines to flow.
            indented.println(Messages.FlowCmd_29);
        }

        indented = out.indent();
        if (changes.size() != 0) {
            indented.println(Messages.FlowCmd_33);
            indented = indented.indent();
            for (IChangeSetHandle cs : changes) {
                IChangeSet changeSet = (IChangeSet)cs;
                String cName = componentsByUUID.get(changeSet.getComponent().getItemId()).getName();
                // A change set is shown by an alias made from its item id and the repository URI,
                // plus its component name.
                indented.println(NLS.bind(Messages.FlowCmd_34, AliasUtil.alias(cs.getItemId(), repo.getRepositoryURI()), cName));
                String comment = changeSet.getComment();
                if (!verbose)
                    comment = SubcommandUtil.sanitizeText(comment, 60, true);
                if (comment.length() != 0) {
                    indented.indent().println(NLS.bind(Messages.FlowCmd_32, comment));
                }
            }
        } else {
            // Shown when the group has no change sets to flow.
            indented.println(Messages.FlowCmd_35);
        }
    }

    /**
     * Returns the header line that showChanges prints for each group.
     */
    protected abstract String findFlowDescription(AbstractFlowGroup flow);
}
