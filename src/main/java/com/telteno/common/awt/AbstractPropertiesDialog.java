package com.telteno.common.awt;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_EAST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * PlainDialog with OK and Cancel buttons for viewing and editing properties. OK calls ok(),
 * Cancel, Esc and the window's close button call cancel(); both close the dialog, and isOk() tells
 * afterwards which one did. Subclasses override ok() to check and store the input, calling
 * super.ok() only when the dialog may close.
 * <p>
 * In read-only mode the OK button is hidden and Cancel is named Close.
 */
public abstract class AbstractPropertiesDialog extends PlainDialog {

    private static final long serialVersionUID = 1L;

    // Assigned in dialogInit, which runs before the field initializers, so they have no
    // initializers.
    private FButton okButton;
    private FButton cancelButton;

    private boolean ok;
    private boolean readOnly;

    /**
     * An application-modal dialog.
     */
    public AbstractPropertiesDialog(String name, Component parent, String title) {
        super(name, parent, title);
    }

    public AbstractPropertiesDialog(String name, Component parent, String title, ModalityType modalityType) {
        super(name, parent, title, modalityType);
    }

    @Override
    protected void dialogInit() {
        super.dialogInit();
        okButton = new FButton(CommonStrings.OK);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        cancelButton = new FButton(CommonStrings.CANCEL);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        getDialogButtonPanel().add(okButton,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GB_EAST, GB_NONE, 0, 0, 0, 0));
        getDialogButtonPanel().add(cancelButton,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0, GB_EAST, GB_NONE, 0, 8, 0, 0));
        setDefaultButton(okButton);
    }

    /**
     * Accepts the input and closes the dialog.
     */
    protected void ok() {
        ok = true;
        dispose();
    }

    /**
     * Discards the input and closes the dialog.
     */
    protected void cancel() {
        ok = false;
        dispose();
    }

    @Override
    protected void closeRequested() {
        cancel();
    }

    /**
     * @return whether the dialog was last closed with OK
     */
    public boolean isOk() {
        return ok;
    }

    public FButton getOkButton() {
        return okButton;
    }

    public FButton getCancelButton() {
        return cancelButton;
    }

    /**
     * In read-only mode the dialog only shows the properties: OK is hidden and Cancel is named
     * Close. Subclasses make their fields read-only too.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        okButton.setVisible(!readOnly);
        cancelButton.setText(readOnly ? CommonStrings.CLOSE : CommonStrings.CANCEL);
        setDefaultButton(readOnly ? cancelButton : okButton);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void show() {
        ok = false;
        super.show();
    }
}
