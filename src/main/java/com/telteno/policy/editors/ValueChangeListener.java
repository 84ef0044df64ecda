package com.telteno.policy.editors;

import java.util.EventListener;

/**
 * Listener used by {@link ValueEditor}.
 * See {@link ValueEditor#addValueChangeListener(ValueChangeListener)}.
 */
public interface ValueChangeListener extends EventListener
{
	/** Called when user changes value in value editor. */
	public void valueChanged( ValueChangeEvent e);
}
