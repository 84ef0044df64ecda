/*
 * Edits one MIB leaf value for the selected domain. The parts are a ValueEditor (text field,
 * multiline box or checkbox), an optional name label, an optional suffix label, an optional
 * edit-table link, a final button and a clear link, and each part gets four keyboard shortcuts.
 * The widgets are built once in the constructor. update(EffectivePolicies) then reloads the value,
 * restriction, inherited flags, final state and error mark, and it enables or disables controls
 * according to read-only mode. The editor listens to its own value changes and writes them through
 * Policies under the stored domain id. A domainId of -1 means no leaf is loaded for a domain.
 */
package com.telteno.fspmc.ui.av.settings;

import DataFellows.TelteNo.mib.MIB;
import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.Link;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.mib.MibManager;
import com.telteno.fsa.policy.editors.EditTableLinkHelper;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspm.policy.ValueCheckResult;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.domainvalues.DomainPolicyValuesDialog;
import com.telteno.fspmc.ui.toolwindows.ToolWindowManager;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;
import com.telteno.policy.editors.restrictions.FinalButton;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTextField;

final class LeafSettingEditor extends AbstractSettingEditor implements ValueChangeListener {

    /**
     * Values for the multiline argument: MULTILINE_MIB takes the choice from the leaf's
     * hasMultilineRepresentation, MULTILINE_ON forces multiline, and any other value, such as
     * MULTILINE_OFF, turns it off.
     */
    static final int MULTILINE_MIB = 0;
    static final int MULTILINE_ON = 1;
    static final int MULTILINE_OFF = 2;

    private final boolean plainBox;
    private boolean useMultiline;

    private ValueEditor valueEditor;
    private JComponent valueEditorPanel;
    private FLabel nameLabel = null;
    private FLabel suffixLabel = null;
    private Link editTableLink = null;
    private FinalButton finalButton;
    private final FPanel finalButtonPanel = new FPanel(new GridLayout());
    private Link clearLink;
    private final FPanel clearLinkPanel = new FPanel(new GridLayout());

    private ActionListener clearActionListener;
    private ActionListener forceActionListener;
    private ActionListener showDomainValuesActionListener;
    private ActionListener locateActionListener;

    private final Policies policies;
    /**
     * The domain whose values are shown. It stays -1 until update loads a leaf for a selected
     * domain, and update resets it to -1 when there is no leaf or domain. hasFinalizableSettings
     * and setFinal compare it against -1.
     */
    private long domainId = -1L;

    LeafSettingEditor(FspmcApi fspmc, int nestingLevel, MIBLeaf mibNode, String label, String suffix, boolean plainBox,
            int multiline, int rows, int columns, String checkbox) {
        super(fspmc, nestingLevel, mibNode.getOid());
        this.policies = fspmc.getBeanFactory().getBean(Policies.class);
        this.plainBox = plainBox;
        createUi(mibNode, label, suffix, plainBox, multiline, rows, columns, checkbox);
    }

    private void createUi(MIBLeaf mibNode, String label, String suffix, boolean plainBox, int multiline, int rows,
            int columns, String checkbox) {
        // The order matters: the name label and the value editor panel are created in
        // createLabelAndEditor, and the keyboard bindings are then registered on them and on the
        // filled final-button and clear-link panels.
        createLabelAndEditor(mibNode, label, suffix, plainBox, multiline, rows, columns, checkbox);
        createFinalButton();
        createClearLink();
        registerKeyboardBindings();
    }

    private void registerKeyboardBindings() {
        clearActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The shortcut clears only when the editor shows a value that is not inherited,
                // whereas the clear link calls clearValue without this check.
                if (isClearAllowed()) {
                    clearValue();
                }
            }
        };

        forceActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                forceValue();
            }
        };
        
        showDomainValuesActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDomainValues(getValueEditorPanel());
            }
        };
                
        locateActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                locateInAdvancedMode();
            }
        };

        // There is no name label when the leaf is shown as a checkbox, so the label gets bindings
        // only when it exists.
        if (getNameLabel() != null) {
            registerKeyboardBindings(getNameLabel());
        }
        registerKeyboardBindings(getValueEditorPanel());
        registerKeyboardBindings(getFinalButtonPanel());
        registerKeyboardBindings(getClearLinkPanel());
    }

    private void registerKeyboardBindings(JComponent component) {
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes each shortcut fire while focus is anywhere
        // inside the component, for example in the text field nested in the editor panel.
        component.registerKeyboardAction(clearActionListener, SettingsPage.CLEAR_KEY_STROKE, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        component.registerKeyboardAction(forceActionListener, SettingsPage.FORCE_KEY_STROKE, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        component.registerKeyboardAction(showDomainValuesActionListener, SettingsPage.SHOW_DOMAIN_VALUES_KEY_STROKE, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        component.registerKeyboardAction(locateActionListener, SettingsPage.LOCATE_KEY_STROKE, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    private void createLabelAndEditor(MIBLeaf mibNode, String label, String suffix, boolean plainBox, int multiline,
            int rows, int columns, String checkbox) {
        if (label == null) {
            label = mibNode.getName();
        }

        final Object[] checkboxOptions = getCheckBoxOptions(mibNode, checkbox, label);
        // A checkbox editor carries the label text itself, so a separate name label is made only
        // when no checkbox options were found.
        if (checkboxOptions == null) {
            nameLabel = new FLabel(label);
        }

        // determine multiline
        if (multiline == MULTILINE_MIB) {
            useMultiline = mibNode.hasMultilineRepresentation();
        } else {
            useMultiline = multiline == MULTILINE_ON;
        }

        // create editor
        valueEditor = ValueEditor.getEditor(mibNode.getType(), useMultiline, plainBox, mibNode.getUseUnicode(),
                checkboxOptions);
        valueEditor.setCoalesceTyping(true);
        valueEditor.setAlignment(JTextField.LEFT);
        valueEditor.setMultilineOptions(true, rows, columns, mibNode.hasMultilineRepresentation());
        // A columns value of -1 sets no explicit column count, leaving the editor at its own
        // width.
        if (columns != -1) {
            valueEditor.setColumns(columns);
        }
        valueEditor.setTextComponentContextMenuEnabled(false);
        // This editor is its own listener, so every committed edit reaches valueChanged and is
        // written to Policies.
        valueEditor.addValueChangeListener(this);
        
        valueEditorPanel = new FPanel(new FGridBagLayout());
        valueEditorPanel.setOpaque(false);

        // determine if edit table link is supposed to be shown
        final EditTableLinkHelper helper = new EditTableLinkHelper(fspmc, mibNode, "avMode");
        final boolean showEditTableLink = helper.isEditTableLinkVisible();
        final boolean showSuffix = suffix != null;

        // display label and editor, possibly taking space for edit table
        // link and/or suffix
        if (!showEditTableLink && !showSuffix) {
            // When shown alone, the editor takes all the horizontal weight and fills the row.
            // Otherwise it keeps its natural width in column 0, anchored north-west when multiline
            // so that it stays at the top of a taller row, and a later column takes the spare
            // width.
            valueEditorPanel.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
        } else {
            valueEditorPanel.add(valueEditor.getComponent(), FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                    useMultiline ? FGridBagConstraints.Anchor.GB_NORTHWEST : FGridBagConstraints.Anchor.GB_WEST,
                    FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        }

        // display suffix if necessary
        if (showSuffix) {
            suffixLabel = new FLabel(suffix);
            // The suffix takes the spare width only when no link follows. With a link, the link in
            // column 2 takes it, so the suffix stays beside the editor. Example: a suffix without
            // a link gives columns 0 and 1 weights 0.0 and 1.0.
            valueEditorPanel.add(suffixLabel, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, showEditTableLink ? 0.0
                    : 1.0, 0.0, useMultiline ? FGridBagConstraints.Anchor.GB_NORTHWEST
                    : FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
        }

        // display edit table link if necessary
        if (showEditTableLink) {
            final String tableOid = helper.getTableOid();
            final String linkText = helper.getEditTableLinkText();
            editTableLink = new Link(linkText);
            editTableLink.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The link locates the table's oid rather than this leaf's oid, and it passes
                    // false as the last flag, where locateInAdvancedMode passes true.
                    fspmc.getGuiManager().locateOid(null, tableOid, -1, false);
                }
            });
            valueEditorPanel.add(editTableLink, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0,
                    useMultiline ? FGridBagConstraints.Anchor.GB_NORTHWEST : FGridBagConstraints.Anchor.GB_WEST,
                    FGridBagConstraints.Fill.GB_NONE, 0, 5, 0, 0));
        }
    }

    /**
     * Builds checkbox options from a spec of the form unchecked|checked, naming two values of the
     * leaf's PolicyChoice restriction. Example: spec "a|b" with both keys in the choice map gives
     * {label, item for a, item for b}. Only the first '|' splits the spec, so "a|b|c" looks up
     * "b|c" as the checked value. The result is null for a blank spec, a restriction that is not a
     * choice, a spec with no '|', or a value missing from the map, and the caller then builds a
     * normal editor with a name label.
     */
    private Object[] getCheckBoxOptions(MIBLeaf mibNode, String checkboxStr, String label) {
        Object[] checkboxOptions = null;
        if (checkboxStr != null && checkboxStr.trim().length() > 0) {
            final PolicyRestriction defRestriction = mibNode.getRestriction();
            if (defRestriction instanceof PolicyChoice) {
                final PolicyChoice defChoice = (PolicyChoice) defRestriction;
                final Map<String, SnmpVar> valueToChoiceItem = defChoice.getValueToChoiceItemMap();

                int divIndex = checkboxStr.indexOf('|');
                if (divIndex != -1) {
                    final String unchecked = checkboxStr.substring(0, divIndex);
                    final String checked = checkboxStr.substring(divIndex + 1);
                    final SnmpVar uncheckedSnmp = valueToChoiceItem.get(unchecked);
                    final SnmpVar checkedSnmp = valueToChoiceItem.get(checked);
                    if (uncheckedSnmp != null && checkedSnmp != null) {
                        checkboxOptions = new Object[] { label, uncheckedSnmp, checkedSnmp };
                    }
                }
            }
        }
        return checkboxOptions;
    }

    private void createFinalButton() {
        finalButton = new FinalButton();
        // The button starts as not final and marked inherited until update sets the real state.
        finalButton.setValue(false, true);
        finalButtonPanel.setOpaque(false);
        finalButtonPanel.add(finalButton);
        finalButtonPanel.setPreferredSize(finalButton.getPreferredSize());
        finalButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selected state goes through setFinal, which does nothing while no domain is
                // loaded.
                setFinal(finalButton.isSelected());
            }
        });
    }

    private void createClearLink() {
        clearLink = new Link(ResourceUtils.getResourceString("clear"));
        clearLinkPanel.setOpaque(false);
        clearLinkPanel.add(clearLink);
        clearLinkPanel.setPreferredSize(clearLink.getPreferredSize());
        clearLink.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearValue();
            }
        });
    }

    public void update(EffectivePolicies effectivePolicies) {
        // get current mib node and version of mib from which it was taken
        MIBLeaf mibNode = getLeafMibNode();
        int mibVersion = getMibVersion();
        final Domain domain = fspmc.getGuiManager().getSelectedDomain();

        // if the edited domain has changed or none is selected, save the value
        // being edited
        if (domain == null || domainId != domain.getId()) {
            // This runs before domainId is reassigned and while this editor is still listening, so
            // an edit committed here is written by valueChanged to the previously shown domain.
            valueEditor.saveValueBeingEdited();
        }
        
        // if mibNode and domain are available
        if (mibNode != null && domain != null) {
            domainId = domain.getId();

            // remove listener to not update
            valueEditor.removeValueChangeListener(this);

            // Controls are editable only outside read-only mode. The value editor itself stays
            // enabled but becomes non-editable.
            final boolean releaseModeOn = !fspmc.getSessionManager().isReadOnlyMode();
            final String value = effectivePolicies.getLeafSetting(mibNode);
            final PolicyRestriction restro = effectivePolicies.getRestriction(mibNode, mibVersion);
            final SnmpVar var = PolicyUtils.createSnmpVarForValueEditor(mibNode, value, restro);
            valueEditor.setValue(var, restro);
            final boolean valueIsDefault = effectivePolicies.isLeafSettingInherited(mibNode);
            final boolean finalIsDefault = effectivePolicies.isFinalInherited(mibNode);

            valueEditor.setDefault(valueIsDefault);

            final boolean finalValue = effectivePolicies.isFinal(mibNode);
            finalButton.setValue(finalValue, finalIsDefault);

            // Clear is offered only when this domain sets the value or the final flag itself; when
            // both are inherited there is nothing to clear.
            clearLink.setVisible(!valueIsDefault || !finalIsDefault);
            clearLink.setEnabled(releaseModeOn);

            // Any check result other than VALID_VALUE marks the field as an error, and the check
            // takes the final flag into account.
            boolean errorValue = PolicyUtils.checkValueAndRestrictions(mibNode, value, restro, finalValue) != ValueCheckResult.VALID_VALUE;
            valueEditor.setError(errorValue);
            finalButton.setEnabled(releaseModeOn);
            valueEditor.setEnabled(true);
            valueEditor.setEditable(releaseModeOn);
            if (nameLabel != null) {
                nameLabel.setEnabled(releaseModeOn);
            }
            if (suffixLabel != null) {
                suffixLabel.setEnabled(releaseModeOn);
            }
            if (editTableLink != null) {
                editTableLink.setEnabled(true);
            }
            
            // The listener is added back only after all the setValue calls, so reloading does not
            // write the loaded value back to Policies as if the user had edited it.
            valueEditor.addValueChangeListener(this);
        } else {
            // Without a leaf or a domain, the editor shows the MIB default value and the default
            // final flag, both marked inherited, with the controls disabled. The strict lookup
            // falls back to the last MIB version where the oid existed, so a leaf that is hidden
            // now still has defaults.
            domainId = -1;
            mibNode = getLeafMibNode(true);
            PolicyRestriction restro = effectivePolicies.getRestriction(mibNode, mibVersion);
            valueEditor.setValue(mibNode.getDefVal(), restro);
            valueEditor.setDefault(true);

            finalButton.setValue(mibNode.getDefaultFinalValue(), true);

            clearLink.setVisible(false);
            valueEditor.setError(false);
            valueEditor.setEnabled(false);
            finalButton.setEnabled(false);
            if (nameLabel != null) {
                nameLabel.setEnabled(false);
            }
            if (suffixLabel != null) {
                suffixLabel.setEnabled(false);
            }

            if (editTableLink != null) {
                editTableLink.setEnabled(false);
            }
        }
    }

    void savePolicyBeingEdited() {
        valueEditor.saveValueBeingEdited();
    }

    void requestFocus() {
        valueEditor.requestFocus();
    }

    void clearAll() {
        // Group clear skips leaves that do not show in the current MIB version and oids listed in
        // the resource oids-excluded-from-group-clear.lst.
        if (getLeafMibNode() != null && !getOidsExcludedFromGroupClear().contains(oid)) {
            clearValue();
        }
    }

    boolean hasFinalizableSettings() {
        // True once update has loaded a leaf for a selected domain.
        return domainId != -1;
    }

    private Set getOidsExcludedFromGroupClear() {
        return ResourceUtils.getResourceAsSet("oids-excluded-from-group-clear.lst");
    }

    public void valueChanged(ValueChangeEvent ev) {
        // Each change is written at once under the stored domainId and this editor's oid. The
        // inner getValue unwraps the edited value before it is stored.
        policies.setLeafSetting(domainId, oid, ev.getValue().getValue());
    }

    private MIBLeaf getLeafMibNode() {
        return getLeafMibNode(false);
    }

    /**
     * Looks up the node at the GUI's current MIB version. A node that is missing or not showing
     * there gives null unless strict is set; with strict, the node from the last version where the
     * oid existed is used, or null if that version is -1. An unknown MIB or a node that is not a
     * leaf also gives null.
     */
    private MIBLeaf getLeafMibNode(boolean strict) {
        MIBNode mibNode = null;
        final MibManager mibManager = fspmc.getMibManager();
        final MIB mib = mibManager.getMib(oid);
        if (mib != null) {
            mibNode = mib.getNode(oid, fspmc.getGuiManager().getCurrentMibVersion(mib));
            if (mibNode == null || !mibNode.isShowing()) {
                if (strict) {
                    final int lastVersionOfExistence = mib.getLastVersionOfExistence(oid);
                    if (lastVersionOfExistence != -1) {
                        mibNode = mib.getNode(oid, lastVersionOfExistence);
                    } else {
                        mibNode = null;
                    }
                } else {
                    mibNode = null;
                }
            }
        }
        if (!(mibNode instanceof MIBLeaf)) {
            return null;
        }
        return (MIBLeaf) mibNode;
    }

    /**
     * Follows the strict lookup: it returns the current version if the node shows there, else the
     * last version of existence, which may be -1. It returns 0 when no MIB holds the oid.
     */
    private int getMibVersion() {
        final MibManager mibManager = fspmc.getMibManager();
        final MIB mib = mibManager.getMib(oid);
        if (mib != null) {
            int mibVersion = fspmc.getGuiManager().getCurrentMibVersion(mib);
            MIBNode mibNode = mib.getNode(oid, mibVersion);
            if (mibNode == null || !mibNode.isShowing()) {
                mibVersion = mib.getLastVersionOfExistence(oid);
            }
            return mibVersion;
        }
        return 0;
    }

    private void setFinal(boolean finalValue) {
        // Ignored until update has loaded a domain.
        if (domainId != -1) {
            this.policies.setFinal(domainId, oid, finalValue);
        }
    }

    boolean isPlainBox() {
        return plainBox;
    }

    boolean getUseMultiline() {
        return useMultiline;
    }

    String getHelpText() {
        // Uses the strict lookup so that help text is still found for a leaf hidden in the current
        // MIB version, and returns null when no leaf is found.
        final MIBLeaf mibNode = getLeafMibNode(true);
        if (mibNode != null) {
            return mibNode.getHelpText();
        }
        return null;
    }

    public void dispose() {
    }

    boolean isClearAllowed() {
        return !valueEditor.isDefault();
    }
    
    boolean isEnabled() {
        return valueEditor.isEnabled();
    }
    
    void clearValue() {
        this.policies.clear(domainId, oid);
    }
    
    void forceValue() {
        // Forcing happens only after the user confirms the resource message force.confirmation.
        if (fspmc.getGuiManager().userConfirmed(ResourceUtils.getResourceString("force.confirmation"), 1)) {
            this.policies.force(domainId, oid);
        }
    }
    
    void showDomainValues(Component invoker) {
        // The tool window opens just below the invoker, at its screen position moved down by its
        // height. Example: a panel at screen y=200 with height 24 opens the window at y=224.
        final Point initialPosition = invoker.getLocationOnScreen();
        initialPosition.y += invoker.getHeight();
        final ToolWindowManager toolWindowManager = fspmc.getBeanFactory().getBean(ToolWindowManager.class);
        toolWindowManager.showToolWindow(DomainPolicyValuesDialog.class, DomainPolicyValuesDialog.createUri(oid), initialPosition);
    }
    
    void locateInAdvancedMode() {
        // The same call as the edit-table link, but for this leaf's own oid and with the last flag
        // set to true.
        fspmc.getGuiManager().locateOid(null, oid, -1, true);
    }

    JComponent getNameLabel() {
        return nameLabel;
    }

    JComponent getValueEditorPanel() {
        return valueEditorPanel;
    }

    JComponent getFinalButtonPanel() {
        return finalButtonPanel;
    }

    JComponent getClearLinkPanel() {
        return clearLinkPanel;
    }

}
