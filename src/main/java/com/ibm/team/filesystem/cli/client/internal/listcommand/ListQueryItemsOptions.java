/*
 * Declares the arguments of the list queryitems command. These are an optional name filter given
 * by position, project area and contributor filters, and the shared options for repository
 * address, credentials, JSON output and result limits.
 */
package com.ibm.team.filesystem.cli.client.internal.listcommand;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.Options;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.subcommands.CommonOptions;
import com.ibm.team.filesystem.cli.core.subcommands.IOptionSource;

/**
 * Options of the list queryitems command.
 */
public class ListQueryItemsOptions implements IOptionSource {

    /**
     * A part of the names of the query items to list.
     */
    public static final PositionalOptionDefinition OPT_SELECTOR = new PositionalOptionDefinition("name", 0, 1); //$NON-NLS-1$
    /**
     * With a null short name, only the long form --projectarea is registered with the parser, and
     * it takes exactly one value.
     */
    public static final NamedOptionDefinition OPT_PROJECTAREA = new NamedOptionDefinition(null, "projectarea", 1); //$NON-NLS-1$
    /**
     * Likewise, --contrib has only its long form and consumes the single argument that follows it.
     */
    public static final NamedOptionDefinition OPT_CONTRIB = new NamedOptionDefinition(null, "contrib", 1); //$NON-NLS-1$

    @Override
    public Options getOptions() throws ConflictingOptionException {
        // The selector accepts zero or one argument, so a second bare argument makes parsing fail
        // as unexpected. Help texts come from two Messages bundles: this package's bundle for the
        // command's own options and the core bundle for the common ones, hence the fully qualified
        // names.
        return new Options(false).addOption(OPT_SELECTOR, Messages.ListQueryItemsOptions_SELECTOR_HELP)
                .addOption(OPT_PROJECTAREA, Messages.ListCmdOptions_PROJECTAREA)
                .addOption(OPT_CONTRIB, Messages.ListQueryItemsOptions_CONTRIB_HELP)
                .addOption(CommonOptions.OPT_URI, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_URI_HELP)
                .addOption(CommonOptions.OPT_USERNAME, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_USERNAME_HELP)
                .addOption(CommonOptions.OPT_PASSWORD, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_PASSWORD_HELP)
                .addOption(CommonOptions.OPT_JSON, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_JSON_HELP)
                .addOption(CommonOptions.OPT_MAXRESULTS, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_MAXRESULTS_HELP)
                .addOption(CommonOptions.OPT_ALL, com.ibm.team.filesystem.cli.core.internal.Messages.CommonOptions_ALL_HELP);
    }
}
