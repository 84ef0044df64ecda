package com.telteno.common.util;

import java.util.function.Function;

/**
 * Converts a numbered string to an OID.
 */
public final class StringToOidConverter implements Function<String, Oid> {

    public static final StringToOidConverter STRING_TO_OID_CONVERTER = new StringToOidConverter();

    public Oid apply(final String numberedString) {
        return new Oid(numberedString);
    }

    private StringToOidConverter() {
    }
}
