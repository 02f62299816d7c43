package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * Identifies an option of a subcommand. A definition is either the key itself or is bound to the
 * key when it is added to {@link Options}.
 */
public interface IOptionKey {
}
