package com.telteno.common.awt;

import com.telteno.common.lang.CheckedExceptionWrapper;
import com.telteno.common.util.concurrent.FExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

/**
 * Runs code on the event dispatch thread (EDT). Code that is already on the EDT runs at once.
 */
public final class EventQueueUtilities {

    private EventQueueUtilities() {
    }

    /**
     * Runs the code now when called on the EDT, otherwise queues it there and returns at once.
     */
    public static void invokeInEdt(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Runs the code on the EDT and waits until it has run. A runtime exception or error thrown by
     * the code is thrown again in the calling thread. The wait is not ended by interruption; the
     * interrupt status is restored afterwards.
     */
    public static void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            runInEdtAndWait(new FutureTask<Void>(runnable, null));
        }
    }

    /**
     * Calls the code on the EDT, waits for it and returns its result. A runtime exception or error
     * is thrown again as it is; a checked exception is thrown wrapped in a
     * CheckedExceptionWrapper.
     */
    public static <T> T getValueFromEdt(Callable<T> callable) {
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return callable.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new CheckedExceptionWrapper(e);
            }
        }
        return runInEdtAndWait(new FutureTask<T>(callable));
    }

    private static <T> T runInEdtAndWait(FutureTask<T> task) {
        SwingUtilities.invokeLater(task);
        try {
            return FExecutors.getWithoutInterruption(task);
        } catch (ExecutionException e) {
            throw asUnchecked(e.getCause());
        }
    }

    private static RuntimeException asUnchecked(Throwable cause) {
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        return new CheckedExceptionWrapper((Exception) cause);
    }
}
