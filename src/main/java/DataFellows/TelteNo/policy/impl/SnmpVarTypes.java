package DataFellows.TelteNo.policy.impl;

import com.telteno.common.net.IpAddressUtils;

/**
 * The SNMP value type codes used by MIB leaves and value editors, with their names and the
 * syntax check of a value in text form.
 */
public final class SnmpVarTypes {

    public static final int INTEGER = 0;
    public static final int DISPLAY_STRING = 1;
    public static final int IP_ADDRESS = 2;
    public static final int COUNTER = 3;
    public static final int GAUGE = 4;
    public static final int TIMETICKS = 5;
    public static final int OCTET_STRING = 6;
    public static final int OBJECT_IDENTIFIER = 7;
    public static final int OPAQUE = 8;
    public static final int NULL = 9;

    private static final String[] NAMES = {
        "INTEGER", "DisplayString", "IpAddress", "Counter", "Gauge", "TimeTicks",
        "OCTET STRING", "OBJECT IDENTIFIER", "Opaque", "NULL"
    };

    private static final long MAX_UNSIGNED_32 = 0xFFFFFFFFL;

    private SnmpVarTypes() {
    }

    /**
     * @return true for the types whose values are whole numbers (INTEGER, Counter, Gauge and
     *         TimeTicks), which are compared numerically
     */
    public static boolean isIntegerType(int type) {
        return type == INTEGER || type == COUNTER || type == GAUGE || type == TIMETICKS;
    }

    /**
     * @return the SNMP name of the type, e.g. "INTEGER"
     * @throws IllegalArgumentException for an unknown type code
     */
    public static String getTypeName(int type) {
        if (type < 0 || type >= NAMES.length) {
            throw new IllegalArgumentException("Unknown SNMP type: " + type);
        }
        return NAMES[type];
    }

    /**
     * @return the type code of an SNMP type name (as getTypeName gives it, case ignored), or -1
     */
    public static int getType(String typeName) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(typeName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks that a text is a well-formed value of the type: a signed 32-bit number for INTEGER,
     * an unsigned 32-bit number for Counter, Gauge and TimeTicks, an IP address, a dotted list of
     * non-negative numbers for an OID. Strings and NULL accept any text; null is never valid
     * except for NULL.
     */
    public static boolean isValidValue(int type, String value) {
        if (type == NULL) {
            return true;
        }
        if (value == null) {
            return false;
        }
        switch (type) {
            case INTEGER:
                return isLongInRange(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
            case COUNTER:
            case GAUGE:
            case TIMETICKS:
                return isLongInRange(value, 0, MAX_UNSIGNED_32);
            case IP_ADDRESS:
                return IpAddressUtils.isValidIpAddress(value);
            case OBJECT_IDENTIFIER:
                return isValidOid(value);
            default:
                return true;
        }
    }

    private static boolean isLongInRange(String value, long min, long max) {
        try {
            long l = Long.parseLong(value.trim());
            return l >= min && l <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isValidOid(String value) {
        if (value.length() == 0) {
            return false;
        }
        String[] parts = value.split("\\.", -1);
        for (String part : parts) {
            if (part.length() == 0) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                    return false;
                }
            }
        }
        return true;
    }
}
