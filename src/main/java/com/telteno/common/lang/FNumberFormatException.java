package com.telteno.common.lang;

/**
 * Checked counterpart of {@link NumberFormatException}, thrown by the parsing methods of
 * {@link IntegerUtils} and {@link LongUtils} for text that is not a number (or is null).
 */
public class FNumberFormatException extends FException {

    private static final long serialVersionUID = 6042331180270527384L;

    public FNumberFormatException(final String message, final Throwable cause) {
        super(message, cause, message);
    }
}
