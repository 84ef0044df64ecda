/*
 * Shows the first wizard page, where the user chooses, separately for acting as client and acting
 * as server, whether the listed applications are allowed, denied or left to the user to decide. A
 * read-only table of those applications sits above the two choices. The owning RuleWizard fills
 * the table through updateTableModel and preselects both choices through the two setters. It later
 * reads the choices back through the getters when writing rows. The page also remembers the
 * previous client and server choice, and when Next is pressed outside edit mode after either
 * choice changed, it pushes a fresh message mode to the user message page.
 */
package com.telteno.fsavns.app.wizard;

import com.telteno.common.awt.EmptyListSelectionModel;
import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.app.editor.ShownApplication;
import com.telteno.fsavns.app.editor.UnknownApplicationComparator;
import com.telteno.fsavns.app.editor.UnknownApplicationTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JTable;

public class ActionRuleTypePage extends WizardPage {
    /**
     * Rule type codes returned by the getters and accepted by the setters; RuleWizard writes them
     * into rows as the strings "0", "1" and "2", which equal these values.
     */
    public static final int DENY = 0;

    public static final int ALLOW = 1;

    public static final int USER_DECIDE = 2;

    /**
     * Owns the radio buttons and the table; this page reads the panel's private fields directly,
     * which Java allows for a nested class.
     */
    private final ActionRulePanel panel;

    /**
     * Passed to the table so it can keep its UI state, and read again in restoreUIState.
     */
    private final PropertiesStore store;

    private final RuleWizard ruleWizard;

    /**
     * Client choice as it was before the last setter call or the last Next, compared with the
     * current choice in next(). It starts at 0, which is DENY, until a setter or next() assigns
     * it.
     */
    private int clientRuleTypeOld;

    private int serverRuleTypeOld;

    /**
     * The wizard's edit-mode flag becomes the panel's singleMode flag, so table sorting and column
     * reordering are only switched on outside edit mode.
     */
    ActionRuleTypePage(RuleWizard ruleWizard, PropertiesStore store) {
        super(new BorderLayout(), null, ResourceUtils
                .getResourceString("title"));
        this.ruleWizard = ruleWizard;
        this.store = store;

        panel = new ActionRulePanel(ruleWizard.isEditMode(), store);
        // Must run after the panel exists, because it reaches into the panel's table.
        restoreUIState();
        panel.setHelpText(ResourceUtils.getResourceString("help"));

        add(panel, BorderLayout.CENTER);
    }

    void restoreUIState() {
        // Restores the table's saved state from the store under this fixed key.
        panel.unknownAppsTable.restoreUiState(store, "fsavns.app.editor.unknownAppTable");
    }

    void updateTableModel(List<ShownApplication> applications) {
        // Replaces the table rows; RuleWizard.finish later walks the same list by index to fill
        // its output rows.
        panel.unknownAppsTable.fill(applications);
    }

    @Override
    public boolean isFinishEnabled() {
        // Whether Finish is available is decided by the dialog window, which must be a RuleWizard
        // for this cast to succeed.
        return ((RuleWizard) getWizard().getWindow()).isFinishEnabled();
    }

    /**
     * Overrides the default to update the user message page.
     */
    @Override
    public boolean next() {
        /* if a selection was made anew, set user message appropriately */
        if (!ruleWizard.isEditMode()) {
            /* if rule was modified in the meantime, restore to default */
            if (clientRuleTypeOld != getClientApplicationRuleType()
                    || serverRuleTypeOld != getServerApplicationRuleType()) {
                /* unless both are "allow", make sure the default message is set */
                if (getClientApplicationRuleType() == ALLOW
                        && getServerApplicationRuleType() == ALLOW) {
                    ruleWizard.setMessageMode(null, UserMessagePage.NO_MESSAGE);
                } else {
                    ruleWizard.setMessageMode(null, UserMessagePage.DEFAULT_MESSAGE);
                }
            } /* else - if rule was already set, it may have been modified, use current message */
            // Remembering the current choice means a later Next with no change keeps any message
            // the user has since set on the next page. Example: start sets client DENY while the
            // panel still shows its default ALLOW, so the stored old value is ALLOW. The first
            // Next sees DENY differ from ALLOW and selects the default message. Going back and
            // pressing Next again without a change leaves the message alone.
            clientRuleTypeOld = getClientApplicationRuleType();
            serverRuleTypeOld = getServerApplicationRuleType();
        }
        // The message mode is pushed before moving on, so the next page already shows it.
        return super.next();
    }

    /**
     * Each set of three buttons forms its own group, and each group starts with Allow selected, so
     * each getter has a selected button to report from the start.
     */
    private static final class ActionRulePanel extends WizardPagePanel {
        private final FRadioButton allowRadioButtonClient = new FRadioButton(
                ResourceUtils.getResourceString("allow.client"));
        private final FRadioButton denyRadioButtonClient = new FRadioButton(
                ResourceUtils.getResourceString("deny.client"));
        private final FRadioButton letUserDecideRadioButtonClient = new FRadioButton(
                ResourceUtils.getResourceString("letUserDecide.client"));

        private final FRadioButton allowRadioButtonServer = new FRadioButton(
                ResourceUtils.getResourceString("allow.server"));
        private final FRadioButton denyRadioButtonServer = new FRadioButton(
                ResourceUtils.getResourceString("deny.server"));
        private final FRadioButton letUserDecideRadioButtonServer = new FRadioButton(
                ResourceUtils.getResourceString("letUserDecide.server"));

        private final ItemsTable<ShownApplication> unknownAppsTable;

        /**
         * singleMode receives the wizard's edit-mode flag from the page constructor.
         */
        ActionRulePanel(boolean singleMode, PropertiesStore propertiesStore) {
            allowRadioButtonClient.setMnemonic(UiResourceUtils
                    .getMnemonicFromResources("allow.mnemonic.client"));
            allowRadioButtonServer.setMnemonic(UiResourceUtils
                    .getMnemonicFromResources("allow.mnemonic.server"));
            denyRadioButtonClient.setMnemonic(UiResourceUtils
                    .getMnemonicFromResources("deny.mnemonic.client"));
            denyRadioButtonServer.setMnemonic(UiResourceUtils
                    .getMnemonicFromResources("deny.mnemonic.server"));
            letUserDecideRadioButtonClient.setMnemonic(UiResourceUtils
                    .getMnemonicFromResources("letUserDecide.mnemonic.client"));
            letUserDecideRadioButtonServer.setMnemonic(UiResourceUtils
                    .getMnemonicFromResources("letUserDecide.mnemonic.server"));
            // buttons for server
            FButtonGroup buttonGroupServer = new FButtonGroup();
            buttonGroupServer.add(allowRadioButtonServer);
            buttonGroupServer.add(denyRadioButtonServer);
            buttonGroupServer.add(letUserDecideRadioButtonServer);
            // Default selection; getServerApplicationRuleType would only fall back to USER_DECIDE
            // if no button in the group were selected.
            allowRadioButtonServer.setSelected(true);
            // buttons for client
            FButtonGroup buttonGroupClient = new FButtonGroup();
            buttonGroupClient.add(allowRadioButtonClient);
            buttonGroupClient.add(denyRadioButtonClient);
            buttonGroupClient.add(letUserDecideRadioButtonClient);
            allowRadioButtonClient.setSelected(true);

            // Table for applications
            unknownAppsTable = new ItemsTable<ShownApplication>("unknownApplicationsTable",
                    new UnknownApplicationTableModel());
            // Gives the table the same store that restoreUIState later reads from.
            unknownAppsTable.setPropertiesStore(propertiesStore);
            FScrollPane unknownAppsTableScrollPane = new FScrollPane(unknownAppsTable);

            // make the table rows unselectable
            unknownAppsTable.setSelectionModel(EmptyListSelectionModel
                    .emptyListSelectionModel());

            // Radio button panel
            // client
            FPanel clientPanel = new FPanel(new FGridBagLayout());
            // In each side panel, the heading label takes row 0 and the three buttons take rows 1
            // to 3 of a single column.
            clientPanel.add(new FLabel(ResourceUtils
                    .getResourceString("actAsClient")),
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            clientPanel.add(allowRadioButtonClient, FGridBagLayout
                    .getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            clientPanel.add(denyRadioButtonClient, FGridBagLayout
                    .getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            clientPanel.add(letUserDecideRadioButtonClient, FGridBagLayout
                    .getSharedConstraints(0, 3, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            // server
            FPanel serverPanel = new FPanel(new FGridBagLayout());
            serverPanel.add(new FLabel(ResourceUtils
                    .getResourceString("actAsServer")),
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            serverPanel.add(allowRadioButtonServer, FGridBagLayout
                    .getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            serverPanel.add(denyRadioButtonServer, FGridBagLayout
                    .getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
            serverPanel.add(letUserDecideRadioButtonServer, FGridBagLayout
                    .getSharedConstraints(0, 3, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

            // add to control panel
            controlPanel.add(unknownAppsTableScrollPane, FGridBagLayout
                    .getSharedConstraints(0, 0, 2, 1, 1.0, 1.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 5, 0));
            // One size object pins the scroll pane's preferred, minimum and maximum size to 300 by
            // 100.
            final Dimension d = new Dimension(300, 100);
            unknownAppsTableScrollPane.setPreferredSize(d);
            unknownAppsTableScrollPane.setMinimumSize(d);
            unknownAppsTableScrollPane.setMaximumSize(d);
            // The client choices go below the table in column 0 and the server choices in column
            // 1.
            controlPanel.add(clientPanel, FGridBagLayout
                    .getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 5, 0, 5, 0));
            controlPanel.add(serverPanel, FGridBagLayout
                    .getSharedConstraints(1, 1, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 5, 0, 5, 0));

            // Sorting with the application comparator, manual column widths and column reordering
            // are set only when the page is not in edit mode.
            if (!singleMode) {
                unknownAppsTable.setSortingEnabled(true);
                unknownAppsTable
                        .setComparator(new UnknownApplicationComparator(unknownAppsTable));
                unknownAppsTable
                        .setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

                unknownAppsTable.getTableHeader().setReorderingAllowed(true);
            }
        }
    }

    /**
     * Stores the selection as it was before this call, so next() can later see whether the choice
     * moved. Any value other than ALLOW or DENY selects let-user-decide.
     */
    void setClientApplicationRuleType(int ruleTypeMode) {
        clientRuleTypeOld = getClientApplicationRuleType();
        if (ruleTypeMode == ALLOW) {
            panel.allowRadioButtonClient.setSelected(true);
        } else if (ruleTypeMode == DENY) {
            panel.denyRadioButtonClient.setSelected(true);
        } else {
            panel.letUserDecideRadioButtonClient.setSelected(true);
        }
    }

    /**
     * Checks Allow, then Deny, and reports USER_DECIDE in every other case, including when no
     * button in the group is selected.
     */
    int getClientApplicationRuleType() {
        if (panel.allowRadioButtonClient.isSelected()) {
            return ALLOW;
        }

        if (panel.denyRadioButtonClient.isSelected()) {
            return DENY;
        }

        return USER_DECIDE;
    }

    /**
     * Same as the client setter, but for the server group and serverRuleTypeOld.
     */
    void setServerApplicationRuleType(int ruleTypeMode) {
        serverRuleTypeOld = getServerApplicationRuleType();
        if (ruleTypeMode == ALLOW) {
            panel.allowRadioButtonServer.setSelected(true);
        } else if (ruleTypeMode == DENY) {
            panel.denyRadioButtonServer.setSelected(true);
        } else {
            panel.letUserDecideRadioButtonServer.setSelected(true);
        }
    }

    /**
     * Same order of checks as the client getter, applied to the server group.
     */
    int getServerApplicationRuleType() {
        if (panel.allowRadioButtonServer.isSelected()) {
            return ALLOW;
        }

        if (panel.denyRadioButtonServer.isSelected()) {
            return DENY;
        }

        return USER_DECIDE;
    }
}
