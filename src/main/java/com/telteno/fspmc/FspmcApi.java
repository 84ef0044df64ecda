package com.telteno.fspmc;

import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspmc.ui.FspmcGUIManager;

/**
 * FSPMC API visible for internal use in FSPMC.
 */
public interface FspmcApi extends FsaPrivateApi {
    /**
     * Resolved lazily from the bean factory by the implementation.
     */
    FspmcApplication getFspmcApplication();

    /**
     * Lets modules reach the GUI manager bean through the API.
     */
    FspmcGUIManager getGuiManager();
}
