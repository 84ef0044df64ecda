package com.telteno.common.awt;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_EAST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A modal dialog that leads the user through pages ({@link WizardPage}) with Back, Next, Finish
 * and Cancel buttons, and optionally Help. The pages follow one another in the order they are
 * added; setNextPageName and setPrevPageName change the order.
 * <p>
 * start() shows the first page and the dialog, and returns when the dialog closes; isFinished()
 * then tells whether it was closed with Finish. Cancel, Esc and the window's close button cancel
 * the wizard, unless canClose() refuses.
 */
public class WizardDialog extends PlainDialog implements Closable {

    private static final long serialVersionUID = 1L;

    private final List<WizardPage> pages = new ArrayList<WizardPage>();
    private final Map<String, WizardPage> pagesByName = new HashMap<String, WizardPage>();
    private final Map<WizardPage, WizardPage> nextPages = new HashMap<WizardPage, WizardPage>();
    private final Map<WizardPage, WizardPage> prevPages = new HashMap<WizardPage, WizardPage>();

    private final WizardLayout pagesLayout = new WizardLayout();
    private final FPanel pagesPanel = new FPanel(pagesLayout);

    private final FButton backButton = new FButton();
    private final FButton nextButton = new FButton();
    private final FButton finishButton = new FButton();
    private final FButton cancelButton = new FButton(CommonStrings.CANCEL);
    private final FButton helpButton = new FButton(CommonStrings.HELP);

    private WizardPage currentPage;
    private boolean finished;

    /**
     * A wizard without a Help button.
     *
     * @param parent a component in the window that owns the wizard
     */
    public WizardDialog(Component parent, String title) {
        this(parent, title, false);
    }

    /**
     * @param helpButton whether the wizard has a Help button, which shows the current page's help
     */
    public WizardDialog(Component parent, String title, boolean helpButton) {
        this(parent, title, helpButton, ResourceUtils.getResourceString(WizardDialog.class, "finish"),
                UiResourceUtils.getMnemonicFromResources(WizardDialog.class, "finishMnemonic"));
    }

    /**
     * A wizard whose Finish button has another name (Start, for example).
     */
    public WizardDialog(Component parent, String title, String finishButtonName, int finishButtonMnemonic) {
        this(parent, title, false, finishButtonName, finishButtonMnemonic);
    }

    private WizardDialog(Component parent, String title, boolean withHelpButton, String finishButtonName,
            int finishButtonMnemonic) {
        super("wizardDialog", parent, title);
        UiResourceUtils.setTextAndMnemonicFromResources(WizardDialog.class, backButton, "back");
        UiResourceUtils.setTextAndMnemonicFromResources(WizardDialog.class, nextButton, "next");
        setFinishButtonName(finishButtonName, finishButtonMnemonic);

        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                back();
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finishPressed();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                requestClosing();
            }
        });
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (currentPage != null && currentPage.isHelp()) {
                    currentPage.help();
                }
            }
        });

        FButton[] buttons = {backButton, nextButton, finishButton, cancelButton};
        for (int i = 0; i < buttons.length; i++) {
            getDialogButtonPanel().add(buttons[i], FGridBagLayout.getSharedConstraints(i, 0, 1, 1, 0.0, 0.0,
                    GB_EAST, GB_NONE, 0, i == 0 ? 0 : 8, 0, 0));
        }
        if (withHelpButton) {
            insertAdditionalButton(helpButton);
        }
        pagesPanel.setOpaque(false);
        insertContent(null, pagesPanel);
        updateState();
    }

    /**
     * Adds a page after those added before.
     *
     * @param name the name that setNextPageName, setPrevPageName and getWizardPage use
     */
    public void addPage(WizardPage page, String name) {
        page.setWizard(this);
        pages.add(page);
        pagesByName.put(name, page);
        pagesPanel.add(page);
    }

    /**
     * @return the page added with the name, or null
     */
    public WizardPage getWizardPage(String name) {
        return pagesByName.get(name);
    }

    /**
     * @return the page added first, or null when there is none
     */
    public WizardPage getFirstPage() {
        return pages.isEmpty() ? null : pages.get(0);
    }

    /**
     * @return the page shown, or null before start()
     */
    public WizardPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Makes Next on one page lead to another.
     */
    public void setNextPageName(String pageName, String nextPageName) {
        nextPages.put(getExistingPage(pageName), getExistingPage(nextPageName));
    }

    /**
     * Makes Back on one page lead to another.
     */
    public void setPrevPageName(String pageName, String prevPageName) {
        prevPages.put(getExistingPage(pageName), getExistingPage(prevPageName));
    }

    private WizardPage getExistingPage(String name) {
        WizardPage page = pagesByName.get(name);
        if (page == null) {
            throw new IllegalArgumentException("No wizard page named " + name);
        }
        return page;
    }

    /**
     * @return the page that Next leads to from the page, or null when the page is the last
     */
    WizardPage getNextPage(WizardPage page) {
        WizardPage next = nextPages.get(page);
        if (next != null) {
            return next;
        }
        int index = pages.indexOf(page);
        return (index >= 0 && index + 1 < pages.size()) ? pages.get(index + 1) : null;
    }

    /**
     * @return the page that Back leads to from the page, or null when the page is the first
     */
    WizardPage getPrevPage(WizardPage page) {
        WizardPage prev = prevPages.get(page);
        if (prev != null) {
            return prev;
        }
        int index = pages.indexOf(page);
        return index > 0 ? pages.get(index - 1) : null;
    }

    /**
     * @return whether the current page is the last one
     */
    public boolean isLastPage() {
        return currentPage != null && getNextPage(currentPage) == null;
    }

    /**
     * @return whether the wizard was last closed with Finish
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * @return the window that shows the wizard (this dialog)
     */
    public Window getWindow() {
        return this;
    }

    /**
     * The overviews of the pages from the first page on, in the order Next leads through them, one
     * after another on new lines. Pages without an overview add nothing.
     */
    public String getSummaryInformation() {
        StringBuilder summary = new StringBuilder();
        WizardPage page = getFirstPage();
        for (int i = 0; page != null && i < pages.size(); i++) {
            String overview = page.getOverview();
            if (overview != null && !overview.isEmpty()) {
                if (summary.length() > 0) {
                    summary.append('\n');
                }
                summary.append(overview);
            }
            page = getNextPage(page);
        }
        return summary.toString();
    }

    /**
     * Shows the first page and the wizard, and returns when the wizard is closed.
     */
    public void start() {
        if (pages.isEmpty()) {
            throw new IllegalStateException("The wizard has no pages");
        }
        finished = false;
        showPage(getFirstPage());
        setVisible(true);
    }

    /**
     * Goes on to the next page if there is one and the current page's next() accepts its input.
     *
     * @return whether the wizard went on
     */
    public boolean next() {
        WizardPage page = currentPage;
        if (page == null || getNextPage(page) == null || !page.next()) {
            return false;
        }
        // Asked again, since the page's next() may have changed the page order.
        WizardPage nextPage = getNextPage(page);
        if (nextPage == null) {
            return false;
        }
        showPage(nextPage);
        return true;
    }

    /**
     * Goes back to the previous page, if there is one.
     */
    public void back() {
        WizardPage prevPage = currentPage == null ? null : getPrevPage(currentPage);
        if (prevPage != null) {
            showPage(prevPage);
        }
    }

    /**
     * Closes the wizard as finished.
     */
    public void finish() {
        finished = true;
        dispose();
    }

    /**
     * Closes the wizard as cancelled.
     */
    public void cancel() {
        finished = false;
        dispose();
    }

    /**
     * Asked before Cancel, Esc or the window's close button cancels the wizard.
     *
     * @return whether the current page allows Cancel or Finish
     */
    public boolean canClose() {
        return currentPage == null || currentPage.isCancelEnabled() || currentPage.isFinishEnabled();
    }

    @Override
    protected void closeRequested() {
        cancel();
    }

    /**
     * Renames the Finish button.
     */
    public void setFinishButtonName(String name, int mnemonic) {
        finishButton.setText(name);
        // A mnemonic given as a lower-case character means the key of its upper-case one.
        finishButton.setMnemonic(Character.toUpperCase(mnemonic));
    }

    /**
     * Updates the heading and the buttons from the current page.
     */
    public void updateState() {
        WizardPage page = currentPage;
        if (page == null) {
            backButton.setEnabled(false);
            nextButton.setEnabled(false);
            finishButton.setEnabled(false);
            helpButton.setEnabled(false);
            return;
        }
        setHeading(page.getSubTitle());
        getHeadingLabel().setIcon(page.getIcon());
        backButton.setEnabled(page.isBackEnabled() && getPrevPage(page) != null);
        nextButton.setEnabled(page.isNextEnabled() && getNextPage(page) != null);
        finishButton.setEnabled(page.isFinishEnabled());
        cancelButton.setEnabled(page.isCancelEnabled());
        helpButton.setEnabled(page.isHelp());
        if (nextButton.isEnabled()) {
            setDefaultButton(nextButton);
        } else if (finishButton.isEnabled()) {
            setDefaultButton(finishButton);
        } else {
            setDefaultButton(null);
        }
    }

    @SuppressWarnings("deprecation")
    private void showPage(WizardPage page) {
        page.willBecomeCurrentPage();
        currentPage = page;
        // Hidden first, so that showing it again calls the page's show() even when it is shown.
        page.setVisible(false);
        pagesLayout.show(page);
        updateState();
        page.becameCurrentPage();
        updateState();
        page.requestDefaultFocus();
    }

    /**
     * Finish first lets the current page check its input, as Next would, when it has a warning to
     * show.
     */
    private void finishPressed() {
        WizardPage page = currentPage;
        if (page != null && !page.canNextWithoutWarning() && !page.next()) {
            return;
        }
        finish();
    }
}
