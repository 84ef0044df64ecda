/*
 * One tab of the new hosts dialog; dispose returns false to keep the dialog open.
 */
package com.telteno.fspmc.ui.common.autoreg;

import com.telteno.fspmc.FspmcApi;

import java.awt.Dialog;

import javax.swing.JComponent;

interface NewHostsDialogPage {
    void init(final FspmcApi fspmc, final Dialog parent);
    JComponent getComponent();
    void show();
    boolean dispose();
    String getTitleResourceKey();
}
