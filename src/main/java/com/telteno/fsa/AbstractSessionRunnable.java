package com.telteno.fsa;

/**
 * Base class of session tasks: holds the thread settings and the cancel flag. Subclasses implement
 * run().
 */
public abstract class AbstractSessionRunnable implements SessionRunnable {

    private final String name;
    private final int priority;
    private final boolean daemon;
    private volatile boolean canceled = false;

    /**
     * A daemon task of normal priority.
     */
    protected AbstractSessionRunnable(String name) {
        this(name, Thread.NORM_PRIORITY, true);
    }

    protected AbstractSessionRunnable(String name, int priority, boolean daemon) {
        this.name = name;
        this.priority = priority;
        this.daemon = daemon;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public boolean isDaemon() {
        return daemon;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
