/*
 * Dialog that adds or edits one security level, using a description page and, outside AV mode, a
 * filtering mode page. The editor calls start with the existing ids and names, the default
 * security level and the row being edited, which is null for a new level. start fills the pages
 * and shows the dialog. finish advances through the pages and validates before closing, and
 * fillRow then copies the page values, the enabled flag and the constructor's defaults into a row
 * array.
 */
package com.telteno.fsavns.securitylevel.wizard;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspmc.ui.editor.EditingSession;

import java.awt.Dimension;
import java.util.Collection;

public final class SecurityLevelWizard extends WizardDialog {

    static final Dimension minimumSize = new Dimension(400, 350);
    private final GUIManagerPrv guiManager;
    private final EditingSession editingSession;
    private final DescriptionPage descriptionPage;
    private final FilteringModePage filteringModePage;
    private String defaultSecurityLevel;
    private String[] defaults = null;
    private String enabled;
    /**
     * Result of the last next() call inside finish; false means a page refused to advance.
     */
    boolean isNextChecked = true;
    boolean newSecurityLevel = false;

    /**
     * Creates a new instance of <code>SecurityLevelWizard</code>.
     */
    public SecurityLevelWizard(GUIManagerPrv guiManager, EditingSession editingSession, boolean isAvMode, String[] defaults) {

        super(guiManager.getMainWindow(), ResourceUtils.getResourceString("title"));
        this.guiManager = guiManager;
        this.editingSession = editingSession;

        this.defaults = defaults;

        descriptionPage = new DescriptionPage(guiManager);

        filteringModePage = new FilteringModePage();

        /* Add pages to the dialog. */
        addPage(descriptionPage, "serviceNamePage");

        if (!isAvMode) {
            addPage(filteringModePage, "filteringModePage");
        }

        pack();
        int h = getSize().height;
        int w = getSize().width;
        // Example: a packed size of 380 by 420 becomes 400 by 420.
        if (h < minimumSize.height) {
            h = minimumSize.height;
        }
        if (w < minimumSize.width) {
            w = minimumSize.width;
        }
        setSize(w, h);
    }

    /**
     * Creates a <code>java.awt.Dimension</code> object that overrides the
     * preferred size of a component.
     *
     * @return the dimension object that overrides the preferred size of a
     *         component
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension res = super.getPreferredSize();
        int h = res.height;
        int w = res.width;
        if (h < minimumSize.height) {
            h = minimumSize.height;
        }
        if (w < minimumSize.width) {
            w = minimumSize.width;
        }
        return new Dimension(w, h);
    }

    public void start(Collection<String> existingIds, Collection<String> existingNames, String defaultSecurityLevel,
                      PolicyTableRow rowToEdit, String id, MIBTable tableMibNode, int mibVersion)
    {
        this.defaultSecurityLevel = defaultSecurityLevel;
        descriptionPage.setExistingIds(existingIds);
        descriptionPage.setExistingNames(existingNames);
        // New levels start enabled; for an edited row this is replaced below with its column 7
        // value.
        enabled = "1";

        newSecurityLevel = (rowToEdit == null);

        // Column 5's restriction lists the filtering modes. It is loaded even in AV mode because
        // fillRow still reads the page's value.
        PolicyChoice filteringModeChoices = (PolicyChoice) getRestriction(tableMibNode.getColumnNode(5, mibVersion));

        /* Fill the pages from the edited row, or with defaults for a new security level. */
        if (!newSecurityLevel) {
            descriptionPage.setIdEnabled(false);
            descriptionPage.setValues(id, (String)rowToEdit.getValues().get(1), (String)rowToEdit.getValues().get(2));
            filteringModePage.setValue((String)rowToEdit.getValues().get(5), filteringModeChoices);
            enabled = (String)rowToEdit.getValues().get(7);
        } else {
            descriptionPage.setIdEnabled(true);
            descriptionPage.setValues(id, "", "");
            // defaults is indexed by column; it is the getRowDefaults() array the editor passes to
            // the constructor.
            filteringModePage.setValue(defaults[5], filteringModeChoices);
        }

        start();
    }

    PolicyRestriction getRestriction(MIBLeaf mibLeaf) {
        return editingSession.getPolicies().getRestriction(mibLeaf, editingSession.getMibVersion());
    }

    /**
     * Return true when the Finish button should be enabled.
     *
     * @return true when the Finish button should be enabled, false otherwise.
     */
    public boolean isFinishEnabled() {
        // When editing, Finish is offered on every page, while a new level must reach the last
        // page first.
        return !newSecurityLevel || isLastPage();
    }

    /**
     * Advances through the remaining pages, validates the entered values and
     * finishes the dialog when they are acceptable.
     */
    @Override
    public void finish() {
        isNextChecked = true;
        // Steps through the remaining pages so each page's next() validation runs, and stops at
        // the first page that refuses.
        while (isNextChecked && !isLastPage()) {
            isNextChecked = next();
        }
        if (!isNextChecked) {
            return;
        }

        // In AV mode the description page is the last page, so the loop above never calls its
        // next(); these checks cover that case.
        if (!descriptionPage.isCorrectName()) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString(DescriptionPage.class, "incorrectNameMessage"));
            return;
        }
        if (!descriptionPage.isCorrectID()) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString(DescriptionPage.class, "incorrectIDMessage"));
            return;
        }

        String filteringModeValue = filteringModePage.getValue();

        // The default security level's id may not get filtering mode "2"; the dialog shows an
        // error and stays open.
        if (descriptionPage.getIdValue().equals(defaultSecurityLevel) && ObjectUtils.equal(filteringModeValue, "2")) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("blockCouldNotBeDefaultError"));
        } else if (isLastPage()) {
            super.finish();
        }
    }

    public String[] fillRow(String[] row) {
        // Mutates and returns the given array. Columns 3, 4 and 6 always come from the
        // constructor's defaults, whether adding or editing.
        row[0] = descriptionPage.getIdValue();
        row[1] = descriptionPage.getNameValue();
        row[2] = descriptionPage.getDescriptionValue();
        row[3] = defaults[3];
        row[4] = defaults[4];
        row[5] = filteringModePage.getValue();
        row[6] = defaults[6];
        row[7] = enabled;
        return row;
    }

}
