package DataFellows.TelteNo.policy.impl;

import java.util.Map;

/**
 * An OBJECT IDENTIFIER variable; its value is a dotted list of non-negative numbers.
 */
public class SnmpOID extends SnmpVar {

    private static final long serialVersionUID = 1L;

    /** Creates a valid-flagged OID variable; isValid() then tells whether the text is an OID. */
    public SnmpOID(String value, PolicyRestriction restriction, String visibleValue) {
        this(value, restriction, visibleValue, true, null, null);
    }

    SnmpOID(String value, PolicyRestriction restriction, String visibleValue, boolean valid,
            Map<String, Object> properties, Map<String, Object> tempProperties) {
        super(SnmpVarTypes.OBJECT_IDENTIFIER, value, restriction, visibleValue, valid, properties,
                tempProperties);
    }
}
