/*
 * Gives subclasses an FspmcApi built without a bean factory; the container's factory arrives
 * through injection and must be set before that API looks up any bean.
 */
package com.telteno.fspmc;

import javax.inject.Inject;

import org.springframework.beans.factory.BeanFactory;

/**
 * Logical module of FSPMC that initializes {@code FspmcApi}.
 */
public abstract class AbstractFspmcModule {
    protected final FspmcApi fspmc = new FspmcApiImpl(null);
    
    protected AbstractFspmcModule() {
    }
    
    @Inject
    public void setBeanFactory(BeanFactory beanFactory) {
        fspmc.setBeanFactory(beanFactory);
    }
}
