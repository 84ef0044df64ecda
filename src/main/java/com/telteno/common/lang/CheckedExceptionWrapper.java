package com.telteno.common.lang;

/**
 * Unchecked wrapper that carries a checked exception through code that cannot throw it (for example
 * a {@link Runnable}); the catcher unwraps it with {@link #rethrowIfIs(Class)}.
 */
public class CheckedExceptionWrapper extends RuntimeException {

    private static final long serialVersionUID = -5319846208335167410L;

    public CheckedExceptionWrapper(final Exception cause) {
        super(cause);
    }

    /**
     * Throws the wrapped exception if it is of the given type; otherwise returns normally.
     */
    public <E extends Exception> void rethrowIfIs(final Class<E> exceptionClass) throws E {
        final Throwable cause = getCause();
        if (exceptionClass.isInstance(cause)) {
            throw exceptionClass.cast(cause);
        }
    }
}
