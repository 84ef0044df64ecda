/*
 * Builds the client preferences dialog as a tabbed pane of PreferencesPage instances, each
 * attached to this dialog and titled from resources when added. The restore-defaults button
 * follows the selected page: its enabled state is refreshed on each tab change and on show, and
 * pressing it restores only that page. OK validates the pages in insertion order, selects the
 * first invalid one and stops, or otherwise saves every page and then persists the session
 * manager's properties once.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Dialog for the client's preferences. */
public final class PreferencesDialog extends AbstractPropertiesDialog {
    /**
     * Gives the pages their API and supplies the session manager used for the read-only check and
     * the final save.
     */
    private final FspmcApi                      fspmc;

    /**
     * Pages in insertion order; a list index equals the page's tab index, which checkProperties
     * relies on when it selects a failing page. The 7 is only an initial capacity.
     */
    private final List<PreferencesPage>         pages = new ArrayList<PreferencesPage>(7);

    /**
     * Holds every page as a tab, and its selected component is what the restore-defaults logic
     * acts on.
     */
    private final FTabbedPane                   tabbedPane = new FTabbedPane(SwingConstants.TOP, false);
    private final FButton                       restoreDefaultsButton = new FButton(CommonStrings.RESTORE_DEFAULTS);

    //========================================================================
    // Constructors

    public PreferencesDialog(FspmcApi fspmc, Component parent) {
        super("preferencesDialog", parent, ResourceUtils.getResourceString("title")); //$NON-NLS-1$ //$NON-NLS-2$

        this.fspmc = fspmc;

        // Initialize the preferences pages
        addPage(new AppearancePage(fspmc));
        // CommunicationPage and LocationsPage must stay the second and third pages added,
        // because openCommunicationPage and openLocationsPage select tab index 1 and 2.
        addPage(new CommunicationPage(fspmc));
        addPage(new LocationsPage(fspmc));
        // The installation page is added only on the Windows NT platform when not in read-only
        // mode, so there are four or five tabs and the anti-virus page sits at index 3 or 4.
        if (!fspmc.getSessionManager().isReadOnlyMode() && Platform.currentPlatform() == Platform.WINDOWS_NT) {
            addPage(new IntelligentInstallationPage(fspmc));
        }
        addPage(new AntiVirusPage(fspmc));

        // Tabs are inserted only after every page is added, and the listeners are registered
        // afterwards too, so adding pages fires no restore-button updates.
        insertContent(tabbedPane);
        insertAdditionalButton(restoreDefaultsButton);

        // Keeps the restore button's enabled state in step with whichever page is now selected.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateRestoreDefaultsButtonState();
            }
        });
        // The button acts only on the currently selected tab.
        restoreDefaultsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDefaultOptions();
            }
        });
    }

    //========================================================================
    // Public methods

    public void openLocationsPage() {
        // The locations page is the third page added
        tabbedPane.setSelectedIndex(2);
        // Goes through the overridden show, so the restore button is refreshed for the tab just
        // selected.
        show();
    }

    public void openCommunicationPage() {
        // The communication page is the second page added
        tabbedPane.setSelectedIndex(1);
        show();
    }

    //========================================================================
    // Private methods

    private void updateRestoreDefaultsButtonState() {
        // The cast holds because addPage only ever adds PreferencesPage instances as tabs. A null
        // selection leaves the button as it was.
        PreferencesPage page = (PreferencesPage) tabbedPane.getSelectedComponent();
        if (page != null) {
            restoreDefaultsButton.setEnabled(page.isRestoreDefaultValuesEnabled());
        }
    }

    /**
     * Order matters: the page is attached before it becomes a tab. Its title and mnemonic are then
     * set on the tab just appended, index tabCount - 1, using the page's own class and resource
     * key.
     */
    private void addPage(PreferencesPage page) {
        pages.add(page);
        page.attach(this);
        tabbedPane.addTab(null, page);
        UiResourceUtils.setTitleAndMnemonicFromResources(page.getClass(),
                tabbedPane, tabbedPane.getTabCount() - 1, page.getTitleResourceKey());
    }

    //========================================================================
    // AbstractPropertiesDialog methods
    
    public void show() {
        // Refreshed before showing, because the selected tab may have changed while the dialog was
        // hidden.
        updateRestoreDefaultsButtonState();
        super.show();
    }
    
    boolean checkProperties() {
        // Stops at the first failing page; later pages are not checked. For example, if page 2
        // fails, tab 2 is selected and pages 3 and 4 are never asked.
        for (int i = 0; i < pages.size(); i++) {
            PreferencesPage page = pages.get(i);
            if (!page.checkValues()) {
                // Activate the invalid page
                tabbedPane.setSelectedIndex(i);
                return false;
            }
        }
        return true;
    }

    protected void ok() {
        // Validation covers every page before any is saved, so a failure leaves every page unsaved
        // and the dialog open.
        if (!checkProperties()) {
            return;
        }

        for (PreferencesPage page : pages) {
            page.saveValues();
        }

        // One persist call after all pages have written their values, rather than one per page.
        fspmc.getSessionManager().saveProperties();
        super.ok();
    }

    void setDefaultOptions() {
        // Only the visible page restores its defaults; other pages keep their edits.
        PreferencesPage page = (PreferencesPage) tabbedPane.getSelectedComponent();
        page.restoreDefaultValues();
    }
}
