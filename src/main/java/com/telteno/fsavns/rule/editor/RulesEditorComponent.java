/*
 * Builds the rules editor panel: a security-level selector above the rules table, a column of
 * move, add, edit, remove, clear and force buttons beside it, and an optional user-defined-rules
 * row below. The constructor only creates the table and its scroll pane; init must then be called
 * to fill and arrange the sub-panels, skipping the buttons in read-only mode. Other editor code
 * reaches single controls through getComponentById, while setEditable and setAllComponentsEnabled
 * switch groups of them. The product context picks the security-level label text and decides
 * whether the user-rules row is added.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FComboBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.AbstractPolicyEditorComponent;
import com.telteno.fsavns.FirewallProductContext;
import com.telteno.fsavns.InternetShieldContext;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;

final class RulesEditorComponent extends AbstractPolicyEditorComponent {

    /**
     * IDs that getComponentById maps to this editor's own controls; they start at 20, above the
     * literal IDs it also handles for the edit, add-after, remove, table, clear and force
     * controls.
     */
    static final int MOVE_UP_BUTTON_ID = 20;
    static final int MOVE_DOWN_BUTTON_ID = 21;
    static final int SECURITY_LEVEL_COMBOBOX_ID = 22;
    static final int NEW_UDR_LOCATION_LINK_ID = 23;
    static final int ADD_BEFORE_BUTTON_ID = 24;
    static final int ALLOW_UDR_CHECKBOX_ID = 25;
    static final int UDR_CLEAR_LINK_ID = 26;

    /**
     * Picks the security-level label text and decides whether the user-rules row is shown.
     */
    private final FirewallProductContext productContext;

    /**
     * Assigned in the constructor, since its setup needs the product context's session manager as
     * properties store.
     */
    private final FTable tableComponent;
    private final FScrollPane tableScrollPane;

    private final FPanel buttonPanel = new FPanel(new FGridBagLayout());
    private final FButton moveUpButton = new FButton(ResourceUtils.getResourceString("moveUp"));
    private final FButton moveDownButton = new FButton(ResourceUtils.getResourceString("moveDown"));
    private final FButton addBeforeButton = new FButton(ResourceUtils.getResourceString("addBefore"));
    private final FButton addAfterButton = new FButton(ResourceUtils.getResourceString("addAfter"));
    private final FButton editButton = new FButton(ResourceUtils.getResourceString("edit"));
    private final FButton removeButton = new FButton(ResourceUtils.getResourceString("remove"));
    private final FButton clearTableButton = new FButton(ResourceUtils.getResourceString("clearTable"));
    private final FButton forceTableButton = new FButton(ResourceUtils.getResourceString("forceTable"));

    private final FPanel securityLevelPanel = new FPanel(new FGridBagLayout());
    private final FComboBox securityLevelComboBox = new FComboBox();

    private final FPanel userRulesPanel = new FPanel(new FGridBagLayout());
    private final FCheckBox allowUserRulesCheckBox =
            new FCheckBox(ResourceUtils.getResourceString("udr.allow"));
    private final Link udrClearLink = new Link(ResourceUtils.getResourceString("udr.clear"));
    private final Link newUDRLocationLink = new Link(ResourceUtils.getResourceString("udr.newLoc"));

    private final FButton forceRowButton = new FButton();

    /**
     * Only the table and its scroll pane are made here; init must run afterwards to lay out the
     * panels.
     */
    RulesEditorComponent(FirewallProductContext productContext) {
        super(new FGridBagLayout());

        this.productContext = productContext;

        tableComponent = new RulesTable();
        tableComponent.setPropertiesStore(productContext.getFsa().getSessionManager());
        tableScrollPane = new FScrollPane(tableComponent);
    }

    /**
     * Returns the control for an editor component ID, or null for an unknown ID; for example ID 7
     * yields the rules table and ID 12 the force-table button.
     */
    public JComponent getComponentById(int componentId) {
        switch (componentId) {
            case 4:
                return editButton;

            case 3:
                return addAfterButton;

            case 5:
                return removeButton;

            case 7:
                return tableComponent;

            case 11:
                return forceRowButton;

            case MOVE_UP_BUTTON_ID:
                return moveUpButton;

            case MOVE_DOWN_BUTTON_ID:
                return moveDownButton;

            case SECURITY_LEVEL_COMBOBOX_ID:
                return securityLevelComboBox;

            case NEW_UDR_LOCATION_LINK_ID:
                return newUDRLocationLink;

            case ADD_BEFORE_BUTTON_ID:
                return addBeforeButton;

            case ALLOW_UDR_CHECKBOX_ID:
                return allowUserRulesCheckBox;

            case UDR_CLEAR_LINK_ID:
                return udrClearLink;

            case 6:
                return clearTableButton;

            case 12:
                return forceTableButton;

            default:
                return null;
        }
    }

    /**
     * Builds the sub-panels before createMainPanel adds them; in read-only mode the button panel
     * stays empty but is still added to its grid cell.
     */
    public void init(boolean isReadOnlyMode) {
        initTable();

        createSecurityLevelPanel();

        if (!isReadOnlyMode) {
            createButtonPanel();
        }

        createUserRulesPanel();

        createMainPanel();
    }

    /**
     * Columns are not recreated from the model and are not resized to the viewport, so the scroll
     * pane scrolls horizontally when columns are wider than it.
     */
    private void initTable() {
        tableComponent.setAutoCreateColumnsFromModel(false);
        tableComponent.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    private void createSecurityLevelPanel() {
        // Internet Shield contexts get their own label text; every other product context gets the
        // firewall text.
        FLabel secLevelLabel = new FLabel(productContext instanceof InternetShieldContext
                ? ResourceUtils.getResourceString("securityLevelLabel.internetShield")
                : ResourceUtils.getResourceString("securityLevelLabel.firewall"));

        // The label sits in column 0 with a small inset before the combo box; the combo box in
        // column 1 takes all spare width (weight 1.0) but, with no fill, keeps its preferred size
        // anchored west.
        securityLevelPanel.add(secLevelLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 5));

        securityLevelPanel.add(securityLevelComboBox, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));
    }

    private void createButtonPanel() {

        // Left alignment plus same-sized icons makes every button's text start at the same
        // position.
        moveUpButton.setHorizontalAlignment(SwingConstants.LEFT);
        moveDownButton.setHorizontalAlignment(SwingConstants.LEFT);
        addBeforeButton.setHorizontalAlignment(SwingConstants.LEFT);
        addAfterButton.setHorizontalAlignment(SwingConstants.LEFT);
        editButton.setHorizontalAlignment(SwingConstants.LEFT);
        removeButton.setHorizontalAlignment(SwingConstants.LEFT);
        clearTableButton.setHorizontalAlignment(SwingConstants.LEFT);
        forceTableButton.setHorizontalAlignment(SwingConstants.LEFT);

        Icon icon = Style.getCommonIcon("navigate-up", 16);

        moveUpButton.setIcon(icon);
        moveDownButton.setIcon(Style.getCommonIcon("navigate-down", 16));

        // A blank icon with the arrow icon's dimensions lets buttons without an arrow indent their
        // text exactly like the two move buttons.
        Icon emptyIcon = new EmptyIcon(icon.getIconHeight(), icon.getIconWidth());

        addBeforeButton.setIcon(emptyIcon);
        addAfterButton.setIcon(emptyIcon);
        editButton.setIcon(emptyIcon);
        removeButton.setIcon(emptyIcon);
        clearTableButton.setIcon(emptyIcon);
        forceTableButton.setIcon(emptyIcon);

        // Buttons fill one column in rows 0 to 7; most use an inset value of 5, while move-down,
        // remove and force-table use 20, leaving wider gaps that split the column into move, edit
        // and table groups.
        buttonPanel.add(moveUpButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 5, 5));
        buttonPanel.add(moveDownButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 20, 5));

        buttonPanel.add(addBeforeButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 5, 5));
        buttonPanel.add(addAfterButton, FGridBagLayout.getSharedConstraints(0, 3, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 5, 5));
        buttonPanel.add(editButton, FGridBagLayout.getSharedConstraints(0, 4, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 5, 5));
        buttonPanel.add(removeButton, FGridBagLayout.getSharedConstraints(0, 5, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 20, 5));
        buttonPanel.add(clearTableButton, FGridBagLayout.getSharedConstraints(0, 6, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 5, 5));
        buttonPanel.add(forceTableButton, FGridBagLayout.getSharedConstraints(0, 7, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 0, 20, 5));
    }

    private void createUserRulesPanel() {
        // The check box sits in column 0; both links share column 1 of row 0, and setEditable
        // shows or hides the new-location link there.
        userRulesPanel.add(allowUserRulesCheckBox, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 5));
        userRulesPanel.add(udrClearLink, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));
        userRulesPanel.add(newUDRLocationLink, FGridBagLayout.getSharedConstraints(1, 0, 1, 1,
                0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));

        // A strut in column 2 with horizontal weight 1.0 absorbs spare width, keeping the check
        // box and links at the left.
        userRulesPanel.add(UiUtils.createStrut(), FGridBagLayout.getSharedConstraints(2, 0, 1, 1,
                1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));
    }

    private void createMainPanel() {

        // Main grid: security-level panel in row 0, the table at column 0 of row 1 taking all
        // spare space, the buttons at column 1 of row 1 anchored to the top, and the optional
        // user-rules row in row 2.
        add(securityLevelPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1,
                1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
                10, 10, 10, 10));

        add(buttonPanel, FGridBagLayout.getSharedConstraints(1, 1, 1, 1,
                0.0, 1.0,
                FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_NONE,
                0, 0, 0, 0));

        add(tableScrollPane, FGridBagLayout.getSharedConstraints(0, 1, 1, 1,
                1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH,
                0, 10, 10, 10));


        // The user-rules row is added only for products supporting user-definable rules; init
        // builds its controls either way.
        if (productContext.isUserDefinableRulesSupported()) {
            add(userRulesPanel, FGridBagLayout.getSharedConstraints(0, 2, 1, 1,
                    1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL,
                    0, 10, 10, 0));
        }
    }

    /**
     * Editability touches only the user-rules controls, looked up by ID: the allow check box is
     * enabled or disabled and the new-location link shown or hidden.
     */
    public void setEditable(boolean editable) {
        setComponentEnabled(ALLOW_UDR_CHECKBOX_ID, editable);
        setComponentVisible(NEW_UDR_LOCATION_LINK_ID, editable);
    }

    /**
     * Switches every button, the security-level combo box and the user-rules controls together;
     * the rules table and forceRowButton are left as they are.
     */
    public void setAllComponentsEnabled(boolean enabled) {
        moveUpButton.setEnabled(enabled);
        moveDownButton.setEnabled(enabled);
        addBeforeButton.setEnabled(enabled);
        addAfterButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        removeButton.setEnabled(enabled);
        clearTableButton.setEnabled(enabled);
        forceTableButton.setEnabled(enabled);
        securityLevelComboBox.setEnabled(enabled);
        allowUserRulesCheckBox.setEnabled(enabled);
        udrClearLink.setEnabled(enabled);
        newUDRLocationLink.setEnabled(enabled);
    }

    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        // May be called from the superclass constructor before the fields are initialised
        if (buttonPanel != null) {
            // Field initializers all run once the superclass constructor returns, so a non-null
            // buttonPanel means the other two panels exist too.
            buttonPanel.setOpaque(isOpaque);
            userRulesPanel.setOpaque(isOpaque);
            securityLevelPanel.setOpaque(isOpaque);
        }
    }

}
