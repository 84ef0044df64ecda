package com.telteno.fsaua.proxy;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FNumeralDocument;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspm.policy.PolicyTableRow;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public final class PmpPropertiesDialog extends AbstractPropertiesDialog {

    /**
     * The constructor replaces this field's document with a numeral-only one.
     */
    private final FTextField priorityField = new FTextField(20,
                                57344,
                                "priorityField");
    private final FTextField addressField = new FTextField(20,
                                57344,
                                "addressField");
    private final GUIManagerPrv guiManager;
    private final Class wizardOwner;


    public PmpPropertiesDialog(Class wizardOwner,
                                GUIManagerPrv guiManager,
                                Component parent) {
        super("avProxyPropertiesDialog",
                parent, ResourceUtils.getResourceString(wizardOwner, "wizard.title"));
        // Starts disabled; updateButtons enables it once both fields hold text.
        getOkButton().setEnabled(false);
        this.wizardOwner = wizardOwner;
        this.guiManager = guiManager;
        FLabel priorityLabel = UiResourceUtils.createLabelFromResources(
                                wizardOwner,
                                priorityField,
                                "wizard.priorityField");
        FLabel serverAddressLabel = UiResourceUtils.createLabelFromResources(
                                wizardOwner,
                                addressField,
                                "wizard.serverAddressField");
        priorityField.setDocument(new PriorityFieldDocument());
        addressField.setDocument(new ServerAddressFieldDocument());
        // Pressing Enter in either field acts like OK, but only while the button is enabled, so
        // empty fields never reach validation.
        ActionListener keyListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (getOkButton().isEnabled())
                    ok();
            }};
        priorityField.addActionListener(keyListener);
        addressField.addActionListener(keyListener);
        FPanel contentPanel = new FPanel(new FGridBagLayout());
        final MultiLineLabel helpLabel =
            new MultiLineLabel(ResourceUtils.getResourceString(wizardOwner, "wizard.help"), 0.35, 0.4);
        final MultiLineLabel exampleLabel =
            new MultiLineLabel(ResourceUtils.getResourceString(wizardOwner, "wizard.example"), 0.35, 0.4);
        // Grid rows: help text spans both columns in row 0, labels sit in column 0 and fields in
        // column 1 for rows 1 and 2, and the example spans row 3.
        contentPanel.add(helpLabel, FGridBagLayout.getSharedConstraints(
                0, 0, 2, 1, 1.0, 0,
                                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        contentPanel.add(priorityLabel, FGridBagLayout.getSharedConstraints(
                0, 1, 1, 1, 0, 0,
                                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 12, 0, 0, 0));
        contentPanel.add(priorityField, FGridBagLayout.getSharedConstraints(
                1, 1, 1, 1, 1.0, 0,
                                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 12, 8, 0, 0));
        contentPanel.add(serverAddressLabel, FGridBagLayout.getSharedConstraints(
                0, 2, 1, 1, 0, 0,
                                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));
        contentPanel.add(addressField, FGridBagLayout.getSharedConstraints(
                1, 2, 1, 1, 1.0, 0,
                                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));
        contentPanel.add(exampleLabel, FGridBagLayout.getSharedConstraints(
                0, 3, 2, 1, 1.0, 0,
                                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 12, 0, 0, 0));
        insertContent(ResourceUtils.getResourceString(wizardOwner, "wizard.title"), contentPanel);
    }


    void start(PolicyTableRow row, String id) {
        if (row != null) {
          priorityField.setText((String) row.getValues().get(0));
          addressField.setText((String) row.getValues().get(1));
        } else {
          priorityField.setText(id);
          addressField.setText("http://");
        }
        updateButtons();
        this.show();
    }


    /**
     * Overwrites entries 0 and 1 of the given array in place and returns the same array, so the
     * caller must pass at least two entries.
     */
    String[] fillRow(String row[]) {
      row[0] = priorityField.getText().trim();
      row[1] = addressField.getText().trim();
      return row;
    }


    protected void ok() {
        // Trimmed first, so surrounding spaces do not stop an address from matching the prefix.
        String serverURL = addressField.getText().trim();
        if (StringUtils.toLowerCase(serverURL).startsWith("http://") &&
        		!StringUtils.toLowerCase(serverURL).equals("http://")) {
            // priority must be an integer
            try {
                IntegerUtils.parseInt(priorityField.getText().trim());
            } catch(FNumberFormatException ex) {
                guiManager.showErrorMessage(ResourceUtils.
                    getResourceString(wizardOwner, "wizard.incorrectPriority"));
                return;
            }
            super.ok();
        } else {
            guiManager.showErrorMessage(ResourceUtils.getResourceString(
                                        wizardOwner, "wizard.incorrectServerAddress"));
        }
    }


    private void updateButtons() {
        getOkButton().setEnabled(canEnableOkButton());
    }


    /**
     * Checks the untrimmed text, so an address of only spaces enables OK; ok() then trims it to
     * empty and rejects it.
     */
    private boolean canEnableOkButton() {
        return !StringUtils.isNullOrEmpty(priorityField.getText()) &&
               !StringUtils.isNullOrEmpty(addressField.getText());
    }




    /**
     * Priority document that rechecks the OK button after every change.
     */
    final class PriorityFieldDocument extends FNumeralDocument {
        PriorityFieldDocument() {
            super(10, false);
        }

        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            updateButtons();
        }

        public void insertString(int offs, String text,
                                        AttributeSet attributes)
                                        throws BadLocationException {
            super.insertString(offs, text, attributes);
            updateButtons();
        }
    }

    /**
     * Address document that, like the priority document, rechecks the OK button after each edit.
     */
    final class ServerAddressFieldDocument extends FPlainDocument {
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            updateButtons();
        }

        public void insertString(int offs, String text,
                                        AttributeSet attributes)
                                        throws BadLocationException {
            super.insertString(offs, text, attributes);
            updateButtons();
        }
    }

}
