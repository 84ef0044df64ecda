/*
 * Adapts SessionManagerPrv to SessionManager, turning its File directories into String paths that
 * end in the platform separator; the locale is passed through unchanged.
 */
package com.telteno.fspmc.ui.installation.config;

import com.telteno.fsa.SessionManager;
import com.telteno.fsa.SessionManagerPrv;

import java.io.File;
import java.util.Locale;

public final class LegacySessionManager implements SessionManager {
    private final SessionManagerPrv sessionManager;

    public LegacySessionManager(SessionManagerPrv sessionManager) {
        this.sessionManager = sessionManager;
    }

    public String getFSAHome() {
        File fsaHome = sessionManager.getFsaHome();
        String fsaHomePath = fsaHome.getPath();
        // The separator is added only when missing, so "/opt/fsa" becomes "/opt/fsa/" and
        // "/opt/fsa/" stays as it is.
        if (!fsaHomePath.endsWith(File.separator))
            fsaHomePath += File.separatorChar;
        return fsaHomePath;
    }

    public String getTempDirectory() {
        File tempDirectory = sessionManager.getTempDirectory();
        String fsaTempPath = tempDirectory.getPath();
        if (!fsaTempPath.endsWith(File.separator))
            fsaTempPath += File.separatorChar;
        return fsaTempPath;
    }

    public Locale getSupportedLocale() {
        return sessionManager.getSupportedLocale();
    }
}
