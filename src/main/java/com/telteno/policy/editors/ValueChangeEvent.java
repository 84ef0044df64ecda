/*
 * Carries the SnmpVar a ValueEditor reported when it fired a change, with the editor as source;
 * only this package constructs it.
 */
package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.SnmpVar;

import java.util.EventObject;

/**
 * This event is fired by {@link ValueEditor}.
 */
public final class ValueChangeEvent extends EventObject
{
	private static final long serialVersionUID = 4451950670813110587L;

	private final SnmpVar value;

	ValueChangeEvent(Object source, SnmpVar value)
	{
		super( source);
		this.value = value;
	}

	public SnmpVar getValue()
	{
		return value;
	}

}
