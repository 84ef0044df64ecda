package DataFellows.TelteNo.policy.impl;

/**
 * A range restriction with optional lower and higher bounds (inclusive). For whole-number types
 * (SnmpVarTypes.isIntegerType) the value itself must lie in the range; for other types its
 * length must.
 */
public class PolicyRange extends PolicyRestriction {

    private static final long serialVersionUID = 1L;

    private final String lower;
    private final String higher;

    /**
     * @param lower the lowest allowed number, or null for no lower bound
     * @param higher the highest allowed number, or null for no higher bound
     * @throws IllegalArgumentException if a bound is not a number
     */
    public PolicyRange(String lower, String higher) {
        this.lower = lower;
        this.higher = higher;
        parse(lower, Long.MIN_VALUE);
        parse(higher, Long.MAX_VALUE);
    }

    /** @return the lower bound as text, or null when there is none */
    public String getLower() {
        return lower;
    }

    /** @return the higher bound as text, or null when there is none */
    public String getHigher() {
        return higher;
    }

    /** @return the lower bound, or Long.MIN_VALUE when there is none */
    public long getLongLower() {
        return parse(lower, Long.MIN_VALUE);
    }

    /** @return the higher bound, or Long.MAX_VALUE when there is none */
    public long getLongHigher() {
        return parse(higher, Long.MAX_VALUE);
    }

    @Override
    public boolean isAcceptable(SnmpVar var) {
        if (var == null || var.getValue() == null) {
            return false;
        }
        long l;
        if (SnmpVarTypes.isIntegerType(var.getType())) {
            try {
                l = Long.parseLong(var.getValue().trim());
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            l = var.getValue().length();
        }
        return l >= getLongLower() && l <= getLongHigher();
    }

    private static long parse(String bound, long open) {
        if (bound == null) {
            return open;
        }
        try {
            return Long.parseLong(bound.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Range bound is not a number: " + bound);
        }
    }

    @Override
    public String toString() {
        return "[" + (lower != null ? lower : "") + ".." + (higher != null ? higher : "") + "]";
    }
}
