/*
 * Defines the accept command's options on top of the shared flow options: two flags that take no
 * value, -i/--in-place-markers and -f/--force, read by AcceptCmd.
 */
package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;

public class AcceptCmdOptions extends FlowCmdOptions {
	
	public static final NamedOptionDefinition OPT_INPLACE_CONFLICT_HANDLER = new NamedOptionDefinition("i", "in-place-markers", 0);
	public static final NamedOptionDefinition OPT_FORCE = new NamedOptionDefinition("f", "force", 0);
	
	public Options getOptions() throws ConflictingOptionException {
		Options options = super.getOptions();
		options.setLongHelp(Messages.AcceptCmdOptions_0);
		// Source and target selectors each take one value; the target is what AcceptCmd resolves
		// into subject workspaces.
		options.addOption(OPT_INPLACE_CONFLICT_HANDLER, Messages.AcceptCmdOptions_1)
			   .addOption(CommonOptions.OPT_STREAM_SOURCE_SELECTOR, "s", "source", Messages.AcceptCmdOptions_2, 1)
			   .addOption(CommonOptions.OPT_STREAM_TARGET_SELECTOR, "t", "target", Messages.AcceptCmdOptions_3, 1)
			   .addOption(OPT_FORCE, Messages.AcceptCmdOptions_4);
		return options;
	}

}
