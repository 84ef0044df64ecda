package com.telteno.common.awt;

import java.awt.LayoutManager;

import javax.swing.Icon;

/**
 * A page of a {@link WizardDialog}. The page tells the wizard which of its buttons can be used
 * (the is...Enabled methods) and checks its input when the user goes on (next()); the wizard calls
 * the other methods as the page becomes current. The defaults suit a page that needs no checks.
 */
public class WizardPage extends FPanel {

    private static final long serialVersionUID = 1L;

    private final Icon icon;
    private String subTitle;
    private WizardDialog wizard;

    /**
     * @param layout the layout of the page's own components
     * @param icon the icon shown beside the subtitle, or null
     * @param subTitle the heading shown above the page
     */
    public WizardPage(LayoutManager layout, Icon icon, String subTitle) {
        super(layout);
        this.icon = icon;
        this.subTitle = subTitle;
    }

    /**
     * @return the wizard the page was added to, or null before it is added
     */
    public WizardDialog getWizard() {
        return wizard;
    }

    void setWizard(WizardDialog wizard) {
        this.wizard = wizard;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        fireStateChanged();
    }

    /**
     * @return the page that Next leads to from this page, or null for the last page
     */
    public WizardPage getNext() {
        return wizard == null ? null : wizard.getNextPage(this);
    }

    /**
     * @return whether Next may be used; the wizard also needs a page to go to
     */
    public boolean isNextEnabled() {
        return true;
    }

    /**
     * @return whether Back may be used; the wizard also needs a page to go back to
     */
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * @return whether Finish may be used; by default only on the last page
     */
    public boolean isFinishEnabled() {
        return getNext() == null;
    }

    /**
     * @return whether Cancel may be used
     */
    public boolean isCancelEnabled() {
        return true;
    }

    /**
     * Called when the user goes on from this page. A page that checks its input shows what is
     * wrong and returns false.
     *
     * @return true to go on, false to stay on the page
     */
    public boolean next() {
        return true;
    }

    /**
     * @return whether next() would accept the input without showing a warning
     */
    public boolean canNextWithoutWarning() {
        return true;
    }

    /**
     * Called before the page becomes current (before it is shown).
     */
    public void willBecomeCurrentPage() {
        // A page with nothing to prepare does nothing.
    }

    /**
     * Called after the page has become current and is shown.
     */
    public void becameCurrentPage() {
        // A page with nothing to start does nothing.
    }

    /**
     * @return whether the page has help, shown by help() when the wizard has a Help button
     */
    public boolean isHelp() {
        return false;
    }

    /**
     * Shows the page's help. A page with help (isHelp()) overrides it.
     */
    public void help() {
        throw new UnsupportedOperationException("The page has no help");
    }

    /**
     * @return the page's part of the wizard's summary (lines of label and value separated by a
     *         tab), or null when it adds nothing
     */
    public String getOverview() {
        return null;
    }

    /**
     * Tells the wizard that the page's state has changed, so that it updates its buttons.
     */
    protected void fireStateChanged() {
        if (wizard != null) {
            wizard.updateState();
        }
    }
}
