/*
 * Uses the base policy table model unchanged, except that the column mapped to leaf index 7, which
 * holds the enabled value, is shown as a toggle.
 */
package com.telteno.fsavns.securitylevel.editor;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;

final class SecurityLevelsPolicyTableModel extends PolicyTableModel {

    SecurityLevelsPolicyTableModel(FsaPrivateApi fsa, final SecurityLevelsEditor tableEditor) {
        super(fsa, tableEditor);
    }

    @Override
    protected boolean isToggleColumn(int columnIndex) {
        return getLeafIndexForColumn(columnIndex) == 7;
    }
}
