/*
 * Turns change sets, workspace conflict reports and local changes into sorted, indented
 * command-line listings. The outgoing-change listing fetches change sets, groups them by component
 * and calls describeChangeSets to turn each change set into a sorted set of IChangeDescription
 * objects. describeChangeSets finds each change's path in the local sandbox where it can, and
 * otherwise asks the repository for the version's ancestors. Each description is printed as a
 * four-letter flag code from computeChangeLetters, followed by its path. The three nested
 * IChangeDescription classes adapt local changes, change-set changes and conflict-report entries
 * to that one interface, and ChangeDescriptionComparator orders them all by path.
 */
package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.AliasUtil;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.RepoUtil;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.common.IBasicChange;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * Displays changes in the style of the command line.
 */
public class ChangeDisplayer {
    /**
     * Displays a list of the outgoing change sets, along with summary information about each one and the associated
     * changes with each. If 'verbose' is true a message notifying the user there are no outgoing change is sets is
     * displayed.
     * @param sandbox
     * 
     * @param wsConn
     * 
     * @param changes
     * 
     * @param verbose
     * 
     * @param quiet
     * 
     * @param labelOut
     * 
     * @param config
     * 
     * @throws FileSystemException
     */
    public static void showChanges(ISandbox sandbox, IWorkspaceConnection wsConn, List<IChangeSetHandle> changes, boolean verbose, boolean quiet, IndentingPrintStream labelOut, IClientConfiguration config) throws FileSystemException {
        // Quiet mode prints nothing at all, not even the header or the empty-list message.
        if (quiet) {
            return;
        }

        // An empty list without verbose falls through: the header is printed, grouping yields no
        // components, and nothing follows it.
        if (changes.size() == 0 && verbose) {
            labelOut.println(Messages.ChangeDisplayer_1); 
            return;
        }

        // Each later level (component, change set, change) prints one indent deeper than the level
        // above it.
        labelOut.println(Messages.ChangeDisplayer_2); 
        IndentingPrintStream out = labelOut.indent();

        /* @ItemUsage */
        List props = new ArrayList(3);
        // These three properties are fetched in one batch up front, and the same list is reused
        // for each change set in the loop below.
        props.add(IChangeSet.COMMENT_PROPERTY);
        props.add(IChangeSet.CHANGES_PROPERTY);
        props.add(IChangeSet.COMPONENT_PROPERTY);
        IItemManager itemMgr = wsConn.teamRepository().itemManager();
        try {
            // Any repository failure while fetching is reported against the repository URI, and
            // the listing stops.
            itemMgr.fetchPartialItems(changes, 0, /*@ItemUsage*/props, null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.ChangeDisplayer_4, e, new IndentingPrintStream(config.getContext().stderr()), wsConn.teamRepository().getRepositoryURI()); 
        }

        // For each change set, look up the component. Divide up the change sets by component.
        Map<ItemId<IComponent>, List<IChangeSetHandle>> grouped = RepoUtil.groupChangeSetsByComponent(wsConn, changes, config);
        List<IComponent> fullComps;

        // The component ids from the grouping become handles so that only each component's name
        // has to be fetched for the heading.
        List<IComponent> comps = ItemLists.idsToHandles(grouped.keySet());
        try {
            // fullComps drives the outer loop, so only components that appear in the grouping are
            // listed.
            fullComps = itemMgr.fetchPartialItems(comps, 0, Collections.singletonList(IComponent.NAME_PROPERTY), null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.ChangeDisplayer_6, e, new IndentingPrintStream(config.getContext().stderr()), wsConn.teamRepository().getRepositoryURI()); 
        }

        for (IComponent comp : fullComps) {
            IConfiguration configuration;
            try {
                // The workspace configuration of the component gives describeChangeSets the
                // component handle and the ancestor queries it needs for paths that are not found
                // locally.
                configuration = wsConn.configuration(comp);
            } catch (ItemNotFoundException e) {
                // Both lookup failures stop the whole listing and name the component only by its
                // UUID, because its configuration could not be resolved.
                throw StatusHelper.failure(NLS.bind(Messages.ChangeDisplayer_7, comp.getItemId().getUuidValue()), e);  
            } catch (ComponentNotInWorkspaceException e) {
                throw StatusHelper.failure(NLS.bind(Messages.ChangeDisplayer_8, comp.getItemId().getUuidValue()), e);  
            }

            // The lookup depends on ItemId equality, so a new ItemId built from the fetched
            // component matches the key the grouping produced.
            List<IChangeSetHandle> compChanges = grouped.get(new ItemId<IComponent>(comp));
            // The result is a HashMap, so change sets within a component print in no particular
            // order, while each change set's changes are sorted by path.
            Map<ItemId<IChangeSet>, SortedSet<IChangeDescription>> cs2changes = describeChangeSets(wsConn, sandbox, configuration, compChanges, ChangeDescriptionComparator.instance, config);

            out.println(NLS.bind(Messages.ChangeDisplayer_9, comp.getName())); 
            IndentingPrintStream csOut = out.indent();
            for (Map.Entry<ItemId<IChangeSet>, SortedSet<IChangeDescription>> entry : cs2changes.entrySet()) {
                IChangeSet cs;
                try {
                    // The change set is fetched again with the full property list, although only
                    // its item id is used for the alias line.
                    cs = (IChangeSet)itemMgr.fetchPartialItem(entry.getKey().toHandle(), 0, /*@ItemUsage*/props, null);
                } catch (TeamRepositoryException e) {
                    throw StatusHelper.wrap(Messages.ChangeDisplayer_10, e, new IndentingPrintStream(config.getContext().stderr()), wsConn.teamRepository().getRepositoryURI()); 
                }
                // The change set is printed as a short alias for its item id on this repository,
                // not by its comment.
                csOut.println(AliasUtil.alias(cs.getItemId(), wsConn.teamRepository().getRepositoryURI()));
                // The descriptions for this change set print one indent deeper than its alias
                // line.
                showChanges(cs2changes.get(new ItemId<IChangeSet>(cs)), csOut.indent());
            }
                
        }
    }

    /**
     * Show the given changes.
     * 
     * @param changes A sorted set of change descriptions
     * @param out
     */
    public static void showChanges(SortedSet<IChangeDescription> changes, IndentingPrintStream out) {
        // The set's comparator decides the print order; with ChangeDescriptionComparator that is
        // case-insensitive path order.
        for(IChangeDescription desc : changes) {
            out.printIndent();
            // The flag code always comes first, followed by a space and the path, for example
            // "--m- /proj/src/A.java".
            out.print(computeChangeLetters(desc));
            out.print(" "); //$NON-NLS-1$
            out.print(desc.getCurrentPath());
            out.println();
        }
    }

    /**
     * Displays a list of the conflicts in the workspace.
     * @param wsConn
     * @param out
     * @param config
     * @throws FileSystemException
     */
    public static void showConflicts(IWorkspaceConnection wsConn, IndentingPrintStream out, IClientConfiguration config) throws FileSystemException {
        // The conflict report is read from the file system view of this workspace connection.
        IFileSystemView fsv = FileSystemCore.getFileSystemManager(wsConn.teamRepository()).getFileSystemView(wsConn);
        ILogicalConflictReport report;
        try {
            report = fsv.conflictReport(null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.ChangeDisplayer_14, e, new IndentingPrintStream(config.getContext().stderr()), wsConn.teamRepository().getRepositoryURI()); 
        }

        // Conflicts, incidental changes and auto-merge changes are kept in separate sorted sets,
        // so each group is sorted on its own and the groups print one after another.
        SortedSet<IChangeDescription> conflicts = new TreeSet<IChangeDescription>(ChangeDescriptionComparator.instance);
        for (ILogicalConflict conflict : report.conflicts()){
            conflicts.add(new ChangeDescription(conflict));
        }
        SortedSet<IChangeDescription> incidental = new TreeSet<IChangeDescription>(ChangeDescriptionComparator.instance);
        for (ILogicalChange change : report.incidentalChanges()){
            incidental.add(new ChangeDescription(change));
        }
        SortedSet<IChangeDescription> auto = new TreeSet<IChangeDescription>(ChangeDescriptionComparator.instance);
        for (ILogicalChange change : report.autoMergeChanges()){
            auto.add(new ChangeDescription(change));
        }

        // The no-conflicts message appears only when all three groups are empty; if any group has
        // entries, one shared header is printed.
        if(conflicts.size() <= 0 && incidental.size() <= 0 && auto.size() <= 0) {
            out.println(Messages.ChangeDisplayer_NO_CONFLICTS_MSG);
        } else {
            out.println(Messages.ChangeDisplayer_13); 
            // The three groups print one after another under the same indent, without separate
            // headings; only the first flag letter tells them apart.
            out = out.indent();
            showChanges(conflicts, out);
            showChanges(incidental, out);
            showChanges(auto, out);
        }
    }

    /**
     * Returns a map from each change set to the sorted set of descriptions of the changes it contains.
     * 
     * @param wsConn
     * 
     * @param csHandles
     * 
     * @return
     * 
     * @throws FileSystemException
     */
    public static Map<ItemId<IChangeSet>, SortedSet<IChangeDescription>> describeChangeSets(
            IWorkspaceConnection wsConn,
            ISandbox sandbox,
            IConfiguration configuration,
            List<IChangeSetHandle> csHandles,
            Comparator<IChangeDescription> comparator,
            IClientConfiguration config
    ) throws FileSystemException {
        /* @ItemUsage */
        List<IChangeSet> cses;
        try {
            // Only the changes property is fetched here, which is all the description building
            // needs.
            cses = wsConn.teamRepository().itemManager().fetchPartialItems(csHandles, 0, Collections.singletonList(IChangeSet.CHANGES_PROPERTY), null);
        } catch (TeamRepositoryException e) {
            throw StatusHelper.wrap(Messages.ChangeDisplayer_16, e, new IndentingPrintStream(config.getContext().stderr()), wsConn.teamRepository().getRepositoryURI()); 
        }

        // Every change is assumed to belong to this one component when the sandbox lookup runs.
        IComponentHandle component = configuration.component();

        // This map is used to hold the path for every single change in all of the change sets.  It gets populated with those paths
        // that can be trivially located locally via the sandbox, and the rest will be determined from the repository.
        Map<StateId<IVersionable>, IRelativeLocation> paths = new HashMap<StateId<IVersionable>, IRelativeLocation>();        
        // A LinkedList keeps insertion order, which the ancestor results are later matched against
        // one by one.
        Collection<StateId> toQuery = new LinkedList<StateId>();
    
        // For all of the changes in all of the change sets, get the paths of each.  If the path cannot
        // be determined locally then it is determined via the repository below.
        for (IChangeSet cs : cses) {
            List<IChange> changes = cs.changes();

            for (IChange change : changes) {
                // The same createStateFor call is used here and again when descriptions are built,
                // so the map keys match exactly.
                StateId<IVersionable> id = createStateFor(change);
                IShareable shareable = null;
                // Without a sandbox, every change goes to the repository query.
                if(sandbox != null) {
                    shareable = sandbox.findShareable(wsConn.getContextHandle(), component, change.item(), null);
                }

                // If the same state appears in more than one change set, it is queued again, and
                // the later put overwrites an equal path.
                if (shareable == null) {
                    toQuery.add(id);
                } else {
                    paths.put(id, shareable.getLocalPath());
                }
            }
        }
        
        // If we had local paths that could not be determined then it is time to hit the repository
        if (toQuery.size() > 0) {
            List<IAncestorReport> ancestors;
            try {
                // Every state that could not be resolved locally is sent in a single repository
                // call.
                ancestors = configuration.determineAncestorsInHistory(ItemLists.statesToHandles(toQuery), null);
            } catch (TeamRepositoryException e) {
                throw StatusHelper.wrap(Messages.ChangeDisplayer_17, e, new IndentingPrintStream(config.getContext().stderr()), wsConn.teamRepository().getRepositoryURI()); 
            }
            // The pairing below assumes one ancestor report per queried state, in the order of the
            // query.
            assert ancestors.size() == toQuery.size();
            Iterator<StateId> toQueryIterator = toQuery.iterator();
            Iterator<IAncestorReport> ancestorIterator = ancestors.iterator();
            // The two iterators advance in step, so the n-th state gets the path from the n-th
            // report.
            while (toQueryIterator.hasNext()) {
                StateId<IVersionable> v = toQueryIterator.next();
                IAncestorReport rep = ancestorIterator.next();
                paths.put(v, ancestorReportToPath(rep));
            }
        }

        // Change sets are keyed by ItemId, so callers can look them up with a new ItemId built
        // from a fetched change set.
        Map<ItemId<IChangeSet>, SortedSet<IChangeDescription>> cs2descs = new HashMap<ItemId<IChangeSet>, SortedSet<IChangeDescription>>();
        
        for (IChangeSet cs: cses) {
            List<IChange> changes = cs.changes();

            // The caller's comparator decides both the order and which entries count as
            // duplicates: a TreeSet keeps only the first of two descriptions that compare as
            // equal.
            SortedSet<IChangeDescription> descs = new TreeSet<IChangeDescription>(comparator);
            for (IChange change : changes) {
                // Every queued state got a path above, so each description has a path from either
                // the sandbox or the repository.
                descs.add(new CSChangeDescription(change, paths.get(createStateFor(change))));
            }
            cs2descs.put(new ItemId<IChangeSet>(cs), descs);
        }
        return cs2descs;
    }

    /**
     * From a given change, return a state for the change.  If the version is present on the after state then
     * this method will use the after state, otherwise it resorts to the before state.
     *  
     * @param change The change in question.
     * @return the aforementioned state.
     */
    private static StateId<IVersionable> createStateFor(IChange change) {
        // The after state is preferred, and the before state is used when there is no after state
        // or it has no state id.
        IVersionableHandle state = change.afterState();
        // Both describeChangeSets loops depend on this choice being the same every time for the
        // same change.
        if (state == null || state.getStateId() == null) {
            state = change.beforeState();
        }
        return new StateId<IVersionable>(state);
    }

    /**
     * Converts an ancestor report to a path, skipping unnamed segments.
     * @param report
     * @return
     */
    private static IRelativeLocation ancestorReportToPath(IAncestorReport report) {
        // Segments are taken in report order, so the first pair gives the first segment of the
        // path.
        List<String> segments = new ArrayList<String>();
        for (INameItemPair pair: report.getNameItemPairs()) {
            // Pairs without a name add no segment; for example the names [null, "proj", "src",
            // "A.java"] give the path proj/src/A.java.
            if (pair.getName() != null) {
                segments.add(pair.getName());
            }
        }
        return new RelativeLocation(segments);
    }

    /**
     * Tells if a destination path represents a rename from the current path.
     * 
     * @param currentPath The path as it currently is
     * @param destPath The proposed destination path
     * @return
     */
    private static boolean isRename(IPath currentPath, IPath destPath) {
        // With no destination there is nothing to compare against, so the answer is false.
        if(destPath == null) {
            return false;
        }

        // It is a rename when both paths have the same depth and the same parent. For example
        // /a/b/x.txt to /a/b/y.txt gives true, and /a/b/x.txt to /a/c/x.txt gives false.
        int len = destPath.segmentCount();
        if(len == currentPath.segmentCount() && destPath.uptoSegment(len-1).equals(currentPath.uptoSegment(len-1))) {
            return true;
        }

        return false;
    }

    /**
     * Picks a message from the logical change's kind and, for conflicts, its conflict type. The
     * mine flag chooses between the two sides' messages where a pair exists, and
     * computeDescription calls it once for each side.
     */
    protected static String getConflictInformation(ILogicalChange logicalChange, boolean mine, boolean html) {
        // Only kind 1 is cast to ILogicalConflict; kinds 2 and 3 are read through isChangeType,
        // and any other kind gets one fixed message.
        if (logicalChange.kind() == 1) {
            ILogicalConflict conflict = (ILogicalConflict)logicalChange;
            // Conflict types outside the listed cases fall to the default message.
            switch (conflict.conflictType()) {
            case 1:
                return Messages.ChangeDisplayer_20; 
            case 2:
                return mine ? Messages.ChangeDisplayer_21 : Messages.ChangeDisplayer_22; 
            case 3:
                return mine ? Messages.ChangeDisplayer_23 : Messages.ChangeDisplayer_24; 
            case 4:
                return mine ? Messages.ChangeDisplayer_27 : Messages.ChangeDisplayer_28; 
            case 5:
                return mine ? Messages.ChangeDisplayer_25 : Messages.ChangeDisplayer_26; 
            case 6:
                return Messages.ChangeDisplayer_36; 
            case 7:
                return mine ? Messages.ChangeDisplayer_32 : Messages.ChangeDisplayer_33; 
            case 8:
                return mine ? Messages.ChangeDisplayer_34 : Messages.ChangeDisplayer_35; 
            case 9:
                return Messages.ChangeDisplayer_31; 
            case 10:
                return mine ? Messages.ChangeDisplayer_29 : Messages.ChangeDisplayer_30; 
            default:
                return Messages.ChangeDisplayer_37; 
            }
        } else if (logicalChange.kind() == 2) {
            // The checks run in a fixed order, so a change matching several types gets the message
            // of the first type tested.
            if (logicalChange.isChangeType(1)) {
                return mine ? Messages.ChangeDisplayer_38 : Messages.ChangeDisplayer_39; 
            } else if (logicalChange.isChangeType(2)) {
                return mine ? Messages.ChangeDisplayer_40 : Messages.ChangeDisplayer_41; 
            } else if (logicalChange.isChangeType(12)) {
                return mine ? Messages.ChangeDisplayer_42 : Messages.ChangeDisplayer_43; 
            } else if (logicalChange.isChangeType(4)) {
                return Messages.ChangeDisplayer_44; 
            } else if (logicalChange.isChangeType(8)) {
                return mine ? Messages.ChangeDisplayer_45 : Messages.ChangeDisplayer_46; 
            } else if (logicalChange.isChangeType(16)) {
                return Messages.ChangeDisplayer_47; 
            } else {
                return mine ? Messages.ChangeDisplayer_48 : Messages.ChangeDisplayer_49; 
            }
        } else if (logicalChange.kind() == 3) {
            // Kind 3 tests the same change types in the same order as kind 2, but every branch
            // here has a separate message for each side.
            if (logicalChange.isChangeType(1)) {
                return mine ? Messages.ChangeDisplayer_50 : Messages.ChangeDisplayer_51; 
            } else if (logicalChange.isChangeType(2)) {
                return mine ? Messages.ChangeDisplayer_52 : Messages.ChangeDisplayer_53; 
            } else if (logicalChange.isChangeType(12)) {
                return mine ? Messages.ChangeDisplayer_54 : Messages.ChangeDisplayer_55; 
            } else if (logicalChange.isChangeType(4)) {
                return mine ? Messages.ChangeDisplayer_56 : Messages.ChangeDisplayer_57; 
            } else if (logicalChange.isChangeType(8)) {
                return mine ? Messages.ChangeDisplayer_58 : Messages.ChangeDisplayer_59; 
            } else if (logicalChange.isChangeType(16)) {
                return mine ? Messages.ChangeDisplayer_60 : Messages.ChangeDisplayer_61; 
            } else {
                return mine ? Messages.ChangeDisplayer_62 : Messages.ChangeDisplayer_63; 
            }
        } else {
            // Any kind other than 1, 2 or 3 lands here.
            return Messages.ChangeDisplayer_64; 
        }
    }

    /**
     * Converts an array of a path's segments into an Eclipse IPath object.
     * @param path
     * @return
     */
    private static IPath getLocalPathFor(String[] path) {
        // A null segment array gives a null path, which isRename treats as "no destination".
        if(path == null) {
            return null;
        }

        // Each segment gets a leading slash, so {"proj", "a.txt"} becomes "/proj/a.txt", an
        // absolute path.
        StringBuffer buffer = new StringBuffer();
        for(int i=0; i<path.length; i++) {
            buffer.append('/').append(path[i]);
        }
        return new Path(buffer.toString());
    }

    /**
     * A comparator which orders change descriptions according to the path they operate on.
     * The comparison is case-insensitive.
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public static class ChangeDescriptionComparator implements Comparator<IChangeDescription> {

        /**
         * Paths that differ only in case compare as equal, so a TreeSet using this comparator
         * keeps just one of them.
         */
        public int compare(IChangeDescription o1, IChangeDescription o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(o1.getCurrentPath(), o2.getCurrentPath());
        }

        /**
         * The comparator holds no state, so one shared instance serves every sorted set in this
         * class.
         */
        public static final ChangeDescriptionComparator instance = new ChangeDescriptionComparator();
    };

    /**
     * Hands the work to the description itself; local and change-set descriptions return null.
     */
    public static String computeDescription(IChangeDescription change) {
        return change.computeDescription();
    }

    /**
     * Flag letters for each slot of the change code; '-' marks a slot with no change.
     */
    static final char FLAG_STRUCT_ADD = 'a';
    static final char FLAG_STRUCT_DELETE = 'd';
    static final char FLAG_STRUCT_MOVE = 'v';
    static final char FLAG_STRUCT_RENAME = 'r';
    static final char FLAG_STRUCT_NONE = '-';
    static final char FLAG_CONTENT_MODIFY = 'm';
    static final char FLAG_CONTENT_NONE = '-';
    static final char FLAG_PROPS_MODIFIED = 'p';
    static final char FLAG_PROPS_NONE = '-';
    static final char FLAG_CONFLICT_COLLISION = 'c';
    static final char FLAG_CONFLICT_AUTOMERGE = 'A';
    static final char FLAG_CONFLICT_CONFLICTED = 'C';
    static final char FLAG_CONFLICT_INCIDENTAL = 'I';
    static final char FLAG_CONFLICT_NONE = '-';
    
    /**
     * Builds a four-character code with one slot each for conflict, structure, content and
     * properties. For example, an auto-merged add with modified content gives "Aam-", and a plain
     * content edit gives "--m-".
     */
    public static String computeChangeLetters(IChangeDescription change) {
         char flags[] = new char[4]; // 4 slots: conflict, structure, content, properties
 
         // The conflict letter comes only from the description's conflict type, so change-set and
         // local descriptions always show '-' here.
         switch(change.getConflictType()) {
         case AUTOMERGE:
             flags[0] = FLAG_CONFLICT_AUTOMERGE;
             break;
         case CONFLICTED:
             flags[0] = FLAG_CONFLICT_CONFLICTED;
             break;
         case INCIDENTAL:
             flags[0] = FLAG_CONFLICT_INCIDENTAL;
             break;
         case NONE:
             flags[0] = FLAG_CONFLICT_NONE;
             break;
         }
         
         // Move and rename each get their own letter, 'v' and 'r'; the description decides which
         // one applies.
         switch(change.getStructuralChange()) {
         case ADD:
             flags[1] = FLAG_STRUCT_ADD;
             break;
         case DELETE:
             flags[1] = FLAG_STRUCT_DELETE;
             break;
         case MOVE:
             flags[1] = FLAG_STRUCT_MOVE;
             break;
         case RENAME:
             flags[1] = FLAG_STRUCT_RENAME;
             break;
         case NONE:
             flags[1] = FLAG_STRUCT_NONE;
             break;
         }
         
         switch(change.getContentChange()) {
         case MODIFIED:
             flags[2] = FLAG_CONTENT_MODIFY;
             break;
         case NONE:
             flags[2] = FLAG_CONTENT_NONE;
             break;
         }
         
         switch(change.getPropertyChange()) {
         case MODIFIED:
             flags[3] = FLAG_PROPS_MODIFIED;
             break;
         case NONE:
             flags[3] = FLAG_PROPS_NONE;
             break;
         }
 
         // The four slots are joined in order into the printed code.
         return new String(flags);     
    }

    /**
     * A helper implementation of the ChangeDescription object for outgoing local changes.
     */
    public static class LocalChangeDescription implements IChangeDescription {
        /**
         * Every answer is derived from the wrapped local change's type bits and paths.
         */
        final ILocalChange change;

        public LocalChangeDescription(ILocalChange change) {
            this.change = change;
        }

        /**
         * Builds a three-letter code (structure, content, properties) with no conflict slot. It
         * tests add before delete, so a change carrying both bits shows 'a'.
         */
        public String getChangeLetters() {
            StringBuffer buf = new StringBuffer(2);
            if ((change.getType() & 2) != 0) {
                buf.append(FLAG_STRUCT_ADD);
            } else if ((change.getType() & 4) != 0) {
                buf.append(FLAG_STRUCT_DELETE);
            } else {
                buf.append(FLAG_STRUCT_NONE);
            }

            if ((change.getType() & 1) != 0) {
                buf.append(FLAG_CONTENT_MODIFY);
            } else {
                buf.append(FLAG_CONTENT_NONE);
            }

            // Property changes are read with isType(32) here, while the other two slots test
            // getType bits directly.
            if (change.isType(32)) { 
                buf.append(FLAG_PROPS_MODIFIED);
            } else {
                buf.append(FLAG_PROPS_NONE);
            }
            return buf.toString();
        }

        public String getCurrentPath() {
            return change.getPath().toString();
        }

        /**
         * Local changes are never reported as conflicted.
         */
        public ConflictType getConflictType() {
            return IChangeDescription.ConflictType.NONE;
        }

        public ContentChange getContentChange() {
            if ((change.getType() & 1) != 0) {
                return IChangeDescription.ContentChange.MODIFIED;
            } else {
                return IChangeDescription.ContentChange.NONE;
            }
        }

        public PropertyChange getPropertyChange() {
            if (change.isType(32)) { 
                return IChangeDescription.PropertyChange.MODIFIED;
            } else {
                return IChangeDescription.PropertyChange.NONE;
            }
        }

        /**
         * Precedence is add, then delete, then move or rename; a change with no structural bits
         * reports NONE.
         */
        public StructuralChange getStructuralChange() {
            if((change.getType() & 2) != 0) {
                return IChangeDescription.StructuralChange.ADD;
            }

            if((change.getType() & 4) != 0) {
                return IChangeDescription.StructuralChange.DELETE;
            }           

            // moved or renamed
            if((change.getType() & 0x18) != 0) {
                // Both paths must be present for a move or rename; the asserts only check this
                // when assertions are enabled.
                IRelativeLocation original = change.getOriginalPath();
                IRelativeLocation result = change.getResultingPath();
                assert original != null;
                assert result != null;
                // Only the parent folders are compared: a/b/x.txt to a/b/y.txt keeps parent a/b
                // and is a RENAME, while a/b/x.txt to a/c/x.txt is a MOVE. A change of both folder
                // and name is also a MOVE.
                original = original.removeLastSegments(1);
                result = result.removeLastSegments(1);
                if(original.equals(result)) {
                    return IChangeDescription.StructuralChange.RENAME;
                }

                return IChangeDescription.StructuralChange.MOVE;
            }

            return IChangeDescription.StructuralChange.NONE;
        }

        /**
         * Local changes carry no description text.
         */
        public String computeDescription() {
            return null;
        }
    }

    /**
     * A helper implementation of the ChangeDescription object for change set changes.
     */
    private static class CSChangeDescription implements IChangeDescription{
        /**
         * The change supplies the kind bits, and the path comes from describeChangeSets.
         */
        private final IChange change;
        private final IRelativeLocation path;

        public CSChangeDescription(IChange change, IRelativeLocation path) {
            this.change = change;
            this.path = path;
        }

        public String computeDescription() {
            // There are no descriptions for a CS change
            return null;
        }

        public ConflictType getConflictType() {
            // All CS changes are not in conflict
            return IChangeDescription.ConflictType.NONE;
        }

        /**
         * Content is treated as modified whenever the MODIFY bit is set, whatever other bits are
         * set with it.
         */
        public ContentChange getContentChange() {
            // Sadly, the IChange fails to tell us much about change types.
            if((change.kind() & IChange.MODIFY) != 0) {
                return IChangeDescription.ContentChange.MODIFIED;
            }
            return IChangeDescription.ContentChange.NONE;
        }

        public String getCurrentPath() {
            return path.toString();
        }

        public PropertyChange getPropertyChange() {
            // Sadly, the IChange fails to tell us much about change types.
            return IChangeDescription.PropertyChange.NONE;
        }

        /**
         * ADD and DELETE must match the kind exactly, while rename and reparent are bit tests. A
         * change with both rename and reparent bits reports RENAME because that check comes first.
         */
        public StructuralChange getStructuralChange() {
            // Sadly, the IChange fails to tell us much about change types.
            if(change.kind() == IChange.ADD) {
                return IChangeDescription.StructuralChange.ADD;
            }

            if(change.kind() == IChange.DELETE) {
                return IChangeDescription.StructuralChange.DELETE;
            }

            if((change.kind() & IChange.RENAME) != 0) {
                return IChangeDescription.StructuralChange.RENAME;
            }
            
            if((change.kind() & IChange.REPARENT) != 0) {
                return IChangeDescription.StructuralChange.MOVE;
            }

            return IChangeDescription.StructuralChange.NONE;
        }
    }

    /**
     * A helper implementation of the ChangeDescription object for incoming or outgoing changes (not CS changes).
     */
    public static class ChangeDescription implements IChangeDescription {
        /**
         * currentPath is what sorting and printing use; prevPath stays null except for type 8.
         */
        final IPath currentPath;
        final IPath prevPath;
        /**
         * Worked out once in the constructor from the two path hints, and only for type 8; every
         * other type stores false.
         */
        final boolean isRename;
        final IBasicChange change;
        String desc;

        /**
         * For type 8, the one getStructuralChange reports as move or rename, both hints are read,
         * and the old path is compared with the new one; other types use only getPathHint as the
         * current path.
         */
        public ChangeDescription(IChangeSummary summary) {
            this.change = summary;
            if (summary.isChangeType(8)) {
                prevPath = getLocalPathFor(summary.getPathHint());
                currentPath = getLocalPathFor(summary.getNewPathHint());
                isRename = isRename(prevPath, currentPath);
            } else {
                prevPath = null;
                currentPath = getLocalPathFor(summary.getPathHint());
                isRename = false;
            }
        }

        public String getCurrentPath() {
            return currentPath.toString();
        }

        /**
         * Only conflict-report entries that are ILogicalConflict instances get a conflict letter;
         * all other changes report NONE.
         */
        public ConflictType getConflictType() {
            if(!(change instanceof ILogicalConflict)) {
                return IChangeDescription.ConflictType.NONE;
            }

            ILogicalConflict conflict = (ILogicalConflict)change;
            // Kinds 1, 2 and 3 map to conflicted, auto-merge and incidental.
            switch(conflict.kind()) {
            case 1:
                return IChangeDescription.ConflictType.CONFLICTED;
            case 2:
                return IChangeDescription.ConflictType.AUTOMERGE;
            case 3:
                return IChangeDescription.ConflictType.INCIDENTAL;
            }

            // Any other kind is an unchecked error that names the kind, which ends the listing in
            // progress.
            throw new RuntimeException(NLS.bind(Messages.ChangeDisplayer_19, Integer.valueOf(conflict.kind()))); 
        }

        /**
         * Content is modified when the change is of type 4.
         */
        public ContentChange getContentChange() {
            if(change.isChangeType(4)) {
                return IChangeDescription.ContentChange.MODIFIED;
            } else {
                return IChangeDescription.ContentChange.NONE;
            }
        }

        /**
         * Conflict-report entries never report property changes.
         */
        public PropertyChange getPropertyChange() {
            return IChangeDescription.PropertyChange.NONE;
        }

        /**
         * Types are tested in the order 1, 2, 8, so a change of several types reports the first
         * match.
         */
        public StructuralChange getStructuralChange() {
            if(change.isChangeType(1)) {
                return IChangeDescription.StructuralChange.ADD;
            }

            if(change.isChangeType(2)) {
                return IChangeDescription.StructuralChange.DELETE;
            }

            // For type 8, the isRename value stored by the constructor decides between RENAME and
            // MOVE.
            if(change.isChangeType(8)) {
                if(isRename) {
                    return IChangeDescription.StructuralChange.RENAME;
                }

                return IChangeDescription.StructuralChange.MOVE;
            }
            
            return IChangeDescription.StructuralChange.NONE;
        }

        public String computeDescription() {
            // Only logical changes get text; other summaries return null.
            if (change instanceof ILogicalChange) {
                ILogicalChange logical = (ILogicalChange)change;
                StringBuffer buf = new StringBuffer(); 
                // The text puts this side's message, then " <-> ", then the other side's message,
                // both as plain text rather than HTML.
                buf.append(getConflictInformation(logical, true, false));
                buf.append(" <-> "); //$NON-NLS-1$
                buf.append(getConflictInformation(logical, false, false));
                return buf.toString();
            }
            return null;
        }
    }
}
