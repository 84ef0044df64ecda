package com.telteno.common.awt;

import java.awt.FlowLayout;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import com.telteno.common.util.ResourceUtils;

/**
 * Field for an SNMP TimeTicks value (a duration in hundredths of a second), edited as days,
 * hours, minutes and seconds (with up to two decimals). The value is read and written as the
 * number of ticks; an empty field has no value. Every edit is reported to the change listeners.
 */
public class TimeTicksField extends FPanel {

    private static final long serialVersionUID = 1L;

    private static final long TICKS_PER_SECOND = 100;

    private static final long TICKS_PER_MINUTE = 60 * TICKS_PER_SECOND;

    private static final long TICKS_PER_HOUR = 60 * TICKS_PER_MINUTE;

    private static final long TICKS_PER_DAY = 24 * TICKS_PER_HOUR;

    private final FTextField daysField = new FTextField(new FNumeralDocument(8), null, 4);

    private final FTextField hoursField = new FTextField(new FNumeralDocument(2), null, 2);

    private final FTextField minutesField = new FTextField(new FNumeralDocument(2), null, 2);

    private final FTextField secondsField = new FTextField(new FFloatDocument(5, 2, false), null, 4);

    private final FLabel[] labels = new FLabel[] {
        new FLabel(ResourceUtils.getResourceString("days")),
        new FLabel(ResourceUtils.getResourceString("hours")),
        new FLabel(ResourceUtils.getResourceString("minutes")),
        new FLabel(ResourceUtils.getResourceString("seconds")),
    };

    private boolean editable = true;

    /** True while setTime fills the fields, which is not an edit and reports no change. */
    private boolean settingTime;

    public TimeTicksField() {
        this(false);
    }

    /**
     * @param inPlaceEditing true when the field edits a table cell: no gaps, no field borders,
     *        transparent
     */
    public TimeTicksField(boolean inPlaceEditing) {
        super(new FlowLayout(FlowLayout.LEADING, inPlaceEditing ? 2 : 4, 0));
        FTextField[] fields = getFields();
        DocumentAdapter changeReporter = new DocumentAdapter() {
            @Override
            protected void documentChanged(DocumentEvent e) {
                if (!settingTime) {
                    fireStateChanged();
                }
            }
        };
        for (int i = 0; i < fields.length; i++) {
            fields[i].getDocument().addDocumentListener(changeReporter);
            labels[i].setLabelFor(fields[i]);
            if (inPlaceEditing) {
                fields[i].setBorder(BorderFactory.createEmptyBorder());
            }
            add(fields[i]);
            add(labels[i]);
        }
        if (inPlaceEditing) {
            setOpaque(false);
        }
    }

    /**
     * Returns the duration in ticks (hundredths of a second), or -1 when the field is empty or
     * its seconds are not a number.
     */
    public long getTime() {
        FTextField[] fields = getFields();
        boolean empty = true;
        for (FTextField field : fields) {
            empty &= field.getText().trim().length() == 0;
        }
        if (empty) {
            return -1;
        }
        try {
            long ticks = parseWhole(daysField) * TICKS_PER_DAY
                    + parseWhole(hoursField) * TICKS_PER_HOUR
                    + parseWhole(minutesField) * TICKS_PER_MINUTE;
            String seconds = secondsField.getText().trim();
            if (seconds.length() > 0) {
                ticks += new BigDecimal(seconds).movePointRight(2).longValue();
            }
            return ticks;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Returns the duration in ticks as a decimal number, or "" when the field has no value. */
    public String getTimeAsString() {
        long time = getTime();
        return time >= 0 ? Long.toString(time) : "";
    }

    /**
     * Shows the duration given in ticks; null or blank text empties the field. The change
     * listeners are not told: only the user's edits are reported.
     *
     * @throws NumberFormatException if the text is not a number of ticks
     */
    public void setTime(String ticksText) {
        String[] texts = new String[] {"", "", "", ""};
        if (ticksText != null && ticksText.trim().length() > 0) {
            long ticks = Long.parseLong(ticksText.trim());
            if (ticks < 0) {
                throw new NumberFormatException("Negative time ticks: " + ticksText);
            }
            texts[0] = Long.toString(ticks / TICKS_PER_DAY);
            texts[1] = Long.toString(ticks % TICKS_PER_DAY / TICKS_PER_HOUR);
            texts[2] = Long.toString(ticks % TICKS_PER_HOUR / TICKS_PER_MINUTE);
            texts[3] = BigDecimal.valueOf(ticks % TICKS_PER_MINUTE, 2).stripTrailingZeros().toPlainString();
        }
        FTextField[] fields = getFields();
        settingTime = true;
        try {
            for (int i = 0; i < fields.length; i++) {
                fields[i].setText(texts[i]);
            }
        } finally {
            settingTime = false;
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        for (FTextField field : getFields()) {
            field.setEditable(editable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        FTextField[] fields = getFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i].setEnabled(enabled);
            labels[i].setEnabled(enabled);
        }
    }

    /** Tells whether the fields show their own cut/copy/paste context menu. */
    public boolean isContextMenuEnabled() {
        return daysField.isContextMenuEnabled();
    }

    /** Switches the fields' own cut/copy/paste context menu on or off. */
    public void setContextMenuEnabled(boolean enabled) {
        for (FTextField field : getFields()) {
            field.setContextMenuEnabled(enabled);
        }
    }

    private FTextField[] getFields() {
        return new FTextField[] {daysField, hoursField, minutesField, secondsField};
    }

    private static long parseWhole(FTextField field) {
        String text = field.getText().trim();
        return text.length() == 0 ? 0 : Long.parseLong(text);
    }

    private void fireStateChanged() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : listenerList.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }
}
