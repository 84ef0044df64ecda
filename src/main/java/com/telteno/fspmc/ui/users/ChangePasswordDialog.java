/*
 * Lets the signed-in user change their password and keeps the stored login in step with the
 * server. The constructor builds a read-only user name field, fields for the old password, the new
 * password and its confirmation, and a Caps Lock warning label, then registers the listeners that
 * update that label. Three paths call updateCapsLockWarningState: a key dispatcher that reacts to
 * the Caps Lock key, the window activation and deiconify handlers, and a 100 ms timer. Closing the
 * window stops the timer and removes the dispatcher. ok checks the input locally and asks the
 * Users service to change the password; only after that succeeds does it save the new credentials
 * in the realm and close the dialog.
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
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fsa.ui.GUIManagerPrv;
import com.telteno.fspms.api.httpclients.credential.FspmsUserRealm;
import com.telteno.fspms.api.users.Users;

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

import org.springframework.security.authentication.BadCredentialsException;

public final class ChangePasswordDialog extends AbstractPropertiesDialog
{
	/**
	 * Performs the password change on the server; a BadCredentialsException from it is reported to
	 * the user as a wrong old password.
	 */
	private final Users userManager;
	private final GUIManagerPrv guiManager;
	/**
	 * Receives the new user name and password once the server has accepted the change, so later
	 * requests log in with the new password.
	 */
	private final FspmsUserRealm credentialsHolder;

	private final FLabel userNameLabel = new FLabel(ResourceUtils.getResourceString("userNameLabel"));
	private final FTextField userNameField = new FTextField(20);

	private final FLabel oldPasswordLabel = new FLabel(ResourceUtils.getResourceString("oldPasswordLabel"));
	private final FPasswordField oldPasswordField = new FPasswordField();

	private final FLabel passwordLabel = new FLabel(ResourceUtils.getResourceString("passwordLabel"));
	private final FPasswordField passwordField = new FPasswordField();

	private final FLabel confirmPasswordLabel = new FLabel(ResourceUtils.getResourceString("confirmPasswordLabel"));
	private final FPasswordField confirmPasswordField = new FPasswordField();

	/**
	 * Its visibility is the only state that updateCapsLockWarningState changes; it is shown while
	 * Caps Lock is on.
	 */
	private FLabel capsLockWarning;

	public ChangePasswordDialog(Component owner, Users users, SessionManagerPrv sessionManager,
			GUIManagerPrv guiManager, FspmsUserRealm credentialsHolder)
	{
		super("ChangePasswordDialog", owner, ResourceUtils.getResourceString("title"));

		this.userManager = users;
		this.guiManager = guiManager;
		this.credentialsHolder = credentialsHolder;

		setResizable(true);
		final FPanel panel = new FPanel(new FGridBagLayout());

		{
			userNameLabel.setLabelFor(userNameField);
			userNameLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("userNameLabelMnemonic"));

			passwordLabel.setLabelFor(passwordField);
			passwordLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("passwordLabelMnemonic"));

			oldPasswordLabel.setLabelFor(oldPasswordField);
			oldPasswordLabel.setDisplayedMnemonic(UiResourceUtils.getMnemonicFromResources("oldPasswordLabelMnemonic"));

			confirmPasswordLabel.setLabelFor(confirmPasswordField);
			confirmPasswordLabel.setDisplayedMnemonic(UiResourceUtils
					.getMnemonicFromResources("passwordConfLabelMnemonic"));

			// Labels sit in column 0 with no horizontal weight and fields in column 1 with weight
			// 1, so only the fields widen; rows 1 to 4 hold the inputs and row 5 holds the
			// warning.
			panel.add(userNameLabel,
					FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
			panel.add(userNameField,
					FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 8, 0, 0));

			panel.add(oldPasswordLabel,
					FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));
			panel.add(oldPasswordField,
					FGridBagLayout.getSharedConstraints(1, 2, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));

			panel.add(passwordLabel,
					FGridBagLayout.getSharedConstraints(0, 3, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));
			panel.add(passwordField,
					FGridBagLayout.getSharedConstraints(1, 3, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));

			panel.add(confirmPasswordLabel,
					FGridBagLayout.getSharedConstraints(0, 4, 1, 1, 0, 0, FGridBagConstraints.Anchor.GB_WEST,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 0, 0, 0));
			panel.add(confirmPasswordField,
					FGridBagLayout.getSharedConstraints(1, 4, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));

			// The name comes from the current session and cannot be edited, so a non-empty session
			// name sends the first focus to the old password field.
			userNameField.setEditable(false);
			userNameField.setText(sessionManager.getSession().getUserName());

			// Width 0 and the text field's preferred height are applied as preferred, minimum and
			// maximum size to each password field, so all rows are the same height; for example, a
			// 24-pixel-high text field gives 0x24, and the horizontal fill supplies the width.
			final Dimension userNameFieldSize = new Dimension(0, userNameField.getPreferredSize().height);

			oldPasswordField.setPreferredSize(userNameFieldSize);
			oldPasswordField.setMaximumSize(userNameFieldSize);
			oldPasswordField.setMinimumSize(userNameFieldSize);

			passwordField.setPreferredSize(userNameFieldSize);
			passwordField.setMaximumSize(userNameFieldSize);
			passwordField.setMinimumSize(userNameFieldSize);

			confirmPasswordField.setPreferredSize(userNameFieldSize);
			confirmPasswordField.setMaximumSize(userNameFieldSize);
			confirmPasswordField.setMinimumSize(userNameFieldSize);
		}

		// Caps Lock warning label
		{
			capsLockWarning = new FLabel(ResourceUtils.getResourceString("capsLockIsOn"));
			capsLockWarning.setIcon(new ImageIcon(Style.getCommonIcon("status-warning", 16).getImage()
					.getScaledInstance(12, 12, Image.SCALE_SMOOTH)));
			final Font labelFont = Style.getLabelFont();
			// Keeps the label font's family and style but uses size 10.
			capsLockWarning.setFont(new Font(labelFont.getName(), labelFont.getStyle(), 10));

			final FPanel warningPanel = new FPanel(new GridLayout(1, 1));
			warningPanel.add(capsLockWarning);

			panel.add(warningPanel,
					FGridBagLayout.getSharedConstraints(1, 5, 1, 1, 1, 0, FGridBagConstraints.Anchor.GB_CENTER,
							FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 8, 0, 0));
			// The bottom inset is 21 minus the warning panel's height, so the warning row and the
			// gap below it together take 21 pixels; a 14-pixel panel leaves a 7-pixel inset. The
			// label is still visible at this point, so its full height is measured.
			insertContent(getTitle(), panel, new Insets(13, 13, (21 - warningPanel.getPreferredSize().height), 13));
		}

		// Empty status bar placed beside the buttons
		{
			// Transparent empty panel added to the button row as a status bar; it holds no
			// content.
			final FPanel statusBar = new FPanel();
			statusBar.setOpaque(false);
			insertAdditionalButton(statusBar, false);
		}

		// Sets the label to the current Caps Lock state before the first display, hiding it when
		// Caps Lock is off.
		updateCapsLockWarningState();
		setResizable(false);
		addButtonListeners();
		transferFocusToPasswordField();
	}

	private void addButtonListeners()
	{
		// Registered with the global focus manager, so it sees key events for every window, not
		// only this dialog.
		final KeyEventDispatcher capsLockKeyDispatcher = new KeyEventDispatcher()
		{
			@Override
			public boolean dispatchKeyEvent(final KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_CAPS_LOCK)
				{
					updateCapsLockWarningState();
				}
				// Returning false lets the key event continue through normal dispatch, so typing
				// is not affected.
				return false;
			}
		};
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(capsLockKeyDispatcher);

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowDeiconified(WindowEvent e)
			{
				// Makes the AWT toolkit refresh its Caps Lock state
				UiUtils.makeToolkitRefreshCapsLockState(getGraphicsConfiguration().getDevice());
				// Reads the state again after the refresh, because Caps Lock may have changed
				// while the window was inactive or minimised.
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

		// Polls every 100 ms to catch Caps Lock changes that do not arrive as a VK_CAPS_LOCK event
		// to this application.
		final Timer capsLockWarningUpdater = new Timer(100, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateCapsLockWarningState();
			}
		});
		capsLockWarningUpdater.start();

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				// The dispatcher is global and the timer keeps firing until stopped, so both must
				// be released here or they would keep calling into the closed dialog.
				capsLockWarningUpdater.stop();
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(capsLockKeyDispatcher);
			}
		});
	}

	/**
	 * Changes the label, packs and repaints only when Caps Lock state differs from the label's
	 * visibility, so the 100 ms timer does not resize the dialog on every tick; pack grows or
	 * shrinks the dialog to fit the label.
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
	 * The checks run in this order: old password empty, new password empty or shorter than 6,
	 * confirmation mismatch. Each failure shows a warning and returns with the dialog still open.
	 * For example, "abc12" (length 5) is rejected, while "abc123" reaches the confirmation check.
	 */
	@Override
	protected void ok()
	{
		final String userName = userNameField.getText();
		final String oldPassword = oldPasswordField.getText();
		final String password = passwordField.getText();
		final String passwordConfirmation = confirmPasswordField.getText();
		if (StringUtils.isNullOrEmpty(oldPassword))
		{
			guiManager.showWarningMessage(ResourceUtils.getResourceString("oldPasswordIsEmpty"));
			return;
		}

		if (StringUtils.isNullOrEmpty(password) || password.length() < 6)
		{
			guiManager.showWarningMessage(ResourceUtils.getResourceString("tooShortPassword"));
			return;
		}

		if (!password.equals(passwordConfirmation))
		{
			guiManager.showWarningMessage(ResourceUtils.getResourceString("passwordsDoNotMatch"));
			return;
		}

		try
		{
			// Only BadCredentialsException is caught; any other exception leaves this method
			// before the credentials are saved and before super.ok runs.
			userManager.changePasswordForCurrentUser(oldPassword, password);
		}
		catch (BadCredentialsException ex)
		{
			guiManager.showWarningMessage(ResourceUtils.getResourceString("wrongOldPassword"));
			return;
		}

		// Runs only after the server has accepted the change, so the realm never holds a password
		// the server rejected.
		credentialsHolder.setUserCredentials(userName, password);
		super.ok();

		// Shown after super.ok has closed the dialog.
		guiManager.showInfoMessage(ResourceUtils.getResourceString("passwordHasBeenSuccessfullyChanged"));
	}

	/**
	 * Focuses the user name field when the session gave no name, and the old password field
	 * otherwise.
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
			componentToFocus = oldPasswordField;
		}
		componentToFocus.requestFocusInWindow();
	}
}
