package com.ibm.team.filesystem.cli.core.subcommands;

/**
 * An argument that selects repository items.
 */
public interface IScmCommandLineArgument {

    /**
     * @return the part of the argument that selects the items
     */
    String getItemSelector();
}
