/*
 * Shows a packages table, built and owned by InstallationPackagesDialogController, in a properties
 * dialog and lets the user pick one installation package. The OK button follows the table
 * selection, and an action event from the table confirms the dialog as if OK were pressed.
 * getSelectedPackage reads the pick straight from the table. dispose releases the controller after
 * the dialog itself.
 */
package com.telteno.fspmc.ui.installation.packages;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.installation.InstallationPackageAction;
import com.telteno.fspms.api.installation.InstallationPackage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class InstallationPackageChooser extends AbstractPropertiesDialog {
    
    private static final String DIALOG_PROPERTIES_PREFIX = "fsa.product.installationPackageChooser";

    private final InstallationPackagesDialogController dialogController;

    public InstallationPackageChooser(FspmcApi fspmc, Component parent, InstallationPackageAction packageAction) {
        super(DIALOG_PROPERTIES_PREFIX, parent, ResourceUtils.getResourceString("title"));
        
        dialogController = new InstallationPackagesDialogController(this, DIALOG_PROPERTIES_PREFIX, fspmc, false, packageAction);
       
        updateButtons();
        addListeners();
        // Evaluates the OK button again once the listeners are attached, so its initial state
        // matches the table's current selection.
        updateButtons();
        validate();
    }

    private void addListeners() {
        dialogController.getPackagesTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        
        dialogController.getPackagesTable().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // An action reported by the table, through its own action listener, confirms the
                // dialog without the user reaching for the OK button.
                ok();
            }
        });
    }

    private void updateButtons() {
        // OK is enabled while one or more rows are selected, so it also stays enabled for a
        // multi-row selection, which getSelectedPackage reduces to a single item.
        getOkButton().setEnabled(dialogController.getPackagesTable().getSelectedRowCount() > 0);
    }
    
    public InstallationPackage getSelectedPackage() {
        return (InstallationPackage) dialogController.getPackagesTable().getSelectedItem();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Runs after the dialog's own disposal so the controller is released last.
        dialogController.dispose();
    }
}
