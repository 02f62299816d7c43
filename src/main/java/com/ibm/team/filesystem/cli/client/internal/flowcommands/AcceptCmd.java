/*
 * Accepts incoming changes into one or more workspaces from the workspaces they flow with,
 * optionally updating a local copy file area. handleArguments records the in-place marker option,
 * findFlows resolves the target workspaces and then their source collaborations into flow groups,
 * and flow processes each group in turn. With a local root and no dry run, the group is first
 * accepted remotely in preflight mode, pending local changes are checked, and then a local accept
 * operation runs; otherwise only the remote accept runs. Each group's changes are then displayed,
 * and conflicts are handled per group but raised as one error after all groups finish.
 */
package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.client.internal.flowcommands.conflicthandlers.InPlaceConflictHandler;
import com.ibm.team.filesystem.cli.client.internal.flowcommands.conflicthandlers.NonModifyingConflictHandler;
import com.ibm.team.filesystem.cli.client.internal.subcommands.DownloadProgressWriter;
import com.ibm.team.filesystem.cli.core.cliparser.ICommandLine;
import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.cli.core.util.ICopyFileAreaView;
import com.ibm.team.filesystem.cli.core.util.IndentingPrintStream;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.cli.core.util.SubcommandUtil;
import com.ibm.team.filesystem.cli.core.util.WorkspaceComponentGrouping;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.internal.utils.ExceptionUtil;
import com.ibm.team.filesystem.client.operations.AcceptDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAcceptOperation;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.rcp.core.IEclipseFileSystemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * Accept changes from the stream in the relationship
 *
 */
public class AcceptCmd extends FlowCmd {

	/**
	 * Set from the command line in handleArguments and read only by handleConflicts.
	 */
	boolean useInPlaceConflictHandler = false;

	@Override
	protected void handleArguments(ICommandLine subargs) {
		super.handleArguments(subargs);
		useInPlaceConflictHandler = subargs.hasOption(AcceptCmdOptions.OPT_INPLACE_CONFLICT_HANDLER);
	}
	
	@Override
	protected IOptionKey getFlowSourceOptKey() {
		return CommonOptions.OPT_STREAM_TARGET_SELECTOR;
	}

	@Override
	protected List<AbstractFlowGroup> findFlows(IClientConfiguration config) throws FileSystemClientException {
		ICommandLine subargs = config.getSubcommandCommandLine();

		Collection<WorkspaceComponentGrouping> subjWorkspace = findSubject(config, subargs.getOption(CommonOptions.OPT_STREAM_TARGET_SELECTOR, null));

		List<AbstractFlowGroup> toFlow = findCollaboration(subjWorkspace, subargs.getOption(CommonOptions.OPT_STREAM_SOURCE_SELECTOR, null), config);
		
		return toFlow;
	}

	@Override
	protected IWorkspaceHandle findCollaboration(IWorkspaceConnection wsConn, IFlowTable flowTable, IComponentHandle component) {
		// Fallback order: the component's current deliver flow, then the current accept flow, then
		// the default accept flow; null when none is set.
		IFlowEntry entry = flowTable.getCurrentDeliverFlow(component);
		if (entry == null) {
			entry = flowTable.getCurrentAcceptFlow();
		}
		if (entry == null) {
			entry = flowTable.getDefaultAcceptFlow();
		}
		if (entry == null) {
			return null;
		}
		return (IWorkspaceHandle) entry.getFlowNode();
	}

	@Override
	protected IWorkspaceHandle findTargetWorkspace(IWorkspaceConnection wsConn, IFlowTable flowTable) throws FileSystemClientException {
		// Unlike findCollaboration, the current accept flow is skipped here: only the current
		// deliver flow and then the default accept flow are tried.
		IFlowEntry entry = flowTable.getCurrentDeliverFlow();
		if (entry == null) {
			entry = flowTable.getDefaultAcceptFlow();
		}
		if (entry == null) {
			return null;
		}
		return (IWorkspaceHandle) entry.getFlowNode();
	}

	@Override
	protected void flow(List<AbstractFlowGroup> toFlow, IClientConfiguration config) throws FileSystemClientException {
		boolean preflight = config.isDryRun();
		boolean conflict = false;

		for (AbstractFlowGroup flow : toFlow) {

			IUpdateReport updateReport;
			// A local accept needs both a copy file area root and a real run; in a dry run or with
			// no root, only the remote accept in the else branch runs.
			if (cfaRoot != null && ! preflight) {
				// Preflight only: the remote accept produces the update report used for display
				// and conflict handling, while the actual accept is done by the local operation
				// below.
				updateReport = flowRemote(flow, true);
				
				// Pending changes sync/check
				if (!config.getSubcommandCommandLine().hasOption(AcceptCmdOptions.OPT_FORCE)) {
					// The repository of the flow's collaboration is used to open connections to
					// every workspace loaded in the copy file area, not just the subject.
					ITeamRepository repo = flow.getCollab().teamRepository();
					List<IWorkspaceConnection> workspaces = new LinkedList<IWorkspaceConnection>();
					ICopyFileAreaView cfaView = SubcommandUtil.getAffectedComponentsAndShares(config, cfaRoot, cfaRoot);
					Collection<ICopyFileAreaView.IRepoView> repoViews = cfaView.getLoadedWorkspaces();
					IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(repo);
					try {
						for (ICopyFileAreaView.IRepoView repoView : repoViews) {
							workspaces.add(wsManager.getWorkspaceConnection(repoView.getHandle(), null));
						}
					} catch (TeamRepositoryException e) {
						throw StatusHelper.wrap(e, Messages.AcceptCmd_14);
					}
					ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
					for (IWorkspaceConnection wsConn : workspaces) {
						List<IComponentHandle> cpHandles;
						try {
							cpHandles = wsConn.getComponents();
						} catch (TeamRepositoryException e) {
							throw StatusHelper.wrap(e, Messages.AcceptCmd_15);
						}
						for (IComponentHandle cpHandle : cpHandles) {
							// Pending changes are synced from disk before being read, so edits
							// made outside the client are counted; a single pending change in any
							// component aborts before local files are touched.
							lcm.syncPendingChanges(wsConn.getContextHandle(), cpHandle, cfaRoot);
							ILocalChange[] lcs = lcm.getPendingChanges(wsConn.getContextHandle(), cpHandle, cfaRoot);
							if (lcs.length > 0) {
								throw StatusHelper.conflict(Messages.AcceptCmd_16);
							}
						}
					}
				}
				
				// The handler records problems instead of prompting; its records are examined only
				// if the operation is cancelled.
				VerboseAcceptProblemHandler handler = new VerboseAcceptProblemHandler();
				IAcceptOperation op = IEclipseFileSystemManager.instance.getAcceptOperation(handler);
				op.acceptCombined(flow.getSubject(), flow.syncReport, flow.getNewBasis(), flow.getChangesToFlow());
				if (! quiet && ! preflight) {
					System.out.println(Messages.AcceptCmd_1);
				}
				try {
					// The writer is created only when not quiet, so in quiet mode run receives
					// null and there is nothing to join.
					DownloadProgressWriter writer = null;
					if (! quiet) {
						writer = new DownloadProgressWriter(new NullProgressMonitor(), verbose, quiet);
					}
					op.run(writer);
					if (writer != null) {
						writer.join();
					}
				} catch(FileSystemClientException e) {
					// A failure made only of status code 369 is reported as a misconfigured local file system
					List<IStatus> statuses = ExceptionUtil.findDescendents(e.getStatus());
					// Every descendant must carry the code for the misconfigured case; e.g. codes
					// [369, 369] give misconfiguredLocalFS, [369, 5] gives internalError, and an
					// empty list also falls through to misconfiguredLocalFS.
					for (IStatus descendent : statuses) {
						if (descendent.getCode() != 369) {
							throw StatusHelper.internalError(Messages.AcceptCmd_20, e);
						}
					}
					throw StatusHelper.misconfiguredLocalFS(e.getMessage());
				} catch(TeamRepositoryException e) {
					throw StatusHelper.wrap(e, Messages.AcceptCmd_2);
				} catch(OperationCanceledException e) {
					// Recorded exceptions take priority over out-of-sync shares: one exception is
					// wrapped directly, several are each printed with their workspace name before
					// a generic failure, and with neither a generic failure is thrown.
					if (handler.exceptions.size() > 0) {
						if (handler.exceptions.size() == 1) {
							throw StatusHelper.wrap(handler.exceptions.get(0).exception, Messages.AcceptCmd_3);
						}
						System.err.println(Messages.AcceptCmd_4);
						for (VerboseAcceptProblemHandler.ExceptionRecord rec : handler.exceptions) {
							FileSystemClientException fsce = StatusHelper.wrap(rec.exception, rec.exception.getLocalizedMessage());
							System.err.println(NLS.bind("  " + Messages.AcceptCmd_5, rec.workspaceConnection.getName(), fsce.getLocalizedMessage())); //$NON-NLS-1$
						}
						throw StatusHelper.failure(Messages.AcceptCmd_6, null);
					}
					if (handler.outOfSyncShares != null) {
						System.err.println(Messages.AcceptCmd_7);
						for (IShareOutOfSync sync : handler.outOfSyncShares) {
							System.err.println("  " + sync.getShare().getAnchor()); //$NON-NLS-1$
						}
						throw StatusHelper.outOfSync(Messages.AcceptCmd_8);
					}
					throw StatusHelper.failure(Messages.AcceptCmd_9, null);
				}
			} else {
				updateReport = flowRemote(flow, preflight);
			}
			if (! quiet && ! preflight) {
				System.out.println(Messages.AcceptCmd_10);
			}
			// isRemote is true exactly when there is no copy file area root.
			handleChanges(flow, updateReport, cfaRoot == null, config);
			// The conflict is only flagged here so that the remaining groups still run; the single
			// conflict error is thrown after the loop.
			if (updateReport.hasErrors()) {
				conflict = true;
				handleConflicts(flow, updateReport, cfaRoot == null);
			}
		}
		if (conflict) {
		    throw StatusHelper.conflict(Messages.AcceptCmd_11);
		}
	}
	
	/**
	 * Passed to the accept operation so that accept problems and out-of-sync shares are collected
	 * for flow to report after a cancellation.
	 */
	public static class VerboseAcceptProblemHandler extends AcceptDilemmaHandler {
		
		protected static class ExceptionRecord {
			final IWorkspaceConnection workspaceConnection;
			final TeamRepositoryException exception;
			public ExceptionRecord(IWorkspaceConnection conn, TeamRepositoryException e) {
				this.workspaceConnection = conn;
				this.exception = e;
			}
		}
		
		/**
		 * Filled in callback order; outOfSyncShares stays null until outOfSync is called, and flow
		 * treats null as no out-of-sync report.
		 */
		LinkedList<ExceptionRecord> exceptions = new LinkedList<ExceptionRecord>();
		Collection<IShareOutOfSync> outOfSyncShares = null;

		@Override
		public int acceptChangeSetsProblem(IWorkspaceConnection workspaceConnection, List<? extends IChangeSetHandle> changeSets, TeamRepositoryException exception) {
			exceptions.add(new ExceptionRecord(workspaceConnection, exception));
			return 1;
		}

		@Override
		public int acceptCombinedProblem(IWorkspaceConnection workspaceConnection, IChangeHistorySyncReport syncReport, List<? extends IBaselineHandle> baselines, List<? extends IChangeSetHandle> changeSets, TeamRepositoryException exception) {
			exceptions.add(new ExceptionRecord(workspaceConnection, exception));
			return 1;
		}

		@Override
		public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
			this.outOfSyncShares = sharesOutOfSync;
			return 1;
		}

		@Override
		public boolean willIgnoreAllSharesOutOfSync() {
			// Declines to ignore out-of-sync shares.
			return false;
		}

	}
		
	/**
	 * Runs the accept on the server for the flow's subject using its sync report, new basis and
	 * change sets; preflight passes 1 as the first argument, otherwise 0.
	 */
	protected IUpdateReport flowRemote(AbstractFlowGroup flow, boolean preflight) throws FileSystemClientException {
		IUpdateReport updateReport;
		try {
			updateReport = flow.getSubject().accept(preflight ? 1 : 0, flow.syncReport, flow.getNewBasis(), flow.getChangesToFlow(), null);
		} catch(GapException e) {
		    throw StatusHelper.gap(Messages.AcceptCmd_18);
		} catch(NWayConflictUnsupportedException e) {
		    throw StatusHelper.nWayConflict(Messages.AcceptCmd_17);
		} catch(TeamRepositoryException e) {
			if (hasMismatchedComponents(flow.syncReport)) {
		    	throw StatusHelper.disallowed(Messages.AcceptCmd_19);
			}
		    throw StatusHelper.wrap(e, Messages.AcceptCmd_12);
		}
		return updateReport;
	}

	private void handleChanges(AbstractFlowGroup flow, IUpdateReport updateReport, boolean isRemote, IClientConfiguration config) throws FileSystemClientException {
	    // Output is indented one level under the flow description.
	    IndentingPrintStream out = new IndentingPrintStream(System.out).indent();
        ChangeDisplayer.showChanges(cfaRoot, flow.getSubject(), flow.getChangesToFlow(), verbose, quiet, out, config);
    	ChangeDisplayer.showConflicts(flow.getSubject(), out, config);
    }

	private void handleConflicts(AbstractFlowGroup flow, IUpdateReport updateReport, boolean isRemote) throws FileSystemClientException {
		IConflictHandler handler;
		// In-place markers are written only when requested and a local copy file area exists;
		// remote-only accepts always use the non-modifying handler.
		if (useInPlaceConflictHandler && !isRemote) {
			handler = new InPlaceConflictHandler();
		} else {
			handler = new NonModifyingConflictHandler();
		}
		handler.configureVerbose(verbose);
		handler.configureQuiet(quiet);
		handler.handleConflicts(cfaRoot, flow.getSubject(), flow.includedComponents, updateReport);
	}

	@Override
	protected AbstractFlowGroup createFlowGroup(IWorkspaceConnection subject, List<IComponentHandle> componentsToFlow, IWorkspaceConnection collab) {
		return new AcceptFlowGroup(subject, componentsToFlow, collab);
	}

	@Override
	protected String findFlowDescription(AbstractFlowGroup flow) {
		// Message built from the source name followed by the target name.
		return NLS.bind(Messages.AcceptCmd_13, flow.getSource().getName(), flow.getTarget().getName());
	}
}
