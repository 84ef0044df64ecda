/*
 * Renders a rule table's toggle column by handing the table editor and the localized enabled-rule
 * and disabled-rule texts to the shared toggle-column renderer.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.TableEditor;
import com.telteno.fsa.policy.editors.ToggleColumnCellRenderer;

final class EnabledFieldTableCellRenderer extends ToggleColumnCellRenderer {

    EnabledFieldTableCellRenderer(TableEditor tableEditor) {
        super(tableEditor,
                ResourceUtils.getResourceString("enabledRule"),
                ResourceUtils.getResourceString("disabledRule"));
    }

}
