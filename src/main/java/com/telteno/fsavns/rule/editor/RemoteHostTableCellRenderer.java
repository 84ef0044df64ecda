/*
 * Renders remote-host cells in a top-aligned label, replacing any value that equals the localized
 * any-host text once trimmed with that exact text before the superclass displays it.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FLabel;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.PolicyTableCellRenderer;

import javax.swing.SwingConstants;

final class RemoteHostTableCellRenderer extends PolicyTableCellRenderer {

    private final static String ANY_HOST = ResourceUtils.getResourceString("anyHost");

    RemoteHostTableCellRenderer(RulesEditor rulesEditor) {
        super(rulesEditor, new FLabel());
        ((FLabel) getDelegate()).setVerticalAlignment(SwingConstants.TOP);
    }

    protected void setValue() {
        // value is inherited state filled in before setValue runs; the cast assumes it holds a
        // String.
        if (value != null) {
            String strValue = (String) value;
            // Show the "any host" text without surrounding whitespace
            if (strValue != null && strValue.trim().equals(ANY_HOST)) {
                value = ANY_HOST;
            }
        }
        super.setValue();
    }

}
