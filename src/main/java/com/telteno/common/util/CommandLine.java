package com.telteno.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The program's command line: each argument {@code name=value} (leading '-' characters are
 * allowed and dropped) sets a property for this run; an argument without '=' sets it to "true".
 */
public final class CommandLine {

    private final Map<String, String> arguments = new LinkedHashMap<String, String>();

    public CommandLine(final String[] args) {
        for (String arg : args) {
            String s = arg.trim();
            while (s.startsWith("-")) {
                s = s.substring(1);
            }
            final int eq = s.indexOf('=');
            final String name = (eq < 0 ? s : s.substring(0, eq)).trim();
            if (name.length() == 0) {
                ErrorLog.log("ignored command line argument: " + arg);
                continue;
            }
            arguments.put(name, eq < 0 ? "true" : s.substring(eq + 1));
        }
    }

    /**
     * Returns the properties given on the command line, by name.
     */
    public Map<String, String> getArguments() {
        return arguments;
    }
}
