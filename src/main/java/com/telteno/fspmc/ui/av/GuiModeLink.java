/*
 * Base for clickable links inside a GUI mode. The constructor sets the text and tooltip and
 * registers the link as its own action listener, so a subclass only has to supply actionPerformed.
 * update and dispose do nothing by default.
 */
package com.telteno.fspmc.ui.av;

import com.telteno.common.awt.Link;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.FspmcView;
import com.telteno.fspmc.ui.GuiMode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class GuiModeLink extends Link implements ActionListener, GuiModeItem {
	
	protected final FspmcApi fspmc;
	protected final GuiMode ui;
	protected final FspmcView view;

	protected GuiModeLink(FspmcApi fspmc, GuiMode ui, FspmcView view, String text, String tooltip) {
		super(text);
		this.fspmc = fspmc;
		this.ui = ui;
		this.view = view;
		setToolTipText(tooltip);
		addActionListener(this);
	}
	
	public abstract void actionPerformed(ActionEvent e);
	
	public void update() {
		// do nothing here
	}
	
	public void dispose() {
		// do nothing here
	}
	
	/**
	 * Uses the same view-id prefix scheme as CommonGuiModeObjectsFactory.getResourceString.
	 */
	protected String getResourceString(String resourceId) {
		return ui.getGuiModeDefinition().getResourceString(view.getId() + '.' + resourceId);
	}

}
