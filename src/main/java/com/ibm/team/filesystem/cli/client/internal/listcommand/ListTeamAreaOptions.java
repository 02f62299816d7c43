/*
 * Declares the command-line options for listing team areas: the inherited contributor options plus
 * a project area option with its own help message.
 */
package com.ibm.team.filesystem.cli.client.internal.listcommand;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.Options;
import com.ibm.team.rtc.cli.infrastructure.internal.parser.exceptions.ConflictingOptionException;

/**
 * ListTeamAreaOptions - list team areas
 */
public class ListTeamAreaOptions extends ListCmdContribOptions {
    
    @Override
    public Options getOptions() throws ConflictingOptionException {
        return super.getOptions().addOption(OPT_PROJECTAREA, Messages.ListCmdOptions_PROJECTAREA);
    }
}
