package com.telteno.common.lang;

/**
 * Thread helpers.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Waits on the monitor (which the caller must hold) until notified or woken spuriously, as
     * {@link Object#wait()}, but an interruption does not end the wait: the thread's interrupt
     * status is restored before returning. Callers re-check their condition in a loop.
     */
    public static void waitWithoutInterruption(final Object monitor) {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    monitor.wait();
                    return;
                } catch (InterruptedException ex) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
