package com.ibm.team.filesystem.cli.core.util;

import java.io.PrintStream;

/**
 * Prints lines at an indentation level; {@link #indent()} gives a stream one level deeper onto the
 * same output.
 */
public class IndentingPrintStream {

    private static final String INDENT = "  "; //$NON-NLS-1$

    private final PrintStream out;
    private final String prefix;

    public IndentingPrintStream(PrintStream out) {
        this(out, ""); //$NON-NLS-1$
    }

    private IndentingPrintStream(PrintStream out, String prefix) {
        this.out = out;
        this.prefix = prefix;
    }

    public IndentingPrintStream indent() {
        // Returns a new stream, so passing it to a callee leaves the caller's level as it was.
        // Example: two calls to indent() give a prefix of four spaces.
        return new IndentingPrintStream(out, prefix + INDENT);
    }

    /**
     * Prints the indentation alone, to start a line that is put together with {@link #print(Object)}.
     */
    public void printIndent() {
        out.print(prefix);
    }

    public void print(Object text) {
        // No prefix is added; call printIndent first when this starts a line.
        out.print(text);
    }

    public void println() {
        // An empty line gets no prefix, so it carries no trailing spaces.
        out.println();
    }

    public void println(Object text) {
        out.println(prefix + text);
    }
}
