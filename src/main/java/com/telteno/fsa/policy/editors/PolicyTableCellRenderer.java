/*
 * Draws policy table cells, with special foreground colours for rows that the model reports as
 * inherited. Validity is read from the TableEditor's PolicyTableModel for the row and column being
 * drawn. Colours for selected inherited rows are worked out once, in the static block, from the
 * style's selection backgrounds.
 */
package com.telteno.fsa.policy.editors;

import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.style.Style;
import com.telteno.policy.editors.ValueEditor;

import java.awt.Color;

import javax.swing.JComponent;

public class PolicyTableCellRenderer extends FTableCellRenderer {

    protected final TableEditor editor;

    public static final Color SELECTED_FOCUSED_INHERITED_COLOR;
    public static final Color SELECTED_NONFOCUSED_INHERITED_COLOR;

    /**
     * Averages the red, green and blue channels, then moves the grey across the midpoint so it
     * contrasts with the source colour. For example, white gives 255 / 2 = 127, and (0,0,255)
     * gives an average of 85 and then 127 + 42 = 169. Alpha is kept.
     */
    private static Color convertToGrayScale(Color color) {
        final int colorValue = color.getRGB();
        final int red = (colorValue >> 16) & 0xFF;
        final int green = (colorValue >> 8) & 0xFF;
        final int blue = (colorValue) & 0xFF;

        int grayScaleColor = (red + green + blue) / 3;
        if (grayScaleColor > 127) {
            grayScaleColor = grayScaleColor / 2;
        } else {
            grayScaleColor = 127 + grayScaleColor / 2;
        }

        if (grayScaleColor < 0) {
            grayScaleColor = 0;
        }
        if (grayScaleColor > 255) {
            grayScaleColor = 255;
        }

        return new Color((colorValue & 0xFF000000) | (grayScaleColor << 16)
                | (grayScaleColor << 8) | (grayScaleColor));
    }

    static {
        final Color focusedTableSelectionBackground = Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
        SELECTED_FOCUSED_INHERITED_COLOR = convertToGrayScale(focusedTableSelectionBackground);

        final Color nonFocusedTableSelectionBackground = Style.SELECTION_INACTIVE_BACKGROUND_COLOR;
        SELECTED_NONFOCUSED_INHERITED_COLOR = convertToGrayScale(nonFocusedTableSelectionBackground);
    }

    public PolicyTableCellRenderer(TableEditor editor) {
        this.editor = editor;
    }

    public PolicyTableCellRenderer(TableEditor editor, JComponent delegate) {
        super(delegate);
        this.editor = editor;
    }

    /**
     * Inherited rows use the grey that matches the selection state (selected with focus, selected
     * without focus, or not selected); other rows fall back to the superclass colour.
     */
    protected Color getValidValueForeground() {
        final PolicyTableModel model = this.editor.getModel();
        final boolean rowInherited = model.isRowInherited(row);
        if (rowInherited) {
            if (selected) {
                if (tableHasFocus) {
                    return SELECTED_FOCUSED_INHERITED_COLOR;
                } else {
                    return SELECTED_NONFOCUSED_INHERITED_COLOR;
                }
            } else {
                return ValueEditor.TEXT_INHERITED_COLOR;
            }
        }

        return super.getValidValueForeground();
    }

    protected Color getInvalidValueForeground() {
        final PolicyTableModel model = this.editor.getModel();
        if (model.isRowInherited(row)) {
            return ValueEditor.TEXT_REDDEN_INHERITED_COLOR;
        }

        return super.getInvalidValueForeground();
    }

    /**
     * Validity is looked up by view row and column through PolicyTableModel.isValueValidAt, which
     * counts a missing row as valid.
     */
    protected boolean isValueValid() {
        final PolicyTableModel model = this.editor.getModel();
        return model.isValueValidAt(row, column);
    }
}
