package com.telteno.common.awt.calendar;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import com.telteno.common.awt.FTextField;

/**
 * Text field for a time of day in the short time format of the default locale.
 */
public class TimeTextField extends FTextField {

    private static final long serialVersionUID = 1L;

    private final DateFormat format;

    public TimeTextField() {
        super();
        format = DateFormat.getTimeInstance(DateFormat.SHORT);
        format.setLenient(false);
    }

    /** Shows the time of day of the date. */
    public void setDate(Date date) {
        setText(format.format(date));
    }

    /**
     * Returns the time in the field, as a date on 1 January 1970 in the default time zone.
     *
     * @throws ParseException if the text is not a time
     */
    public Date getDate() throws ParseException {
        return format.parse(getText().trim());
    }

    /** Tells whether the field holds a time. */
    public boolean checkValue() {
        try {
            getDate();
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
