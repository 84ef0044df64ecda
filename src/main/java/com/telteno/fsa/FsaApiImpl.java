/*
 * Plain mutable holder that stores the three managers as given, with no checks or defaults.
 */
package com.telteno.fsa;

import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.ui.GUIManager;

/**
 * Default implementation of FSA API.
 * 
 *
 */
@Deprecated
@SuppressWarnings("PMD.AbstractClassWithoutAbstractMethod")
// <FlawFinder: ignore>
public class FsaApiImpl implements FsaApi {
 
    /**
     * All three fields stay null until their setters are called, so each getter returns null
     * before then.
     */
    private SessionManager sessionManager;
    private MessageManager messageManager;
    private GUIManager guiManager;

    @Override
    public SessionManager getSessionManager() { //NOFULA
        return this.sessionManager;
    }

    @Override
    public void setSessionManager(SessionManager sessionManager) { //NOFULA
        // Passing null is accepted and clears the stored manager.
        this.sessionManager = sessionManager;
    }

    @Override
    public MessageManager getMessageManager() { //NOFULA
        return this.messageManager;
    }

    @Override
    public void setMessageManager(MessageManager messageManager) { //NOFULA
        this.messageManager = messageManager;
    }

    @Override
    public GUIManager getGUIManager() { //NOFULA
        return this.guiManager;
    }

    @Override
    public void setGuiManager(GUIManager guiManager) { //NOFULA
        this.guiManager = guiManager;
    }

}
