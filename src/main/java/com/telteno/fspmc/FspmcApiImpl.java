/*
 * Implements FspmcApi by fetching the application and GUI manager beans from the inherited bean
 * factory on first use and caching each one afterwards. The factory must therefore be set before
 * either getter is first called.
 */
package com.telteno.fspmc;

import com.telteno.fsa.FsaPrivateApiImpl;
import com.telteno.fspmc.ui.FspmcGUIManager;

import org.springframework.beans.factory.BeanFactory;

public final class FspmcApiImpl extends FsaPrivateApiImpl implements FspmcApi {
    private FspmcApplication fspmcApplication = null;
    private FspmcGUIManager guiManager = null;

    public FspmcApiImpl(BeanFactory beanFactory) {
        super(beanFactory);
    }

    @Override
    public FspmcApplication getFspmcApplication() {
        if (fspmcApplication == null) {
            fspmcApplication = getBeanFactory().getBean(FspmcApplication.class);
        }
        return fspmcApplication;
    }

    @Override
    public FspmcGUIManager getGuiManager() {
        if (guiManager == null) {
            guiManager = getBeanFactory().getBean(FspmcGUIManager.class);
        }
        return guiManager;
    }
}
