package com.telteno.fsa;

import com.telteno.commons.java.util.version.FscVersion;

import java.util.EventListener;

/**
 * Listener interface for Session's main lifecycle events.
 *
 */
public interface SessionListener extends EventListener {
    /**
     * Notifies about session start.
     * Note that session is started and event fired also for an old server location with offline flag set.
     * For Capabilities see the event {@link #sessionStarted}.
     */
    void sessionStarts();

    /**
     * Notifies that a new status message has been received. Can be used to implement login progress.
     *
     * @param message status message
     */
    void sessionStartStatusUpdate(String message);

    /**
     * Notifies that FSMS connection works.
     *
     * @param serverVersion version of the FSMS server to which we succeed to connect
     */
    void sessionStartConnectedToPms(FscVersion serverVersion);

    /**
     * Notifies about successful start of the session.
     * Note that this event is not fired for an old server location with offline flag set.
     */
    void sessionStarted();

    /**
     * Notifies the session of the user name change.
     */
    void sessionUserChanged();

    /**
     * Notifies about starting of session ending or service shutdown.
     * This is the preferred point to store session-related data to permanent storage.
     */
    void sessionEnds();
}
