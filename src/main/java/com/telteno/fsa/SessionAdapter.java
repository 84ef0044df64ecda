/*
 * Gives an empty body for every SessionListener callback, so a subclass overrides only the
 * lifecycle events it needs, and each event it does not override is ignored.
 */
package com.telteno.fsa;

import com.telteno.commons.java.util.version.FscVersion;

/**
 * Adapter class for {@link SessionListener} interface.
 *
 */
public abstract class SessionAdapter implements SessionListener {
    @Override
    public void sessionStarts() {
    }

    @Override
    public void sessionStartStatusUpdate(String startStatus) {
    }

    @Override
    public void sessionStartConnectedToPms(FscVersion pmsVersion) {
    }

    @Override
    public void sessionStarted() {
    }

    @Override
    public void sessionUserChanged() {
    }

    @Override
    public void sessionEnds() {
    }
}
