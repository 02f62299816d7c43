/*
 * Holds one subcommand's option definitions and parses its argument list into an ICommandLine.
 * Named definitions are stored under their keys and indexed by their dashed short and long names.
 * Positional definitions are kept in the order they were added. parse reads arguments from left to
 * right: dash-prefixed ones go to the name index and the rest fill the positional slots, after
 * which minimums are checked. The returned command line reads a values map filled by that single
 * parse, with empty entries removed, so an option's presence means it has at least one value.
 */
package com.ibm.team.filesystem.cli.core.cliparser;

import com.ibm.team.filesystem.cli.core.cliparser.exceptions.ConflictingOptionException;
import com.ibm.team.filesystem.cli.core.internal.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * The options of one subcommand, and the parse of its arguments against them.
 */
public class Options {

    private final boolean hidden;
    private String longHelp;
    /**
     * A LinkedHashMap keeps the named definitions in the order they were added.
     */
    private final Map<IOptionKey, NamedOptionDefinition> named = new LinkedHashMap<IOptionKey, NamedOptionDefinition>();
    /**
     * Maps the "-s" and "--long" forms to their keys. parse looks arguments up here, and addOption
     * uses it to detect a name registered twice.
     */
    private final Map<String, IOptionKey> byName = new HashMap<String, IOptionKey>();
    private final List<PositionalOptionDefinition> positional = new ArrayList<PositionalOptionDefinition>();
    private final Map<IOptionKey, String> help = new HashMap<IOptionKey, String>();

    /**
     * @param hidden whether the command is left out of the command list
     */
    public Options(boolean hidden) {
        this.hidden = hidden;
    }

    public void setLongHelp(String longHelp) {
        this.longHelp = longHelp;
    }

    /**
     * Adds a named or positional definition that is its own key.
     */
    public Options addOption(IOptionKey definition, String helpText) throws ConflictingOptionException {
        // Anything that is not positional is cast to NamedOptionDefinition, so the definition
        // passed here must be one of these two types.
        if (definition instanceof PositionalOptionDefinition) {
            positional.add((PositionalOptionDefinition) definition);
            help.put(definition, helpText);
            return this;
        }
        return addOption(definition, (NamedOptionDefinition) definition, helpText);
    }

    /**
     * Binds a new named definition to the given key.
     */
    public Options addOption(IOptionKey key, String shortName, String longName, String helpText, int argCount) throws ConflictingOptionException {
        return addOption(key, new NamedOptionDefinition(shortName, longName, argCount), helpText);
    }

    private Options addOption(IOptionKey key, NamedOptionDefinition def, String helpText) throws ConflictingOptionException {
        // Both name forms are checked, and a null name is skipped. For example, a definition with
        // only the long name contrib registers just "--contrib".
        for (String name : new String[] {def.getShortName() == null ? null : "-" + def.getShortName(), //$NON-NLS-1$
                def.getLongName() == null ? null : "--" + def.getLongName()}) { //$NON-NLS-1$
            // put returns the previous holder of the name, so a non-null result means the name was
            // already taken. By the time the exception is thrown, the name already points to the
            // new key, and a short name added just before a clashing long name stays registered.
            if (name != null && byName.put(name, key) != null) {
                throw new ConflictingOptionException(NLS.bind(Messages.Options_CONFLICTING_OPTION, name));
            }
        }
        named.put(key, def);
        help.put(key, helpText);
        return this;
    }

    /**
     * @return the named definition bound to the key, or null
     */
    public NamedOptionDefinition getOption(IOptionKey key) {
        return named.get(key);
    }

    /**
     * Parses a subcommand's arguments. Named options may stand anywhere; the other arguments fill
     * the positional options in the order they were added.
     *
     * @throws IllegalArgumentException with a message for the user when the arguments do not fit
     */
    public ICommandLine parse(List<String> args) {
        final Map<IOptionKey, List<String>> values = new HashMap<IOptionKey, List<String>>();
        int pos = 0;
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            // A lone "-" is not treated as an option and falls through to positional handling.
            if (arg.startsWith("-") && arg.length() > 1) { //$NON-NLS-1$
                // Lookup uses the exact argument text, so a form such as "--name=value" raises the
                // unknown-option error.
                IOptionKey key = byName.get(arg);
                if (key == null) {
                    throw new IllegalArgumentException(NLS.bind(Messages.Options_UNKNOWN_OPTION, arg));
                }
                List<String> list = valuesOf(values, key);
                int count = named.get(key).getArgCount();
                // A flag stores its own name as its value, so getOption returns that name. Each
                // repetition of the flag adds another entry.
                if (count == 0) {
                    list.add(arg);
                }
                // A valued option consumes the next count arguments whatever they look like. For
                // example, with a count of 1, "--projectarea -x" takes "-x" as the value.
                for (int n = 0; n < count; n++) {
                    if (++i >= args.size()) {
                        throw new IllegalArgumentException(NLS.bind(Messages.Options_MISSING_VALUE, arg));
                    }
                    list.add(args.get(i));
                }
                continue;
            }
            // Full slots are skipped, and a slot whose max is -1 never fills. For example, slots
            // name (0..1) and files (1..-1) with arguments a, b and c give name=[a] and files=[b,
            // c].
            while (pos < positional.size() && positional.get(pos).getMax() >= 0 && valuesOf(values, positional.get(pos)).size() >= positional.get(pos).getMax()) {
                pos++;
            }
            if (pos >= positional.size()) {
                throw new IllegalArgumentException(NLS.bind(Messages.Options_UNEXPECTED_ARGUMENT, arg));
            }
            valuesOf(values, positional.get(pos)).add(arg);
        }
        // Minimums are checked only after every argument is placed, and the error names the first
        // positional definition that falls short.
        for (PositionalOptionDefinition def : positional) {
            if (valuesOf(values, def).size() < def.getMin()) {
                throw new IllegalArgumentException(NLS.bind(Messages.Options_MISSING_ARGUMENT, def.getName()));
            }
        }
        // valuesOf created empty lists during the scan and the checks. Removing them keeps
        // hasOption false for definitions that received no argument.
        values.values().removeIf(List::isEmpty);
        return new ICommandLine() {
            public boolean hasOption(IOptionKey key) {
                return values.containsKey(key);
            }

            public String getOption(IOptionKey key) {
                return getOption(key, null);
            }

            public String getOption(IOptionKey key, String defaultValue) {
                // Only the first value is returned; later values of a repeated option are
                // reachable only through getOptions.
                return hasOption(key) ? values.get(key).get(0) : defaultValue;
            }

            public List<String> getOptions(IOptionKey key) {
                // The list returned is the one held in the values map.
                return hasOption(key) ? values.get(key) : Collections.<String> emptyList();
            }

            public String getOptionValue(IOptionKey key, String defaultValue) {
                return getOption(key, defaultValue);
            }

            public Options getDefinition() {
                return Options.this;
            }
        };
    }

    /**
     * Creates and stores an empty list on first use, so callers can append to the result directly.
     */
    private static List<String> valuesOf(Map<IOptionKey, List<String>> values, IOptionKey key) {
        return values.computeIfAbsent(key, k -> new ArrayList<String>());
    }
}
