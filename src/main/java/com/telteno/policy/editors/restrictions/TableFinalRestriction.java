/*
 * A panel lays out a "disallow user changes" check box, a "clear final" link and a stretching
 * strut in one grid row. Both controls forward their action events to a single registered
 * listener. Callers can tell which control fired by comparing the event source with
 * getComponentById for the two command ids. When the panel is read-only, both controls are
 * disabled and no forwarding is attached.
 */
package com.telteno.policy.editors.restrictions;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class TableFinalRestriction extends FPanel {

    private FCheckBox checkBox;
    private Link clearLink;
    /**
     * Holds only one listener: addActionListener replaces any earlier one instead of adding to it.
     * It stays null until set, so events fired before registration are dropped.
     */
    private ActionListener buttonListener = null;
    public static final int DISALLOW_USER_CHANGES_COMMAND_ID = 1;
    public static final int CLEAR_FINAL_COMMAND_ID = 2;

    public TableFinalRestriction(boolean readOnly) {
        super(new FGridBagLayout());

        createUi();

        checkBox.setEnabled(!readOnly);
        clearLink.setEnabled(!readOnly);

        // Forwarding is attached only when the panel is editable. A read-only panel therefore
        // never reaches buttonListener, even if setAllComponentsEnabled(true) later enables the
        // controls.
        if (!readOnly) {
            checkBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    fireActionPerformed(e);
                }
            });

            clearLink.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    fireActionPerformed(e);
                }
            });
        }
    }

    private void fireActionPerformed(ActionEvent e) {
        if (buttonListener != null) {
            buttonListener.actionPerformed(e);
        }
    }

    private void createUi() {
        setOpaque(false);

        checkBox = new FCheckBox(ResourceUtils.getResourceString("disallowUserChanges"));
        clearLink = new Link(ResourceUtils.getResourceString("clearFinal"));

        // add components
        add(checkBox, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                5, 0, 5, 8));

        add(clearLink, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                5, 0, 5, 0));

        // The strut alone has weightx 1.0, so it takes all extra width and keeps the check box and
        // link packed to the left.
        add(UiUtils.createStrut(), FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
                1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));
    }

    public void addActionListener(ActionListener action) {
        buttonListener = action;
    }

    public void setDisallowUserChanges(boolean value) {
        checkBox.setSelected(value);
    }

    /**
     * True dims the check box and hides the clear link. False restores normal display and shows
     * the link.
     */
    public void setInheritedState(boolean inheritedStatus) {
        checkBox.setDimmed(inheritedStatus);
        clearLink.setVisible(!inheritedStatus);
    }

    /**
     * Any id other than the two command constants returns null.
     */
    public Component getComponentById(int id) {
        switch (id) {
            case DISALLOW_USER_CHANGES_COMMAND_ID:
                return checkBox;
            case CLEAR_FINAL_COMMAND_ID:
                return clearLink;
            default:
                return null;
        }
    }

    /**
     * The check box and the clear link change together.
     */
    public void setAllComponentsEnabled(boolean enabled){
        checkBox.setEnabled(enabled);
        clearLink.setEnabled(enabled);
    }
}
