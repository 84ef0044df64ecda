/*
 * Text-field editor: in field mode the field's text is the value, and every undoable edit of its
 * document goes through the coalescing change path of ComponentValueEditor. setTextValue detaches
 * this listener while it writes text, so values set in code are not reported back as user edits.
 * The default restriction from the last setValue is kept so the choice model can mark choices it
 * rejects.
 */
package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FTextField;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

class FieldEditor extends ComponentValueEditor implements UndoableEditListener {

    /**
     * Assigned inside FieldEditorComponent.createFieldComponent during the super constructor,
     * before this class's own constructor body runs.
     */
    protected FTextField valueTextField;
    /**
     * Default restriction from the last setValue; while it is null, every choice counts as
     * acceptable.
     */
    protected PolicyRestriction defaultRestriction;

    FieldEditor(int snmpType) {
        this(snmpType, false);
    }

    FieldEditor(int snmpType, boolean inplace) {
        super(snmpType, inplace);
    }

    protected EditorComponent createEditorComponent(boolean inPlace) {
        return new FieldEditorComponent();
    }

    protected PolicyChoiceModel createChoiceModel() {
        return new TextPolicyChoiceModel();
    }

    public void setColumns(int columns) {
        // -1 and the current column count both leave the field unchanged.
        if (columns != valueTextField.getColumns() && columns != -1) {
            valueTextField.setColumns(columns);
        }
    }

    public void setValue(SnmpVar value, PolicyRestriction defaultRestriction) {
        // Stored before super.setValue so the choice model's acceptability check sees it as the
        // combo fills and renders.
        this.defaultRestriction = defaultRestriction;
        super.setValue(value, defaultRestriction);
    }

    protected void setFieldValue(SnmpVar value) {
        setTextValue(value, valueTextField);
    }

    protected final void setTextValue(final SnmpVar value, final JTextComponent textComponent) {
        // A null value writes an empty string.
        final String newValue = value == null ? "" : value.getValue();

        if (textValueNeedsToBeUpdated(newValue, textComponent.getText())) {
            final Document document = textComponent.getDocument();
            // Detached around setText so writing in code does not run fireValueChangedLater; the
            // same listener is added back afterwards.
            document.removeUndoableEditListener(this);
            textComponent.setText(newValue);
            document.addUndoableEditListener(this);
        }
    }

    public void undoableEditHappened(UndoableEditEvent e) {
        // Every undoable edit, whether typing, paste or removal, goes through the coalescing
        // change path.
        fireValueChangedLater();
    }

    protected String getFieldValue() {
        return valueTextField.getText();
    }

    public class FieldEditorComponent extends EditorComponent {

        FieldEditorComponent() {
            super(false);
        }

        protected JComponent createFieldComponent(boolean inPlace) {
            valueTextField = new FTextField(0, 57344, "valueField");
            Dimension d = valueTextField.getPreferredSize();
            // The preferred width is fixed at 100 while the preferred height stays as computed.
            d.width = 100;
            valueTextField.setPreferredSize(d);
            return valueTextField;
        }

        boolean isTextComponentContextMenuEnabled() {
            return valueTextField.isContextMenuEnabled();
        }

        void setTextComponentContextMenuEnabled(boolean enabled) {
            valueTextField.setContextMenuEnabled(enabled);
        }

        void setComponentEditable(final boolean editable) {
            super.setComponentEditable(editable);
            valueTextField.setEditable(editable);
        }

    }

    private final class TextPolicyChoiceModel extends PolicyChoiceModel {

        protected boolean isAcceptable(final SnmpVar item) {
            return defaultRestriction == null || defaultRestriction.isAcceptable(item);
        }

    }

}
