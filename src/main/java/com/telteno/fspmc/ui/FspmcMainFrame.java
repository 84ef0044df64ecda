/*
 * Main application frame whose constructor fixes the component name to "fspmcMainFrame".
 */
package com.telteno.fspmc.ui;

import com.telteno.common.awt.FFrame;

final class FspmcMainFrame extends FFrame {
    FspmcMainFrame(String title, boolean closable) {
        super(title, closable);

        setName("fspmcMainFrame");
    }
}
