/*
 * Edits one saved server connection: a host address field and an optional alias name, pre-filled
 * from the given ServerLocation. The constructor lays out both rows and shortens a stored address
 * that begins with the session's default protocol. With no address it shows the protocol plus a
 * placeholder host instead. On OK, checkProperties validates the address format, rejects an alias
 * and address pair already used by another entry in locations, and has the session manager check
 * the location. Only then does ok() write the alias and a fully explicit address into session
 * properties and into the ServerLocation.
 */
package com.telteno.fspmc.ui.login;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ServerLocation;
import com.telteno.fsa.SessionManagerPrv;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspms.address.PmsAddressField;
import com.telteno.fspms.address.PmsAddressUtils;
import com.telteno.fspms.address.PmsInterface;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

final class ConnectionPropertiesDialog extends AbstractPropertiesDialog {
	private final FspmcApi fspmc;
	private final SessionManagerPrv sessionManager;
	
	private final FTextField nameField = new FTextField(30);
	/**
	 * Placeholder host name from the resources; it follows the default protocol when no address is
	 * stored, and the focus listener selects it so typing replaces it.
	 */
	private final String defaultName = ResourceUtils.getResourceString("defaultName");
	private final FTextField httpAddressTextField;
	/**
	 * Edited in place: the constructor may rewrite its location to the short form, and ok() stores
	 * the final address in it.
	 */
	private ServerLocation serverLocation;
	/**
	 * Other saved connections used for the duplicate check; when null, that check is skipped.
	 */
	private final List<ServerLocation> locations;

	ConnectionPropertiesDialog(final FspmcApi fspmc, final Component parent, final ServerLocation serverLocation,
			final List<ServerLocation> locations) {
		super("ConnectionPropertiesDialog", parent, ResourceUtils.getResourceString("title"));
		this.fspmc = fspmc;
		this.httpAddressTextField = new PmsAddressField(PmsInterface.ADMIN_INTERFACE);
		this.locations = locations;
		this.serverLocation = serverLocation;
		this.sessionManager = fspmc.getSessionManager();

		final FPanel pane = new FPanel(new FGridBagLayout());

		final FPanel internalPane = new FPanel(new FGridBagLayout());
		final FLabel connectionNameLabel = UiResourceUtils.createLabelFromResources(nameField, "connectionNameLabel");

		// The inner grid sits at the top of the outer pane and stretches only horizontally, so
		// extra dialog height stays below the two rows.
		pane.add(internalPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, FGridBagConstraints.Anchor.GB_NORTH,
		        FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
		final FLabel serverAddressLabel = UiResourceUtils.createLabelFromResources(httpAddressTextField,
		        "serverAddressLabel");
		internalPane.add(serverAddressLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
		        FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
		internalPane.add(httpAddressTextField, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
		        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 5, 0, 0));
		internalPane.add(connectionNameLabel, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 0.0,
		        FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 8, 0, 0, 0));
		internalPane.add(nameField, FGridBagLayout.getSharedConstraints(1, 1, 1, 1, 1.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
		        FGridBagConstraints.Fill.GB_HORIZONTAL, 8, 5, 0, 0));

		insertContent(getTitle(), pane);

		// Both fields get a fixed 200-pixel preferred width and the height of a default text
		// field, so their size does not follow the text they hold.
		final Dimension d = new Dimension(200, new FTextField().getPreferredSize().height);
		nameField.setPreferredSize(d);
		httpAddressTextField.setPreferredSize(d);

		httpAddressTextField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(final FocusEvent e) {
				final String address = httpAddressTextField.getText();
				// For "<protocol>" + defaultName the defaultName part is highlighted on focus, so
				// the first keystroke replaces just the host.
				final int i = address.indexOf(defaultName);
				if (i != -1) {
					httpAddressTextField.setSelectionStart(i);
					httpAddressTextField.setSelectionEnd(i + defaultName.length());
				}
			}
		});

		// Setting the alias and the server address
		if (serverLocation.toString() != null) {
			String name = serverLocation.getName();
			if (name != null && name.trim().length() != 0) {
				nameField.setText(name);
			}
			String location = serverLocation.getServerLocationName();
			if (location != null) {
				// check URL
				if (StringUtils.toLowerCase(location).startsWith(StringUtils.toLowerCase(fspmc.getSessionManager()
				        .getProperty("fsa.comm.defaultProtocol")))) {
					// Only addresses starting with the default protocol are shortened,
					// case-insensitively. The port is dropped when it equals fsa.comm.defaultPort
					// or is absent, and a bare "/" path is dropped, so
					// "<protocol>host:<defaultPort>/" becomes "<protocol>host", while a
					// non-default port and other paths stay.
					try {
						URL url = new URL(location);
						StringBuilder buf = new StringBuilder();
						buf.append(fspmc.getSessionManager().getProperty("fsa.comm.defaultProtocol"));
						if (url.getHost() != null) {
							buf.append(url.getHost());
						}
						if ((url.getPort() != fspmc.getSessionManager().getIntProperty("fsa.comm.defaultPort"))
						        && (url.getPort() != -1)) {
							buf.append(":");
							buf.append(url.getPort());
						}
						String file = url.getFile();
						if (file != null && !file.equals("/")) {
							buf.append(file);
						}
						location = buf.toString();
						// The shortened form is also written back into the caller's
						// ServerLocation.
						serverLocation.setLocation(location);
					} catch (final MalformedURLException e) {
						// no-op.
					}
				}
				// A malformed URL leaves the stored text shown unchanged.
				httpAddressTextField.setText(location);
			}
		}
		// With nothing stored, or a blank location, the field shows the default protocol followed
		// by the placeholder host.
		if (httpAddressTextField.getText().trim().length() == 0) {
			final StringBuilder buf = new StringBuilder();
			buf.append(fspmc.getSessionManager().getProperty("fsa.comm.defaultProtocol"));
			buf.append(defaultName);
			httpAddressTextField.setText(buf.toString());
		}
	}
	
	@Override
	protected void ok() {
		// Nothing is written to the session or the ServerLocation unless every check in
		// checkProperties passes.
		if (!checkProperties()) {
			return;
		}

		// A blank alias removes fsa.comm.name rather than storing an empty value.
		final String aliasname = getAliasName();
		if (aliasname.length() == 0) {
			fspmc.getSessionManager().removeProperty("fsa.comm.name");
		} else {
			fspmc.getSessionManager().setProperty("fsa.comm.name", aliasname);
		}
		
		// The trimmed text gets the lower-cased default protocol if it lacks one, then is rebuilt
		// below with an explicit port.
		String serverAddress = modifyServerAddress(httpAddressTextField.getText().trim());
		try {
			URL url = new URL(serverAddress);
			StringBuilder buf = new StringBuilder();
			buf.append(StringUtils.toLowerCase(fspmc.getSessionManager().getProperty("fsa.comm.defaultProtocol")));
			if (url.getHost() != null) {
				buf.append(url.getHost());
			}
			// On save the port is always explicit, e.g. "<protocol>host/path" becomes
			// "<protocol>host:<defaultPort>/path", and the protocol is lower-cased. A malformed
			// URL is saved as entered, with the default protocol added if it was missing.
			if (url.getPort() == -1) {
				buf.append(":").append(fspmc.getSessionManager().getProperty("fsa.comm.defaultPort"));
			} else {
				buf.append(":");
				buf.append(url.getPort());
			}
			// getFile is appended even when empty, so "<protocol>host" is saved as
			// "<protocol>host:<defaultPort>".
			buf.append(url.getFile());
			serverAddress = buf.toString();
			serverLocation.setLocation(serverAddress);
		} catch (final MalformedURLException e) {
			// keep the address as entered
		}

		// fsa.comm receives the rebuilt address, or the prefixed text if parsing failed.
		fspmc.getSessionManager().setProperty("fsa.comm", serverAddress);
		serverLocation.setLocation(serverAddress);

		super.ok();
	}
	
	/**
	 * Checks properties
	 * @return true if the properties are valid
	 */
	private boolean checkProperties() {
		// Three checks run in order, each ending at the first failure: address format, alias and
		// address already used by another saved entry, then the session manager's server check.
		String serverAddress = httpAddressTextField.getText().trim();
		if (!checkServerAddress(serverAddress)) {
			httpAddressTextField.requestFocus();
			return false;
		}
		serverAddress = modifyServerAddress(serverAddress);

		final String alias = getAliasName();
		String locationName = httpAddressTextField.getText().trim();
		if (!StringUtils.toLowerCase(locationName).startsWith(
		        StringUtils.toLowerCase(fspmc.getSessionManager().getProperty("fsa.comm.defaultProtocol")))) {
			locationName = fspmc.getSessionManager().getProperty("fsa.comm.defaultProtocol") + alias;
		}
		if (null != locations) {
			for (int i = 0; i < locations.size(); i++) {
				//Checking needs to be against other saved selections
				if ((i + 1) != serverLocation.getCurrentFsms()) {
					// Shadows the field: this is the saved entry being compared, not the one being
					// edited.
					ServerLocation serverLocation = (ServerLocation) locations.get(i);
					if (serverLocation.equals(alias, locationName)) {
						nameField.requestFocus();
						// An empty alias gets the message asking for one, otherwise the name is
						// reported as already used; both take locationName as their argument.
						String warnStr = StringUtils.isNullOrEmpty(getAliasName()) ? "inputAlias" : "nameDefineAlready";
						fspmc.getGuiManager().showWarningMessage(
						        ResourceUtils.getResourceString(warnStr, new Object[] {locationName}));
						return false;
					}
				}
			}
		}
		
		// The candidate address is set only for the session manager's check, and the previous
		// location is put back on both outcomes, so the ServerLocation is left as it was.
		String strPath = serverLocation.getServerLocationName();
		serverLocation.setLocation(serverAddress);
		if (!sessionManager.checkServerLocation(serverLocation)) {
			serverLocation.setLocation(strPath);
			return false;
		}
		serverLocation.setLocation(strPath);
		
		return true;

	}
	private boolean checkServerAddress(String address) {
		// On failure, a blank address or one that is only the default protocol (ignoring case) is
		// reported as no server given; any other invalid address gets the URL/path message.
		if (!PmsAddressUtils.isPmsAddressValid(address, PmsInterface.ADMIN_INTERFACE)) {
			String messageId = "";
			if (StringUtils.isNullOrEmpty(address) || (fspmc.getSessionManager().getProperty(
					"fsa.comm.defaultProtocol").equalsIgnoreCase(address))) {
				messageId = "serverDoesNotDefine";
			} else {
				messageId = "serverUrlPath";
			}
			fspmc.getGuiManager().showWarningMessage(ResourceUtils.getResourceString(messageId));
			return false;
		}
		return true;
	}
	
	/**
	 * Adds the default protocol to address if it does not contain it.
	 * @param address to check
	 * @return modified address
	 */
	String modifyServerAddress(String address) {
		String defaultProtocol = fspmc.getSessionManager().getProperty("fsa.comm.defaultProtocol");
		// The check ignores case but the prefix added is lower-case. For example, "host:1234/x"
		// gets the lower-cased protocol in front, while an address already starting with the
		// protocol in any case is returned unchanged.
		if (!StringUtils.toLowerCase(address).startsWith(StringUtils.toLowerCase(defaultProtocol))) {
			address = StringUtils.toLowerCase(fspmc.getSessionManager().getProperty("fsa.comm.defaultProtocol")) + address;
		}
		return address;
	}
	
	private String getAliasName() {
		// Whitespace-only input counts as no alias, because the text is trimmed first.
		String name = nameField.getText().trim();
		if (name.length() == 0) {
			return "";
		} else {
			return name;
		}
	}
}
