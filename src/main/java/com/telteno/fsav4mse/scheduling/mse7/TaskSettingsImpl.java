/*
 * Backs TaskSettings with one task's row of string values plus the MIB table that describes its
 * columns. Values are read and written directly in the row array at each setting's field index.
 * Availability, restrictions and display text come from the column node for the given MIB version
 * and from the effective policies.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import DataFellows.TelteNo.mib.MIBLeaf;
import DataFellows.TelteNo.mib.MIBTable;
import DataFellows.TelteNo.policy.impl.PolicyRestriction;

import com.telteno.fspm.policy.EffectivePolicies;
import com.telteno.fspm.policy.PolicyUtils;

public final class TaskSettingsImpl implements TaskSettings {

    /**
     * The array passed in is stored, not copied, so setSetting changes are visible to anyone
     * holding the same array.
     */
    private final String[] taskRow;

    private final MIBTable tableNode;

    private final int mibVersion;

    private final EffectivePolicies policies;

    public TaskSettingsImpl(final EffectivePolicies policies,
	    final String[] taskRow,
	    final MIBTable tableNode,
	    final int mibVersion) {
	this.policies = policies;
	this.taskRow = taskRow;
	this.tableNode = tableNode;
	this.mibVersion = mibVersion;
    }

    public boolean isAvailable(final TaskSetting setting) {
	// E.g. with 40 columns for this MIB version, settings with field index 40 to 44 are
	// unavailable.
	return setting.getFieldIndex() < tableNode.getColumnCount(mibVersion);
    }

    public String getSetting(final TaskSetting setting) {
	// No availability check is made; an index past the array's length throws
	// ArrayIndexOutOfBoundsException.
	return taskRow[setting.getFieldIndex()];
    }

    public void setSetting(final TaskSetting setting, final String value) {
	taskRow[setting.getFieldIndex()] = value;
    }

    public PolicyRestriction getRestriction(final TaskSetting setting) {
	return getRestriction(getColumnNode(setting), mibVersion);
    }

    public String getValueVisualRepresentation(final TaskSetting setting) {
	// Combines the column's metadata, the raw stored string and the policy restriction into the
	// text shown to the user.
	return PolicyUtils.getValueVisualRepresentation(getColumnNode(setting),
		getSetting(setting),
		getRestriction(setting));
    }

    private MIBLeaf getColumnNode(final TaskSetting setting) {
	return tableNode.getColumnNode(setting.getFieldIndex(), mibVersion);
    }

    PolicyRestriction getRestriction(final MIBLeaf mibLeaf, final int mibVersion) {
	return policies.getRestriction(mibLeaf, mibVersion);
    }

}
