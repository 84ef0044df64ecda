/*
 * Maps an Oid to its numbered string through one shared instance; the private constructor prevents
 * other instances.
 */
package com.telteno.common.util;

import java.util.function.Function;

/**
 * Converts an OID to its numbered string.
 */
public final class OidToStringConverter implements Function<Oid, String> {

    public static final OidToStringConverter OID_TO_STRING_CONVERTER = new OidToStringConverter();

    public String apply(final Oid oid) {
        return oid.getNumberedString();
    }

    private OidToStringConverter() {
    }
}
