package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FLabel;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renders a toggle column of a policy table (Boolean values, see PolicyTableModel.isToggleColumn)
 * as a check box, ticked for Boolean.TRUE, with the inherited-row colours of
 * PolicyTableCellRenderer. Without texts the box is centred and unlabelled; with texts it is
 * labelled with the enabled or the disabled text. A cell without a value (null) shows no box.
 */
public class ToggleColumnCellRenderer extends PolicyTableCellRenderer {

    private final JCheckBox checkBox;

    private final String enabledText;

    private final String disabledText;

    private final FLabel noValueLabel = new FLabel();

    /**
     * Only stores the editor: it may run in the editor's field initialisers.
     */
    public ToggleColumnCellRenderer(TableEditor editor) {
        this(editor, null, null);
    }

    public ToggleColumnCellRenderer(TableEditor editor, String enabledText, String disabledText) {
        this(editor, new FCheckBox(), enabledText, disabledText);
    }

    private ToggleColumnCellRenderer(TableEditor editor, JCheckBox checkBox, String enabledText,
            String disabledText) {
        super(editor, checkBox);
        this.checkBox = checkBox;
        this.enabledText = enabledText;
        this.disabledText = disabledText;
        checkBox.setHorizontalAlignment(enabledText == null && disabledText == null
                ? SwingConstants.CENTER : SwingConstants.LEADING);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
            boolean hasFocus, int row, int column) {
        setDelegate(value == null ? noValueLabel : checkBox);
        return super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
    }

    @Override
    protected void setValue() {
        if (getDelegate() != checkBox) {
            // A cell the rendering customizer shows as a link is drawn as such.
            super.setValue();
            return;
        }
        final boolean enabled = Boolean.TRUE.equals(value);
        checkBox.setSelected(enabled);
        checkBox.setText(enabled ? enabledText : disabledText);
        checkBox.setToolTipText(customizer.getObjectToolTipText(value));
    }
}
