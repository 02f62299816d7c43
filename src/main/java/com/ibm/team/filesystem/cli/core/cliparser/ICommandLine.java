package com.ibm.team.filesystem.cli.core.cliparser;

import java.util.List;

/**
 * A subcommand's parsed arguments, looked up by option key.
 */
public interface ICommandLine {

    /**
     * True only when the option has a value; a flag given with no value counts, since the parser
     * stores the flag's own name.
     */
    boolean hasOption(IOptionKey key);

    /**
     * @return the option's first value, or null if it was not given
     */
    String getOption(IOptionKey key);

    /**
     * @return the option's first value, or <code>defaultValue</code> if it was not given
     */
    String getOption(IOptionKey key, String defaultValue);

    /**
     * @return every value of the option, in the order given; empty if it was not given
     */
    List<String> getOptions(IOptionKey key);

    /**
     * @return the option's first value, or <code>defaultValue</code> if it was not given
     */
    String getOptionValue(IOptionKey key, String defaultValue);

    /**
     * @return the options that this command line was parsed against
     */
    Options getDefinition();
}
