package com.telteno.fsa;

import java.util.Locale;

/**
 * The session manager as the older extension interface sees it. Paths are strings that end with
 * the file separator.
 */
public interface SessionManager {

    String getFSAHome();

    String getTempDirectory();

    Locale getSupportedLocale();
}
