/*
 * Builds a resizable dialog with one tab for each NewHostsDialogPage, a new hosts page and an
 * import rules page, and passes show and dispose on to each page. The dialog size is read from
 * session properties on show and written back on dispose, so it carries over between openings. Any
 * page can stop the dialog from closing.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.awt.ClosablePlainDialog;
import com.telteno.common.awt.FTabbedPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fspmc.FspmcApi;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public final class NewHostsDialog extends ClosablePlainDialog {
    private final FspmcApi fspmc;
    private final List<NewHostsDialogPage> pages = new ArrayList<NewHostsDialogPage>(2);
    private final FTabbedPane tabbedPane;
    private boolean alreadyDisposed = false;

    public NewHostsDialog(FspmcApi fspmc, Component parent) {
        super("newHostsDialog", parent, ResourceUtils.getResourceString("title"));

        this.fspmc = fspmc;

        setResizable(true);

        tabbedPane = new FTabbedPane();
        insertContent(tabbedPane);

        addPage(new NewHostsPage());
        addPage(new ImportRulesPage());
    }
    private void addPage(final NewHostsDialogPage page) {
        pages.add(page);
        page.init(fspmc, this);
        tabbedPane.addTab(null, page.getComponent());
        // Sets the title and mnemonic of the tab just added, which sits at the last tab index.
        UiResourceUtils.setTitleAndMnemonicFromResources(page.getClass(), tabbedPane, tabbedPane.getTabCount() - 1, 
                page.getTitleResourceKey());
    }

    public void show() {
        for (final NewHostsDialogPage page : pages) {
            page.show();
        }
        final SessionManagerPrv sessionManager = this.fspmc.getSessionManager();

        int width = sessionManager.getIntProperty("fsa.autoreg.ImportDialog.width");
        int height = sessionManager.getIntProperty("fsa.autoreg.ImportDialog.height");

        setSize(width, height);
        validate();

        super.show();
    }

    public void dispose() {
        if (!alreadyDisposed) {
            for (final NewHostsDialogPage page : pages) {
                // A page returning false keeps the dialog open. Pages earlier in the list have
                // already had dispose called, and they will be called again on the next attempt.
                if (!page.dispose()) {
                    return;
                }
            }

            int width = getWidth();
            int height = getHeight();

            final SessionManagerPrv sessionManager = this.fspmc.getSessionManager();
            sessionManager.setIntProperty("fsa.autoreg.ImportDialog.width", width);
            sessionManager.setIntProperty("fsa.autoreg.ImportDialog.height", height);

            super.dispose();
            // Set only after a complete dispose, so later calls skip both the page checks and the
            // size save.
            alreadyDisposed = true;
        }
    }

}
