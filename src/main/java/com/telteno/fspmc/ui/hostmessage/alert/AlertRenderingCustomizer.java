/*
 * Supplies the alert-specific severity icons to the shared host message rendering code through one
 * shared instance, overriding getSeverityIcons to return its five-icon array.
 */
package com.telteno.fspmc.ui.hostmessage.alert;

import com.telteno.common.style.Style;
import com.telteno.fspmc.ui.hostmessage.HostMessageRenderingCustomizer;

import javax.swing.ImageIcon;

/**
 * Customizes the appearance of alerts.
 */
public final class AlertRenderingCustomizer extends HostMessageRenderingCustomizer {

	/**
	 * Created eagerly with the class, so the icons are loaded once and every caller of
	 * alertRenderingCustomizer shares the same array.
	 */
	private static final HostMessageRenderingCustomizer INSTANCE = new AlertRenderingCustomizer();
	
	public static HostMessageRenderingCustomizer alertRenderingCustomizer() {
		return INSTANCE;
	}

	/**
	 * Icons for alert severities.
	 */
	private final ImageIcon[] severityIcons = new ImageIcon[] {		
	    Style.getCommonIcon("status-info", 16),
	    Style.getCommonIcon("status-warning", 16),
	    Style.getCommonIcon("status-error2", 16),
	    Style.getCommonIcon("status-error", 16),
	    Style.getCommonIcon("view-alerts", 16)
	};
    
	private AlertRenderingCustomizer() {
	}

	@Override
	protected ImageIcon[] getSeverityIcons() {
		return severityIcons;
	}
	
}
