/*
 * Wizard page where the user enters a security level's id, name and description. Every insert or
 * removal in the three fields calls the wizard's updateState, so Next and Finish follow the text
 * as it is typed, and Next needs a non-blank id and name. The id field's document also rejects
 * characters above 127. Ids and names are trimmed, lowercased and compared with the sets given by
 * setExistingIds and setExistingNames. next() refuses to leave the page on a duplicate, and the
 * wizard repeats these checks in finish.
 */
package com.telteno.fsavns.securitylevel.wizard;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fsavns.app.wizard.WizardPagePanel;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

final class DescriptionPage extends WizardPage {

    private final DescriptionPanel panel = new DescriptionPanel();
    /**
     * Lowercased names and ids of other levels. While null, before the wizard sets them, every
     * value passes the duplicate check.
     */
    private Set<String> existingNames = null;
    private Set<String> existingIDs = null;
    private GUIManagerPrv guiManager = null;

    DescriptionPage(GUIManagerPrv guiManager) {
        super(new BorderLayout(), null, ResourceUtils.getResourceString("title"));

        this.guiManager = guiManager;
        panel.idField.setDocument(new AsciiDocument());
        panel.nameField.setDocument(new DescriptionPageDocument());
        panel.descriptionField.setDocument(new DescriptionPageDocument(true));

        panel.descriptionField.setLineWrap(true);
        panel.descriptionField.setWrapStyleWord(true);
        panel.helpLabel.setText(ResourceUtils.getResourceString("help"));

        add(panel, BorderLayout.CENTER);
    }

    @Override
    public boolean isFinishEnabled() {
        // Finish also needs a non-blank id and name, on top of the wizard's rule that a new level
        // must be on its last page.
        return ((SecurityLevelWizard) getWizard().getWindow()).isFinishEnabled() && isNextEnabled();
    }

    public boolean isNextEnabled() {
        // Uses the trimmed text, like the getters below.
        return !isFieldEmpty(panel.nameField) && !isFieldEmpty(panel.idField);
    }

    private boolean isFieldEmpty(FTextField field) {
        // True for null, empty or whitespace-only text such as "   ".
        return StringUtils.isNullOrEmpty(field.getText()) || field.getText().trim().length() == 0;
    }

    /**
     * Checks only the name, while next() checks both the name and the id.
     */
    public boolean canNextWithoutWarning() {
        return isCorrectName();
    }

    boolean isCorrectName() {
        // Example: with existing names {"office"}, an entered " Office " is trimmed and lowercased
        // to "office" and rejected.
        return (existingNames == null) || (!existingNames.contains(StringUtils.toLowerCase(getNameValue())));
    }

    boolean isCorrectID() {
        return (existingIDs == null) || (!existingIDs.contains(StringUtils.toLowerCase(getIdValue())));
    }

    @Override
    public boolean next() {
        // The name is checked before the id, so at most one error shows per attempt.
        if (!isCorrectName()) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectNameMessage"));
            return false;
        }
        if (!isCorrectID()) {
            guiManager.showErrorMessage(ResourceUtils.getResourceString("incorrectIDMessage"));
            return false;
        }
        return true;
    }

    void setExistingNames(Collection<String> names) {
        // A fresh set is made even for null, so after this call a null collection means there are
        // no existing names, not that checking is skipped.
        existingNames = new HashSet<String>();
        if (names == null) {
            return;
        }
        for (String name : names) {
            existingNames.add(StringUtils.toLowerCase(name));
        }
    }

    void setExistingIds(Collection<String> ids) {
        existingIDs = new HashSet<String>();
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            existingIDs.add(StringUtils.toLowerCase(id));
        }
    }

    void setValues(String id, String name, String description) {
        panel.idField.setText(id);
        panel.nameField.setText(name);
        panel.descriptionField.setText(description);
    }

    /**
     * The wizard disables the id field when editing, so existing ids stay fixed.
     */
    void setIdEnabled(boolean enabled) {
        panel.idField.setEnabled(enabled);
    }

    /**
     * Trimmed values are what the duplicate checks compare and what fillRow stores.
     */
    String getIdValue() {
        return panel.idField.getText().trim();
    }

    String getNameValue() {
        return panel.nameField.getText().trim();
    }

    String getDescriptionValue() {
        return panel.descriptionField.getText().trim();
    }

    /**
     * Places labels in column 0 and fields in column 1 across three rows. Only the description's
     * scroll pane takes extra vertical space.
     */
    private static final class DescriptionPanel extends WizardPagePanel {

        final FLabel idLabel = new FLabel(ResourceUtils.getResourceString("id.label"));
        final FLabel nameLabel = new FLabel(ResourceUtils.getResourceString("name.label"));
        final FLabel descriptionLabel = new FLabel(ResourceUtils.getResourceString("description.label"));
        final FTextField idField = new FTextField(20, 57344, "idField");
        final FTextField nameField = new FTextField(20, 57344, "nameField");
        final FTextArea2 descriptionField = new FTextArea2();
        final FScrollPane scrollPane = new FScrollPane(descriptionField);

        DescriptionPanel() {
            idLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("id.mnemonic"));
            nameLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("name.mnemonic"));
            descriptionLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("description.mnemonic"));

            idLabel.setLabelFor(idField);
            nameLabel.setLabelFor(nameField);
            descriptionLabel.setLabelFor(descriptionField);

            controlPanel.add(idLabel,
                    FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));

            controlPanel.add(idField,
                    FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));

            controlPanel.add(nameLabel,
                    FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 5));

            controlPanel.add(nameField,
                    FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 0, 0, 0));

            controlPanel.add(descriptionLabel,
                    FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0.0, 0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 0, 0, 5));

            controlPanel.add(scrollPane,
                    FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1.0, 1.0,
                            FGridBagConstraints.Anchor.GB_NORTHEAST, FGridBagConstraints.Fill.GB_BOTH, 10, 0, 0, 0));
        }
    }

    /**
     * Notifies the wizard after each successful change so button states are recomputed. The null
     * check covers edits made while the page has no wizard.
     */
    private class DescriptionPageDocument extends FPlainDocument {

        DescriptionPageDocument() {
            super(8192);
        }

        DescriptionPageDocument(boolean allowMultiline) {
            super(8192, allowMultiline);
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }

        @Override
        public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
            super.insertString(offs, text, attributes);
            if (getWizard() != null) {
                getWizard().updateState();
            }
        }
    }

    private final class AsciiDocument extends DescriptionPageDocument {

        @Override
        public boolean isAllowed(char ch) {
            // Adds a limit of 127 to the base rule, which keeps ids to ASCII characters.
            return super.isAllowed(ch) && ch <= 127;
        }
    }
}
