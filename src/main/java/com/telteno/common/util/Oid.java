package com.telteno.common.util;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * An SNMP object identifier in numbered form, such as "1.3.6.1.4.1.2213".
 */
public final class Oid implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matches an OID in numbered form. It has no capturing group, so it can be put into other
     * patterns.
     */
    public static final Pattern OID_PATTERN = Pattern.compile("\\d+(?:\\.\\d+)*");

    private final String numberedString;

    /**
     * @throws IllegalArgumentException when the text is not an OID in numbered form
     */
    public Oid(final String numberedString) {
        if (numberedString == null || !OID_PATTERN.matcher(numberedString).matches()) {
            throw new IllegalArgumentException("invalid OID: " + numberedString);
        }
        this.numberedString = numberedString;
    }

    /**
     * Returns the number of components; "1.3.6" has level 3.
     */
    public int getLevel() {
        int level = 1;
        for (int i = 0; i < numberedString.length(); i++) {
            if (numberedString.charAt(i) == '.') {
                level++;
            }
        }
        return level;
    }

    /**
     * Returns the ancestor made of the first {@code level} components ("1.3.6.1" at level 2 is
     * "1.3").
     *
     * @throws IllegalArgumentException when level is not between 1 and getLevel()
     */
    public Oid atLevel(final int level) {
        if (level < 1 || level > getLevel()) {
            throw new IllegalArgumentException("OID " + numberedString + " has no level " + level);
        }
        int dots = 0;
        for (int i = 0; i < numberedString.length(); i++) {
            if (numberedString.charAt(i) == '.' && ++dots == level) {
                return new Oid(numberedString.substring(0, i));
            }
        }
        return this;
    }

    public String getNumberedString() {
        return numberedString;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Oid && ((Oid) o).numberedString.equals(numberedString);
    }

    @Override
    public int hashCode() {
        return numberedString.hashCode();
    }

    @Override
    public String toString() {
        return numberedString;
    }
}
