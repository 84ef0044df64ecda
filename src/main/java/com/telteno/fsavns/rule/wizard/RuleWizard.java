package com.telteno.fsavns.rule.wizard;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.mib.MIBTree;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fspm.policy.PolicyTable;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.editor.EditingSession;

import java.util.List;

/**
 * Rule editor wizard dialog.
 */
public final class RuleWizard extends WizardDialog {
    private final FirewallProductContext productContext;
    private final EditingSession editingSession;
    private RuleTypeWizardPage ruleTypePage = null;
    private RemoteHostsWizardPage remoteHostsPage = null;
    private ServicesWizardPage servicesPage = null;
    private AdvancedOptionsWizardPage advancedOptionsPage = null;
    private SummaryPage summaryPage = null;
    private String[] defaults = null;
    private String securityLevel = null;
    private String enabledState = null;
    /**
     * Holds the result of the last next() call in finish(). A false value stops the advance at the
     * page that refused.
     */
    boolean isNextChecked = true;
    /**
     * True when start() received no row. This decides whether Finish is available before the last
     * page.
     */
    boolean newRule = false;

    /**
     * Construct rule wizard with all pages for modifying or creating rules.
     *
     * @param fspmc access to the gui manager and services.
     * @param editingSession current policy editing session.
     * @param productContext current product context.
     * @param defaults default values for rule.
     */
    public RuleWizard(FspmcApi fspmc, EditingSession editingSession,
            FirewallProductContext productContext, String[] defaults) {
        super(fspmc.getGuiManager().getMainWindow(), ResourceUtils.getResourceString("title"));

        this.productContext = productContext;
        this.editingSession = editingSession;
        this.defaults = defaults;

        // Pages are created once and reused by every start() call. Page values that start() does
        // not set keep what they held before.
        ruleTypePage = new RuleTypeWizardPage();
        remoteHostsPage = new RemoteHostsWizardPage(fspmc.getGuiManager());
        servicesPage = new ServicesWizardPage(fspmc);
        advancedOptionsPage = new AdvancedOptionsWizardPage(productContext);
        summaryPage = new SummaryPage();

        // The order added is the page order. The keys are the names used by getWizardPage, as in
        // getRemoteHosts.
        addPage(ruleTypePage, "ruleTypePage");
        addPage(remoteHostsPage, "remoteHostsPage");
        addPage(servicesPage, "servicesPage");
        addPage(advancedOptionsPage, "advancedOptionsPage");
        addPage(summaryPage, "summaryPage");
    }

    /**
     * Start wizard for selected row of policy table.
     *
     * @param row selected row from policy table. Null if the rule is created with this wizard.
     * @param securityLevel current security level.
     * @param servicesTable policy table for services.
     * @param tableMibNode mib node of filter table
     * @param mibVersion the mib version
     * @param trapsRoot traps tree from alert tab.
     */
    public void start(PolicyTableRow row, String securityLevel, PolicyTable servicesTable, MIBTable tableMibNode,
                      int mibVersion, MIBTree trapsRoot) {
        this.securityLevel = securityLevel;

        servicesPage.setupServices(servicesTable);
        if (productContext.isSendAlertSupported()) {
            advancedOptionsPage.setAlertTraps(trapsRoot);
        }

        newRule = (row == null);

        // Row columns read here match those written by fillRow: 2 enabled, 3 type, 4 remote, 5
        // services, 6 comment, 7 to 10 alert, 11 dial-up, 12 flags.
        if (!newRule) {
            List<String> rowValues = row.getValues();

            try {
                // A non-numeric type leaves the current selection on the rule type page.
                ruleTypePage.setSelectedIndex(IntegerUtils.parseInt(rowValues.get(3)));
            } catch (FNumberFormatException ex) {};
            remoteHostsPage.setRemoteAddress(rowValues.get(4));
            servicesPage.setServicesAsString(rowValues.get(5));
            advancedOptionsPage.setFlags(rowValues.get(12));
            if (productContext.isSendAlertSupported()) {
                advancedOptionsPage.setAlertSeverity(rowValues.get(7), getChoice(tableMibNode, mibVersion, 7));
                advancedOptionsPage.setAlertTrap(rowValues.get(8), trapsRoot);
                advancedOptionsPage.setAlertComment(rowValues.get(9));
                advancedOptionsPage.setAlertOnInbound(rowValues.get(10), getChoice(tableMibNode, mibVersion, 10));
            }

            if (productContext.isDialUpOnlySupported()) {
                advancedOptionsPage.setDialUpState(rowValues.get(11));
            }
            summaryPage.setComment(rowValues.get(6));
            enabledState = rowValues.get(2);
        } else {
            // New rules start with services "all:both" and enabled state "1". Alert defaults are
            // read from the same column indexes of defaults.
            servicesPage.setServicesAsString("all:both");
            if (productContext.isSendAlertSupported()) {
                advancedOptionsPage.setAlertSeverity(defaults[7], getChoice(tableMibNode, mibVersion, 7));
                advancedOptionsPage.setAlertOnInbound(defaults[10], getChoice(tableMibNode, mibVersion, 10));
            }
            enabledState = "1";
        }

        start();  // Start wizard
    }

    private PolicyChoice getChoice(final MIBTable tableMibNode, final int mibVersion, final int columnIndex) {
        // Assumes the column's restriction is a PolicyChoice; any other restriction type throws
        // ClassCastException.
        return (PolicyChoice)getRestriction(tableMibNode.getColumnNode(columnIndex, mibVersion));
    }

    PolicyRestriction getRestriction(final MIBLeaf mibLeaf) {
        return editingSession.getPolicies().getRestriction(mibLeaf, editingSession.getMibVersion());
    }

    /**
     * Finish is enabled when editing an existing rule or when we are on last page.
     *
     * @return true if finish enabled.
     */
    public boolean isFinishEnabled() {
        // An existing rule can finish from any page, but a new rule only from the last page.
        return (!newRule || isLastPage());
    }

    /**
     * Advance through the remaining pages and finish the wizard if the last page is reached.
     */
    public void finish() {
        isNextChecked = true;
        // Each page's next() runs in turn, so every page's validation applies. Advancing stops at
        // the first refusal, and the wizard stays on that page without finishing.
        while (isNextChecked && !isLastPage()) {
            isNextChecked = next();
        }
        if (isLastPage()) {
            super.finish();
        }
    }

    /**
     * Fill values of rule from wizard and create new row to policy table.
     *
     * @param row default values for new row.
     * @return new row of policy table
     */
    public String[] fillRow(String[] row) {

        // security level
        row[0] = securityLevel;

        // rule type
        row[3] = Integer.toString(ruleTypePage.getSelectedIndex());

        // enable state
        row[2] = enabledState;

        // remote host
        row[4] = remoteHostsPage.getRemoteAddress();

        // services
        row[5] = servicesPage.getServicesAsString();

        // comment.
        row[6] = summaryPage.getComment();

        // Alert columns 7 to 10 are written only when alerts are supported; otherwise they keep
        // the values of the passed row.
        if (productContext.isSendAlertSupported()) {
            // alert severity
            row[7] = Integer.toString(advancedOptionsPage.getAlertSeverity());

            // alert trap number
            long alertTrapNumber = advancedOptionsPage.getAlertTrap();
            // -1 means no trap is selected, and it is stored as null.
            row[8] = (alertTrapNumber != -1L) ?
                Long.toString(alertTrapNumber) : null;

            // alert comment
            row[9] = advancedOptionsPage.getAlertComment();

            // alert inbound.
            row[10] = Integer.toString(advancedOptionsPage.getAlertOnInbound());
        }

        if (productContext.isDialUpOnlySupported()) {
            // dialup-only state
            row[11] = Integer.toString(advancedOptionsPage.getDialUpState());
        }

        // flags
        row[12] = advancedOptionsPage.getFlags();

        // The caller's array is changed in place and returned. It needs at least 13 entries, or
        // writing index 12 throws.
        return row;
    }

    /**
     * Overview of filter rule's parts
     *
     * @return information about values that are selected on each step of wizard.
     */
    public String getOverview() {
        // Pages end their text with a newline, so each extra newline produces an empty row between
        // sections in the summary grid.
        StringBuilder overview = new StringBuilder();

        overview.append(ruleTypePage.toString());
        overview.append('\n');
        overview.append(remoteHostsPage.toString());
        overview.append('\n');
        overview.append(servicesPage.toString());
        overview.append('\n');
        overview.append(advancedOptionsPage.toString());

        return overview.toString();
    }

    /**
     * Get remote host value from Remote Hosts page.
     *
     * @return selected remote hosts value.
     */
    public String getRemoteHosts() {
        // Looks the page up by its registered key; this is the same object as remoteHostsPage.
        return ((RemoteHostsWizardPage)getWizardPage("remoteHostsPage")).getRemoteAddress();
    }
}
