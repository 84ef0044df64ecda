/*
 * Enumerates the communication states, each caching its display text, looked up from resources by
 * the constant's name.
 */
package com.telteno.fspmc.ui;

import com.telteno.common.util.ResourceUtils;

enum CommunicationActivityState {
    WAITING_FOR_SERVER;

    private final String visualRepresentation;

    private CommunicationActivityState() {
        visualRepresentation = ResourceUtils.getResourceString(name());
    }

    public String getVisualRepresentation() {
        return visualRepresentation;
    }
}
