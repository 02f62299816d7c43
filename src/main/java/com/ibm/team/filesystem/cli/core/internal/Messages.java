/*
 * Loads the localized text of the CLI core. The static block has Eclipse NLS fill each public
 * static String field from the key of the same name in the bundle. After class initialization the
 * fields are read like constants, and some are used as patterns for NLS.bind. The private
 * constructor means the class only carries these fields.
 */
package com.ibm.team.filesystem.cli.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * The messages of the CLI core, read from messages.properties beside this class.
 */
public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved on the classpath next to this class.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.cli.core.internal.messages"; //$NON-NLS-1$
    public static String ClientConfiguration_CANNOT_CREATE_CONFIG;
    public static String ClientConfiguration_NO_REPOSITORY;
    public static String CommonOptions_ALL_HELP;
    public static String CommonOptions_CHANGESET_SELECTORS_HELP;
    public static String CommonOptions_DIRECTORY_HELP;
    public static String CommonOptions_JSON_HELP;
    public static String CommonOptions_MAXRESULTS_HELP;
    public static String CommonOptions_PASSWORD_HELP;
    public static String CommonOptions_QUIET_HELP;
    public static String CommonOptions_URI_HELP;
    public static String CommonOptions_USERNAME_HELP;
    public static String CommonOptions_VERBOSE_HELP;
    public static String Options_CONFLICTING_OPTION;
    public static String Options_MISSING_ARGUMENT;
    public static String Options_MISSING_VALUE;
    public static String Options_UNEXPECTED_ARGUMENT;
    public static String Options_UNKNOWN_OPTION;
    public static String RepoUtil_58;
    public static String RepoUtil_CANNOT_FETCH;
    public static String RepoUtil_CANNOT_FETCH_CHANGE_SETS;
    public static String RepoUtil_CANNOT_FIND_WORKSPACE;
    public static String RepoUtil_INVALID_MAXIMUM;
    public static String RepoUtil_LOGIN_FAILED;
    public static String ScmApplication_COMMANDS;
    public static String ScmApplication_CONFIG_HELP;
    public static String ScmApplication_DRY_RUN_HELP;
    public static String ScmApplication_INTERNAL_ERROR;
    public static String ScmApplication_NO_COMMAND;
    public static String ScmApplication_UNKNOWN_COMMAND;
    public static String StatusHelper_INITIAL_CONNECTION_TIMEOUT;
    public static String StatusHelper_WRAPPED;
    public static String SubcommandUtil_AMBIGUOUS_SELECTOR;
    public static String SubcommandUtil_CANNOT_CANONICALIZE;
    public static String SubcommandUtil_CANNOT_SET_WORKSPACE;
    public static String SubcommandUtil_UNMATCHED_SELECTOR;
    static {
        // Runs once, when the class is first used, and assigns fields by matching each field name
        // to a bundle key. A field renamed here must be renamed in the properties file too.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
