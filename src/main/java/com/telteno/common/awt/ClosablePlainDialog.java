package com.telteno.common.awt;

import static com.telteno.common.awt.FGridBagConstraints.Anchor.GB_EAST;
import static com.telteno.common.awt.FGridBagConstraints.Fill.GB_NONE;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * PlainDialog with a Close button, which closes it as the window's close button does.
 */
public class ClosablePlainDialog extends PlainDialog {

    private static final long serialVersionUID = 1L;

    // Assigned in dialogInit, which runs before the field initializers, so it has no initializer.
    private FButton closeButton;

    /**
     * An application-modal dialog.
     */
    public ClosablePlainDialog(String name, Component parent, String title) {
        super(name, parent, title);
    }

    public ClosablePlainDialog(String name, Component parent, String title, ModalityType modalityType) {
        super(name, parent, title, modalityType);
    }

    @Override
    protected void dialogInit() {
        super.dialogInit();
        closeButton = new FButton(CommonStrings.CLOSE);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                requestClosing();
            }
        });
        getDialogButtonPanel().add(closeButton,
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, GB_EAST, GB_NONE, 0, 0, 0, 0));
        setDefaultButton(closeButton);
    }

    public FButton getCloseButton() {
        return closeButton;
    }
}
