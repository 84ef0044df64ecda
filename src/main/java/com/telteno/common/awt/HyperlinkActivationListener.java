package com.telteno.common.awt;

import java.awt.Point;
import java.net.URI;
import java.util.EventListener;

/**
 * Told when the user activates (clicks) a hyperlink shown by a component.
 */
public interface HyperlinkActivationListener extends EventListener {

    /**
     * @param uri the target of the link
     * @param location the point on the screen where the link was activated, or null when it was
     *            not activated with the mouse
     */
    void hyperlinkActivated(URI uri, Point location);
}
