package com.telteno.common.awt.table;

import com.telteno.common.awt.FCheckBox;

import javax.swing.JCheckBox;

/**
 * Renders a Boolean value as a check box, labelled with one text when it is ticked and another
 * when it is not.
 */
public class CheckBoxTableCellRenderer extends FTableCellRenderer {

    private final String selectedText;

    private final String unselectedText;

    /**
     * @param selectedText the label of a ticked box (Boolean.TRUE)
     * @param unselectedText the label of any other value
     */
    public CheckBoxTableCellRenderer(String selectedText, String unselectedText) {
        super(new FCheckBox());
        this.selectedText = selectedText;
        this.unselectedText = unselectedText;
    }

    /**
     * Returns the check box that draws the cells.
     */
    protected JCheckBox getCheckBox() {
        return (JCheckBox) getDelegate();
    }

    /**
     * Ticks the box for Boolean.TRUE and sets the matching label.
     */
    @Override
    protected void setValue() {
        final boolean ticked = Boolean.TRUE.equals(value);
        final JCheckBox checkBox = getCheckBox();
        checkBox.setSelected(ticked);
        checkBox.setText(ticked ? selectedText : unselectedText);
        checkBox.setToolTipText(customizer.getObjectToolTipText(value));
    }
}
