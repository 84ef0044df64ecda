/*
 * Holds a database version string laid out as four digits, a dash, two digits, a dash, two digits,
 * an underscore and two digits, together with a numeric timestamp. A malformed string is stored as
 * null instead of being rejected. When no timestamp is given, one is derived from the string as
 * UTC midnight of its date in milliseconds plus the serial after the underscore. Equality uses the
 * string alone, while ordering uses the timestamps unless either is 0.
 */
package com.telteno.fsa.comm.service.dbupdate;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.LongUtils;
import com.telteno.common.lang.ObjectUtils;

import java.util.Calendar;
import java.util.TimeZone;

public final class DbVersion implements Comparable<DbVersion> {
    
    public DbVersion() {
        this(null);
    }
    
    public DbVersion(String version) {
        this(version, 0L);
    }
    
    public DbVersion(String version, long timestamp) {
        // An invalid string is replaced with null, and a null string later yields timestamp -1.
        version = checkVersion(version);
        this.version = version;
        // A zero timestamp means "derive from the version".
        if (timestamp == 0) {
            timestamp = versionAsTimestamp(version);
        }
        this.timestamp = timestamp;
    }
    
    private String checkVersion(String version) {
        if (version == null) {
            return null;
        }
        
        if (version.length() != VERSION_LENGTH) {
            return null;
        }
                
        // Length is checked first, so every fixed index below is inside the string.
        for (int i = DIGIT_INDEXES.length; --i >= 0;) {
            if (!isDigit(version, DIGIT_INDEXES[i])) {
                return null;
            }
        }
        for (int i = DASH_INDEXES.length; --i >= 0;) {
            if (version.charAt(DASH_INDEXES[i]) != '-') {
                return null;
            }
        }
        if (version.charAt(UNDERSCORE_INDEX) != '_') {
            return null;
        }
        return version;
    }

    /**
     * The result is the date's midnight UTC in milliseconds plus the serial, so serial 7 adds 7 ms
     * and versions of the same day order by serial; any parse failure gives -1.
     */
    private long versionAsTimestamp(String version) {
        if (version == null) {
            return -1L;
        }
        try {
            String[] dateAndSerial = version.split("_");
            if (dateAndSerial.length != 2) {
                return -1L;
            }

            String dateStr = dateAndSerial[0];
            String[] dateNumbers = dateStr.split("-");
            if (dateNumbers.length != 3) {
                return -1L;
            }

            int year = IntegerUtils.parseInt(dateNumbers[0]);
            int month = IntegerUtils.parseInt(dateNumbers[1]);
            int day = IntegerUtils.parseInt(dateNumbers[2]);
            int serialNumber = IntegerUtils.parseInt(dateAndSerial[1]);

            Calendar cl = Calendar.getInstance(UTC);
            // Calendar.set leaves the millisecond field alone, so clearing the whole time first
            // stops the current milliseconds from leaking into the result.
            cl.setTimeInMillis(0L);
            // Calendar months are zero-based, hence month - 1.
            cl.set(year, month - 1, day, 0, 0, 0);
            return cl.getTimeInMillis() + serialNumber;
        } catch (FNumberFormatException ex) {
            return -1L;
        }
    }
    
    private static boolean isDigit(String version, int index) {
        return Character.isDigit(version.charAt(index));
    }
    
    public String getVersion() {
        return version;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    /**
     * Returns true if the version could not be turned into a timestamp.
     */
    public boolean undefined() {
        // -1 comes from a null or malformed version string.
        return getTimestamp() == -1L;
    }
    
    /**
     * Timestamps are ignored here: two objects with the same version string are equal.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof DbVersion)) {
            return false;
        }

        DbVersion that = (DbVersion) obj;
        return ObjectUtils.equal(version, that.version);
    }

    public int hashCode() {
        return 31 + (version != null ? version.hashCode() : 0);
    }

    public int compareTo(DbVersion that) {
        // When either side has no timestamp, the version strings are compared instead. Otherwise
        // the numeric timestamps decide, so an undefined version (-1) sorts before any positive
        // timestamp.
        if (this.timestamp == 0L || that.timestamp == 0L) {
            return ObjectUtils.compareTo(this.version, that.version);
        }
        return LongUtils.asLong(timestamp).compareTo(LongUtils.asLong(that.timestamp));
    }    
    
    public String toString() {
        // A null version prints as an empty string.
        return version != null ? version : "";
    }
        
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final int VERSION_LENGTH = "2005-04-22_01".length();
    private static final int[] DIGIT_INDEXES = { 0, 1, 2, 3, 5, 6, 8, 9, 11, 12 };
    private static final int[] DASH_INDEXES = { 4, 7 };
    private static final int UNDERSCORE_INDEX = 10;
    
    private final String version;
    private final long timestamp;
}
