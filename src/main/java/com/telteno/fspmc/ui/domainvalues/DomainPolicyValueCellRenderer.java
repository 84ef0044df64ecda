/*
 * Colours the cells of the domain policy value table. A row whose value is inherited is drawn in
 * grey in the value column, or in a pale pink when the model reports that value as invalid. Every
 * other cell keeps the superclass foreground.
 */
package com.telteno.fspmc.ui.domainvalues;

import com.telteno.common.awt.table.FTableCellRenderer;

import java.awt.Color;

/**
 * Cell renderer for the domain policy value table.
 *
 */
final class DomainPolicyValueCellRenderer extends FTableCellRenderer {

    private static final Color INHERITED_COLOR;
    static {
        INHERITED_COLOR = Color.GRAY;
    }

    private static final Color INVALID_INHERITED_COLOR;
    static {
        float[] hsb = Color.RGBtoHSB(Color.PINK.getRed(),
                                    Color.PINK.getGreen(),
                                    Color.PINK.getBlue(), null);
        // Halving the saturation of pink, while keeping its hue and brightness, gives the paler
        // pink used for invalid inherited values.
        hsb[1] = 0.5f;
        INVALID_INHERITED_COLOR = Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
    }

    private final DomainPolicyValuesTableModel model;

    DomainPolicyValueCellRenderer(final DomainPolicyValuesTableModel model) {
        this.model = model;
    }

    protected Color getBackground() {
        return null;
   }

    protected Color getForeground() {
        final Color ret;
        if (column == 1 && model.isValueInherited(row)) {
            if (isValueValid()) {
                ret = INHERITED_COLOR;
            }
            else {
                ret = INVALID_INHERITED_COLOR;
            }
        }
        else {
            ret = super.getForeground();
        }
        return ret;
    }

    protected boolean isValueValid() {
        // Any column other than 1 counts as valid, so only the value column is checked against the
        // model.
        return column != 1 || model.isValueValid(row);
    }

}
