package DataFellows.TelteNo.policy.impl;

import java.util.Map;

/**
 * A TimeTicks variable: an unsigned 32-bit count of hundredths of a second.
 */
public class SnmpTimeticks extends SnmpVar {

    private static final long serialVersionUID = 1L;

    private static final long TICKS_PER_SECOND = 100;
    private static final long TICKS_PER_DAY = 24L * 60 * 60 * TICKS_PER_SECOND;

    /** Creates a valid-flagged variable; isValid() then tells whether the text is a tick count. */
    public SnmpTimeticks(String value, PolicyRestriction restriction, String visibleValue) {
        this(value, restriction, visibleValue, true, null, null);
    }

    SnmpTimeticks(String value, PolicyRestriction restriction, String visibleValue, boolean valid,
            Map<String, Object> properties, Map<String, Object> tempProperties) {
        super(SnmpVarTypes.TIMETICKS, value, restriction, visibleValue, valid, properties, tempProperties);
    }

    /**
     * Formats a tick count for reading, as "[D day(s) ]HH:MM:SS.hh": 360 gives "00:00:03.60" and
     * 8640100 gives "1 day 00:00:01.00". A negative count is formatted with a leading "-".
     */
    public static String toString(long ticks) {
        StringBuilder sb = new StringBuilder();
        if (ticks < 0) {
            sb.append('-');
            ticks = -ticks;
        }
        long days = ticks / TICKS_PER_DAY;
        long rest = ticks % TICKS_PER_DAY;
        if (days > 0) {
            sb.append(days).append(days == 1 ? " day " : " days ");
        }
        long hundredths = rest % TICKS_PER_SECOND;
        long seconds = rest / TICKS_PER_SECOND;
        sb.append(String.format("%02d:%02d:%02d.%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60,
                hundredths));
        return sb.toString();
    }
}
