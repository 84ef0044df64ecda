/*
 * Draws the rules table cells, replacing the empty values of the subdomain-rules and
 * user-defined-rules rows with their localized labels, centered and in bold italic; all other
 * cells are left-aligned.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.PolicyTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Table cell renderer for VNS Rules table. It's used to handle special renderers
 * for first column (rule priority).
 */
final class RulesTableCellRenderer extends PolicyTableCellRenderer {

    private static final String SUBDOMAIN_RULES_STRING =
        ResourceUtils.getResourceString("subDomain");

    private static final String USER_DEFINED_RULES_STRING =
        ResourceUtils.getResourceString("udr");

    private final RulesPolicyTableModel model;

    private Font specialRulesFont = null;

    RulesTableCellRenderer(RulesEditor editor) {
        super(editor, new FLabel());
        ((FLabel)getDelegate()).setVerticalAlignment(SwingConstants.TOP);
        // Rows are looked up in the editor's rules model by the view row index that the table
        // passes in.
        this.model = editor.getRulesTableModel();
    }

    @Override
	public Component getTableCellRendererComponent(JTable jTable, Object value,
        boolean selected, boolean hasFocus, int row, int column) {

        FLabel delegate = (FLabel)getDelegate();

        // The alignment is set on every call because the single label made in the constructor is
        // reused for all cells.
        if (model.isSdr(row)) {
            // subdomain rules node
            value = SUBDOMAIN_RULES_STRING;
            delegate.setHorizontalAlignment(SwingConstants.CENTER);
        } else if (model.isUdr(row)) {
            // user defined rules node
            value = USER_DEFINED_RULES_STRING;
            delegate.setHorizontalAlignment(SwingConstants.CENTER);
        } else {
            delegate.setHorizontalAlignment(SwingConstants.LEFT);
        }

        return super.getTableCellRendererComponent(jTable, value, selected, hasFocus, row, column);
    }

    @Override
	protected Font getFont() {
        // Matches on the value text, so any cell whose value equals one of the labels also gets
        // the special font; the bold italic font is derived from the base font once and cached.
        if (USER_DEFINED_RULES_STRING.equals(value) || SUBDOMAIN_RULES_STRING.equals(value)) {
            if (specialRulesFont == null) {
                specialRulesFont = super.getFont();
                specialRulesFont = new Font(
                        specialRulesFont.getName(),
                        specialRulesFont.getStyle() | Font.BOLD | Font.ITALIC,
                        specialRulesFont.getSize());
            }
            return specialRulesFont;
        }
        return super.getFont();
    }

    /**
     * Ignores the color and always makes the delegate opaque.
     */
    @SuppressWarnings("unused")
    protected void setOpaque(Color background) {
        getDelegate().setOpaque(true);
    }
}
