/*
 * Wizard page for a scheduled task's name, how often it repeats and when it starts. setValue loads
 * the name, frequency code and start time from a table row through three MIB node IDs, and
 * FrequencyPanel holds the controls for editing them. fillValue writes the values back to the same
 * nodes and stores the start time as whole seconds since the epoch. next refuses to advance while
 * the name is blank or the date or time field is invalid, and getOverview gives a three-line
 * summary of the current choices.
 */
package com.telteno.fsav4mse.scheduling;

import DataFellows.TelteNo.mib.MIBTableEntry;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.calendar.FCalendarField;
import com.telteno.common.awt.calendar.TimeTextField;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

final class FrequencyPage extends SchedulingWizardPage {

    /**
     * MIB node IDs for the task name, frequency code and start time; they also serve as the help
     * topics shown by help.
     */
    public static final long TASK_NAME_NODE_ID = 5;

    public static final long FREQUENCY_NODE_ID = 20;

    public static final long TIME_NODE_ID = 10;

    private static final long[] helpArray = {TASK_NAME_NODE_ID, FREQUENCY_NODE_ID, TIME_NODE_ID};

    /**
     * Frequency codes stored in the frequency node; each one maps to one radio button.
     */
    public static final int ONCE = 0;

    public static final int DAILY = 1;

    public static final int WEEKLY = 2;

    public static final int MONTHLY = 3;


    private final FrequencyPanel panel;


    FrequencyPage(SchedulingWizard schedulingWizard, String subtitle) {
        super(subtitle, schedulingWizard);

        panel = new FrequencyPanel();
        createUI();

        panel.setHelp(ResourceUtils.getResourceString("frequencyHelp"));
        // A new page starts with the single-run option selected.
        panel.setFrequencyType(ONCE);
    }

    private void createUI() {
        add(panel, BorderLayout.CENTER);
    }

    /**
     * Builds three resource-formatted lines: the name, the date and time text, and the localized
     * frequency. An empty name is replaced by a single space before formatting.
     */
    public String getOverview() {
        StringBuilder sb = new StringBuilder();
        String name = panel.nameTextField.getText();
        if (name.length() == 0) {
            name = " ";
        }

        sb.append(ResourceUtils.getResourceString("TaskName", new Object[]{name}));
        sb.append('\n');
        sb.append(ResourceUtils.getResourceString("TaskTime", new Object[]{panel.getTimeString()}));
        sb.append('\n');
        sb.append(ResourceUtils.getResourceString("Frequency", new Object[]{panel.getFrequency()}));

        return sb.toString();
    }


    /**
     * A frequency of -1 leaves the current radio selection unchanged. The time node holds seconds
     * since the epoch. If its column is missing, the time fields are left untouched; if the value
     * is empty or not a number, the current time is shown instead.
     */
    void setValue(String[] row, MIBTableEntry tableEntry) {
        super.setValue(row, tableEntry);

        panel.nameTextField.setText(getTextValue(TASK_NAME_NODE_ID));

        int intValue = getIntValue(FREQUENCY_NODE_ID);
        if (intValue != -1) {
            panel.setFrequencyType(intValue);
        }

        int index = tableEntry.indexOf(TIME_NODE_ID, getMibVersion());
        if (index >= 0) {
            String value = row[index];
            if (!StringUtils.isNullOrEmpty(value)) {
                try {
                    // The value is cast to long before it is multiplied by 1000; in int
                    // arithmetic, any value above 2,147,483 seconds would overflow.
                    panel.setTime(new Date(((long) IntegerUtils.parseInt(value)) * 1000));
                } catch (FNumberFormatException ex) {
                    panel.setTime(Calendar.getInstance().getTime());
                }
            } else {
                panel.setTime(Calendar.getInstance().getTime());
            }

        }
    }

    /**
     * Writes the time as a decimal string of whole seconds, the same form setValue parses; an
     * unparsable date or time is written as 0.
     */
    void fillValue() {
        fillTextNode(TASK_NAME_NODE_ID, panel.nameTextField.getText());

        fillIntegerNode(FREQUENCY_NODE_ID, panel.getFrequencyType());

        fillTextNode(TIME_NODE_ID, Integer.toString(panel.getTime()));
    }

    /**
     * Closes any open calendar popup before validating. On failure, one error is shown, with the
     * blank-name message taking priority over the date message, and focus goes to the name field
     * in either case.
     */
    public boolean next() {
        panel.startDateTextField.hideCalendar();

        if (!canNextWithoutWarning()) {
            if (panel.nameTextField.getText().trim().length() == 0) {
                schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("taskNameIsEmpty"));
            } else {
                schedulingWizard.getGUIManager().showErrorMessage(ResourceUtils.getResourceString("dateFormatIsInvalid"));
            }
            panel.nameTextField.requestFocusInWindow();
            return false;
        }
        return super.next();
    }

    /**
     * True only when the name is not blank after trimming and both the time and date fields are
     * valid.
     */
    public boolean canNextWithoutWarning() {
        return panel.nameTextField.getText().trim().length() > 0 && panel.checkValue();
    }


    static final class FrequencyPanel extends SchedulingWizardPanel {


        final FTextField nameTextField = new FTextField();

        final FLabel nameLabel = new FLabel(ResourceUtils.getResourceString("nameLabel"));

        final FRadioButton onceRadioButton = new FRadioButton();

        final FRadioButton dailyRadioButton = new FRadioButton();

        final FRadioButton weeklyRadioButton = new FRadioButton();

        final FRadioButton monthlyRadioButton = new FRadioButton();

        /**
         * Groups the four radio buttons so that selecting one deselects the others.
         */
        final FButtonGroup frequencyGroup = new FButtonGroup();

        final FLabel startTimeLabel = new FLabel(ResourceUtils.getResourceString("startTimeLabel"));

        final FLabel startDateLabel = new FLabel(ResourceUtils.getResourceString("startDateLabel"));

        final TimeTextField startTimeTextField = new TimeTextField();

        final FCalendarField startDateTextField = new FCalendarField();


        /**
         * The name row goes on top. Beneath it, a titled box spans both columns and holds the
         * radio buttons in column 0, a vertical separator over all four rows in column 1, and the
         * start time and start date fields in columns 2 and 3.
         */
        FrequencyPanel() {
            super(false);

            frequencyGroup.add(onceRadioButton);
            frequencyGroup.add(dailyRadioButton);
            frequencyGroup.add(weeklyRadioButton);
            frequencyGroup.add(monthlyRadioButton);

            nameLabel.setLabelFor(nameTextField);
            nameLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("nameTextFieldMnemonic"));

            controlPanel.add(nameLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 10, 0, 0));
            controlPanel.add(nameTextField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 10, 5, 0, 10));

            FPanel frequencyPanel = new FPanel();
            frequencyPanel.setLayout(new FGridBagLayout());
            frequencyPanel.setBorder(new FTitledBorder(ResourceUtils.getResourceString("FrequencyOfOperation"), 0));
            controlPanel.add(frequencyPanel, FGridBagLayout.getSharedConstraints(0, 1, 2, 1, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_BOTH, 10, 7, 0, 10));

            onceRadioButton.setText(ResourceUtils.getResourceString("once"));
            onceRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("onceMnemonic"));
            dailyRadioButton.setText(ResourceUtils.getResourceString("daily"));
            dailyRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("dailyMnemonic"));
            weeklyRadioButton.setText(ResourceUtils.getResourceString("weekly"));
            weeklyRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("weeklyMnemonic"));
            monthlyRadioButton.setText(ResourceUtils.getResourceString("monthly"));
            monthlyRadioButton.setMnemonic(UiResourceUtils.getMnemonicFromResources("monthlyMnemonic"));

            frequencyPanel.add(onceRadioButton, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 20, 0, 10));
            frequencyPanel.add(dailyRadioButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));
            frequencyPanel.add(weeklyRadioButton, FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));
            frequencyPanel.add(monthlyRadioButton, FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 10));

            frequencyPanel.add(new FSeparator(false), FGridBagLayout.getSharedConstraints(1, 0, 1, 4, 0, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_VERTICAL, 10, 30, 0, 0));

            startTimeLabel.setLabelFor(startTimeTextField);
            startTimeLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("startTimeMnemonic"));
            frequencyPanel.add(startTimeLabel, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 20, 0, 0));
            frequencyPanel.add(startTimeTextField, FGridBagLayout.getSharedConstraints(3, 0, 2, 1, 1, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 10, 5, 0, 10));

            startDateLabel.setLabelFor(startDateTextField);
            startDateLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("startDateMnemonic"));
            frequencyPanel.add(startDateLabel, FGridBagLayout.getSharedConstraints(2, 1, 1, 3, 0, 0, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 20, 0, 0));
            frequencyPanel.add(startDateTextField, FGridBagLayout.getSharedConstraints(3, 1, 1, 3, 1, 1, FGridBagConstraints.Anchor.GB_NORTHWEST, FGridBagConstraints.Fill.GB_NONE, 7, 5, 0, 0));
        }


        /**
         * Codes other than the four constants leave the selection unchanged.
         */
        public void setFrequencyType(int type) {

            switch (type) {
                case ONCE:
                    frequencyGroup.setSelected(onceRadioButton.getModel(), true);
                    break;
                case DAILY:
                    frequencyGroup.setSelected(dailyRadioButton.getModel(), true);
                    break;
                case WEEKLY:
                    frequencyGroup.setSelected(weeklyRadioButton.getModel(), true);
                    break;
                case MONTHLY:
                    frequencyGroup.setSelected(monthlyRadioButton.getModel(), true);
                    break;
            }
        }

        /**
         * Checks the buttons in code order and returns MONTHLY when none of the first three is
         * selected, so an empty selection also reads as MONTHLY.
         */
        public int getFrequencyType() {
            if (onceRadioButton.isSelected()) {
                return ONCE;
            } else if (dailyRadioButton.isSelected()) {
                return DAILY;
            } else if (weeklyRadioButton.isSelected()) {
                return WEEKLY;
            } else {
                return MONTHLY;
            }

        }

        /**
         * Display text for the summary: the date field's text, then ", ", then the time field's
         * text, each as currently shown.
         */
        public String getTimeString() {
            return startDateTextField.getText() + ", " + startTimeTextField.getText();
        }

        /**
         * Same order and MONTHLY fallback as getFrequencyType, but returns the localized name
         * instead of the code.
         */
        public String getFrequency() {
            if (onceRadioButton.isSelected()) {
                return ResourceUtils.getResourceString("onceString");
            } else if (dailyRadioButton.isSelected()) {
                return ResourceUtils.getResourceString("dailyString");
            } else if (weeklyRadioButton.isSelected()) {
                return ResourceUtils.getResourceString("weeklyString");
            } else {
                return ResourceUtils.getResourceString("monthlyString");
            }
        }

        /**
         * Takes the day from the date field and replaces its hour and minute with those of the
         * time field. For a time of 14:30, the result is that day at 14:30, converted from
         * milliseconds to seconds by dividing by 1000. A ParseException from either field gives 0.
         */
        public int getTime() {
            int result;

            try {
                Calendar date = startDateTextField.getDate();
                Date time = startTimeTextField.getDate();
                date.set(Calendar.HOUR_OF_DAY, time.getHours());
                date.set(Calendar.MINUTE, time.getMinutes());
                result = (int) (date.getTime().getTime() / 1000);
            } catch (ParseException e) {
                result = 0;
            }

            return result;
        }

        /**
         * Both fields receive the same instant, and each shows its own part of it.
         */
        public void setTime(Date date) {
            startDateTextField.setDate(date);
            startTimeTextField.setDate(date);
        }

        /**
         * The time field is checked first; the date field is checked only if the time is valid.
         */
        public boolean checkValue() {
            return startTimeTextField.checkValue() && startDateTextField.checkValue();
        }
    }


    /**
     * Marks this page as having help available.
     */
    public boolean isHelp() {
        return true;
    }

    /**
     * Opens the shared help dialog under the frequency page title, with the three node IDs as
     * topics.
     */
    public void help() {
        HelpDialog dlg = schedulingWizard.getHelpDialog();
        dlg.setHelp(ResourceUtils.getResourceString(SchedulingWizard.class, "frequencyPageTitle"), helpArray);
        dlg.show();
    }
}
