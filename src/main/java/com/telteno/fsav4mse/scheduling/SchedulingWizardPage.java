package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTableEntry;
import DataFellows.TelteNo.policy.impl.PolicyChoice;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;

import com.telteno.common.awt.WizardPage;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.fspmc.ui.editor.EditingSession;

import java.awt.BorderLayout;

/**
 * Base for scheduling wizard pages that edit one table row. Cells are found by leaf OID through
 * tableEntry, using this page's mibVersion.
 */
abstract class SchedulingWizardPage extends WizardPage {

    // reference to the wizard
    protected final SchedulingWizard schedulingWizard;

    /**
     * Stays -1 until setMibVersion is called, and is passed to indexOf as it is.
     */
    protected int mibVersion = -1;

    // current value
    protected String[] row;
    // current tableEntry details
    protected MIBTableEntry tableEntry;

    SchedulingWizardPage(final String title, final SchedulingWizard schedulingWizard) {
        super(new BorderLayout(), null, title);
        this.schedulingWizard = schedulingWizard;
    }

    final void setMibVersion(final int mibVersion) {
        this.mibVersion = mibVersion;
    }

    final int getMibVersion() {
        return mibVersion;
    }

    /**
     * Must run before any get or fill call, or tableEntry is null. The array is kept by reference,
     * so fill calls write straight into the caller's row.
     */
    void setValue(final String[] row, final MIBTableEntry tableEntry) {
        this.row = row;
        this.tableEntry = tableEntry;
    }

    void fillValue() {};

    /**
     * Retrieve option value for the ID.
     *
     * @param id
     *  OID of the leaf
     * @return
     * Value when leaf for the ID exists, otherwise <b>null</b>.
     */
    protected String getTextValue(final long id) {
        final int ix = tableEntry.indexOf(id, getMibVersion());
        if (ix >= 0) {
            return row[ix];
        }
        return null;
    }
    
    /**
     * Retrieve option value for the ID.
     *
     * @param id
     *  OID of the leaf
     * @return
     * Value when leaf for the ID exists and can be parsed, otherwise <b>-1</b>.
     */
    protected int getIntValue(final long id) {
        // A missing leaf and unparsable text both give -1, so callers cannot tell either from a
        // stored "-1".
        try {
            final int ix = tableEntry.indexOf(id, getMibVersion());
            if (ix >= 0) {
                return IntegerUtils.parseInt(row[ix]);
            }
        } catch (FNumberFormatException exception) {
            return -1;
        }
        return -1;
    }

    /**
     * Set text value on to SchedulingWizardPage.row[]
     * 
     * @param id child node OID
     * @param newValue new value
     */
    protected void fillTextNode(final long id, final String newValue) {
        // An id with no leaf in this entry is ignored without notice.
        final int ix = tableEntry.indexOf(id, getMibVersion());
        if (ix >= 0) {
            row[ix] = newValue;
        }
    }

    /**
     * Fill integer value on to SchedulingWizardPage.row[]
     * 
     * If restriction is set, element with value equal to newValue is retrieved
     * from the table restriction.
     * 
     * @param id child node OID
     * @param newValue new value
     */
    protected void fillIntegerNode(final long id, final int newValue) {
        final int ix = tableEntry.indexOf(id, getMibVersion());
        if (ix >= 0) {
            final MIBLeaf node = (MIBLeaf)tableEntry.getChildAt(ix, getMibVersion());

          // Any restriction found for the leaf must be a PolicyChoice, or the cast throws
          // ClassCastException.
          final PolicyChoice restriction = (PolicyChoice)(getRestriction(node));
          // Check whether MIB defines selectable values for the node
          String value = null;
          if (restriction != null) {
              final SnmpVar item = restriction.choiceAt(newValue);
              if (item != null) {
                  value = item.getValue();
              } else {
                  // With no matching choice, the decimal text is stored, as for an unrestricted
                  // leaf. For example, 5 becomes "5".
                  value = Integer.toString(newValue);
              }
          } else {
            value = Integer.toString(newValue);
          }
          row[ix] = value;
        }
    }

    /**
     * The lookup uses the editing session's MIB version, not this page's mibVersion.
     */
    protected PolicyRestriction getRestriction(final MIBLeaf mibLeaf) {
        final EditingSession session = schedulingWizard.getEditingSession();
        return session.getPolicies().getRestriction(mibLeaf, session.getMibVersion());
    }

}
