/*
 * Builds the option set that the flow commands share: repository address and credentials, the
 * sandbox directory, output verbosity and change set selectors.
 */
package com.ibm.team.filesystem.cli.client.internal.flowcommands;

import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;

/**
 * The options that flow commands share.
 */
public class FlowCmdOptions implements IOptionSource {

	public Options getOptions() throws ConflictingOptionException {
		// A hidden flag of false keeps the command in the command list.
		Options options = new Options(false);
		// Each addOption call returns the same Options, so the chain registers all seven options
		// in order. A name that two of them share makes addOption throw
		// ConflictingOptionException.
		options.addOption(CommonOptions.OPT_URI, Messages.CommonOptions_URI_HELP)
			   .addOption(CommonOptions.OPT_USERNAME, Messages.CommonOptions_USERNAME_HELP)
			   .addOption(CommonOptions.OPT_PASSWORD, Messages.CommonOptions_PASSWORD_HELP)
			   .addOption(CommonOptions.OPT_DIRECTORY, Messages.CommonOptions_DIRECTORY_HELP)
			   .addOption(CommonOptions.OPT_QUIET, Messages.CommonOptions_QUIET_HELP)
			   .addOption(CommonOptions.OPT_VERBOSE, Messages.CommonOptions_VERBOSE_HELP)
			   .addOption(CommonOptions.OPT_CHANGESET_SELECTORS, Messages.CommonOptions_CHANGESET_SELECTORS_HELP);
		return options;
	}

}
