/*
 * Rewrites each conflicted file on disk while keeping the parent's reporting. The file is found
 * through the share of the conflict's component. Its current text and the incoming state's
 * content, fetched from the repository, are joined into one text with markers, and that text
 * replaces the file. The parent's handleConflicts chooses which conflicts arrive here and prints
 * the message afterwards.
 */
package com.ibm.team.filesystem.cli.client.internal.flowcommands.conflicthandlers;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.util.StatusHelper;
import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.osgi.util.NLS;

/**
 * Writes both sides of each conflict into the local file, between conflict markers: the local
 * content first, then the incoming one.
 */
public class InPlaceConflictHandler extends NonModifyingConflictHandler {

	@Override
	protected void handleConflict(ISandbox sandbox, IWorkspaceConnection wsConn, IItemConflictReport conflict) throws FileSystemClientException {
		// The sandbox must not be null here, since its shares are read. Every share of the
		// conflict's component is processed, so a component shared twice gets a file written under
		// each anchor.
		for (IShare share : sandbox.getShares()) {
			if (!share.getSharingDescriptor().getComponent().sameItemId(conflict.getComponent())) {
				continue;
			}
			File file = share.getAnchor().getFullPath().append(conflict.getPath()).toFile();
			try {
				// A missing local file counts as empty text, so the result then holds only the
				// incoming side.
				String mine = file.exists() ? Files.readString(file.toPath()) : ""; //$NON-NLS-1$
				String theirs = ""; //$NON-NLS-1$
				if (conflict.getIncomingState() != null) {
					theirs = ((IFileItem) wsConn.teamRepository().itemManager().fetchCompleteState(conflict.getIncomingState(), null)).getContent();
				}
				// For local text a\n and incoming text b\n, the file becomes five lines: the local
				// marker, a, the separator, b, and the incoming marker. No newline is added after
				// either side.
				Files.writeString(file.toPath(), "<<<<<<< local\n" + mine + "=======\n" + theirs + ">>>>>>> incoming\n", StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (IOException e) {
				// An I/O failure and a repository failure are both reported with the same message,
				// which names the file.
				throw StatusHelper.failure(NLS.bind(Messages.InPlaceConflictHandler_CANNOT_WRITE, file), e);
			} catch (TeamRepositoryException e) {
				throw StatusHelper.wrap(e, NLS.bind(Messages.InPlaceConflictHandler_CANNOT_WRITE, file));
			}
		}
	}
}
