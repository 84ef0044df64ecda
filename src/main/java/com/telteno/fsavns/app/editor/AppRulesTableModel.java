/*
 * Exposes rule rows as a sorted, read-only policy table, with accessors that read fixed positions
 * in each row's string values. Those positions are: 0 executable name, 1 digest, 2 and 3 client
 * and server rule types, 4 description, 5 message mode, 6 message, 8 publisher and 9 version. The
 * editor uses these accessors to collect digests and to seed the rule wizard. Display column 4
 * shows a text derived from mode and message instead of the stored value.
 */
package com.telteno.fsavns.app.editor;

import com.telteno.common.awt.table.SortingSettingsSource;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fsa.policy.editors.SortedPolicyTableModel;
import com.telteno.fsa.policy.editors.SortedPolicyTableModelComparator;
import com.telteno.fspm.policy.PolicyTableRow;
import com.telteno.fspms.api.app.Application;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class AppRulesTableModel extends SortedPolicyTableModel {
    AppRulesTableModel(FsaPrivateApi fsa, AppRulesEditor editor, SortingSettingsSource sortingSettingsSource) {
        super(fsa, editor, sortingSettingsSource);
    }

    protected SortedPolicyTableModelComparator createComparator() {
        return new SortedPolicyTableModelComparator(currentTable, editor.getTableMibNode(), editor.getMibVersion(), false) {
            // For value 6, if either message is empty, the message mode decides first. For
            // example, a row with mode "0" against one with mode "1" gives -1, and two rows with
            // mode "0" are equal. If neither mode is "0", or both messages are filled, the default
            // comparison applies.
            protected int compareFields(PolicyTableRow r1, PolicyTableRow r2, int index) {
                if (index == 6) {
                    String message1 = (String)r1.getValues().get(6);
                    String message2 = (String)r2.getValues().get(6);
                    boolean message1Empty = StringUtils.isNullOrEmpty(message1);
                    boolean message2Empty = StringUtils.isNullOrEmpty(message2);
                    if (message1Empty || message2Empty) {
                        String showMessage1 = (String)r1.getValues().get(5);
                        String showMessage2 = (String)r2.getValues().get(5);
                        if (ObjectUtils.equal(showMessage1, "0")) {
                            if (ObjectUtils.equal(showMessage2, "0")) {
                                return 0;
                            } else {
                                return -1;
                            }
                        } else if (ObjectUtils.equal(showMessage2, "0")) {
                            return 1;
                        }
                    }
                }
                return super.compareFields(r1, r2, index);
            }
        };
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Duplicate digests collapse into one entry; the result marks which applications already have
     * a rule.
     */
    Set<String> getDigests() {
        Set<String> digests = new HashSet<String>();
        for (int i = 0; i < getRowCount(); i++) {
            PolicyTableRow row = getRow(i);
            String digest = (String) row.getValues().get(1);
            digests.add(digest);
        }
        return digests;
    }

    String getMessage(int rowIndex) {
        PolicyTableRow row = getRow(rowIndex);
        return (String) row.getValues().get(6);
    }

    int getMessageMode(int rowIndex) {
        return getIntRowValue(rowIndex, 5);
    }

    int getClientRuleType(int rowIndex) {
        return getIntRowValue(rowIndex, 2);
    }

    int getServerRuleType(int rowIndex) {
        return getIntRowValue(rowIndex, 3);
    }

    /**
     * `Integer.parseInt` throws `NumberFormatException` when the stored value is null or not
     * integer text.
     */
    private int getIntRowValue(int rowIndex, int columnIndex) {
        PolicyTableRow row = getRow(rowIndex);
        return Integer.parseInt((String) row.getValues().get(columnIndex));
    }

    Application getApplication(int rowIndex) {
        List<String> values = getRow(rowIndex).getValues();
        String publisher = values.get(8);
        String exeName = values.get(0);
        String version = values.get(9);
        String digest = values.get(1);
        String description = values.get(4);
        // The row holds no id, so -1 is passed; every other field is taken from the row's columns.
        return new Application(-1L, digest, exeName, version, publisher, description);
    }

    public Object getValueAt(int rowIndex, int colIndex) {
        // Mode 0 shows the `noneMessage` resource. Any other mode shows the message, or the
        // `defaultMessage` resource when the message is empty.
        if (colIndex == 4) {
            int messageMode = getMessageMode(rowIndex);
            if (messageMode == 0) {
                return ResourceUtils.getResourceString("noneMessage");
            } else {
                String message = getMessage(rowIndex);
                if (StringUtils.isNullOrEmpty(message)) {
                    return ResourceUtils.getResourceString("defaultMessage");
                } else {
                    return message;
                }
            }
        } else {
            return super.getValueAt(rowIndex, colIndex);
        }
    }
}
