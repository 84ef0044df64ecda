/*
 * Dialog for editing a subject line and a wrapped message body, owned by a SchedulingWizard whose
 * width and position it uses for its own size and placement. The caller loads current and default
 * texts through setValue, and the user edits them or presses Restore Defaults to reload the stored
 * defaults. The caller then reads the results back with getSubjectValue and getMessageValue. Help
 * opens the wizard's shared HelpDialog with node IDs supplied beforehand through setHelpArray.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPlainDocument;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class EditMessageDialog extends AbstractPropertiesDialog {

    private final SchedulingWizard schedulingWizard;

    private final FTextField subjectTextField = new FTextField(20, 255);

    private final FTextArea2 messageTextArea = new FTextArea2(new FPlainDocument(8196, true));

    /**
     * Subject and message texts used by restoreDefaults; only setValue assigns them, so they are
     * null until it has been called.
     */
    private String subjectDefaultValue;

    private String messageDefaultValue;

    /**
     * Help node IDs passed to the help dialog; null until setHelpArray is called.
     */
    private long[] helpArray;

    public EditMessageDialog(SchedulingWizard schedulingWizard) {
        super("fsav4mse.editMessageDialog", schedulingWizard, null);
        this.schedulingWizard = schedulingWizard;

        FButton defaultButton = new FButton(CommonStrings.RESTORE_DEFAULTS);
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                restoreDefaults();
            }
        });


        FButton helpButton = new FButton(CommonStrings.HELP);
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp();
            }
        });


        FPanel mainPanel = new FPanel(new FGridBagLayout());

        FLabel subjectLabel = UiResourceUtils.createLabelFromResources(subjectTextField, "subjectLabel");
        FLabel messageLabel = UiResourceUtils.createLabelFromResources(messageTextArea, "messageLabel");
        FScrollPane messageSP = new FScrollPane(messageTextArea);

        // The message area is sized from the wider of the two labels, so the scroll pane fits
        // beside the label column within the wizard's width.
        String str = subjectLabel.getText();
        FontMetrics fm = subjectLabel.getFontMetrics(subjectLabel.getFont());
        int len = fm.stringWidth(str);

        str = messageLabel.getText();
        fm = messageLabel.getFontMetrics(messageLabel.getFont());
        if ( fm.stringWidth(str) > len) {
           len = fm.stringWidth(str);
        }

        // add all insets and margins
        len += 8+10+2+15+30+2;
        
        // Width is the wizard's width at construction minus the label width and the fixed 67
        // pixels of insets and margins; a 600-pixel wizard with a 60-pixel label gives 600 - 127 =
        // 473. It is not recomputed if the wizard is resized later.
        messageSP.setPreferredSize(new Dimension( (schedulingWizard.getWidth() - len), 200));

        // Word wrapping keeps long lines within the fixed width instead of widening the text.
        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        messageTextArea.setRows(7);

        // Two-row grid: the labels sit in column 0 at natural size, and the field and scroll pane
        // in column 1 take all the horizontal weight; only the message row gets vertical weight.
        mainPanel.add(subjectLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        mainPanel.add(subjectTextField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));
        mainPanel.add(messageLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
        mainPanel.add(messageSP, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));


        insertContent(null, mainPanel);
        insertAdditionalButton(helpButton);
        insertAdditionalButton(defaultButton);

        // Mnemonics are read from the SchedulingWizardPanel resources, not from this dialog's own.
        helpButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(SchedulingWizardPanel.class, "helpButtonMnemonic"));
        defaultButton.setMnemonic(UiResourceUtils.getMnemonicFromResources(SchedulingWizardPanel.class, "RestoreButtonMnemonic"));
        // Centring is turned off because show places the dialog relative to the wizard's top-left
        // corner.
        setCenterInParent(false);
    }

    /**
     * Keeps the window title and the dialog heading showing the same text.
     */
    public void setTitle(String title) {
        super.setTitle(title);
        setHeading(title);
    }

    public void clear() {
        subjectTextField.setText("");
        messageTextArea.setText("");
    }

    /**
     * Stores the defaults for later restoreDefaults calls, then shows the current values with
     * carets at position 0, so each text is viewed from its start.
     */
    void setValue(String subjectValue, String messageValue, String subjectDefaultValue, String messageDefaultValue) {
        this.subjectDefaultValue = subjectDefaultValue;
        this.messageDefaultValue = messageDefaultValue;

        subjectTextField.setText(subjectValue);
        messageTextArea.setText(messageValue);

        subjectTextField.getCaret().setDot(0);
        messageTextArea.getCaret().setDot(0);
    }

    /**
     * Replaces whatever the user typed with the defaults last passed to setValue and again moves
     * the carets back to the start.
     */
    private void restoreDefaults() {
        subjectTextField.setText(subjectDefaultValue);
        messageTextArea.setText(messageDefaultValue);

        subjectTextField.getCaret().setDot(0);
        messageTextArea.getCaret().setDot(0);
    }

    String getSubjectValue() {
        return subjectTextField.getText();
    }

    String getMessageValue() {
        return messageTextArea.getText();
    }

    /**
     * Places the dialog 12 pixels right of the wizard's left edge and one text-line height plus 4
     * pixels below its top. With the wizard at (100, 50) and a 16-pixel line height, the dialog
     * lands at (112, 70). With no font set, the vertical offset is 0.
     */
    public void show() {
        Point point = schedulingWizard.getLocation();
        int fieldHeight = 0;
        Font f = getFont();
        if (f != null) {
            FontMetrics fm = getFontMetrics(f);
            fieldHeight = fm.getHeight() + 4;
        }

        setLocation(point.x + 12, point.y + fieldHeight);
        super.show();
    }

    /**
     * Opens the wizard's shared help dialog under the mailbox scanning title, using the node IDs
     * from setHelpArray.
     */
    private void showHelp() {
        HelpDialog dlg = schedulingWizard.getHelpDialog();
        dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "mailboxesVirusScanningTitle"), helpArray);
        dlg.show();
    }

    void setHelpArray(long[] helpArray) {
        this.helpArray = helpArray;
    }
}
