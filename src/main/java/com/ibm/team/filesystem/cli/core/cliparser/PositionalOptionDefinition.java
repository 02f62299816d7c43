package com.ibm.team.filesystem.cli.core.cliparser;

/**
 * Arguments given by position, at least <code>min</code> and at most <code>max</code> of them;
 * a max of -1 allows any number.
 */
public class PositionalOptionDefinition implements IOptionKey {

    private final String name;
    private final int min;
    /**
     * A min of 0 makes it optional; ("name", 0, 1) takes zero or one argument.
     */
    private final int max;

    public PositionalOptionDefinition(String name, int min, int max) {
        this.name = name;
        this.min = min;
        this.max = max;
    }

    public String getName() {
        return name;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }
}
