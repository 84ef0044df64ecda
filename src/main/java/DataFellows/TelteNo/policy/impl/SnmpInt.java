package DataFellows.TelteNo.policy.impl;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;

import java.util.Map;

/**
 * A whole-number SNMP variable: INTEGER, Counter or Gauge.
 */
public class SnmpInt extends SnmpVar {

    private static final long serialVersionUID = 1L;

    SnmpInt(int type, String value, PolicyRestriction restriction, String visibleValue, boolean valid,
            Map<String, Object> properties, Map<String, Object> tempProperties) {
        super(type, value, restriction, visibleValue, valid, properties, tempProperties);
    }

    /**
     * @return the value as an int
     * @throws FNumberFormatException if the value is not an int
     */
    public int getIntValue() throws FNumberFormatException {
        return IntegerUtils.parseInt(getValue());
    }
}
