package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTabbedPane;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

/**
 * A tabbed pane with a help text area below it. Each tab holds one page component; the help area
 * shows whatever text the owner sets for the selected page or the focused editor.
 */
public final class FTabbedPaneWithHelp extends FPanel {

    private static final long serialVersionUID = 1L;

    private final FTabbedPane tabbedPane;
    private final HelpSplitPanel helpSplitPanel;

    public FTabbedPaneWithHelp() {
        super(new BorderLayout());
        tabbedPane = new FTabbedPane(false);
        helpSplitPanel = new HelpSplitPanel(tabbedPane, -1);
        add(helpSplitPanel, BorderLayout.CENTER);
    }

    public void addTab(String title, Icon icon, JComponent page) {
        tabbedPane.addTab(title, icon, page);
    }

    /** Returns the page of the tab at the index. */
    public JComponent getTabAt(int index) {
        return (JComponent) tabbedPane.getComponentAt(index);
    }

    /** Returns the pages of all tabs, in tab order. */
    public List<JComponent> getTabs() {
        List<JComponent> tabs = new ArrayList<JComponent>(tabbedPane.getTabCount());
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            tabs.add(getTabAt(i));
        }
        return tabs;
    }

    public int getTabCount() {
        return tabbedPane.getTabCount();
    }

    /** Returns the index of the selected tab, or -1 when there are no tabs. */
    public int getSelectedIndex() {
        return tabbedPane.getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        tabbedPane.setSelectedIndex(index);
    }

    /** Returns the title of the selected tab, or null when no tab is selected. */
    public String getSelectedTabName() {
        return tabbedPane.getSelectedTabName();
    }

    /** The listener is told when the selected tab changes. */
    public void addChangeListener(ChangeListener listener) {
        tabbedPane.addChangeListener(listener);
    }

    /** Shows the text in the help area; null clears it. */
    public void setHelp(String text) {
        helpSplitPanel.setHelp(text);
    }
}
