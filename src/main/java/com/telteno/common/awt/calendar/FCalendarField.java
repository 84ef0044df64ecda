/*
 * A text field that parses and formats dates strictly in the locale's medium style, with a popup
 * month calendar for picking one. A left click or Alt+Down calls showCalendar, which starts the
 * calendar at the month of the parsed text, or of today if the text does not parse. The shared
 * shownMonth field is read by fillDays and changed by the navigation buttons. fillDays rebuilds
 * the grid each time, and each day button writes its date into the field and closes the popup.
 */
package com.telteno.common.awt.calendar;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import com.telteno.common.awt.FPopupMenu;
import com.telteno.common.awt.FTextField;

/**
 * Text field for a date in the medium date format of the default locale. A click in the field,
 * or Alt+Down, opens a month calendar below it; picking a day puts that date in the field.
 */
public class FCalendarField extends FTextField {

    private static final long serialVersionUID = 1L;

    private final DateFormat format;

    private final FPopupMenu popup = new FPopupMenu();

    private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER);

    private final JPanel dayPanel = new JPanel(new GridLayout(0, 7));

    /** The month the calendar shows. */
    private final Calendar shownMonth = Calendar.getInstance();

    public FCalendarField() {
        super();
        format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Strict parsing rejects text such as day 32 instead of rolling it into the next month, so
        // getDate throws and checkValue returns false.
        format.setLenient(false);
        // A non-focusable popup, with non-focusable buttons, leaves the keyboard focus in the text
        // field while the calendar is open.
        popup.setFocusable(false);
        popup.setLayout(new BorderLayout());
        popup.add(createHeader(), BorderLayout.NORTH);
        popup.add(dayPanel, BorderLayout.CENTER);

        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    showCalendar();
                }
            }
        });
        // The key name must match the one registered in the action map on the next line, or
        // Alt+Down does nothing.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK), "showCalendar");
        getActionMap().put("showCalendar", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                showCalendar();
            }
        });
    }

    /** Shows the day of the date. */
    public void setDate(Date date) {
        setText(format.format(date));
    }

    /**
     * Returns the date in the field, at midnight in the default time zone.
     *
     * @throws ParseException if the text is not a date
     */
    public Calendar getDate() throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(getText().trim()));
        return calendar;
    }

    /** Tells whether the field holds a date. */
    public boolean checkValue() {
        try {
            getDate();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Closes the calendar if it is open. */
    public void hideCalendar() {
        popup.setVisible(false);
    }

    private void showCalendar() {
        // popup.show places the popup relative to the field, so the field must be showing, and a
        // disabled or read-only field gets no calendar.
        if (!isEnabled() || !isEditable() || !isShowing()) {
            return;
        }
        Calendar current;
        try {
            current = getDate();
        } catch (ParseException e) {
            // Empty or unparsable text falls back to the current date.
            current = Calendar.getInstance();
        }
        shownMonth.setTime(current.getTime());
        fillDays();
        popup.show(this, 0, getHeight());
    }

    private JPanel createHeader() {
        JPanel header = new JPanel(new BorderLayout());
        JButton previous = createNavigationButton("<", -1);
        JButton next = createNavigationButton(">", 1);
        header.add(previous, BorderLayout.WEST);
        header.add(monthLabel, BorderLayout.CENTER);
        header.add(next, BorderLayout.EAST);
        return header;
    }

    private JButton createNavigationButton(String arrow, final int months) {
        JButton button = new JButton(arrow);
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Calendar.add clamps the day, so 31 March minus one month gives the last day of
                // February; only the month matters to fillDays.
                shownMonth.add(Calendar.MONTH, months);
                fillDays();
            }
        });
        return button;
    }

    /** Builds the weekday row and one button per day of the shown month. */
    private void fillDays() {
        // Each rebuild discards the old labels and day buttons, together with their listeners.
        dayPanel.removeAll();
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(shownMonth.getTime()));

        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        int firstDayOfWeek = shownMonth.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Short weekday names are indexed 1 to 7 from Sunday. With Monday first (2), i=0 gives
            // (1+0)%7+1=2 (Monday), and i=6 gives 7%7+1=1 (Sunday).
            int day = (firstDayOfWeek - 1 + i) % 7 + 1;
            dayPanel.add(new JLabel(weekdays[day], SwingConstants.CENTER));
        }

        // A clone is used so that setting day 1 does not move shownMonth.
        Calendar day = (Calendar) shownMonth.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // If the first of the month is a Wednesday (4) and weeks start on Monday (2), this gives 2
        // blanks. The +7 keeps the result non-negative: a Sunday start (1) gives (1-2+7)%7=6.
        int blanks = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        for (int i = 0; i < blanks; i++) {
            dayPanel.add(new JLabel());
        }
        // This handles months of 28 to 31 days, including leap years.
        int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= days; d++) {
            final int dayOfMonth = d;
            JButton button = new JButton(Integer.toString(d));
            button.setFocusable(false);
            button.setMargin(new Insets(1, 1, 1, 1));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The picked date is built from shownMonth when the button is clicked, so
                    // shownMonth itself is left unchanged.
                    Calendar picked = (Calendar) shownMonth.clone();
                    picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    setDate(picked.getTime());
                    hideCalendar();
                }
            });
            dayPanel.add(button);
        }
        dayPanel.revalidate();
        // A month spans four to six rows, so the popup is resized to fit each new grid.
        popup.pack();
        popup.repaint();
    }
}
