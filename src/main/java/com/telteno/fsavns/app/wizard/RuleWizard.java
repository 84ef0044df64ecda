/*
 * Runs a two-page dialog that picks client and server rule types and a user message for a list of
 * applications, then writes the outcome into string rows supplied by the caller. start loads the
 * applications and the initial choices into the pages and opens the dialog. finish copies each
 * application's data and the chosen settings into the row at the same index.
 */
package com.telteno.fsavns.app.wizard;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsavns.app.editor.ShownApplication;
import com.telteno.fspms.api.app.Application;

import java.util.List;

public final class RuleWizard extends WizardDialog {
    private final ActionRuleTypePage ruleTypePage;

    private final UserMessagePage userMessagePage;

    private final boolean editMode;

    /**
     * One output row per application, matched by index. Each row needs at least 10 slots, since
     * fillRow writes up to index 9.
     */
    private String newRows[][];

    private List<ShownApplication> applications;

    public RuleWizard(FsaPrivateApi fsa, boolean editMode) {
        super(fsa.getGuiManager().getMainWindow(), ResourceUtils
                .getResourceString("title"));
        this.editMode = editMode;

        // The session manager serves as the properties store that the rule type page's table uses
        // for its UI state.
        ruleTypePage = new ActionRuleTypePage(this, fsa.getSessionManager());
        userMessagePage = new UserMessagePage();

        addPage(ruleTypePage, "ruleTypePage");
        addPage(userMessagePage, "userMessagePage");
        updateState();
    }

    public void start(String[][] newRows, List<ShownApplication> applications, int clientRuleType,
            int serverRuleType, String message, int messageMode) {
        this.newRows = newRows;
        this.applications = applications;

        ruleTypePage.updateTableModel(applications);
        // Both setters run before the dialog opens, so they record the old values that
        // ActionRuleTypePage.next compares against.
        ruleTypePage.setServerApplicationRuleType(serverRuleType);
        ruleTypePage.setClientApplicationRuleType(clientRuleType);
        setMessageMode(message, messageMode);

        super.start();
    }

    void setMessageMode(String message, int messageMode) {
        userMessagePage.setMessageMode(message, messageMode);
    }

    boolean isEditMode() {
        return editMode;
    }

    public boolean isFinishEnabled() {
        // In edit mode the wizard can be finished from any page.
        return editMode || isLastPage();
    }

    @Override
    public void finish() {
        // start must have run first, because the loop reads applications and newRows. newRows must
        // hold at least as many rows as there are applications.
        if (isFinishEnabled()) {
            for (int i = 0; i < applications.size(); i++) {
                Application application = applications.get(i).getApplication();
                fillRow(newRows[i], application);
            }
            super.finish();
        }
    }

    /**
     * Column layout: 0 executable name, 1 digest, 4 description, 8 publisher and 9 version. Column
     * 7 is left untouched.
     */
    public void fillRow(String[] row, Application application) {
        row[8] = application.getPublisher();
        row[0] = application.getExeName();
        row[9] = application.getVersion();
        row[1] = application.getDigest();
        row[4] = application.getDescription();

        // client rule goes to column 2, server rule to column 3
        setApplicationRuleType(row, ruleTypePage.getClientApplicationRuleType(),
            2);

        setApplicationRuleType(row, ruleTypePage.getServerApplicationRuleType(),
            3);

        // column 6 holds the message text, column 5 whether a message is shown
        if (userMessagePage.getMessageType() == UserMessagePage.CUSTOMIZED_MESSAGE) {
            row[6] = userMessagePage.getMessage();
            row[5] = "1";
        } else if (userMessagePage.getMessageType() == UserMessagePage.DEFAULT_MESSAGE) {
            row[6] = null;
            row[5] = "1";
        } else {
            row[6] = null;
            row[5] = "0";
        }
    }

    /**
     * Maps ALLOW to "1", DENY to "0", and any other value to "2".
     */
    private void setApplicationRuleType(String[] row, int type, int index) {
        if (type == ActionRuleTypePage.ALLOW) {
            row[index] = "1";
        } else if (type == ActionRuleTypePage.DENY) {
            row[index] = "0";
        } else {
            row[index] = "2";
        }
    }
}
