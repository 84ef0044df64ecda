/*
 * Modeless, resizable tool-window dialog showing a table in a scroll pane, which works with a
 * shared ToolWindowManager for placement and sizing. Whenever a showing window is moved or
 * resized, it stores its screen location and scroll-pane height in the manager. The next window to
 * show takes that height for its table viewport, packs, and then uses the manager's adjusted next
 * location. The manager must be injected before init and show run, and dispose tells the manager
 * to drop the window under its URI.
 */
package com.telteno.fspmc.ui.toolwindows;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.UiUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.net.URI;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JTable;

public abstract class AbstractToolWindow extends ClosablePlainDialog implements ToolWindow {

	private final URI uri;
	private ToolWindowManager toolWindowManager;

	protected AbstractToolWindow(final String name, final Component parent, final String title, final URI uri) {
		super(name, parent, title, Dialog.ModalityType.MODELESS);
		this.uri = uri;
		setCenterInParent(false);
		setResizable(true);
		setMinimumSize(new Dimension(400, 350));
	}

	protected abstract FTable getTable();

	protected abstract FScrollPane getScrollPane();

	public URI getUri() {
		return uri;
	}

	@Inject
	public void setToolWindowManager(final ToolWindowManager toolWindowManager) {
		this.toolWindowManager = toolWindowManager;
	}

	@PostConstruct
	public void init() {
	    addComponentListener(new ComponentAdapter() {
			@Override
	        public void componentMoved(final ComponentEvent e) {
	        	setNextDialogPosition();
	        }

			@Override
	        public void componentResized(final ComponentEvent e) {
	        	setNextDialogPosition();
	        }
        } );
	}

	private void setNextDialogPosition() {
		// getLocationOnScreen throws if the component is not showing, and move or resize events
		// can arrive before the window is visible.
		if (isShowing()) {
			toolWindowManager.setNextToolWindowLocation(getLocationOnScreen());
	        toolWindowManager.setLastScrollPaneHeight(getScrollPane().getHeight());
		}
    }

	protected FLabel createHeadingLabel() {
		return UiUtils.createHeading3Label(null);
	}

	@Override
	public void show() {
		int scrollPaneHeight = toolWindowManager.getLastScrollPaneHeight();
		// Width is the sum of the column widths; height is the last height any tool window
		// reported, so new windows match the most recently adjusted one.
		getTable().setPreferredScrollableViewportSize(new Dimension(getTable().getColumnModel().getTotalColumnWidth(), scrollPaneHeight));
		getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		pack();
		// Runs after pack so the manager can keep the window's packed width and height on screen.
		toolWindowManager.adjustLocation(this);
		setLocation(toolWindowManager.getNextToolWindowLocation());
		super.show();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Unregisters after disposal so a later request for the same URI creates a new window
		// instead of fronting this one.
		toolWindowManager.removeToolWindow(getUri());
	}
}
