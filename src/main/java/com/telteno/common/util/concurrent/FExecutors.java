package com.telteno.common.util.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executor and future helpers.
 */
public final class FExecutors {

    private FExecutors() {
    }

    /**
     * Makes the executor let all its threads, core threads included, end after being idle for the given
     * time, so that an unused executor holds no threads; new tasks start threads again. Returns the
     * executor.
     */
    public static ExecutorService autoShuttingDownExecutor(final ThreadPoolExecutor executor, final int idleTimeoutMillis) {
        executor.setKeepAliveTime(idleTimeoutMillis, TimeUnit.MILLISECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * Waits for the result as {@link Future#get()}, but an interruption does not end the wait: the
     * thread's interrupt status is restored before returning.
     */
    public static <T> T getWithoutInterruption(final Future<T> future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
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

    /**
     * Waits at most the given time for the result as {@link Future#get(long, TimeUnit)}, but an
     * interruption does not end the wait: the thread's interrupt status is restored before returning.
     */
    public static <T> T getWithoutInterruption(final Future<T> future, final int timeout, final TimeUnit unit)
        throws ExecutionException, TimeoutException {
        boolean interrupted = false;
        final long deadline = System.nanoTime() + unit.toNanos(timeout);
        try {
            while (true) {
                try {
                    return future.get(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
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
