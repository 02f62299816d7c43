package com.ibm.team.filesystem.cli.client.internal.subcommands;

import com.ibm.team.filesystem.cli.client.AbstractSubcommand;
import com.ibm.team.filesystem.cli.core.subcommands.IClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;

import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Thin launcher that only prepares the resources plug-in, then hands the configuration to DiffCmd.
 */
public class DiffCmdLauncher extends AbstractSubcommand {

	/*
	 * Need to make sure that the resources core plug-in has been initialized before we can use it
	 */
	public void run(IClientConfiguration config) throws FileSystemException {
		
		// Calling getWorkspace forces the resources plug-in to start before DiffCmd runs, so the
		// delegate never sees an uninitialized workspace.
		ResourcesPlugin.getWorkspace();
		
		new DiffCmd().run(config);
	}

}
