package DataFellows.TelteNo.mib;

import com.telteno.common.util.ResourceUtils;

/**
 * A problem in one line of a StringTable file that did not stop the file from being used, e.g. an
 * OID that the MIB does not have.
 */
public class StringTableError {

    /** The line names an OID that no node of the MIB has. */
    public static final String UNKNOWN_OID = "unknownOid";
    /** The line sets an attribute that the node does not have. */
    public static final String UNKNOWN_ATTRIBUTE = "unknownAttribute";

    private final String kind;
    private final Object[] args;

    /**
     * @param kind UNKNOWN_OID or UNKNOWN_ATTRIBUTE
     * @param fileName the StringTable file
     * @param lineNumber the line number, from 1
     * @param key the key of the line
     */
    public StringTableError(String kind, String fileName, int lineNumber, String key) {
        this.kind = kind;
        this.args = new Object[] {fileName, Integer.toString(lineNumber), key};
    }

    /** @return the description in the user's language */
    public String getLocalizedMessage() {
        return ResourceUtils.getResourceString(kind, args);
    }

    /** @return the description in the default language, for logs */
    public String getNotLocalizedMessage() {
        return ResourceUtils.getDefaultResourceString(kind, args);
    }

    @Override
    public String toString() {
        return getNotLocalizedMessage();
    }
}
