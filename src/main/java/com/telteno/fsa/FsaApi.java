/*
 * Declares a holder for the session, message and GUI managers, with one getter and one setter for
 * each.
 */
package com.telteno.fsa;

import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.ui.GUIManager;

/**
 * FSA API interface
 * 
 *
 */
@SuppressWarnings("PMD.AbstractClassWithoutAbstractMethod")
@Deprecated
public interface FsaApi {
    
    public SessionManager getSessionManager();

    public MessageManager getMessageManager();
    
    public GUIManager getGUIManager();

    public void setSessionManager(SessionManager sessionManager);

    public void setMessageManager(MessageManager messageManager);
    
    /**
     * The setter is spelled setGuiManager while its getter is getGUIManager.
     */
    public void setGuiManager(GUIManager guiManager);

}
