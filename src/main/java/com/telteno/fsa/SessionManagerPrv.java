package com.telteno.fsa;

import com.telteno.common.util.PropertiesStore;
import com.telteno.fsa.mib.MibLoadingException;

import java.io.File;
import java.util.Locale;

/**
 * The console's session manager: the program's properties (defaults, saved values and values for
 * this run, with the settings of the chosen server location), the start and end of the session
 * with the server, and the session's listeners.
 */
public interface SessionManagerPrv extends PropertiesStore {

    /**
     * Reads the properties of the program whose home folder is given. Must be called first.
     */
    void initSessionProperties(File fsaHome);

    /**
     * Returns the value as an int, or the given value when the property is missing or not a
     * number.
     */
    default int getIntProperty(String name, int defaultValue) {
        String value = getProperty(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * Saves the persistent properties.
     */
    void saveProperties();

    /**
     * Makes the location's settings the current ones: server location properties are read and
     * written under the names of that location.
     */
    void setServerLocation(ServerLocation serverLocation);

    /**
     * Tells whether the location can be used; when not, tells the user why.
     */
    boolean checkServerLocation(ServerLocation serverLocation);

    /**
     * Connects to the server and loads what the console needs. On failure the session is ended
     * again and the exception tells why.
     */
    void startSession(SessionParams sessionParams) throws SessionStartException;

    /**
     * Ends the current session, if any.
     */
    void endSession();

    /**
     * Returns the current session; {@link NullSession#NULL_SESSION} when none is started.
     */
    Session getSession();

    boolean isReadOnlyMode();

    void addSessionListener(SessionListener listener);

    void removeSessionListener(SessionListener listener);

    /**
     * Changes the user of the current session, after the user has logged in again under another
     * name.
     */
    void setSessionUser(String userName);

    /**
     * Loads the MIBs from the server and registers the status OIDs to fetch.
     */
    void loadMibsAndRegisterOids() throws MibLoadingException;

    File getFsaHome();

    File getTempDirectory();

    /**
     * Returns the locale the console's texts are shown in.
     */
    Locale getSupportedLocale();
}
