package com.telteno.fsavns.rule.wizard;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * The colors and borders shared by the cell renderers of the rule wizard's services table:
 * normal, selected, erroneous (a service that no longer exists) and disabled cells. init takes
 * the normal and selection colors from the table.
 */
final class TableCellComponentMolar {

    static Color defForeground = colorOr("Table.foreground", Color.BLACK);
    static Color defBackground = colorOr("Table.background", Color.WHITE);
    static Color selectionForeground = colorOr("Table.selectionForeground", Color.WHITE);
    static Color selectionBackground = colorOr("Table.selectionBackground", new Color(0x33, 0x66, 0x99));
    static Color errorForeground = Color.RED;
    static Color selectionErrorForeground = new Color(0xFF, 0xB0, 0xB0);
    static Color disabledForeground = colorOr("Label.disabledForeground", Color.GRAY);
    static Color selectionDisabledForeground = Color.LIGHT_GRAY;

    static Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder") != null
            ? UIManager.getBorder("Table.focusCellHighlightBorder")
            : BorderFactory.createLineBorder(Color.BLACK);

    private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    private TableCellComponentMolar() {
    }

    /**
     * Takes the normal and selection colors from the table the renderers draw into.
     */
    static void init(JTable table) {
        defForeground = table.getForeground();
        defBackground = table.getBackground();
        selectionForeground = table.getSelectionForeground();
        selectionBackground = table.getSelectionBackground();
    }

    /**
     * Paints a renderer component as a cell: its colors follow selection, correctness and
     * enabled state, and its border shows the focus.
     */
    static void setCellExterior(JComponent component, boolean isSelected, boolean hasFocus,
            boolean isCorrect, boolean isEnabled) {
        final Color foreground;
        if (!isCorrect) {
            foreground = isSelected ? selectionErrorForeground : errorForeground;
        } else if (isEnabled) {
            foreground = isSelected ? selectionForeground : defForeground;
        } else {
            foreground = isSelected ? selectionDisabledForeground : disabledForeground;
        }
        component.setForeground(foreground);
        component.setBackground(isSelected ? selectionBackground : defBackground);
        component.setBorder(hasFocus ? focusBorder : NO_FOCUS_BORDER);
    }

    private static Color colorOr(String key, Color fallback) {
        final Color color = UIManager.getColor(key);
        return color != null ? color : fallback;
    }
}
