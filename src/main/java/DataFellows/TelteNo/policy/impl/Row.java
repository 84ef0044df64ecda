package DataFellows.TelteNo.policy.impl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of a table: its fields in column order, plus named properties.
 */
public class Row extends ExtendedVar {

    private static final long serialVersionUID = 1L;

    private final SnmpVar[] fields;
    private final Map<String, SnmpVar> properties;

    /** Creates a row with the given fields and no properties. */
    public Row(SnmpVar[] fields) {
        this(fields, null);
    }

    /**
     * Creates a row with the given fields and a copy of the given properties.
     *
     * @param properties the properties to copy; null for none
     */
    public Row(SnmpVar[] fields, Map<String, SnmpVar> properties) {
        this.fields = fields.clone();
        this.properties = properties != null ? new LinkedHashMap<String, SnmpVar>(properties)
                : new LinkedHashMap<String, SnmpVar>();
    }

    /** @return the field at the index, or null if the row has no such field */
    public SnmpVar fieldAt(int index) {
        return index >= 0 && index < fields.length ? fields[index] : null;
    }

    /** @return the number of fields */
    @Override
    public int size() {
        return fields.length;
    }

    /**
     * Copies the fields into the array, as many as fit.
     */
    public void copyFields(SnmpVar[] target) {
        System.arraycopy(fields, 0, target, 0, Math.min(fields.length, target.length));
    }

    /** @return the mutable property map of this row */
    public Map<String, SnmpVar> getProperties() {
        return properties;
    }

    /** @return the named property, or null */
    public SnmpVar getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, SnmpVar value) {
        properties.put(name, value);
    }

    public void removeProperty(String name) {
        properties.remove(name);
    }
}
