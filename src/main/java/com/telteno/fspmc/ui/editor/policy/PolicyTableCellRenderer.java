/*
 * Renders policy table cells and marks rows that are inherited. For a valid value in an inherited
 * row, link cells get a brightened link color, selected cells get a gray taken from the selection
 * background, and other cells get the editor's inherited text color. An invalid value in an
 * inherited row gets a reddened inherited color. Validity is judged by the property of the cell's
 * model column.
 */
package com.telteno.fspmc.ui.editor.policy;

import com.telteno.common.awt.Link;
import com.telteno.common.awt.table.FTableCellRenderer;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.style.Style;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.policy.editors.ValueEditor;

import java.awt.Color;

public class PolicyTableCellRenderer extends FTableCellRenderer {
    /**
     * Colors used for inherited values on selected rows of the table.
     */
    public static final Color SELECTED_FOCUSED_INHERITED_COLOR            = convertToGrayScale(Style.SELECTION_ACTIVE_BACKGROUND_COLOR);
    public static final Color SELECTED_NONFOCUSED_INHERITED_COLOR         = convertToGrayScale(Style.SELECTION_INACTIVE_BACKGROUND_COLOR);

    private static final Color INHERITED_LINK_COLOR;

    static {
        // Converts the link color to HSB and triples its brightness, keeping hue and saturation.
        final float[] hsb = Color.RGBtoHSB(Style.LINK_COLOR.getRed(), Style.LINK_COLOR.getGreen(), Style.LINK_COLOR.getBlue(), null);
        INHERITED_LINK_COLOR = Color.getHSBColor(hsb[0], hsb[1], hsb[2] * 3.0F);
    }

    private static Color convertToGrayScale(Color color) {
        int argb = color.getRGB();
        // Averages the red, green and blue channels. Example: a background of RGB(200, 220, 240)
        // averages 220, which is above 0x7F and halves to 110. A dark average of 60 becomes 30 +
        // 127 = 157, so the gray always contrasts with its background.
        int gray = ((argb >> 16 & 0xFF) + (argb >> 8 & 0xFF) + (argb & 0xFF)) / 3;
        // Light colors get darker, dark colors get lighter.
        if (gray > 0x7F)
            gray /= 2;
        else
            gray = gray / 2 + 0x7F;
        if (gray < 0) {
           gray = 0x00;
        }
        if (gray > 0xFF) {
            gray = 0xFF;
        }
        // Keeps the original alpha and writes the gray into all three color channels.
        return new Color((argb & 0xFF000000) | (gray << 16) | (gray << 8) | gray);
    }

    protected final TableEditor editor;

    public PolicyTableCellRenderer(TableEditor editor) {
        this.editor = editor;
    }

    protected Color getValidValueForeground() {
        if (isRowInherited()) {
            if (getDelegate() instanceof Link) {
                return INHERITED_LINK_COLOR; // Same color for links regardless of selection.
            }
            // Selected inherited cells use the gray matching the active or inactive selection
            // background, depending on whether the table has focus.
            if (selected) {
                if (tableHasFocus) {
                    return SELECTED_FOCUSED_INHERITED_COLOR;
                } else {
                    return SELECTED_NONFOCUSED_INHERITED_COLOR;
                }
            }
            return ValueEditor.TEXT_INHERITED_COLOR;
        }

        return super.getValidValueForeground();
    }

    protected Color getInvalidValueForeground() {
        if (isRowInherited()) {
            return ValueEditor.TEXT_REDDEN_INHERITED_COLOR;
        }
        return super.getInvalidValueForeground();
    }

    protected boolean isRowInherited() {
        return editor.getModel().getItem(row).isInherited();
    }

    protected boolean isValueValid() {
        // Converts the view column to its model index so that a moved column is still validated by
        // its own property.
        int modelColumnIndex = editor.getTableComponent().convertColumnIndexToModel(column);
        return editor.getModel().getProperties().get(modelColumnIndex).isValueValid(value);
    }
}
