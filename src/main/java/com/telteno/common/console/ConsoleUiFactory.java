package com.telteno.common.console;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Creates {@link ConsoleUi} instances.
 */
public final class ConsoleUiFactory {

    private ConsoleUiFactory() {
    }

    /**
     * Returns a console UI on the system console when there is one (passwords are not echoed), otherwise
     * on standard input and output.
     */
    public static ConsoleUi getDefaultConsoleUi() {
        final Console console = System.console();
        if (console != null) {
            return new ConsoleUi() {
                public String readLine(final String prompt) {
                    return console.readLine("%s", prompt);
                }

                public char[] readPassword(final String prompt) {
                    return console.readPassword("%s", prompt);
                }
            };
        }
        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        return new ConsoleUi() {
            public String readLine(final String prompt) throws IOException {
                System.out.print(prompt);
                System.out.flush();
                return in.readLine();
            }

            public char[] readPassword(final String prompt) throws IOException {
                final String line = readLine(prompt);
                return line == null ? null : line.toCharArray();
            }
        };
    }
}
