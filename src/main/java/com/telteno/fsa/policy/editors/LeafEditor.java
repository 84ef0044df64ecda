/*
 * Edits one MIB leaf's policy setting for the domain of the current editing session. After
 * injection, init builds a LeafEditorComponent and wires button listeners. Each start refreshes
 * the final button, the clear/force enabled states, the loaded value with its range and error
 * state, and the table link. The value editor is rebuilt only when the leaf object changes. User
 * edits flow through valueChanged into Policies, and the clear, force and final buttons call the
 * matching Policies methods with the session's domain id and the leaf oid. stop saves a pending
 * edit only when the domain or leaf oid changes.
 */
package com.telteno.fsa.policy.editors;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBNode;
import DataFellows.TelteNo.policy.impl.PolicyRange;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpTimeticks;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;
import com.telteno.fspm.policy.ValueCheckResult;
import com.telteno.fspmc.ui.domainvalues.DomainPolicyValuesDialog;
import com.telteno.fspmc.ui.editor.AbstractEditor;
import com.telteno.fspmc.ui.editor.EditingSession;
import com.telteno.fspmc.ui.editor.policy.PolicyEditorComponent;
import com.telteno.fspmc.ui.toolwindows.ToolWindowManager;
import com.telteno.fspms.api.domain.Domain;
import com.telteno.fspms.api.policy.Policies;
import com.telteno.policy.editors.ValueChangeEvent;
import com.telteno.policy.editors.ValueChangeListener;
import com.telteno.policy.editors.ValueEditor;
import com.telteno.policy.editors.restrictions.FinalButton;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.annotation.PostConstruct;
import javax.inject.Inject;
import javax.swing.JComponent;

public class LeafEditor extends AbstractEditor implements ValueChangeListener {

    private PolicyEditorComponent component;
    private ValueEditor valueEditor;

    /**
     * Last leaf shown. start compares it by identity to decide whether to rebuild the value
     * editor, and starts as null so the first start always builds one.
     */
    private MIBLeaf mibLeaf = null;

    private EditTableLinkHelper editTableLinkHelper;

    private ToolWindowManager toolWindowManager;
    private Policies policies;

    /**
     * The stored manager is used only to open the domain values window.
     */
    @Inject
    public void setDomainValuesDialogManager(ToolWindowManager toolWindowManager) {
        this.toolWindowManager = toolWindowManager;
    }

    /**
     * Target of every write (leaf setting, clear, force, final). In start, a local
     * EffectivePolicies variable of the same name shadows it.
     */
    @Inject
    public void setPolicies(Policies policies) {
        this.policies = policies;
    }

    /**
     * Runs after injection, because it reads read-only mode from fspmc. The component is
     * initialised before listeners are attached to its ids.
     */
    @PostConstruct
    public void init() {
        this.component = new LeafEditorComponent();
        this.component.init(fspmc.getSessionManager().isReadOnlyMode());
        initActionListeners();
    }

    @Override
    public void start(EditingSession editingSession) {
        // The base class takes the session before the type check, so a non-leaf node throws only
        // afterwards.
        super.start(editingSession);
        if (!(editingSession.getMibNode() instanceof MIBLeaf)) {
            throw new IllegalArgumentException("LeafEditor can be used for MIB leaf nodes only");
        }

        boolean nodeChanged = false;
        if (this.mibLeaf != editingSession.getMibNode()) {
            this.mibLeaf = (MIBLeaf) editingSession.getMibNode();
            nodeChanged = true;
        }
        fireHelpTextChanged();

        EffectivePolicies policies = editingSession.getPolicies();
        // Reads mibLeaf, so it must follow the assignment above. The clear button is then disabled
        // only when both the setting and the final flag are inherited.
        setFinalValue(policies);
        // component id 0: clear button
        this.component.setComponentEnabled(0,
                !policies.isLeafSettingInherited(mibLeaf) || !policies.isFinalInherited(mibLeaf));

        // Skipped for the same leaf, so the existing editor keeps its component and listeners.
        if (nodeChanged) {
            this.valueEditor = createValueEditor(this.mibLeaf);
        }

        // Needs valueEditor, which the first start always creates.
        setValueToEditor(getValueFromPolicy());
        // Marks the editor as showing an inherited value when the setting is not set locally.
        this.valueEditor.setDefault(policies.isLeafSettingInherited(mibLeaf));
        setFinalValue(getEditingSession().getPolicies());
        this.valueEditor.setEditable(!fspmc.getSessionManager().isReadOnlyMode());

        // component id 10: force button
        this.component.setComponentEnabled(10, editingSession.getDomain().hasChildren());

        // The component swaps in the new editor's widget only when it was rebuilt. Vertical fill
        // comes from the leaf's property.
        if (nodeChanged) {
            this.component.setValueEditor(valueEditor.getComponent(), getFillVertically(this.mibLeaf));
        }

        // Recreated on each start with place "leafEditor", so visibility reads
        // User.tableRowChooser.leafEditor.showEditTableLink.
        editTableLinkHelper = new EditTableLinkHelper(fspmc, mibLeaf, "leafEditor");
        boolean editTableLinkVisible = editTableLinkHelper.isEditTableLinkVisible();
        // component id 18: edit table link
        component.setComponentVisible(18, editTableLinkVisible);
        // Link text is looked up only when the link is shown.
        if (editTableLinkVisible) {
            component.setComponentText(18,
                    editTableLinkHelper.getEditTableLinkText());
        }

        this.component.revalidateAndRepaint();
    }

    @Override
    public void stop(EditingSession newEditingSession) {
        EditingSession oldEditingSession = getEditingSession();
        // For the same domain and leaf oid, the pending edit is left in the editor rather than
        // saved.
        if (contextChanges(oldEditingSession, newEditingSession)) {
            this.valueEditor.saveValueBeingEdited();
        }

        super.stop(newEditingSession);
    }

    @Override
    public void savePolicyBeingEdited() {
        valueEditor.saveValueBeingEdited();
    }

    private boolean contextChanges(EditingSession oldEditingSession, EditingSession newEditingSession) {
        // A missing session on either side counts as a change. Otherwise domains are compared with
        // equals, and leaves by oid rather than identity.
        return oldEditingSession == null
                || newEditingSession == null
                || !oldEditingSession.getDomain().equals(newEditingSession.getDomain())
                || !oldEditingSession.getMibNode().getOid().equals(newEditingSession.getMibNode().getOid());
    }

    @Override
    public JComponent getComponent() {
        // Relies on the component object also being a JComponent.
        return (JComponent) this.component;
    }

    private void initActionListeners() {
        // Read-only sessions get no clear, force or final listeners. The domain values button (14)
        // and the link (18) are wired in every mode.
        if (!fspmc.getSessionManager().isReadOnlyMode()) {
            this.component.addActionListener(0, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    clearActionPerformed();
                }
            });

            this.component.addActionListener(10, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    forceActionPerformed();
                }
            });

            getFinalButton().addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reads the selection when the event fires, so the new state is sent to
                    // setFinal.
                    finalActionPerformed(getFinalButton().isSelected());
                }
            });
        }

        // component id 14: show domain values button
        this.component.addActionListener(14, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showDomainValuesActionPerformed();
            }
        });

        this.component.addActionListener(18, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads the helper field at click time, so it uses the table oid from the latest
                // start.
                LeafEditor.this.fspmc.getGuiManager().locateOid(null, editTableLinkHelper.getTableOid(), -1, false);
            }
        });
    }

    @Override
    public void valueChanged(ValueChangeEvent event) {
        // Edits are dropped when the session has no domain.
        Domain currentDomain = getEditingSession().getDomain();
        if (currentDomain != null) {
            this.policies.setLeafSetting(currentDomain.getId(), mibLeaf.getOid(), event.getValue().getValue());
        }
    }

    private void setValueToEditor(SnmpVar value) {
        // Range bounds come from the value's own restriction. For timeticks, each present bound is
        // formatted by SnmpTimeticks and a missing bound becomes "", with true as the third
        // argument. Other types pass the raw bounds with false, and a non-range restriction clears
        // the range.
        PolicyRestriction policyRestriction = getRestriction(value);
        if (policyRestriction instanceof PolicyRange) {
            // type 5: timeticks
            if (this.mibLeaf.getType() == 5) {
                PolicyRange range = (PolicyRange) policyRestriction;
                this.component.setRange(range.getLower() != null ? SnmpTimeticks.toString(range.getLongLower()) : "",
                        range.getHigher() != null ? SnmpTimeticks.toString(range.getLongHigher()): "",
                        true);
            } else {
                this.component.setRange(((PolicyRange) policyRestriction).getLower(),
                        ((PolicyRange) policyRestriction).getHigher(), false);
            }
        } else {
            this.component.setRange(null, null, false);
        }

        // The listener is detached while loading, so any change event raised by setValue does not
        // reach valueChanged and write the loaded value back to Policies.
        this.valueEditor.removeValueChangeListener(this);
        // The editor is given the leaf's effective restriction, not the value's own.
        this.valueEditor.setValue(value, getRestriction(this.mibLeaf));
        this.valueEditor.addValueChangeListener(this);
        setErrorStateToEditor(value);

        this.component.revalidateAndRepaint();
    }

    /**
     * A null value counts as correct. Otherwise the value must be valid, accepted by its own
     * restriction and by the leaf's restriction, and finally pass PolicyUtils with the leaf's
     * final flag. For example, a valid value its own range accepts but the leaf restriction
     * rejects is flagged as an error.
     */
    private void setErrorStateToEditor(SnmpVar value) {
        try {
            boolean isCorrectValue = true;
            if (value != null) {
                isCorrectValue = value.isValid();
                if (isCorrectValue && getRestriction(value) != null) {
                    isCorrectValue = getRestriction(value).isAcceptable(value);
                }
                if (isCorrectValue && getRestriction(this.mibLeaf) != null) {
                    isCorrectValue = (getRestriction(value) == null || getRestriction(value).isAcceptable(value))
                            && getRestriction(this.mibLeaf).isAcceptable(value);
                }

                if (isCorrectValue) {
                    boolean finalValue = getEditingSession().getPolicies().isFinal(this.mibLeaf);
                    isCorrectValue = PolicyUtils
                            .checkValueAndRestrictions(this.mibLeaf, value.getValue(), getRestriction(value), finalValue)
                            == ValueCheckResult.VALID_VALUE;
                }
            }

            this.valueEditor.setError(!isCorrectValue);

        } catch (NumberFormatException e) {
            // A number that fails to parse anywhere in these checks marks the editor as in error.
            this.valueEditor.setError(true);
        }
    }

    private void forceActionPerformed() {
        // Force is applied only after the user confirms; clear, below, asks no confirmation.
        if (this.fspmc.getGuiManager().userConfirmed(
                ResourceUtils.getResourceString("forceConfirmation"), 1)) {
            this.policies.force(getEditingSession().getDomain().getId(),this.mibLeaf.getOid());
        }
    }

    private void clearActionPerformed() {
        this.policies.clear(getEditingSession().getDomain().getId(),this.mibLeaf.getOid());
    }

    private void showDomainValuesActionPerformed() {
        JComponent showDomainValuesButton = this.component.getComponentById(14, JComponent.class);
        // Places the window just under the button: a button at screen y 200 and height 24 gives y
        // 224.
        Point location = showDomainValuesButton.getLocationOnScreen();
        location.y += showDomainValuesButton.getHeight();
        this.toolWindowManager.showToolWindow(DomainPolicyValuesDialog.class,
                DomainPolicyValuesDialog.createUri(this.mibLeaf.getOid()), location);
    }

    /**
     * The value's own restriction. The MIBLeaf overload below instead gives the leaf's effective
     * restriction at the session's MIB version.
     */
    private PolicyRestriction getRestriction(SnmpVar value) {
        return value != null ? value.getPolicyRestriction() : null;
    }

    private SnmpVar getValueFromPolicy() {
        String value = getEditingSession().getPolicies().getLeafSetting(this.mibLeaf);
        PolicyRestriction policyRestriction = getRestriction(this.mibLeaf);
        // Builds the editor value from the effective setting string and the leaf restriction.
        return PolicyUtils.createSnmpVarForValueEditor(this.mibLeaf, value, policyRestriction);
    }

    private PolicyRestriction getRestriction(MIBLeaf mibLeaf) {
        return getEditingSession().getPolicies().getRestriction(mibLeaf, getEditingSession().getMibVersion());
    }

    private void finalActionPerformed(boolean isFinal) {
        this.policies.setFinal(getEditingSession().getDomain().getId(), this.mibLeaf.getOid(), isFinal);
    }

    private FinalButton getFinalButton() {
        // component id 2: final button
        return this.component.getComponentById(2, FinalButton.class);
    }

    private void setFinalValue(EffectivePolicies policies) {
        // Shown only for leaves that show a restriction editor, and disabled in read-only mode.
        // Its state is set only when shown.
        getFinalButton().setVisible(this.mibLeaf.getShowRestrictionEditor());
        getFinalButton().setEnabled(!fspmc.getSessionManager().isReadOnlyMode());
        if (this.mibLeaf.getShowRestrictionEditor()) {
            boolean finalValue = policies.isFinal(this.mibLeaf);
            boolean finalInherited = policies.isFinalInherited(this.mibLeaf);
            getFinalButton().setValue(finalValue, finalInherited);
        }
    }

    @Override
    public boolean requestFocus() {
        this.valueEditor.requestFocus();
        // Always reports success, whatever the value editor did.
        return true;
    }

    static ValueEditor createValueEditor(MIBLeaf mibLeaf) {
        boolean multiline = mibLeaf.hasMultilineRepresentation();
        ValueEditor valueEditor = ValueEditor.createValueEditor(
                mibLeaf.getType(), multiline, false, mibLeaf.getUseUnicode());
        // Multiline editors get the row count from the leaf's property.
        valueEditor.setCoalesceTyping(true);
        if (multiline) {
            valueEditor.setMultilineOptions(false, getRowCount(mibLeaf), -1, true);
        }
        return valueEditor;
    }

    static boolean getFillVertically(MIBNode mibNode) {
        // Only a property reading "true" (case-insensitive) gives true. An absent property becomes
        // "null" and gives false.
        return Boolean.valueOf(String.valueOf(mibNode.getProperty("User.multiline.fillVertically")));
    }

    static int getRowCount(MIBNode mibNode) {
        // 7 is both the default and the minimum: "3" gives 7 and "12" gives 12. A property that
        // fails with FNumberFormatException leaves 7.
        int rowCount = 7;
        try {
            rowCount = IntegerUtils.parseInt(String.valueOf(mibNode.getProperty("User.multiline.rowCount")));
            if (rowCount < 7) {
                rowCount = 7;
            }
        } catch (FNumberFormatException fnfe) {
            // property not set or invalid
        }
        return rowCount;
    }
}
