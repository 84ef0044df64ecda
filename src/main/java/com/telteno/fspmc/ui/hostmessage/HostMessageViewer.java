/*
 * Contract for a component that shows one host message and refreshes on update.
 */
package com.telteno.fspmc.ui.hostmessage;

import com.telteno.fspms.api.hostmessage.HostMessage;

import javax.swing.JComponent;

public interface HostMessageViewer<T extends HostMessage> {
    JComponent getComponent();
    void update(T message);
}
