/*
 * Implements MessageManager with four addMessage overloads that all ignore their arguments, so
 * messages a wizard sends through this manager are not kept or displayed by this class.
 */
package com.telteno.fspmc.ui.installation.config;

import com.telteno.fsa.message.MessageManager;

public final class LegacyMessageManager implements MessageManager {
    public void addMessage(String logFile, String groupName, Object source, String message) {
    }

    public void addMessage(String logFile, String groupName, Object source, int type, String message) {
    }

    public void addMessage(String logFile, String groupName, String nonLocalizedGroupName, Object source, String message, String notLocalizedMessage) {
    }

    public void addMessage(String logFile, String groupName, String nonLocalizedGroupName, Object source, int severity, String message, String notLocalizedMessage) {
    }
}
