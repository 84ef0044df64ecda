package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.Link;

/**
 * Edits the table whose rows a task setting chooses from (the leaf's "User.tableRowChooser"
 * properties), through a link shown beside the setting.
 */
public interface SettingValuesEditor {

    /**
     * Returns a new link that opens the editor for the setting's table; it is hidden when the
     * setting has no such table.
     */
    Link getLinkToEditor(TaskSetting setting);

    /**
     * Opens the editor for the setting's table and returns when the user closes it.
     */
    void editValues(TaskSetting setting);
}
