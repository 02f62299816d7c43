package com.ibm.team.filesystem.cli.core.subcommands;

/**
 * The configuration of a source-control subcommand.
 */
public interface IScmClientConfiguration extends IClientConfiguration {
}
