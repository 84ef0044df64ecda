/*
 * Integer editor with an optional checkbox mode. With a three-element options array the checkbox
 * replaces the text field: element 0 is its label, element 1 is the value when unchecked, and
 * element 2 the value when checked. setValue ticks the box only when the value matches element 2.
 * Without options it is a FieldEditor whose document accepts only text that IntegerUtils parses,
 * or a lone minus, and strips leading zeros after each insertion.
 */
package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

final class IntEditor extends FieldEditor {

    /**
     * Null or exactly three entries, as the constructor enforces; getFieldValue casts entries 1
     * and 2 to SnmpVar.
     */
    private final Object[] checkboxOptions;
    private final FCheckBox checkBox = new FCheckBox();

    IntEditor(Object[] checkboxOptions) {
        super(0);
        if (checkboxOptions != null && checkboxOptions.length != 3) {
            throw new IllegalArgumentException("checkboxOptions[] length must be 3");
        }
        // Assigned before setField, because IntComponent.setField reads it to decide whether to
        // show the checkbox.
        this.checkboxOptions = checkboxOptions;
        if (checkboxOptions != null && checkboxOptions[0] != null) {
            editorComponent.setField();
            checkBox.setText(checkboxOptions[0].toString());
        }
        // Replaces the field's document; IntDocument registers this editor as its undoable-edit
        // listener in its own constructor.
        valueTextField.setDocument(new IntDocument());
    }

    protected EditorComponent createEditorComponent(boolean inPlace) {
        return new IntComponent();
    }

    public void setValue(SnmpVar value, PolicyRestriction defaultRestriction) {
        if (checkboxOptions != null) {
            // In checkbox mode the choice and field switching of the superclass is skipped
            // entirely; the value is stored and the checkbox is always shown.
            setValueInternal(value);

            editorComponent.setField();
            // Checked when the value is the same object as element 2 or equals it, so a null value
            // checks the box only when element 2 is also null.
            boolean selected = value == checkboxOptions[2] || value != null && value.equals(checkboxOptions[2]);

            // Removed around setSelected so setting the state in code does not reach
            // actionPerformed and fire a change.
            checkBox.removeActionListener(this);
            checkBox.setSelected(selected);
            checkBox.addActionListener(this);
        } else {
            super.setValue(value, defaultRestriction);
        }
    }

    protected String getFieldValue() {
        if (checkboxOptions != null) {
            // The checkbox state alone decides the text; the stored value's own text is ignored.
            SnmpVar val = checkBox.isSelected() ? (SnmpVar) checkboxOptions[2] : (SnmpVar) checkboxOptions[1];
            return val.getValue();
        } else {
            return super.getFieldValue();
        }
    }

    public void setDefault(boolean isDefault) {
        super.setDefault(isDefault);
        // Detached for the same reason as in setValue, while the dimmed state follows the default
        // flag.
        checkBox.removeActionListener(this);
        checkBox.setDimmed(isDefault);
        checkBox.addActionListener(this);
    }

    private final class IntComponent extends FieldEditorComponent {

        void setField() {
            // With options set, the checkbox takes the field's place in the panel.
            if (checkboxOptions != null) {
                setComponent(checkBox);
            } else {
                super.setField();
            }
        }

        public void setEnabled(final boolean enabled) {
            super.setEnabled(enabled);
            // The checkbox follows both enabled and editable state, alongside the text field and
            // combo.
            checkBox.setEnabled(enabled); 
        }

        void setComponentEditable(final boolean editable) {
            super.setComponentEditable(editable);
            checkBox.setEnabled(editable);
        }

    }

    private final class IntDocument extends PlainDocument {

        IntDocument() {
            addUndoableEditListener(IntEditor.this);
        }

        public void insertString(int offs, String str, AttributeSet attr) throws BadLocationException {
            // A field that is not editable takes inserts unchanged. Otherwise the string is
            // trimmed, and a string that is empty after trimming is dropped.
            if (valueTextField.isEditable()) {
                str = str.trim();
                if (str.length() != 0) {
                    // The whole resulting text is checked before inserting, so a digit that would
                    // break the number is rejected even when the insert itself looks fine.
                    final String newText = new StringBuilder(getText(0, getLength())).insert(offs, str).toString();
                    // Allow to insert minus sign - make negative value
                    if (newText.equals("-")) {
                        // Do nothing
                    } else {
                        try {
                            // Check if user entered integer
                            IntegerUtils.parseInt(newText);
                        } catch (FNumberFormatException ex) {
                            // Reject input that is not an integer
                            return;
                        }
                    }

                    super.insertString(offs, str, attr);

                    // Strip leading zeros, keeping a single zero for a zero value
                    final char[] chars = newText.toCharArray();
                    int firstZeroCount = 0;
                    int startIndex = 0;
                    int charsLength = chars.length;
                    if (chars[0] == '-') {
                        startIndex = 1;
                        charsLength--;
                    }

                    for (int i = startIndex; i < startIndex + charsLength && chars[i] == '0'; i++) {
                        firstZeroCount++;
                    }

                    if (firstZeroCount > 0) {
                        if (charsLength > 1) {
                            if (firstZeroCount < charsLength) {
                                remove(startIndex, firstZeroCount);
                            } else {
                                remove(startIndex, firstZeroCount - 1);
                            }
                        } else if (charsLength == 1 && startIndex == 1) {
                            remove(0, firstZeroCount);
                        }
                    }
                }
            } else {
                super.insertString(offs, str, attr);
            }
        }

    }

}
