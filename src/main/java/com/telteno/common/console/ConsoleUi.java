package com.telteno.common.console;

import java.io.IOException;

/**
 * Text input from the user on a console.
 */
public interface ConsoleUi {

    /**
     * Shows the prompt and returns the line the user enters (without its line end), or null at the end
     * of input.
     */
    String readLine(String prompt) throws IOException;

    /**
     * Shows the prompt and returns the password the user enters, without echoing it where the console
     * allows, or null at the end of input.
     */
    char[] readPassword(String prompt) throws IOException;
}
