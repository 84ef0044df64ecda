package com.telteno.fspmc.ui.toolwindows;

import java.awt.Point;
import java.awt.Toolkit;

/**
 * The Window methods the manager uses, so it can place windows without depending on a dialog
 * class.
 */
public interface ToolWindow {
	/**
	 * @see java.awt.Window#show()
	 */
	void show();

	/**
	 * @see java.awt.Window#toFront()
	 */
	void toFront();

	/**
	 * @see java.awt.Component#isShowing()
	 */
	boolean isShowing();

	/**
	 * @see java.awt.Component#getLocationOnScreen()
	 */
	Point getLocationOnScreen();
	
	/**
	 * @see java.awt.Window#getToolkit()
	 */
	Toolkit getToolkit();
	
	/**
	 * @see java.awt.Component#getWidth()
	 */
	int getWidth();

	/**
	 * @see java.awt.Component#getHeight()
	 */
	int getHeight();
}
