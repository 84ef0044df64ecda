package com.telteno.fsa;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

/**
 * The Spring scope "session": beans live in the current {@link Session} of the session manager and
 * are destroyed when it is disposed. Without a started session every call fails with
 * IllegalStateException.
 */
public class SessionScope implements Scope {

    private final SessionManagerPrv sessionManager;

    /**
     * One lock per bean name, so that a bean is created once per session. A bean whose creation
     * waits for another thread (e.g. a server call made on the HTTP worker threads) does not block
     * that thread's use of other session beans.
     */
    private final ConcurrentMap<String, Object> creationLocks = new ConcurrentHashMap<String, Object>();

    public SessionScope(SessionManagerPrv sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public Object get(String name, ObjectFactory<?> objectFactory) {
        Session session = sessionManager.getSession();
        Object bean = session.getScopedBean(name);
        if (bean != null) {
            return bean;
        }
        Object lock = creationLocks.computeIfAbsent(name, key -> new Object());
        synchronized (lock) {
            bean = session.getScopedBean(name);
            if (bean == null) {
                bean = objectFactory.getObject();
                session.addScopedBean(name, bean);
            }
            return bean;
        }
    }

    @Override
    public Object remove(String name) {
        return sessionManager.getSession().removeScopedBean(name);
    }

    @Override
    public void registerDestructionCallback(String name, Runnable callback) {
        sessionManager.getSession().registerDestructionCallback(name, callback);
    }

    @Override
    public Object resolveContextualObject(String key) {
        return null;
    }

    /**
     * Sessions have no id of their own.
     */
    @Override
    public String getConversationId() {
        return null;
    }
}
