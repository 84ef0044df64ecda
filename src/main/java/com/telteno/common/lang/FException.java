package com.telteno.common.lang;

/**
 * Base class of the project's checked exceptions. Besides the (non-localized) message it carries a
 * localized message for the user, returned by {@link #getLocalizedMessage()}.
 */
public class FException extends Exception {

    private static final long serialVersionUID = -2906184725405125520L;

    /**
     * The message shown to the user; null means the non-localized message is used.
     */
    private final String localizedMessage;

    public FException() {
        this.localizedMessage = null;
    }

    /**
     * Takes both messages from the cause.
     */
    public FException(final Throwable cause) {
        super(cause);
        this.localizedMessage = cause == null ? null : cause.getLocalizedMessage();
    }

    public FException(final String message, final String localizedMessage) {
        super(message);
        this.localizedMessage = localizedMessage;
    }

    public FException(final String message, final Throwable cause, final String localizedMessage) {
        super(message, cause);
        this.localizedMessage = localizedMessage;
    }

    /**
     * Returns the localized message, or the message when there is no localized one.
     */
    @Override
    public String getLocalizedMessage() {
        return localizedMessage != null ? localizedMessage : getMessage();
    }

    /**
     * Returns the localized message, so that a text showing the exception shows no class name;
     * without a message, the class name.
     */
    @Override
    public String toString() {
        return getLocalizedMessage() != null ? getLocalizedMessage() : super.toString();
    }
}
