/*
 * Option definitions shared by several subcommands, so that each command's option set reuses the
 * same keys. Each subcommand reads values back through these same objects. Named options carry a
 * short name, a long name and the number of values they take. The two selector keys have no names
 * of their own.
 */
package com.ibm.team.filesystem.cli.core.subcommands;

import com.ibm.team.filesystem.cli.core.cliparser.IOptionKey;
import com.ibm.team.filesystem.cli.core.cliparser.NamedOptionDefinition;
import com.ibm.team.filesystem.cli.core.cliparser.PositionalOptionDefinition;

/**
 * Options that several subcommands share. The selector keys are bound to names by each command's
 * options.
 */
public class CommonOptions {

    /**
     * Short name, long name, and 1, meaning the option takes one value, for example -r value or
     * --repository-uri value.
     */
    public static final NamedOptionDefinition OPT_URI = new NamedOptionDefinition("r", "repository-uri", 1); //$NON-NLS-1$ //$NON-NLS-2$
    public static final NamedOptionDefinition OPT_USERNAME = new NamedOptionDefinition("u", "username", 1); //$NON-NLS-1$ //$NON-NLS-2$
    public static final NamedOptionDefinition OPT_PASSWORD = new NamedOptionDefinition("P", "password", 1); //$NON-NLS-1$ //$NON-NLS-2$
    public static final NamedOptionDefinition OPT_DIRECTORY = new NamedOptionDefinition("d", "directory", 1); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * A value count of 0 makes the option a plain flag.
     */
    public static final NamedOptionDefinition OPT_QUIET = new NamedOptionDefinition("q", "quiet", 0); //$NON-NLS-1$ //$NON-NLS-2$
    public static final NamedOptionDefinition OPT_VERBOSE = new NamedOptionDefinition("v", "verbose", 0); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * A null short name means the option exists only in its long form, --json.
     */
    public static final NamedOptionDefinition OPT_JSON = new NamedOptionDefinition(null, "json", 0); //$NON-NLS-1$
    public static final NamedOptionDefinition OPT_MAXRESULTS = new NamedOptionDefinition("m", "maximum", 1); //$NON-NLS-1$ //$NON-NLS-2$
    public static final NamedOptionDefinition OPT_ALL = new NamedOptionDefinition(null, "all", 0); //$NON-NLS-1$
    /**
     * Collects the change-set words given by position rather than after a flag; RepoUtil's pruning
     * matches these against change-set ids.
     */
    public static final PositionalOptionDefinition OPT_CHANGESET_SELECTORS = new PositionalOptionDefinition("change-sets", 0, -1); //$NON-NLS-1$
    /**
     * A bare anonymous key. It is identified only by this object, so code must look values up with
     * this same instance.
     */
    public static final IOptionKey OPT_STREAM_SOURCE_SELECTOR = new IOptionKey() {
    };
    public static final IOptionKey OPT_STREAM_TARGET_SELECTOR = new IOptionKey() {
    };
}
