package com.telteno.common.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing of streams and files in finally blocks.
 */
public final class ClosingUtils {

    private ClosingUtils() {
    }

    /**
     * Closes the object, ignoring null and any IOException.
     */
    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing quietly
            }
        }
    }
}
