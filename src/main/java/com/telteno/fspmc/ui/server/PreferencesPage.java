package com.telteno.fspmc.ui.server;

import com.telteno.common.awt.FPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.List;

/**
 * Abstract base class for preferences pages.
 */
public abstract class PreferencesPage extends FPanel {

	/**
	 * Constructor.
	 */
	protected PreferencesPage() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param layout Layout manager for this panel.
	 */
	protected PreferencesPage(final LayoutManager layout) {
		super(layout);
	}

	/**
	 * @return Resource key that determines this page's title.
	 */
	public final String getTitleResourceKey() {
		// Every page returns the same key; titles still differ because ServerManagementDialog
		// resolves the key against each page's own class.
		return "title";
	}

	/**
	 * Checks validity of the current values.
	 * 
	 * @return true if the values are valid, false otherwise.
	 */
	public abstract boolean checkValues();

	/**
	 * Saves the current values.
	 */
	public abstract void saveValues();

	/**
	 * Attaches to the dialog.
	 * 
	 * @param parent Parent dialog.
	 */
	public void attach(final ServerManagementDialog parent) {}

	/**
	 * Restores default values.
	 */
	public void restoreDefaultValues() {}

	/**
	 * @return false, if restoring defaults is not possible.
	 */
	public boolean isRestoreDefaultValuesEnabled() {
		return false;
	}

	/**
	 * Widest preferred width among the components, or 0 for an empty list. For preferred widths
	 * 80, 120 and 95 it returns 120.
	 */
	protected final int getMaxPreferredWidth(final List<? extends Component> components) {
		int maxPreferredWidth = 0;
		for (Component component : components) {
			maxPreferredWidth = Math.max(maxPreferredWidth, component.getPreferredSize().width);
		}

		return maxPreferredWidth;
	}

	/**
	 * Only the width is replaced; each component keeps its current preferred height.
	 */
	protected final void setPreferredWidth(final List<? extends Component> components, final int prefWidth) {
		for (Component component : components) {
			component.setPreferredSize(new Dimension(prefWidth, component.getPreferredSize().height));
		}
	}
}
