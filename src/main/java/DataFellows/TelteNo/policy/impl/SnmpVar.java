package DataFellows.TelteNo.policy.impl;

import DataFellows.TelteNo.mib.MIBLeaf;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A typed SNMP value in text form, as policies and status tables hold it. Besides the value it
 * carries an optional restriction, an optional visible form (e.g. the name of a choice), a flag
 * telling whether the value was found valid, and a property map. Instances are immutable apart
 * from their property maps. Two variables are equal when their type and value are equal.
 */
public abstract class SnmpVar implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int type;
    private final String value;
    private final PolicyRestriction policyRestriction;
    private final String visibleValue;
    private final boolean validValue;
    private Map<String, Object> properties;
    private transient Map<String, Object> tempProperties;

    SnmpVar(int type, String value, PolicyRestriction policyRestriction, String visibleValue,
            boolean validValue, Map<String, Object> properties, Map<String, Object> tempProperties) {
        this.type = type;
        this.value = value;
        this.policyRestriction = policyRestriction;
        this.visibleValue = visibleValue;
        this.validValue = validValue;
        this.properties = properties;
        this.tempProperties = tempProperties;
    }

    /**
     * Creates a variable of the given type with no restriction.
     *
     * @throws IllegalArgumentException for an unknown type code
     */
    public static SnmpVar createSnmpVar(int type, String value) {
        return createSnmpVar(type, value, null);
    }

    /**
     * Creates a valid variable of the given type. When the restriction is a PolicyChoice with an
     * item of this value, the item's visible value becomes the visible value.
     *
     * @throws IllegalArgumentException for an unknown type code
     */
    public static SnmpVar createSnmpVar(int type, String value, PolicyRestriction restriction) {
        String visibleValue = null;
        if (restriction instanceof PolicyChoice) {
            SnmpVar item = ((PolicyChoice) restriction).getValueToChoiceItemMap().get(value);
            if (item != null) {
                visibleValue = item.getVisibleValue();
            }
        }
        return createSnmpVar(type, value, restriction, visibleValue, true, null, null);
    }

    /**
     * Creates a valid variable of the leaf's type with the given visible value.
     */
    public static SnmpVar createSnmpVar(MIBLeaf leaf, String value, PolicyRestriction restriction,
            String visibleValue) {
        return createSnmpVar(leaf.getType(), value, restriction, visibleValue, true, null, null);
    }

    /**
     * Creates a variable of the given type with every attribute given.
     *
     * @param valid false when the value is known to be invalid
     * @param properties the property map to share (null for a new empty one on demand)
     * @param tempProperties the transient property map to share (null for a new one on demand)
     * @throws IllegalArgumentException for an unknown type code
     */
    public static SnmpVar createSnmpVar(int type, String value, PolicyRestriction restriction,
            String visibleValue, boolean valid, Map<String, Object> properties,
            Map<String, Object> tempProperties) {
        switch (type) {
            case SnmpVarTypes.INTEGER:
            case SnmpVarTypes.COUNTER:
            case SnmpVarTypes.GAUGE:
                return new SnmpInt(type, value, restriction, visibleValue, valid, properties, tempProperties);
            case SnmpVarTypes.DISPLAY_STRING:
            case SnmpVarTypes.IP_ADDRESS:
            case SnmpVarTypes.OCTET_STRING:
            case SnmpVarTypes.OPAQUE:
                return new SnmpDisplayString(type, value, restriction, visibleValue, valid, properties,
                        tempProperties);
            case SnmpVarTypes.TIMETICKS:
                return new SnmpTimeticks(value, restriction, visibleValue, valid, properties, tempProperties);
            case SnmpVarTypes.OBJECT_IDENTIFIER:
                return new SnmpOID(value, restriction, visibleValue, valid, properties, tempProperties);
            case SnmpVarTypes.NULL:
                return new SnmpNull(value, restriction, visibleValue, valid, properties, tempProperties);
            default:
                throw new IllegalArgumentException("Unknown SNMP type: " + type);
        }
    }

    /** @return the type code (see SnmpVarTypes) */
    public int getType() {
        return type;
    }

    /** @return the value in text form; may be null */
    public String getValue() {
        return value;
    }

    /** @return the visible form of the value, or null when the value is shown as such */
    public String getVisibleValue() {
        return visibleValue;
    }

    /** @return the restriction that applies to this value, or null */
    public PolicyRestriction getPolicyRestriction() {
        return policyRestriction;
    }

    /** @return the validity flag given at creation */
    public boolean getValidValue() {
        return validValue;
    }

    /** @return true if the validity flag is set and the value is well formed for its type */
    public boolean isValid() {
        return validValue && SnmpVarTypes.isValidValue(type, value);
    }

    /** @return the mutable property map of this value */
    public synchronized Map<String, Object> getProperties() {
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        return properties;
    }

    /** @return the mutable property map of this value that is not serialized */
    public synchronized Map<String, Object> getTempProperties() {
        if (tempProperties == null) {
            tempProperties = new HashMap<String, Object>();
        }
        return tempProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SnmpVar)) {
            return false;
        }
        SnmpVar other = (SnmpVar) o;
        return type == other.type && (value == null ? other.value == null : value.equals(other.value));
    }

    @Override
    public int hashCode() {
        return 31 * type + (value == null ? 0 : value.hashCode());
    }

    /** @return the visible value if there is one, otherwise the value ("" for null) */
    @Override
    public String toString() {
        if (visibleValue != null) {
            return visibleValue;
        }
        return value != null ? value : "";
    }
}
