package com.telteno.fsa.policy.editors;

import com.telteno.fspm.policy.PolicyTableRow;

public interface ImportErrorHandler {

    /**
     * Answer to rowConflictsWithTable. CANCEL_IMPORT is a third option besides replace and skip.
     */
    public enum ConflictResolveAction {
        REPLACE,
        SKIP,
        CANCEL_IMPORT
    };

    public void rowConflictsInImportSource(String[] rows);

    /**
     * Return whether to overwrite the older row with the new one (replace)
     * or to skip adding the new row (skipping, old row intact)
     */
    public ConflictResolveAction rowConflictsWithTable(final PolicyTableRow newRow, final PolicyTableRow oldRow);

}
