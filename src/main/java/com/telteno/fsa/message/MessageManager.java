/*
 * Collects messages from a source to a destination with optional detail, severity, message id and
 * HTML text.
 */
package com.telteno.fsa.message;

/**
 * Message Manager
 * 
 *
 */
@Deprecated
public interface MessageManager {

    /**
     * The severity constants 1, 2 and 4 are the values meant for the int severity parameter.
     */
    int Info = 1;

    int Warning = 2;

    int Error = 4;

    public void addMessage(String src, String dest, Object detail, String message);

    public void addMessage(String src, String dest, Object detail, int severity, String message);

    public void addMessage(String src, String dest, String msgid, Object detail, String message, String html);

    public void addMessage(String src, String dest, String msgid, Object detail, int severity, String message,
                           String html);

}
