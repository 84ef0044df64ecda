/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

/**
 * Who makes the remoting call that the current thread serves: the authenticated user and the
 * Bayeux client id the console sent in its fspmsBayeuxClientId cookie. Set by RemotingServlet
 * around each call; empty on other threads (the stand-in's own timers).
 */
final class CallContext {

    private static final ThreadLocal<CallContext> CURRENT = new ThreadLocal<CallContext>();

    private final String userName;
    private final String bayeuxClientId;

    private CallContext(String userName, String bayeuxClientId) {
        this.userName = userName;
        this.bayeuxClientId = bayeuxClientId;
    }

    static void set(String userName, String bayeuxClientId) {
        CURRENT.set(new CallContext(userName, bayeuxClientId));
    }

    static void clear() {
        CURRENT.remove();
    }

    /**
     * @return the user who makes the call, or null outside a call
     */
    static String getUserName() {
        CallContext context = CURRENT.get();
        return context != null ? context.userName : null;
    }

    /**
     * @return the Bayeux client id of the calling console, or null if it sent none or outside a
     *         call
     */
    static String getBayeuxClientId() {
        CallContext context = CURRENT.get();
        return context != null ? context.bayeuxClientId : null;
    }
}
