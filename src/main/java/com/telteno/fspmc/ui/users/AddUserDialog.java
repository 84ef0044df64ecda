/*
 * Dialog that collects a new user's name, password, password confirmation and read-only flag, and
 * creates the user through the user manager once OK passes validation. The constructor lays out
 * the fields in a grid-bag panel, with labels in column 0 and fields in column 1, and adds a small
 * caps-lock warning row beneath the password fields. It then installs the caps-lock tracking: a
 * global key dispatcher, window activation and deiconify listeners, and a 100 ms timer. The
 * dispatcher is removed and the timer stopped when the window closes. getAddedUserName returns the
 * created name after a successful OK and null before that.
 */
package com.telteno.fspmc.ui.users;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FCheckBox;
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
import com.telteno.fsa.FsaPrivateApi;
import com.telteno.fspms.api.users.Users;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Dialog that adds a new user.
 */
public final class AddUserDialog extends AbstractPropertiesDialog {

	private final FsaPrivateApi fsa;
	/**
	 * Its preferred height is reused to size both password fields.
	 */
	private final FTextField userNameField = new FTextField(20);
	private final FPasswordField passwordField = new FPasswordField();
	private final FPasswordField confirmPasswordField = new FPasswordField();
	private final FCheckBox readOnlyUser = new FCheckBox(ResourceUtils.getResourceString("readOnlyUser"));
	private FLabel capsLockWarning;

	private final Users userManager;
	/**
	 * Null until ok() has created the user.
	 */
	private String addedUserName;

	/**
	 * Constructor.
	 *
	 * @param fsa Main class.
	 * @param parent Parent component.
	 * @param userManager User manager.
	 */
	public AddUserDialog(final FsaPrivateApi fsa, final Component parent, final Users userManager) {
		super("UserManagerDialog", parent, ResourceUtils.getResourceString("title"));
		this.fsa = fsa;
		this.userManager = userManager;

		setResizable(true);
		FPanel panel = new FPanel(new FGridBagLayout());

		readOnlyUser.setMnemonic(UiResourceUtils.getMnemonicFromResources("readOnlyUserMnemonic"));

		// Labels take weight 0.0 and fields 1.0, so only the field column grows horizontally; the
		// second number is the row: name 1, password 2, confirmation 3, warning 4, read-only 5.
		panel.add(
				UiResourceUtils.createLabelFromResources(userNameField, "userNameLabel"),
				FGridBagLayout.getSharedConstraints(
					0, 1, 1, 1, 0.0, 0.0,
					FGridBagConstraints.Anchor.GB_WEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					0, 0, 0, 0));
		panel.add(
				userNameField,
				FGridBagLayout.getSharedConstraints(
					1, 1, 1, 1, 1.0, 0.0,
					FGridBagConstraints.Anchor.GB_CENTER,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					0, 8, 0, 0));

		panel.add(
				UiResourceUtils.createLabelFromResources(passwordField, "passwordLabel"),
				FGridBagLayout.getSharedConstraints(
					0, 2, 1, 1, 0.0, 0.0,
					FGridBagConstraints.Anchor.GB_WEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					8, 0, 0, 0));
		panel.add(
				passwordField,
				FGridBagLayout.getSharedConstraints(
					1, 2, 1, 1, 1.0, 0.0,
					FGridBagConstraints.Anchor.GB_CENTER,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					8, 8, 0, 0));

		panel.add(
				UiResourceUtils.createLabelFromResources(confirmPasswordField, "passwordConfirmation"),
				FGridBagLayout.getSharedConstraints(
					0, 3, 1, 1, 0.0, 0.0,
					FGridBagConstraints.Anchor.GB_WEST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					8, 0, 0, 0));
		panel.add(
				confirmPasswordField,
				FGridBagLayout.getSharedConstraints(
					1, 3, 1, 1, 1.0, 0.0,
					FGridBagConstraints.Anchor.GB_CENTER,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					8, 8, 0, 0));

		panel.add(
				readOnlyUser,
				FGridBagLayout.getSharedConstraints(
					0, 5, 1, 1, 1.0, 0.0,
					FGridBagConstraints.Anchor.GB_EAST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					0, 0, 0, 0));

		// Width 0 is given because horizontal fill and weight stretch the password fields; only
		// the height matters, so they line up with the name field.
		Dimension userNameFieldSize = new Dimension(0, userNameField.getPreferredSize().height);
		passwordField.setPreferredSize(userNameFieldSize);
		passwordField.setMaximumSize(userNameFieldSize);
		passwordField.setMinimumSize(userNameFieldSize);
		confirmPasswordField.setPreferredSize(userNameFieldSize);
		confirmPasswordField.setMaximumSize(userNameFieldSize);
		confirmPasswordField.setMinimumSize(userNameFieldSize);

		capsLockWarning = new FLabel(ResourceUtils.getResourceString("capsLockIsOn"));
		// The 16-pixel common warning icon is scaled down to 12x12, and the font is set to 10
		// points, to keep the warning row small.
		capsLockWarning.setIcon(new ImageIcon(Style.getCommonIcon("status-warning", 16).getImage().getScaledInstance(12, 12, Image.SCALE_SMOOTH)));
		Font labelFont = Style.getLabelFont();
		capsLockWarning.setFont(new Font(labelFont.getName(), labelFont.getStyle(), 10));

		FPanel warningPanel = new FPanel(new GridLayout(1, 1));
		warningPanel.add(capsLockWarning);

		panel.add(
				warningPanel,
				FGridBagLayout.getSharedConstraints(
					1, 4, 1, 1, 1.0, 0.0,
					FGridBagConstraints.Anchor.GB_EAST,
					FGridBagConstraints.Fill.GB_HORIZONTAL,
					8, 8, 0, 0));

		insertContent(getTitle(), panel);
		FPanel statusBar = new FPanel();
		statusBar.setOpaque(false);
		insertAdditionalButton(statusBar, false);

		// Sets the initial visibility before any listener runs; if the state changed, this also
		// packs the dialog.
		updateCapsLockWarningState();
		// Resizing was on only while the layout was built and is now locked.
		setResizable(false);
		addButtonListeners();
	}

	private void addButtonListeners() {
		final KeyEventDispatcher capsLockDispatcher;
		// Registered on the current keyboard focus manager, so it sees Caps Lock presses wherever
		// they happen; returning false lets every key event continue to its normal target.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
			capsLockDispatcher = new KeyEventDispatcher() {
				public boolean dispatchKeyEvent(final KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_CAPS_LOCK) {
						updateCapsLockWarningState();
					}

					return false;
				}
			});

		// Make the toolkit update caps lock state when window state changes.
		addWindowListener(new WindowAdapter() {
			// Caps Lock may have been toggled while another window had focus, so the toolkit's
			// state is refreshed before the warning is updated.
			@Override
			public void windowDeiconified(final WindowEvent e) {
				UiUtils.makeToolkitRefreshCapsLockState(getGraphicsConfiguration().getDevice());
				updateCapsLockWarningState();
			}

			@Override
			public void windowActivated(final WindowEvent e) {
				UiUtils.makeToolkitRefreshCapsLockState(getGraphicsConfiguration().getDevice());
				updateCapsLockWarningState();

			}
		});

		// Also check for Caps Lock state periodically
		final Timer capsLockWarningUpdater = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateCapsLockWarningState();
			}
		});
		capsLockWarningUpdater.start();

		// Without this cleanup, the timer and the global dispatcher would keep running and keep
		// referring to the dialog after it closes.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(final WindowEvent e) {
				capsLockWarningUpdater.stop();
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(capsLockDispatcher);
			}
		});
	}

	private void updateCapsLockWarningState() {
		boolean capsLockIsOn = UiUtils.isCapsLockOn(getToolkit());
		// Packs and repaints only when the state differs from the label, so the 100 ms poll costs
		// nothing while Caps Lock is unchanged; pack lets the dialog grow or shrink with the
		// warning row.
		if (capsLockIsOn != capsLockWarning.isVisible()) {
			capsLockWarning.setVisible(capsLockIsOn);
			pack();
			repaint();
		}
	}

	@Override
	protected void ok() {
		String userName = userNameField.getText();
		String password = passwordField.getText();
		String passwordConfirmation = confirmPasswordField.getText();

		// Checks run in order and stop at the first failure, showing one error and leaving the
		// dialog open: empty name, a colon in the name, an existing user, a password under 6
		// characters, then a mismatched confirmation. For example, a 5-character password fails
		// even when the confirmation matches, while 6 characters pass.
		if (StringUtils.isNullOrEmpty(userName)) {
			fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("emptyUserName"));
			return;
		}

		if (userName.contains(":")) {
			fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("colonNotAllowed"));
			return;
		}

		if (userManager.userExists(userName)) {
			fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("userExists"));
			return;
		}

		if (StringUtils.isNullOrEmpty(password) || password.length() < 6) {
			fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("tooShortPassword"));
			return;
		}

		if (!password.equals(passwordConfirmation)) {
			fsa.getGuiManager().showErrorMessage(ResourceUtils.getResourceString("passwordsDoNotMatch"));
			return;
		}

		// The name is stored only after createUser returns, so it stays null if creation throws.
		userManager.createUser(userName, password, readOnlyUser.isSelected());
		addedUserName = userName;
		super.ok();
	}

	/**
	 * Returns added user name.
	 *
	 * @return Added user name.
	 */
	public String getAddedUserName() {
		return addedUserName;
	}
}
