/*
 * Builds the settings panel for the antivirus report: four radio buttons choose a database-age
 * filter, and a time field is active only with the last button; a separate panel shows help text.
 * Each selection change and each change to the time field is written to the session manager, and
 * the constructor and resetDefaultConfig read these back, so the choice carries over.
 * getCurrentReportConfig turns the selected button into a "value" property, which AntiVirusReport
 * parses as seconds: -1 keeps every database row, and any other value keeps only rows whose
 * database date is at least that many seconds old.
 */
package com.telteno.fspmc.ui.common.reporting.type;

import com.telteno.common.awt.FButtonGroup;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FRadioButton;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.HelpText;
import com.telteno.common.awt.TimeTicksField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApi;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Antivirus report type panel.
 *
 *
 */
public final class AntiVirusReportTypePanel extends ReportTypePanel {

    /**
     * Holds the radio buttons and the time field; init fills it.
     */
    private final FPanel panel = new FPanel(new BorderLayout());

    private final FPanel helpPanel = new FPanel(new BorderLayout());

    /**
     * Replaced by a new Properties object both at construction and in resetDefaultConfig.
     */
    private Properties defaultReportConfig = null;

    /**
     * Built with defaultReportConfig as its defaults, so getProperty falls back to that table for
     * keys not set here.
     */
    private final Properties currentReportConfig;

    /**
     * The array index is the selection number stored in the session and used by the switch in
     * getCurrentReportConfig.
     */
    private FRadioButton[] radioButtons;

    private TimeTicksField dateInput;


    public AntiVirusReportTypePanel(final FspmcApi fspmc) {
        super(fspmc);

        // init must run first, because the lines below use radioButtons and dateInput, which init
        // creates.
        init();

        defaultReportConfig = new Properties();

        // doClick fires the item listener, which sets whether the time field can be used and
        // writes the index back to the session.
        radioButtons[fspmc.getSessionManager().getIntProperty("fsa.reporting.type.fsav.db.older")]
            .doClick();

        dateInput.setTime(fspmc.getSessionManager().getProperty("fsa.reporting.type.fsav.db.older.specified"));

        defaultReportConfig.setProperty("value", fspmc.getSessionManager()
                                                      .getProperty("fsa.reporting.type.fsav.db.older.specified"));

        // The default "value" is the raw session string for the specified time, not a number of
        // seconds computed from the buttons.
        currentReportConfig = new Properties(defaultReportConfig);

    }


    /* (non-Javadoc)
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getPanel()
     */
    @Override
    public FPanel getPanel() {
        return panel;
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getHelpPanel()
     */
    @Override
    public FPanel getHelpPanel() {
        return helpPanel;
    }

    /**
     * Creates the buttons, the time field and the help view, and lays them out; the constructor
     * calls it once.
     */
    public void init() {


        // create radiobuttons
        radioButtons = new FRadioButton[4];

        // create button group
        final FButtonGroup group = new FButtonGroup();

        // create a vertical box to contain
        final Box box = Box.createVerticalBox();

        // Index i also picks the resource keys, such as "radioButton2" and
        // "radioButtonToolTipText2".
        for (int i = 0; i < radioButtons.length; i++) {
            // create it
            radioButtons[i] = new FRadioButton();
            // set text
            UiResourceUtils.setTextAndMnemonicFromResources(radioButtons[i], "radioButton" + i);
            // set tooltip text
            radioButtons[i].setToolTipText(ResourceUtils.getResourceString("radioButtonToolTipText" + i));

            // add item listener
            radioButtons[i].addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(final ItemEvent e) {

                    // decide wich one is selected
                    int selected = 0;

                    // When no button is selected, the loop ends with selected equal to 4, so the
                    // field is disabled and 4 is stored.
                    for (selected = 0; selected < radioButtons.length; selected++) {
                        if (radioButtons[selected].isSelected()) {
                            break;
                        }
                    }

                    // enable editing the textfield
                    dateInput.setEditable(selected == radioButtons.length - 1);
                    // Only the last button, index 3, makes the time field editable and enabled.
                    dateInput.setEnabled(selected == radioButtons.length - 1);

                    fspmc.getSessionManager()
                         .setIntProperty("fsa.reporting.type.fsav.db.older", selected);

                }

            });

            group.add(radioButtons[i]);

            final Box tmpBox = Box.createHorizontalBox();
            tmpBox.add(radioButtons[i]);
            tmpBox.add(Box.createHorizontalGlue());

            box.add(tmpBox);

            box.add(Box.createVerticalStrut(5));

            // add a control field to the last radio button
            if (i == 3) {

                // The field is created within the i == 3 pass, so it is added to the box right
                // after the last button and its strut.
                dateInput = new TimeTicksField();

                dateInput.addChangeListener(new ChangeListener() {

                    @Override
                    public void stateChanged(final ChangeEvent e) {

                        // Saves the time as a string on every change, so a new panel or a reset
                        // shows the last time entered.
                        fspmc.getSessionManager()
                             .setProperty("fsa.reporting.type.fsav.db.older.specified",
                                          dateInput.getTimeAsString());

                    }

                });

                // initially make it disabled
                dateInput.setEditable(false);
                // Starts disabled; the doClick in the constructor enables it if button 3 is the
                // restored selection.
                dateInput.setEnabled(false);

                // The 25-pixel left inset lines the field up under the text of the radio button.
                dateInput.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));

                box.add(dateInput);

            }


        }

        panel.add(box, BorderLayout.NORTH);
        panel.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("antivirusBorder")),
                                           new EmptyBorder(0, 5, 0, 5)));

        final FScrollPane scrollPane = new FScrollPane();
        scrollPane.setViewportView(new HelpText(ResourceUtils.getResourceString("helpText")));
        scrollPane.setBorder(new CompoundBorder(new FTitledBorder(ResourceUtils.getResourceString("textPaneBorder")),
                                                new EmptyBorder(0, 5, 0, 5)));
        helpPanel.add(scrollPane, BorderLayout.CENTER);
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getCurrentReportConfig()
     */
    @Override
    public Properties getCurrentReportConfig() {

        int i = 0;

        // The first selected button decides the case; if none is selected, i ends at 4 and the
        // default case is used.
        for (; i < radioButtons.length; i++) {
            if (radioButtons[i].isSelected()) {
                break;
            }
        }

        // Set value according to rdb selection.
        switch (i) {
            // -1 turns off the age check in AntiVirusReport, so every database row is listed.
            case 0: {
                    // All
                    currentReportConfig.setProperty("value", "-1");
                    break;
                }
            // 86400 seconds is one day; a row is kept when its database date in seconds is at or
            // before the current time minus 86400.
            case 1: {
                    // Older than a day
                    currentReportConfig.setProperty("value",
                                                    "86400");
                    break;
                }
            // 604800 seconds is seven days (7 × 86400).
            case 2: {
                    // Older than a week
                    currentReportConfig.setProperty("value",
                                                    "604800");
                    break;
                }
            // The field's time is divided by 100 to give seconds; for example, 8640000 becomes
            // 86400, which is one day.
            case 3: {
                    // Specify value
                    currentReportConfig.setProperty("value", String.valueOf(dateInput.getTime() / 100));
                    break;
                }
            default: {
                    // Should not happen
                    currentReportConfig.setProperty("value",
                                                    "-1");
                    break;
                }
        }

        // The same object is returned on every call; later calls overwrite its "value".
        return currentReportConfig;

    }

    /* (non-Javadoc)
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getReportTypeId()
     */
    @Override
    public String getReportTypeId() {
        return "AntiVirus";
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#getReportTypeName()
     */
    @Override
    public String getReportTypeName() {
        return ResourceUtils.getResourceString("ReportTypeID");
    }

    /* (non-Javadoc)
     * @see com.telteno.fspmc.ui.common.reporting.type.ReportTypePanel#resetDefaultConfig()
     */
    @Override
    public void resetDefaultConfig() {

        defaultReportConfig = new Properties();

        // Removes both keys, so the reads below no longer return the saved settings.
        fspmc.getSessionManager().removeProperty("fsa.reporting.type.fsav.db.older");
        fspmc.getSessionManager().removeProperty("fsa.reporting.type.fsav.db.older.specified");

        // Clicking the restored button runs the listener again, which saves the index and enables
        // or disables the field.
        radioButtons[fspmc.getSessionManager().getIntProperty("fsa.reporting.type.fsav.db.older")]
            .doClick();

        dateInput.setTime(fspmc.getSessionManager().getProperty("fsa.reporting.type.fsav.db.older.specified"));

        defaultReportConfig.setProperty("value", fspmc.getSessionManager()
                                                      .getProperty("fsa.reporting.type.fsav.db.older.specified"));

        // currentReportConfig is final, so it is refilled in place; clear() removes only its own
        // entries, and putAll copies the new default value in as its own entry.
        currentReportConfig.clear();
        currentReportConfig.putAll(defaultReportConfig);

    }

}
