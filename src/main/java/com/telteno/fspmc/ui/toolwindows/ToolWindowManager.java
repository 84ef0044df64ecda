package com.telteno.fspmc.ui.toolwindows;

import java.awt.Point;
import java.net.URI;

/**
 * Holds one tool window per URI, plus a shared next location and scroll pane height, so each new
 * window opens near the last one moved with the same table height.
 */
public interface ToolWindowManager {
	/**
	 * Shows tool window for URI. Creates one or brings an existing one to the front.
	 */
	void showToolWindow(Class<? extends ToolWindow> toolWindowClass, URI uri, Point initialLocationOnScreen);

	/**
	 * Notifies of window disposal.
	 */
	void removeToolWindow(URI uri);

	/**
	 * Sets the location for the next opened tool window.
	 */
	void setNextToolWindowLocation(Point nextLocation);

	/**
	 * Returns the location for the next opened tool window.
	 */
	Point getNextToolWindowLocation();

	/**
	 * Stores the scroll pane height in pixels for later opened tool windows.
	 */
	void setLastScrollPaneHeight(int lastScrollPaneHeight);

	/**
	 * Returns the stored scroll pane height in pixels for later opened tool windows.
	 */
	int getLastScrollPaneHeight();
	
	/**
	 * Adjusts the next tool window location so that it doesn't coincide with a showing tool window
	 * and keeps toolWindowToAdjustFor on the screen.
	 */
	void adjustLocation(ToolWindow toolWindowToAdjustFor);
}
