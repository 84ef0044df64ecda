/*
 * Reads and writes a scheduled task's setting values by TaskSetting, and reports each setting's
 * availability, policy restriction and display text.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;

public interface TaskSettings {

    boolean isAvailable(TaskSetting setting);

    String getSetting(TaskSetting setting);

    void setSetting(TaskSetting setting, String value);

    PolicyRestriction getRestriction(TaskSetting setting);

    String getValueVisualRepresentation(TaskSetting setting);

}
