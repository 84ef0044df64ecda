/*
 * Keeps one session's server details, user name, named scoped beans, destruction callbacks and
 * running session threads. Each thread is registered before it starts and removes itself through
 * sessionThreadFinished. dispose first cancels and waits for every registered thread, then runs
 * and clears the destruction callbacks. Bean and callback maps share the scopedBeans lock, and the
 * thread list has its own lock.
 */
package com.telteno.fsa;

import com.telteno.common.lang.AssertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SessionImpl implements Session {
    /**
     * Read-only mode and user name are volatile so a change made on one thread is seen by others
     * without locking.
     */
    private volatile boolean readOnlyMode;
    private final String serverName;
    private final String serverUrl;
    private volatile String userName;
    private final Map<String, Object> scopedBeans = new HashMap<String, Object>();
    /**
     * Guarded by the scopedBeans lock, not its own.
     */
    private final Map<String, Runnable> destructionCallbacks = new HashMap<String, Runnable>();
    private final List<SessionThread> sessionThreads = new ArrayList<SessionThread>();

    SessionImpl(String serverName, String serverUrl, String userName) {
        AssertUtils.checkParamIsNotNull(serverName);
        AssertUtils.checkParamIsNotNull(serverUrl);
        AssertUtils.checkParamIsNotNull(userName);

        this.readOnlyMode = false;
        this.serverName = serverName;
        this.serverUrl = serverUrl;
        this.userName = userName;
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    @Override
    public String getServerUrl() {
        return serverUrl;
    }

    @Override
    public boolean isReadOnly() {
        return this.readOnlyMode;
    }

    @Override
    public void setReadOnly() {
        this.readOnlyMode = true;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public Object getScopedBean(String beanName) {
        synchronized (scopedBeans) {
            return scopedBeans.get(beanName);
        }
    }

    @Override
    public void addScopedBean(String beanName, Object scopedBean) {
        synchronized (scopedBeans) {
            scopedBeans.put(beanName, scopedBean);
        }
    }

    @Override
    public Object removeScopedBean(String beanName) {
        synchronized (scopedBeans) {
            // Dropping the callback with the same name means a removed bean is not destroyed again
            // at dispose.
            destructionCallbacks.remove(beanName);
            return scopedBeans.remove(beanName);
        }
    }

    @Override
    public void registerDestructionCallback(String name, Runnable callback) {
        synchronized (scopedBeans) {
            destructionCallbacks.put(name, callback);
        }
    }

    @Override
    public Thread startSessionThread(SessionRunnable sessionRunnable) {
        SessionThread thread = new SessionThread(this, sessionRunnable);

        // Adding before start ensures a thread that ends at once is already listed when it removes
        // itself, so no stale entry is left for stopSessionThreads to wait on.
        synchronized (sessionThreads) {
            sessionThreads.add(thread);
        }

        thread.start();

        return thread;
    }

    @Override
    public void sessionThreadFinished(SessionThread sessionThread) {
        synchronized (sessionThreads) {
            sessionThreads.remove(sessionThread);
        }
    }

    @Override
    public void dispose() {
        // Threads are stopped first so the callbacks run only after every session thread has
        // finished.
        stopSessionThreads();

        runDestructionCallbacks();
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    private void stopSessionThreads() {
        // The list lock is not held while waiting, so a finishing thread can still take it in
        // sessionThreadFinished. The loop ends only once the list is empty.
        SessionThread thread = getFirstThread();
        while (thread != null) {
            thread.cancelAndWait();
            thread = getFirstThread();
        }
    }

    private void runDestructionCallbacks() {
        synchronized (scopedBeans) {
            // The callbacks run in HashMap order, which is unspecified. Clearing the map
            // afterwards means a second dispose runs none of them again.
            for (Runnable callback : destructionCallbacks.values()) {
                callback.run();
            }
            destructionCallbacks.clear();
        }
    }

    private SessionThread getFirstThread() {
        synchronized (sessionThreads) {
            return sessionThreads.isEmpty() ? null : sessionThreads.get(0);
        }
    }
}
