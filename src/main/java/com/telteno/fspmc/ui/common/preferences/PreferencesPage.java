package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.List;

/**
 * Base class of the pages of the preferences dialog. Each page is a tab of PreferencesDialog; the
 * dialog attaches it, checks and saves its values on OK and lets it restore its defaults.
 */
public abstract class PreferencesPage extends FPanel {

    protected PreferencesPage() {
        super();
    }

    protected PreferencesPage(LayoutManager layout) {
        super(layout);
    }

    /**
     * Every page answers the same key; PreferencesDialog resolves it against the page's own class,
     * so each tab gets the title of its page.
     */
    public final String getTitleResourceKey() {
        return "title";
    }

    /**
     * @return true if the current values may be saved; a page that refuses shows why
     */
    public abstract boolean checkValues();

    /**
     * Stores the current values.
     */
    public abstract void saveValues();

    /**
     * Called when the page is added to the dialog; pages load their values here.
     */
    public void attach(PreferencesDialog dialog) {
    }

    /**
     * Puts the default values into the page's fields.
     */
    public void restoreDefaultValues() {
    }

    /**
     * @return true if the page has defaults to restore
     */
    public boolean isRestoreDefaultValuesEnabled() {
        return false;
    }

    /**
     * @return the widest preferred width of the components, 0 for none
     */
    protected final int getMaxPreferredWidth(List<? extends Component> components) {
        int maxPreferredWidth = 0;
        for (Component component : components) {
            maxPreferredWidth = Math.max(maxPreferredWidth, component.getPreferredSize().width);
        }
        return maxPreferredWidth;
    }

    /**
     * Gives every component the preferred width, keeping its preferred height.
     */
    protected final void setPreferredWidth(List<? extends Component> components, int prefWidth) {
        for (Component component : components) {
            component.setPreferredSize(new Dimension(prefWidth, component.getPreferredSize().height));
        }
    }
}
