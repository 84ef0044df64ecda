/*
 * Shows a one-checkbox advanced preferences dialog for the boolean session property
 * fsa.ui.domain.showDisconnectedHosts. attach loads the checkbox from the FSA session manager.
 * detach either writes the checkbox back or reloads it, depending on whether the dialog was
 * confirmed. Resetting to defaults only changes the checkbox, so the stored value stays as it was
 * until saveProperties runs.
 */
package com.telteno.fspmc.ui.common.preferences;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.DefaultValuesPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;

import java.awt.Component;

import javax.swing.JComponent;

final class PolicyDomainAdvancedDialog extends AdvancedPreferencesDialog {
    /**
     * Source of the session manager, which every load and save uses, and of the GUI manager used
     * for the reset confirmation.
     */
    private final FsaPrivateApi fsa;

    /**
     * The checkbox is the only editable state; its selection is the pending value between attach
     * and detach.
     */
    private final FCheckBox showDisconnectCheckBox = new FCheckBox(
            ResourceUtils.getResourceString("showDisconnectCheckBox")); //$NON-NLS-1$

    /** Create the dialog for the connected hosts options.
     * @param fsa The FSA API
     * @param parent The parent component */
    PolicyDomainAdvancedDialog(FsaPrivateApi fsa, Component parent) {
        super("policyDomainsOptionsDialog", parent, //$NON-NLS-1$
                ResourceUtils.getResourceString("HostConnectedPageTitle")); //$NON-NLS-1$
        this.fsa = fsa;
        setCenterInParent(false);
    }

    public String getHeading() {
        return ResourceUtils.getResourceString("connectedBorder"); //$NON-NLS-1$
    }

    /**
     * Sets the mnemonic and builds a new panel on each call. The help label fills its row
     * horizontally, and the checkbox sits below it at its own size; both are anchored west.
     */
    public JComponent getMainPanel() {
        showDisconnectCheckBox.setMnemonic(UiResourceUtils
                .getMnemonicFromResources("showDisconnectCheckBoxMnemonic")); //$NON-NLS-1$

        FPanel disconnectCheckboxPanel = new FPanel(new FGridBagLayout());

        MultiLineLabel helpLabel = new MultiLineLabel(ResourceUtils
                .getResourceString("connectedHelpText")); //$NON-NLS-1$

        disconnectCheckboxPanel
                .add(helpLabel, FGridBagLayout.getSharedConstraints(0, 0, 1,
                        1, 1.0d, 0.0d, FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        disconnectCheckboxPanel
                .add(showDisconnectCheckBox, FGridBagLayout
                        .getSharedConstraints(0, 1, 1, 1, 0.0d, 0.0d,
                                FGridBagConstraints.Anchor.GB_WEST,
                                FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));

        return disconnectCheckboxPanel;
    }

    /**
     * Reloads from the session manager on every attach, so an unsaved tick left from an earlier
     * opening never shows up.
     */
    public void attach(boolean first) {
        setInitiallyFocusedComponent(showDisconnectCheckBox);
        setValues(fsa.getSessionManager());
    }

    private void setValues(PropertiesStore propertiesStore) {
        showDisconnectCheckBox.setSelected(propertiesStore
                .getBooleanProperty("fsa.ui.domain.showDisconnectedHosts")); //$NON-NLS-1$
    }

    /**
     * On cancel the checkbox is reset to the stored value so the next view matches the store; on
     * OK the same save path as saveProperties is used.
     */
    public void detach(boolean ok) {
        if (!ok) {
            setValues(fsa.getSessionManager());
        } else {
            saveProperties();
        }
    }

    /**
     * A single boolean has no invalid state, so validation always passes.
     */
    public boolean checkProperties() {
        return true;
    }

    public void saveProperties() {
        fsa.getSessionManager().setBooleanProperty(
                "fsa.ui.domain.showDisconnectedHosts", //$NON-NLS-1$
                showDisconnectCheckBox.isSelected());
    }

    /**
     * Nothing changes unless the user confirms. The defaults are read through a
     * DefaultValuesPropertiesStore built over the session manager and only fill the checkbox; they
     * are persisted later only through saveProperties.
     */
    public void setDefaultProperties() {
        if (fsa.getGuiManager().userConfirmed(
                ResourceUtils.getResourceString("wantToResetSetting"))) { //$NON-NLS-1$

            DefaultValuesPropertiesStore defaultValuesPropertiesStore = new DefaultValuesPropertiesStore(
                    fsa.getSessionManager());
            setValues(defaultValuesPropertiesStore);
        }
    }

    public boolean allowsResetToDefaults() {
        return true;
    }
}
