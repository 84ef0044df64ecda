package com.telteno.fsa.extension;

import com.telteno.common.app.Context;
import com.telteno.common.app.ModuleAlreadyInitializedException;
import com.telteno.fsa.FsaApi;
import com.telteno.fsa.FsaApiImpl;
import com.telteno.fsa.SessionManager;
import com.telteno.fsa.message.MessageManager;
import com.telteno.fsa.ui.GUIManager;

/**
 * Abstract base class for extensions.
 *
 * This class provides basic services for an FSA extension.
 *
 * This class provides, to subclasses, references to the FSA {@link FsaApi}
 * and to its collected services.
 *
 *
 */
@SuppressWarnings({"PMD.AbstractClassWithoutAbstractMethod", "PMD.AbstractClassWithoutAnyMethod"})
// <FlawFinder: ignore>
public abstract class AbstractExtension {

    /**
     * {@link FsaApi} holding the managers.
     */
    protected final FsaApi fsa = new FsaApiImpl();

    /**
     * Returns the session manager.
     *
     * @return sessionManager
     */
    public final SessionManager getSessionManager() { //NOFULA
        // Delegates to this extension's own FsaApiImpl and returns null until setSessionManager
        // has been called.
        return this.fsa.getSessionManager();
    }

    /**
     * Returns the message manager.
     *
     * @return messageManager
     */
    public final MessageManager getMessageManager() { //NOFULA
        return this.fsa.getMessageManager();
    }

    /**
     * Returns the gui manager.
     *
     * @return guiManager
     */
    public final GUIManager getGUIManager() { //NOFULA
        return this.fsa.getGUIManager();
    }

    /**
     * Sets the session manager.
     *
     * @param sessionManager the sessionManager.
     */
    public void setSessionManager(final SessionManager sessionManager) { //NOFULA
        // The setters can be overridden but the getters are final. An override must still call
        // super, or the getters keep returning the old value.
        this.fsa.setSessionManager(sessionManager);
    }

    /**
     * Sets the message manager.
     *
     * @param messageManager the messageManager.
     */
    public void setMessageManager(final MessageManager messageManager) { //NOFULA
        this.fsa.setMessageManager(messageManager);
    }

    /**
     * Sets the gui manager.
     *
     * @param guiManager the guiManager.
     */
    public void setGuiManager(final GUIManager guiManager) { //NOFULA
        // A null is stored as given; nothing here rejects it.
        this.fsa.setGuiManager(guiManager);
    }

    /**
     * Initialize the extension.
     *
     * @param context current context; includes the environment and the application
     * @throws com.telteno.common.app.ModuleAlreadyInitializedException an already initialized module.
     */
    public void init(final Context context) throws ModuleAlreadyInitializedException { /*NOFULA*/
    }

}
