/*
 * Builds the first wizard page for a scheduled task, where the user enters a task name, picks how
 * often it runs and sets a start date and time. The frequency radio buttons are kept in a map
 * keyed by TaskFrequency, so setFrequency and getFrequency translate between the enum and the
 * selected button. The enum converts to and from the choice strings stored in the FREQUENCY
 * setting. initFromTaskSettings fills the controls from the settings, next checks them before the
 * wizard moves on, and saveTaskSettings writes them back. The start time is stored as whole
 * seconds and shown as a date plus a time of day.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.calendar.FCalendarField;
import com.telteno.common.awt.calendar.TimeTextField;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;
import com.telteno.policy.editors.ValueEditor;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class GeneralPropertiesPage extends ScheduledTaskWizardPage {
    /**
     * Each constant carries the string that stands for it in the FREQUENCY setting, from "0" for
     * ONCE to "3" for MONTHLY.
     */
    enum TaskFrequency {
        ONCE("0"),
        DAILY("1"),
        WEEKLY("2"),
        MONTHLY("3");

        /**
         * Finds the constant by a linear search over values(); for example "2" gives WEEKLY. Any
         * other string, including null, matches nothing and ends in an IllegalArgumentException
         * rather than a default.
         */
        static TaskFrequency mapChoiceValueToFrequency(String choiceValue) {
            for (TaskFrequency frequency : values()) {
                if (frequency.getChoiceValue().equals(choiceValue)) {
                    return frequency;
                }
            }

            throw new IllegalArgumentException("No task frequency that corresponds to '" + choiceValue + " choice value");
        }

        private final String choiceValue;

        TaskFrequency(String choiceValue) {
            this.choiceValue = choiceValue;
        }

        String getChoiceValue() {
            return choiceValue;
        }
    }

    /**
     * Holds one radio button per TaskFrequency and is filled while the radio button panel is
     * built. setFrequency and getFrequency reach the selection only through this map.
     */
    private final Map<TaskFrequency, FRadioButton> frequencyToRadioButton = new HashMap<TaskFrequency, FRadioButton>();

    private ValueEditor nameEditor;
    private TimeTextField startTimeTextField;
    private FCalendarField startDateTextField;

    GeneralPropertiesPage(ScheduledTaskWizard taskWizard, FspmcApi fspmc, SettingValuesEditor valuesEditor, TaskSettings settings) {
        super(GeneralPropertiesPage.class, taskWizard, fspmc, valuesEditor, settings);
        createUi();

        // The map is filled only by createRadioButtonsPanel, so this call must come after the UI
        // is built. ONCE is the default for a new task, and initFromTaskSettings later replaces it
        // with the stored frequency.
        setFrequency(TaskFrequency.ONCE);
    }

    @Override
    protected FPanel createMainPanel() {
        FPanel mainPanel = new FPanel(new FGridBagLayout());

        // The name editor is kept so that it can be focused and checked for an empty name in next.
        nameEditor = addMainTextField(mainPanel, "nameTextField", TaskSetting.NAME);

        // The frequency and start-time block goes on the row under the name field and spans both
        // columns.
        mainPanel.add(
                createFrequencyPanel(),
                FGridBagLayout.getSharedConstraints(
                        0,
                        1,
                        2,
                        1,
                        1.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        5,
                        0,
                        0,
                        0
                )
        );

        // An empty panel with weight 1.0 in both directions and GB_BOTH fill takes the spare
        // space, so the rows above stay packed at the top.
        mainPanel.add(
                new FPanel(),
                FGridBagLayout.getSharedConstraints(
                        0,
                        2,
                        2,
                        1,
                        1.0,
                        1.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_BOTH,
                        0,
                        0,
                        0,
                        0
                )
        );

        return mainPanel;
    }

    private FPanel createFrequencyPanel() {

        FPanel panel = new FPanel(new FGridBagLayout());

        // The caption spans all four columns of this panel. The second row holds, from left to
        // right, the radio buttons, a vertical separator, the start fields and an empty filler
        // that absorbs extra width and height.
        panel.add(
                new FLabel(ResourceUtils.getResourceString("performTask")),
                FGridBagLayout.getSharedConstraints(
                        0,
                        0,
                        4,
                        1,
                        1.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_HORIZONTAL,
                        5,
                        0,
                        0,
                        0
                )
        );

        panel.add(
                createRadioButtonsPanel(),
                FGridBagLayout.getSharedConstraints(
                        0,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        5,
                        5,
                        0,
                        0
                )
        );

        panel.add(
                new FSeparator(false),
                FGridBagLayout.getSharedConstraints(
                        1,
                        1,
                        1,
                        1,
                        0.0,
                        1.0,
                        FGridBagConstraints.Anchor.GB_WEST,
                        FGridBagConstraints.Fill.GB_VERTICAL,
                        5,
                        20,
                        0,
                        0
                )
        );

        panel.add(
                createStartTimePanel(),
                FGridBagLayout.getSharedConstraints(
                        2,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        5,
                        20,
                        0,
                        0
                )
        );

        panel.add(
                new FPanel(),
                FGridBagLayout.getSharedConstraints(
                        3,
                        1,
                        1,
                        1,
                        1.0,
                        1.0,
                        FGridBagConstraints.Anchor.GB_CENTER,
                        FGridBagConstraints.Fill.GB_BOTH,
                        0,
                        0,
                        0,
                        0
                )
        );

        return panel;
    }

    private FPanel createRadioButtonsPanel() {
        FPanel panel = new FPanel(new FGridBagLayout());

        FButtonGroup frequencyGroup = new FButtonGroup();

        // Buttons are created in enum declaration order. Each takes its text and mnemonic from the
        // resource keyed by the constant name, such as "WEEKLY".
        for (TaskFrequency taskFrequency : TaskFrequency.values()) {
            FRadioButton radioButton = (FRadioButton) UiResourceUtils.setTextAndMnemonicFromResources(new FRadioButton(), taskFrequency.name());

            // Each button is registered in the map for setFrequency and getFrequency, and it is
            // added to the one group shared by all the frequency buttons.
            frequencyToRadioButton.put(taskFrequency, radioButton);
            frequencyGroup.add(radioButton);

            panel.add(
                    radioButton,
                    FGridBagLayout.getSharedConstraints(
                            0,
                            -1,
                            1,
                            1,
                            0.0,
                            0.0,
                            FGridBagConstraints.Anchor.GB_NORTHWEST,
                            FGridBagConstraints.Fill.GB_NONE,
                            0,
                            0,
                            0,
                            0
                    )
            );
        }

        return panel;
    }

    private FPanel createStartTimePanel() {
        FPanel panel = new FPanel(new FGridBagLayout());

        // Kept as a field because next validates it, getStartTime reads it and
        // initFromTaskSettings sets it.
        startTimeTextField = new TimeTextField();
        startTimeTextField.setColumns(40);

        // Labels are created from resources for their field. The time goes in row 0 and the date
        // in row 1, with each label in column 0 and its field in column 1.
        panel.add(UiResourceUtils.createLabelFromResources(startTimeTextField, "startTimeTextField"),
                FGridBagLayout.getSharedConstraints(
                        0,
                        0,
                        1,
                        1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        0,
                        0,
                        0,
                        0
                )
        );

        panel.add(
                startTimeTextField,
                FGridBagLayout.getSharedConstraints(
                        1,
                        0,
                        1,
                        1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        0,
                        5,
                        0,
                        0
                )
        );

        // Kept as a field so that next can hide its calendar and validate it, and so that the
        // start-time methods can read and set its date.
        startDateTextField = new FCalendarField();

        panel.add(UiResourceUtils.createLabelFromResources(startDateTextField, "startDateTextField"),
                FGridBagLayout.getSharedConstraints(
                        0,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        5,
                        0,
                        0,
                        0
                )
        );

        panel.add(
                startDateTextField,
                FGridBagLayout.getSharedConstraints(
                        1,
                        1,
                        1,
                        1,
                        0.0,
                        0.0,
                        FGridBagConstraints.Anchor.GB_NORTHWEST,
                        FGridBagConstraints.Fill.GB_NONE,
                        5,
                        5,
                        0,
                        0
                )
        );

        return panel;
    }

    @Override
    public void willBecomeCurrentPage() {
        // Focus goes to the name each time the page is shown, since next will not leave the page
        // without a name.
        nameEditor.requestFocus();
    }

    @Override
    public boolean next() {
        // The date field's calendar is closed first, so it ends up hidden whether or not the
        // checks below let the page change.
        startDateTextField.hideCalendar();

        // The name is checked first. An empty or null value shows an error, moves focus back to
        // the name and returns false, which keeps the wizard on this page. Only a non-empty name
        // goes on to the date and time checks.
        if (StringUtils.isNullOrEmpty(nameEditor.getValue().getValue())) {
            getGuiManager().showErrorMessage(ResourceUtils.getResourceString("emptyTaskNameError"));
            nameEditor.requestFocus();

            return false;            
        } else if (!startTimeTextField.checkValue() || !startDateTextField.checkValue()) {
            getGuiManager().showErrorMessage(ResourceUtils.getResourceString("invalidDateFormatError"));

            return false;
        }

        return true;
    }

    private void setFrequency(TaskFrequency frequency) {
        frequencyToRadioButton.get(frequency).setSelected(true);
    }

    private TaskFrequency getFrequency() {
        // Walks the HashMap keys, whose order is unspecified, and returns the frequency of the
        // first selected button. If no button is selected, it throws IllegalStateException.
        for (TaskFrequency taskFrequency : frequencyToRadioButton.keySet()) {
            if (frequencyToRadioButton.get(taskFrequency).isSelected()) {
                return taskFrequency;
            }
        }

        throw new IllegalStateException();
    }

    /**
     * Builds the start time from the date field's calendar, with the hour and minute copied in
     * from the time field. It then returns whole seconds since the epoch, dropping milliseconds by
     * integer division; for example 90,061,500 ms becomes 90,061. Other fields of the date
     * calendar, such as seconds, stay as that field returns them.
     */
    private long getStartTime() {
        try {
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTime(startTimeTextField.getDate());

            Calendar dateCalendar = startDateTextField.getDate();
            dateCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            dateCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));

            return dateCalendar.getTimeInMillis() / 1000;
        } catch (ParseException ex) {
            return 0;
        }
    }

    @Override
    protected void initFromTaskSettings() {
        // The superclass part runs first, and then this page's own controls are filled.
        super.initFromTaskSettings();

        // An unknown stored value throws IllegalArgumentException from mapChoiceValueToFrequency.
        setFrequency(TaskFrequency.mapChoiceValueToFrequency(getSetting(TaskSetting.FREQUENCY)));

        // Both fields get the same instant, so splitting it here and joining it again in
        // getStartTime keeps the stored hour and minute.
        Date startTime = new Date(getStartTimeInMillis());

        startDateTextField.setDate(startTime);
        startTimeTextField.setDate(startTime);
    }

    @Override
    protected void saveTaskSettings() {
        super.saveTaskSettings();

        // The frequency is stored as its choice string and the start time as decimal seconds, the
        // unit that getStartTimeInMillis and the task table read.
        setSetting(TaskSetting.FREQUENCY, getFrequency().getChoiceValue());
        setSetting(TaskSetting.START_TIME, Long.toString(getStartTime()));
    }

    /**
     * Reads the stored START_TIME as seconds and converts it to milliseconds, for example "90061"
     * gives 90,061,000, with the product computed in long arithmetic. A missing, unparsable, zero
     * or negative value falls back to System.currentTimeMillis(), so a new task starts at the
     * current moment.
     */
    private long getStartTimeInMillis() {
        String startTime = getSetting(TaskSetting.START_TIME);

        try {
            long startTimeInt = Long.parseLong(startTime);

            if (startTimeInt > 0) {
                return 1000 * startTimeInt;
            }
        } catch (NumberFormatException ex) {
        }

        return System.currentTimeMillis();
    }
}
