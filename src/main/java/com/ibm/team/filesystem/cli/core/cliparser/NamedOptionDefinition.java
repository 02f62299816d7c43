package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * An option given by name, as <code>-s</code> or <code>--long-name</code>, followed by as many
 * values as its argument count; a count of 0 makes it a flag.
 */
public class NamedOptionDefinition implements IOptionKey {

    private final String shortName;
    private final String longName;
    private final int argCount;

    public NamedOptionDefinition(String shortName, String longName, int argCount) {
        this.shortName = shortName;
        this.longName = longName;
        this.argCount = argCount;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLongName() {
        return longName;
    }

    public int getArgCount() {
        return argCount;
    }

    /**
     * The name as a user types it: the long form when there is one, else the short form.
     */
    public String getName() {
        // For short "d" and long "directory" this gives "--directory"; with only short "d", "-d".
        // The parser looks names up in this dashed form.
        return longName != null ? "--" + longName : "-" + shortName; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
