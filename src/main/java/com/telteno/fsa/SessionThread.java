package com.telteno.fsa;

import com.telteno.common.util.ErrorLog;

/**
 * The thread of one session task. When the task returns, the thread tells its session, which
 * then forgets it.
 */
public final class SessionThread extends Thread {

    /**
     * How long cancelAndWait waits for the thread to end. A thread that waits for the caller (e.g.
     * for the event thread) or hangs in a server call is then left to end on its own.
     */
    private static final long MAX_WAIT_MILLIS = 10000;

    private final Session session;
    private final SessionRunnable sessionRunnable;

    public SessionThread(Session session, SessionRunnable sessionRunnable) {
        super(sessionRunnable.getName());
        this.session = session;
        this.sessionRunnable = sessionRunnable;
        setPriority(Math.max(MIN_PRIORITY, Math.min(sessionRunnable.getPriority(), getThreadGroup().getMaxPriority())));
        setDaemon(sessionRunnable.isDaemon());
    }

    @Override
    public void run() {
        try {
            sessionRunnable.run();
        } finally {
            session.sessionThreadFinished(this);
        }
    }

    /**
     * Cancels the task, interrupts its waits and waits until the thread has ended (at most
     * MAX_WAIT_MILLIS). The session forgets the thread in any case, also when it had ended before
     * the session listed it. Called on the thread itself, it only cancels, since the thread cannot
     * wait for itself.
     */
    public void cancelAndWait() {
        sessionRunnable.cancel();
        interrupt();
        if (currentThread() != this) {
            boolean interrupted = false;
            long deadline = System.currentTimeMillis() + MAX_WAIT_MILLIS;
            long remaining = MAX_WAIT_MILLIS;
            while (isAlive() && remaining > 0) {
                try {
                    join(remaining);
                } catch (InterruptedException ex) {
                    interrupted = true;
                }
                remaining = deadline - System.currentTimeMillis();
            }
            if (isAlive()) {
                ErrorLog.log("session thread " + getName() + " did not end when canceled");
            }
            if (interrupted) {
                currentThread().interrupt();
            }
        }
        session.sessionThreadFinished(this);
    }
}
