package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;

/**
 * Asks for the id of a custom host property and adds a column for it to the import rules table,
 * so that rules can match hosts by that property.
 */
final class NewCustomPropertyDialog extends AbstractPropertiesDialog {

    private static final long serialVersionUID = 1L;

    private final ImportRulesPage page;

    private final FTextField nameField = new FTextField(20);

    NewCustomPropertyDialog(ImportRulesPage page) {
        super("newCustomPropertyDialog", page.getComponent(), ResourceUtils.getResourceString("title"));
        this.page = page;

        FPanel panel = new FPanel(new FGridBagLayout());
        panel.add(UiResourceUtils.createLabelFromResources(nameField, "nameLabel"),
                FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        panel.add(nameField,
                FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                        FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));

        insertContent(getTitle(), panel);
        setInitiallyFocusedComponent(nameField);
    }

    /**
     * The id must not be empty and must not name a custom property the table already has
     * (ignoring case). On success the page gets the new column.
     */
    @Override
    protected void ok() {
        String name = nameField.getText() != null ? nameField.getText().trim() : "";
        if (name.length() == 0) {
            new FOptionPane(this, getTitle()).showErrorMessage(ResourceUtils.getResourceString("emptyName"));
            return;
        }
        if (page.customPropertyExist(name)) {
            new FOptionPane(this, getTitle()).showErrorMessage(
                    ResourceUtils.getResourceString("propertyExists", name));
            return;
        }
        page.addCustomProperty(name);
        super.ok();
    }
}
