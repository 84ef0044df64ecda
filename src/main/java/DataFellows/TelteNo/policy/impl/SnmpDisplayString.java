package DataFellows.TelteNo.policy.impl;

import java.util.Map;

/**
 * A text-valued SNMP variable: DisplayString, OCTET STRING, Opaque, or an IpAddress in text form.
 */
public class SnmpDisplayString extends SnmpVar {

    private static final long serialVersionUID = 1L;

    /** Creates a DisplayString with the given text. */
    public SnmpDisplayString(String value) {
        this(SnmpVarTypes.DISPLAY_STRING, value, null, null, true, null, null);
    }

    SnmpDisplayString(int type, String value, PolicyRestriction restriction, String visibleValue,
            boolean valid, Map<String, Object> properties, Map<String, Object> tempProperties) {
        super(type, value, restriction, visibleValue, valid, properties, tempProperties);
    }
}
