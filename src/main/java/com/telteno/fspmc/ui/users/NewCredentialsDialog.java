/*
 * Asks the user for a new user name and password after authentication fails. The caller reads the
 * values through getUserName and getUserPassword once the dialog closes. The Caps Lock warning
 * works as in the password change dialog: a key dispatcher, the window activation and deiconify
 * handlers, and a 100 ms timer all call updateCapsLockWarningState, and closing the window removes
 * the dispatcher and stops the timer. Cancelling exits the application with an
 * authentication-failed code instead of returning to the caller.
 */
package com.telteno.fspmc.ui.users;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FPasswordField;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.awt.UiUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspmc.FspmcApplication;
import com.telteno.fspmc.FspmcExitCode;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

public final class NewCredentialsDialog extends AbstractPropertiesDialog
{
	/**
	 * Used only by cancel to exit the application.
	 */
	private final FspmcApplication fspmc;
	/**
	 * Editable and initially empty, so the first focus goes to it.
	 */
	private final FTextField userNameField = new FTextField(20);
	private final FPasswordField passwordField = new FPasswordField();

	private FLabel capsLockWarning;

	public NewCredentialsDialog(Component owner, FspmcApplication fspmc)
	{
		super("NewCredentialsDialog", owner, ResourceUtils.getResourceString("title"));

		this.fspmc = fspmc;
		setResizable(true);

		final FPanel panel = new FPanel(new FGridBagLayout());

		{
			final FLabel userNameLabel = new FLabel(ResourceUtils.getResourceString("userNameLabel"));
			userNameLabel.setLabelFor(userNameField);
			userNameLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("userNameLabelMnemonic"));

			final FLabel passwordLabel = new FLabel(ResourceUtils.getResourceString("passwordLabel"));
			passwordLabel.setLabelFor(passwordField);
			passwordLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("passwordLabelMnemonic"));

			panel.add(userNameLabel,
					FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
			panel.add(userNameField,
					FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));

			// The password row is row 3 and row 2 has no components; GridBagLayout gives an empty
			// row no height, so no gap appears.
			panel.add(passwordLabel,
					FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));
			panel.add(passwordField,
					FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));

			// Gives the password field the user name field's height, with width 0 and the
			// horizontal fill supplying the width.
			final Dimension userNameFieldSize = new Dimension(0, userNameField.getPreferredSize().height);

			passwordField.setPreferredSize(userNameFieldSize);
			passwordField.setMaximumSize(userNameFieldSize);
			passwordField.setMinimumSize(userNameFieldSize);
		}

		// Caps Lock warning label
		{
			capsLockWarning = new FLabel(ResourceUtils.getResourceString("capsLockIsOn"));
			capsLockWarning.setIcon(new ImageIcon(Style.getCommonIcon("status-warning", 16).getImage()
					.getScaledInstance(12, 12, Image.SCALE_SMOOTH)));
			final Font labelFont = Style.getLabelFont();
			capsLockWarning.setFont(new Font(labelFont.getName(), labelFont.getStyle(), 10));

			final FPanel warningPanel = new FPanel(new GridLayout(1, 1));
			warningPanel.add(capsLockWarning);

			panel.add(warningPanel,
					FGridBagLayout.getSharedConstraints(1, 4, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));
			// The header uses the noteLabel text; the bottom inset is 21 minus the warning panel's
			// height, as in the password change dialog.
			insertContent(ResourceUtils.getResourceString("noteLabel"), panel, new Insets(13, 13, (21 - warningPanel
					.getPreferredSize().height), 13));
		}

		// Empty status bar placed beside the buttons
		{
			final FPanel statusBar = new FPanel();
			statusBar.setOpaque(false);
			insertAdditionalButton(statusBar, false);
		}

		// Hides the warning before the first display if Caps Lock is off.
		updateCapsLockWarningState();
		setResizable(false);
		addButtonListeners();
		transferFocusToPasswordField();
	}

	private void addButtonListeners()
	{
		final KeyEventDispatcher capsLockKeyDispatcher = new KeyEventDispatcher()
		{
			@Override
			public boolean dispatchKeyEvent(final KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_CAPS_LOCK)
				{
					updateCapsLockWarningState();
				}
				return false;
			}
		};
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(capsLockKeyDispatcher);

		// Created before the window listener so that windowClosed can stop it; it starts only
		// after all listeners are registered.
		final Timer capsLockWarningUpdater = new Timer(100, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateCapsLockWarningState();
			}
		});

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				// The dispatcher is registered globally, so it has to be removed here to stop
				// events reaching the closed dialog.
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(capsLockKeyDispatcher);
				capsLockWarningUpdater.stop();
			}

			@Override
			public void windowDeiconified(WindowEvent e)
			{
				// Makes the AWT toolkit refresh its Caps Lock state
				UiUtils.makeToolkitRefreshCapsLockState(getGraphicsConfiguration().getDevice());
				updateCapsLockWarningState();
			}

			@Override
			public void windowActivated(WindowEvent e)
			{
				// Makes the AWT toolkit refresh its Caps Lock state
				UiUtils.makeToolkitRefreshCapsLockState(getGraphicsConfiguration().getDevice());
				updateCapsLockWarningState();
			}
		});

		capsLockWarningUpdater.start();
	}

	/**
	 * Packs and repaints only when Caps Lock state and the label's visibility differ, so the timer
	 * ticks cost nothing while nothing changes.
	 */
	private void updateCapsLockWarningState()
	{
		final boolean capsLockIsOn = UiUtils.isCapsLockOn(getToolkit());
		if (capsLockIsOn != capsLockWarning.isVisible())
		{
			capsLockWarning.setVisible(capsLockIsOn);
			pack();
			repaint();
		}
	}

	/**
	 * Returns the text exactly as typed, which may be empty; this class does not validate it.
	 */
	public String getUserName()
	{
		return userNameField.getText();
	}

	/**
	 * Returns the password as typed, which may be empty; this class does not validate it.
	 */
	public String getUserPassword()
	{
		return passwordField.getText();
	}

	/**
	 * Focuses the user name field when it is empty and the password field otherwise.
	 */
	private void transferFocusToPasswordField()
	{
		final JComponent componentToFocus;
		if (StringUtils.isNullOrEmpty(userNameField.getText()))
		{
			componentToFocus = userNameField;
		}
		else
		{
			componentToFocus = passwordField;
		}
		componentToFocus.requestFocusInWindow();
	}

	@Override
	protected void cancel()
	{
		// Requests the application exit before the dialog's own cancel handling runs.
		fspmc.exit(FspmcExitCode.AUTHENTICATION_FAILED, true);
		super.cancel();
	}
}
