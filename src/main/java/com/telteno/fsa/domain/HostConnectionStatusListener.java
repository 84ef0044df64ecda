/*
 * Callback interface that receives a HostConnectionStatusEvent through its single method.
 */
package com.telteno.fsa.domain;

import java.util.EventListener;

public interface HostConnectionStatusListener extends EventListener {

	void hostConnectionStatusChanged(HostConnectionStatusEvent event);

}
