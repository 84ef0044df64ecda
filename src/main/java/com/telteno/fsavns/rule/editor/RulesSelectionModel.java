/*
 * Keeps rows that the rules table model reports as inherited out of the selection: ranges are
 * split around them, and anchor or lead moves onto them are ignored. Until setRulesTableModel
 * supplies the model it acts as a plain selection model; indices go straight to isRowInherited, so
 * they must be view rows of that model.
 */
package com.telteno.fsavns.rule.editor;

import com.telteno.common.awt.FListSelectionModel;

final class RulesSelectionModel extends FListSelectionModel {

    /**
     * Null until set; every override falls back to default behavior while it is null.
     */
    private RulesPolicyTableModel model = null;

    void setRulesTableModel(RulesPolicyTableModel model) {
        this.model = model;
    }

    @Override
	public void addSelectionInterval(final int index0, final int index1) {
        int first = Math.min(index0, index1);
        final int last = Math.max(index0, index1);
        if (model != null) {
            // Splits the range around inherited rows, e.g. 2..6 with row 4 inherited adds 2..3 and
            // 5..6. The indices may be given in either order.
            for (int i = first; i <= last; ++i) {
                if (model.isRowInherited(i)) {
                    if (first <= i - 1) {
                        super.addSelectionInterval(first, i - 1);
                    }
                    first = i + 1;
                }
            }
        }
        if (first <= last) {
            super.addSelectionInterval(first, last);
        }
    }

    @Override
	public void setAnchorSelectionIndex(final int anchorIndex) {
        // Negative indexes are passed on without being looked up in the model.
        if (model == null || anchorIndex < 0 || !model.isRowInherited(anchorIndex)) {
            super.setAnchorSelectionIndex(anchorIndex);
        }
    }

    @Override
	public void setLeadSelectionIndex(final int leadIndex) {
        if (model == null || leadIndex < 0 || !model.isRowInherited(leadIndex)) {
            super.setLeadSelectionIndex(leadIndex);
        }
    }

    @Override
	public void setSelectionInterval(final int index0, final int index1) {
        final int startIndex = Math.min(index0, index1);
        final int endIndex = Math.max(index0, index1);

        if (model != null) {
            // A range made only of inherited rows leaves the current selection untouched.
            if (notAllInherited(startIndex, endIndex)) {
                clearSelection();
                addSelectionInterval(startIndex, endIndex);
            }
        } else {
            super.setSelectionInterval(startIndex, endIndex);
        }

        // The selection was built in ascending order, so a reversed range gets its anchor and lead
        // restored; each of these calls is dropped when its row is inherited.
        if (index1 < index0) {
            setAnchorSelectionIndex(index0);
            setLeadSelectionIndex(index1);
        }
    }

    private boolean notAllInherited(int index0, int index1) {
        for (int i = index0; i <= index1; i++) {
            if (!model.isRowInherited(i)) {
                return true;
            }
        }
        return false;
    }

}
