package DataFellows.TelteNo.policy.impl;

import java.util.Map;

/**
 * The NULL variable, which has no value.
 */
public class SnmpNull extends SnmpVar {

    private static final long serialVersionUID = 1L;

    /** Creates a NULL variable with an empty value. */
    public SnmpNull() {
        this("", null, null, true, null, null);
    }

    SnmpNull(String value, PolicyRestriction restriction, String visibleValue, boolean valid,
            Map<String, Object> properties, Map<String, Object> tempProperties) {
        super(SnmpVarTypes.NULL, value, restriction, visibleValue, valid, properties, tempProperties);
    }
}
