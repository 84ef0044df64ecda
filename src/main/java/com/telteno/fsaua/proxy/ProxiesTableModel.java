/*
 * Table model for the proxy table whose only difference from PolicyTableModel is marking column 2,
 * the enabled column, as a toggle.
 */
package com.telteno.fsaua.proxy;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.editors.PolicyTableModel;

final class ProxiesTableModel extends PolicyTableModel {

    private static final int ENABLED_COLUMN_INDEX = 2;

    ProxiesTableModel(FsaPrivateApi fsa, PmProxyServersEditor editor) {
        super(fsa, editor);
    }


    protected boolean isToggleColumn(int columnIndex) {
        return columnIndex == ENABLED_COLUMN_INDEX;
    }

}
