package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;

import org.eclipse.core.runtime.IPath;

/**
 * Brings what is known of a sandbox's files up to date with the disk.
 */
public class RefreshHelper {

	/**
	 * Refreshes the pending changes of every share of the registered sandbox at the given root.
	 */
	public static void refresh(IPath root) {
		ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
		for (ISandbox sandbox : SharingManager.getInstance().getSandboxes()) {
			// The root must equal the sandbox root exactly as an IPath; when no sandbox matches,
			// nothing is refreshed.
			if (!sandbox.getRoot().equals(root)) {
				continue;
			}
			for (IShare share : sandbox.getShares()) {
				ISharingDescriptor desc = share.getSharingDescriptor();
				// Synced per share, with that share's own workspace connection and component.
				lcm.syncPendingChanges(desc.getConnectionHandle(), desc.getComponent(), sandbox);
			}
		}
	}
}
