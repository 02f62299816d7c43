/*
 * Prints one fixed error message to the wrapped output stream instead of any results, ignoring
 * both the result list and the more-items flag, even in JSON mode.
 */
package com.ibm.team.filesystem.cli.client.internal.listcommand;

import com.ibm.team.filesystem.cli.client.internal.Messages;
import com.ibm.team.filesystem.cli.core.subcommands.IScmClientConfiguration;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.rtc.cli.infrastructure.internal.util.IndentingPrintStream;

import java.util.List;

public class UnknownItemPrinter extends AbstractItemPrinter {

    public UnknownItemPrinter(IScmClientConfiguration config, ITeamRepository repo){
        super(config, null);
    }

    @Override
    public void printResult(List<Object> result, boolean hasMoreItems) throws FileSystemException {
        IndentingPrintStream printStream = config.getWrappedOutputStream();
        printStream.println(Messages.UnknownItemPrinter_ERROR_MESSAGE);
    }
}
