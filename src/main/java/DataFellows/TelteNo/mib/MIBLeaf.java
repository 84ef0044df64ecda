package DataFellows.TelteNo.mib;

import DataFellows.TelteNo.policy.impl.PolicyRestriction;
import DataFellows.TelteNo.policy.impl.SnmpVar;
import DataFellows.TelteNo.policy.impl.SnmpVarTypes;

/**
 * A MIB leaf: a single setting or status value (or a table column) of an SNMP type (see
 * SnmpVarTypes), with its default value, default restriction and editing hints.
 */
public class MIBLeaf extends MIBNode {

    private static final long serialVersionUID = 1L;

    private final int type;
    private String snmpTypeName;
    private String internalTypeName;
    private PolicyRestriction restriction;
    private String defaultValue;
    private boolean defaultFinalValue;
    private boolean showRestrictionEditor;
    private boolean useUnicode;
    private boolean multiline;

    /**
     * @param type the SNMP type code (SnmpVarTypes)
     * @throws IllegalArgumentException for an unknown type code
     */
    public MIBLeaf(long id, String name, int type) {
        super(id, name);
        this.snmpTypeName = SnmpVarTypes.getTypeName(type);
        this.internalTypeName = snmpTypeName;
        this.type = type;
    }

    /** @return the SNMP type code (SnmpVarTypes) */
    public int getType() {
        return type;
    }

    /** @return the SNMP name of the type, e.g. "INTEGER" */
    public String getSNMPTypeName() {
        return snmpTypeName;
    }

    /** @return the console's name of the kind of value (by default the SNMP type name) */
    public String getInternalTypeName() {
        return internalTypeName;
    }

    public void setInternalTypeName(String internalTypeName) {
        this.internalTypeName = internalTypeName;
    }

    /** @return the restriction the MIB defines for the leaf, or null */
    public PolicyRestriction getRestriction() {
        return restriction;
    }

    public void setRestriction(PolicyRestriction restriction) {
        this.restriction = restriction;
    }

    /** @return the default value as text, or null */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** @return the default value as a variable of the leaf's type with the leaf's restriction */
    public SnmpVar getDefVal() {
        return SnmpVar.createSnmpVar(type, defaultValue, restriction);
    }

    /** @return the default of the "final" flag of the setting */
    public boolean getDefaultFinalValue() {
        return defaultFinalValue;
    }

    public void setDefaultFinalValue(boolean defaultFinalValue) {
        this.defaultFinalValue = defaultFinalValue;
    }

    /** @return true if the user may set the setting final */
    public boolean getShowRestrictionEditor() {
        return showRestrictionEditor;
    }

    public void setShowRestrictionEditor(boolean showRestrictionEditor) {
        this.showRestrictionEditor = showRestrictionEditor;
    }

    /** @return true if a string value may hold non-ASCII characters */
    public boolean getUseUnicode() {
        return useUnicode;
    }

    public void setUseUnicode(boolean useUnicode) {
        this.useUnicode = useUnicode;
    }

    /** @return true if a string value is edited in several lines */
    public boolean hasMultilineRepresentation() {
        return multiline;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }
}
