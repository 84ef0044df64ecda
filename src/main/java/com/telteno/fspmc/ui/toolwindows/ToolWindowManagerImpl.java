/*
 * Keeps one tool window per URI plus shared placement state: where the next window opens and the
 * last reported scroll-pane height. showToolWindow brings an existing window for the URI to the
 * front, or creates one through the subclass factory with the main window as parent, registers it
 * and shows it. The caller's point seeds the next location only when none is stored yet. Windows
 * report their moves and sizes through the setters and unregister themselves through
 * removeToolWindow.
 */
package com.telteno.fspmc.ui.toolwindows;

import com.telteno.fspmc.ui.FspmcGUIManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.inject.Inject;

public abstract class ToolWindowManagerImpl implements ToolWindowManager {
	private FspmcGUIManager guiManager;
	private final Map<URI, ToolWindow> toolWindows = new HashMap<URI, ToolWindow>();
	/**
	 * Initial height in pixels used until some tool window reports its scroll-pane height.
	 */
	private int lastScrollPaneHeight = 200;
	private Point nextLocation = null;

	@Inject
	public void setGuiManager(final FspmcGUIManager guiManager) {
		this.guiManager = guiManager;
	}

	public void showToolWindow(
		final Class<? extends ToolWindow> toolWindowClass,
		final URI uri,
		final Point initialLocationOnScreen) {

		ToolWindow toolWindow = toolWindows.get(uri);

		if (toolWindow == null) {
			// Once a location is stored, new windows open where the last window was moved rather
			// than at the caller's point.
			if (nextLocation == null) {
				nextLocation = initialLocationOnScreen;
			}

			toolWindow = createToolWindow(
				toolWindowClass,
				guiManager.getMainWindow(),
				uri);
			toolWindows.put(uri, toolWindow);
			toolWindow.show();
		} else {
			toolWindow.toFront();
		}
	}

	protected abstract ToolWindow createToolWindow(
		Class<? extends ToolWindow> toolWindowClass,
		final Component parent,
		Object uri);

	public void removeToolWindow(final URI uri) {
		toolWindows.remove(uri);
	}

	public void setNextToolWindowLocation(final Point nextLocation) {
		this.nextLocation = nextLocation;
	}

	public Point getNextToolWindowLocation() {
		return nextLocation;
	}

	public void setLastScrollPaneHeight(final int lastScrollPaneHeight) {
		this.lastScrollPaneHeight = lastScrollPaneHeight;
	}

	public int getLastScrollPaneHeight() {
		return lastScrollPaneHeight;
	}

	/**
	 * Moves the next location away from showing tool windows at the same position
	 * and keeps the window within the bounds of the screen.
	 */
	public void adjustLocation(ToolWindow toolWindowToAdjustFor) {
		int i;
		// The scan restarts after each shift because the shifted point may now match another
		// window; it ends when a full pass finds no match, leaving i at -1. Example: windows
		// showing at (100,100) and (120,120) with next (100,100) give (120,120), then (140,140).
		do {
			Iterator<ToolWindow> iterator = toolWindows.values().iterator();
			i = toolWindows.size();
			while (--i >= 0) {
				final ToolWindow toolWindow = iterator.next();
				if (toolWindow.isShowing() && toolWindow.getLocationOnScreen().equals(nextLocation)) {
					nextLocation.x += 20;
					nextLocation.y += 20;
					break;
				}
			}
		} while (i >= 0);

		// Clamps to the top-left edge first, then to the right and bottom using the window's size:
		// a screen 1920 wide, width 400 and x 1600 gives 2000 >= 1920, so x becomes 1520.
		if (nextLocation.x < 0) {
			nextLocation.x = 0;
		}

		if (nextLocation.y < 0) {
			nextLocation.y = 0;
		}

		Dimension screenSize = toolWindowToAdjustFor.getToolkit().getScreenSize();
		int toolWindowWidth = toolWindowToAdjustFor.getWidth();
		if (nextLocation.x + toolWindowWidth >= screenSize.width) {
			nextLocation.x = screenSize.width - toolWindowWidth;
		}
		int toolWindowHeight = toolWindowToAdjustFor.getHeight();
		if (nextLocation.y + toolWindowHeight >= screenSize.height) {
			nextLocation.y = screenSize.height - toolWindowHeight;
		}
	}
}
