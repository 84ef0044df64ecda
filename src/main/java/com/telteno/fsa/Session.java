package com.telteno.fsa;

/**
 * Session contains data and can be used to run threads which need
 * access to {@link Repository}.
 *
 * <p>Singleton-style objects with dependency injection semantics
 * (like {@link FsaSession}) should have a separate instance for each
 * {@link Session} object. On the other hand {@link Repository} is
 * global.
 *
 * <p>IMPORTANT: Methods of {@link Session} and subclasses have rigid
 * thread-safety following regulations:
 *
 * <ul>
 *     <li> Each method of the Session object must be safe to call from multiple different threads.
 *     <li> If a method is called both from session thread and user activity thread, a reason
 *          must be provided and the call must be non-blocking (e.g. add object to queue,
 *          cancel thread), in other words a deadlock issue must be considered.
 *     <li> Otherwise methods are called only from user activity thread (usually GUI thread).
 * </ul>
 *
 */
public interface Session {
    /**
     * Gets Server name.
     *
     * @return server name
     */
    String getServerName();

    /**
     * Gets Server URL.
     *
     * @return server url
     */
    String getServerUrl();

    /**
     * Returns true if the session is read-only.
     *
     * @return read-only status
     */
    boolean isReadOnly();

    /**
     * Sets the session in read-only mode.
     * Note that the read-only mode cannot be later unset for a session.
     */
    void setReadOnly();

    /**
     * Gets user name.
     *
     * @return user name
     */
    String getUserName();

    /**
     * Gets scoped bean corresponding to beanName. You can create multiple beans
     * insides the same session by using different name for each bean.
     * <p>Scoped beans could be used to hold session-specific controller
     * objects like GUI wrapper objects.
     *
     * @param beanName bean name
     * @return bean
     */
    Object getScopedBean(String beanName);

    /**
     * Adds scoped bean for subsequent usage in session.
     *
     * @param beanName bean name
     * @param scopedBean scoped bean
     */
    void addScopedBean(String beanName, Object scopedBean);

    /**
     * Removes scoped bean.
     *
     * @param beanName bean name
     * @return removed scoped bean
     */
    Object removeScopedBean(String beanName);

    /**
     * Registers destruction callback. Callback is executed when session is disposed.
     *
     * @param name destruction callback name
     * @param callback destruction callback
     */
    void registerDestructionCallback(String name, Runnable callback);

    /**
     * Starts a session thread. Session end should automatically cancel the thread.
     *
     * @param sessionRunnable session request
     * @return session thread
     */
    Thread startSessionThread(SessionRunnable sessionRunnable);

    /**
     * Called when a session thread is about to exit from its run method.
     *
     * @param sessionThread session thread
     */
    void sessionThreadFinished(SessionThread sessionThread);

    /**
     * Called when the session is used the last time. Disposes Session object
     * so that any calls to the object (including calls on related objects like
     * {@link SessionThread}) should not have any effect and should not throw exceptions.
     *
     * <ul>
     *     <li> Session thread is stopped: cancelled and waited for normal finish.
     *     <li> Destructions callbacks are run.
     * </ul>
     */
    void dispose();

    /**
     * Sets user name.
     *
     * @param userName user name
     */
    void setUserName(String userName);
}
