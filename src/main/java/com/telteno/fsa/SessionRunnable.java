package com.telteno.fsa;

/**
 * A task run on its own session thread (see {@link Session#startSessionThread}). The thread takes
 * its name, priority and daemon flag from the task. Ending the session cancels the task; the task
 * must check {@link #isCanceled()} and return soon after.
 */
public interface SessionRunnable extends Runnable {

    String getName();

    int getPriority();

    boolean isDaemon();

    void cancel();

    boolean isCanceled();
}
