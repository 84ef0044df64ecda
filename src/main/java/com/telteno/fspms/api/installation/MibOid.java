package com.telteno.fspms.api.installation;

import java.io.Serializable;

/**
 * A MIB object identifier in dotted form, such as "1.3.6.1.4.1.2213.12.2.1".
 */
public final class MibOid implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fullCode;

    /**
     * @throws IllegalArgumentException when the text is not dot-separated numbers
     */
    public MibOid(final String fullCode) {
        if (fullCode == null || !fullCode.matches("\\d+(\\.\\d+)*")) {
            throw new IllegalArgumentException("invalid OID: " + fullCode);
        }
        this.fullCode = fullCode;
    }

    /**
     * Returns the whole identifier in dotted form.
     */
    public String getFullCode() {
        return fullCode;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof MibOid && fullCode.equals(((MibOid) o).fullCode);
    }

    @Override
    public int hashCode() {
        return fullCode.hashCode();
    }

    @Override
    public String toString() {
        return fullCode;
    }
}
