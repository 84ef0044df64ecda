package com.telteno.common.util;

import java.util.Base64;

/**
 * Encodes bytes as Base64 text.
 */
public final class Base64Encoder {

    /**
     * Returns the bytes in standard Base64 (RFC 4648), on one line.
     */
    public static String encodeToBase64(final byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private Base64Encoder() {
    }
}
