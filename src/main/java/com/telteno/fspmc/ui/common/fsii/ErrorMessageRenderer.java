package com.telteno.fspmc.ui.common.fsii;

import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the push installation results. The host cell carries an icon for the
 * outcome of its message (done, warning, fatal error), fatal errors are drawn in red, and a cell
 * with several lines shows them on one line with the full text as tool tip.
 */
final class ErrorMessageRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final Color FATAL_ERROR_COLOR = Color.RED;

    private static final Icon SUCCESS_ICON = Style.getCommonIcon("status-info", 16);
    private static final Icon WARNING_ICON = Style.getCommonIcon("status-warning", 16);
    private static final Icon ERROR_ICON = Style.getCommonIcon("status-error", 16);

    private ProgressTableModel model;

    ErrorMessageRenderer(ProgressTableModel model) {
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        String text = value != null ? value.toString() : "";
        super.getTableCellRendererComponent(table, text.replace('\n', ' '), isSelected, hasFocus, row, column);

        ErrorMessage message = model != null && row >= 0
            ? model.getErrorMessage(table.convertRowIndexToModel(row)) : null;
        int modelColumn = table.convertColumnIndexToModel(column);
        setIcon(message != null && modelColumn == ProgressTableModel.HOST_COLUMN ? getIcon(message) : null);
        if (!isSelected) {
            setForeground(message != null && message.isFatalError() ? FATAL_ERROR_COLOR : table.getForeground());
        }
        setToolTipText(getToolTip(text));
        return this;
    }

    /**
     * Releases the model; the renderer draws plain cells afterwards.
     */
    void dispose() {
        model = null;
    }

    /**
     * A host succeeded when both its own error code and the Windows error code are 0 (or absent).
     */
    private static Icon getIcon(ErrorMessage message) {
        if (message.isFatalError()) {
            return ERROR_ICON;
        }
        String ntErrorCode = message.getErrorCode();
        boolean ntSucceeded = ntErrorCode == null || ntErrorCode.trim().length() == 0
            || ntErrorCode.trim().equals("0");
        return message.getIntErrorCode() == 0 && ntSucceeded ? SUCCESS_ICON : WARNING_ICON;
    }

    /**
     * The whole text, its lines kept, or null for an empty cell.
     */
    private static String getToolTip(String text) {
        if (text.trim().length() == 0) {
            return null;
        }
        if (text.indexOf('\n') < 0) {
            return text;
        }
        StringBuilder html = new StringBuilder("<html>");
        for (String line : text.split("\n")) {
            if (html.length() > "<html>".length()) {
                html.append("<br>");
            }
            html.append(escape(line));
        }
        return html.append("</html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
