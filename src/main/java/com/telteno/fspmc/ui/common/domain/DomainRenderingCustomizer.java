/*
 * Supplies the icons and icon tooltips for hosts and composite domains shown in item tables or
 * trees, and hands every other value to the parent customizer. A host gets a composite icon that
 * draws a platform image over a workstation or server base. When the showDisconnectedHosts
 * property is on and the host is not known to be connected, a connection-status icon comes first.
 * The static block sizes every host icon to the largest base and platform images so that rows line
 * up. The count, icon and tooltip methods share the same connection test, so icon index 0 means
 * the same slot in each.
 */
package com.telteno.fspmc.ui.common.domain;

import com.telteno.common.awt.icon.EmptyIcon;
import com.telteno.common.awt.table.item.ItemRenderingCustomizer;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspm.platform.Platform;
import com.telteno.fspm.platform.PlatformType;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Host;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;
import java.text.DateFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DomainRenderingCustomizer extends ItemRenderingCustomizer {

	private static final ImageIcon DISCONNECTED_INNER_ICON = Style.getCommonIcon(
			"disconnected.png", true);
	private static final ImageIcon NEW_INNER_ICON = Style.getCommonIcon("new", 16);
	private static final ImageIcon DOMAIN_ICON = Style.getCommonIcon("domain", 16);

	/**
	 * Indexed directly by platform ID 1 to 5. Slot 0 stays null until getPlatformIcon first needs
	 * the fallback image, which is why the size loops below stop at index 1.
	 */
	private static final ImageIcon[] platformIcons = {
			null,
			ResourceUtils.getResourceIcon("Platform_1.png"),
			ResourceUtils.getResourceIcon("Platform_2.png"),
			ResourceUtils.getResourceIcon("Platform_3.png"),
			ResourceUtils.getResourceIcon("Platform_4.png"),
			ResourceUtils.getResourceIcon("Platform_5.png")
	};

	private static final ImageIcon win98Icon = ResourceUtils.getResourceIcon("Platform_2_98.png");
	private static final ImageIcon winMeIcon = ResourceUtils.getResourceIcon("Platform_2_Me.png");

	private static final ImageIcon win2KIcon = ResourceUtils.getResourceIcon("Platform_1_2K.png");
	private static final ImageIcon win2KSIcon = ResourceUtils.getResourceIcon("Platform_1_2K_Server.png");
	private static final ImageIcon winXPIcon = ResourceUtils.getResourceIcon("Platform_1_XP.png");
	private static final ImageIcon winServer2003Icon = ResourceUtils.getResourceIcon("Platform_1_2003.png");
	private static final ImageIcon winVistaIcon = ResourceUtils.getResourceIcon("Platform_1_Vista.png");
	private static final ImageIcon winServer2008Icon = ResourceUtils.getResourceIcon("Platform_1_2008.png");
	private static final ImageIcon win7Icon = ResourceUtils.getResourceIcon("Platform_1_7.png");
	private static final ImageIcon winServer2008R2Icon = ResourceUtils.getResourceIcon("Platform_1_2008_R2.png");

	private static final ImageIcon workstationIcon = ResourceUtils.getResourceIcon("workstation.png");
	private static final ImageIcon serverIcon = ResourceUtils.getResourceIcon("server.png");

	/**
	 * Every HostIcon reports these sizes whatever its actual images, so all host cells get the
	 * same width and height.
	 */
	private static final int maxHostIconWidth;
	private static final int maxHostIconHeight;

	private static final int platformIconXOffset;
	private static final int platformIconYOffset = 3;
	private static final int interIconSpace = 2;

	static {
		int maxPlatformIconWidth = 0;
		// Counts down from length - 1 to 1, skipping the null slot 0.
		for (int i = platformIcons.length; --i >= 1;) {
			maxPlatformIconWidth = Math.max(maxPlatformIconWidth, platformIcons[i].getIconWidth());
		}
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, win98Icon.getIconWidth());
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, winMeIcon.getIconWidth());
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, win2KIcon.getIconWidth());
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, winXPIcon.getIconWidth());
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, winServer2003Icon.getIconWidth());
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, winVistaIcon.getIconWidth());
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, winServer2008Icon.getIconWidth());
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, win7Icon.getIconWidth());
		maxPlatformIconWidth = Math.max(maxPlatformIconWidth, winServer2008R2Icon.getIconWidth());

		int maxBaseIconWidth = 0;
		maxBaseIconWidth = Math.max(maxBaseIconWidth, workstationIcon.getIconWidth());
		maxBaseIconWidth = Math.max(maxBaseIconWidth, serverIcon.getIconWidth());

		// the platform icon overlaps the right half of the base icon
		platformIconXOffset = -(maxBaseIconWidth / 2 - 1);

		// Example: a 16 px base, a 16 px platform and an offset of -7 give 16 + 16 - 7 = 25 px.
		maxHostIconWidth = maxBaseIconWidth + maxPlatformIconWidth + platformIconXOffset;

		int max = 0;
		for (int i = platformIcons.length; --i >= 1;) {
			max = Math.max(max, platformIcons[i].getIconHeight());
		}
		max = Math.max(max, win98Icon.getIconHeight());
		max = Math.max(max, winMeIcon.getIconHeight());
		max = Math.max(max, win2KIcon.getIconHeight());
		max = Math.max(max, winXPIcon.getIconHeight());
		max = Math.max(max, winServer2003Icon.getIconHeight());
		max = Math.max(max, winVistaIcon.getIconHeight());
		max = Math.max(max, winServer2008Icon.getIconHeight());
		max = Math.max(max, win7Icon.getIconHeight());
		max = Math.max(max, winServer2008R2Icon.getIconHeight());
		max = Math.max(max, workstationIcon.getIconHeight());
		max = Math.max(max, serverIcon.getIconHeight());
		// The interIconSpace (2 px) is added to the tallest image, so the reported height is
		// always 2 px taller than any drawn image.
		maxHostIconHeight = max + interIconSpace;
	}

	/**
	 * Tree rows hold both domain and host icons, so the row height must fit whichever of the two
	 * is taller.
	 */
	public static int getDomainTreeMaxIconHeight() {
		return Math.max(DOMAIN_ICON.getIconHeight(), maxHostIconHeight);
	}

	public static int getMaxHostIconHeight() {
		return maxHostIconHeight;
	}

	private static DateFormat dateTimeFormat = null;

	/**
	 * Static initializers run in textual order, so this must stay below the static block, which is
	 * what sets maxHostIconHeight.
	 */
	private static final Icon NEW_ICON = new EmptyIcon(maxHostIconHeight,
			NEW_INNER_ICON.getIconWidth(), NEW_INNER_ICON);

	private static final Icon DISCONNECTED_ICON = new EmptyIcon(maxHostIconHeight,
			DISCONNECTED_INNER_ICON.getIconWidth(), DISCONNECTED_INNER_ICON);

	private final PropertiesStore propertiesStore;
	private final DomainManager domainManager;

	public DomainRenderingCustomizer(PropertiesStore propertiesStore, DomainManager domainManager) {
		AssertUtils.checkParamIsNotNull(propertiesStore);
		AssertUtils.checkParamIsNotNull(domainManager);
		this.propertiesStore = propertiesStore;
		this.domainManager = domainManager;
	}

	/**
	 * A host needs 2 icons when the status icon is shown and 1 otherwise, and a composite domain
	 * always needs 1. This count must agree with the indexes that getObjectIcon and
	 * getObjectIconToolTipText handle.
	 */
	public int getObjectIconCount(Object value) {
		if (value instanceof Host) {
			Host host = (Host) value;
			Boolean connected = domainManager.isHostConnected(host);
			return getHostIconCount(connected);
		} else if (value instanceof CompositeDomain) {
			return 1;
		}

		return super.getObjectIconCount(value);
	}
	
	private int getHostIconCount(Boolean connected) {
		return showConnectionStatusIcon(connected) ? 2 : 1;
	}

	public Icon getObjectIcon(Object value, int iconIndex, boolean expanded) {
		if (value instanceof Host) {
			Host host = (Host) value;
			Boolean connected = domainManager.isHostConnected(host);
			return getHostIcon(host, connected, iconIndex);
		} else if (value instanceof CompositeDomain) {
			return DOMAIN_ICON;
		}

		return super.getObjectIcon(value, iconIndex, expanded);
	}

	/**
	 * With status shown, index 0 is NEW_ICON for a null connection state and DISCONNECTED_ICON for
	 * false. A connected host (true) gets only one icon, so its index 0 falls through to the host
	 * icon.
	 */
	private Icon getHostIcon(Host host, Boolean connected, int iconIndex) {
		if (iconIndex == 0 && showConnectionStatus()) {
			if (connected == null) {
				return NEW_ICON;
			} else if (!connected) {
				return DISCONNECTED_ICON;
			}
		}

		return getHostIcon(host);
	}

	/**
	 * A new HostIcon is built on every call; its equals and hashCode let equal instances compare
	 * as the same icon.
	 */
	private Icon getHostIcon(Host host) {
		return new HostIcon(PlatformType.isServer(host.getPlatformType()),
				getPlatformIcon(host));
	}

	private Icon getPlatformIcon(Host host) {
		int platformId = host.getPlatformId();

		// The extended ID combines the platform ID, version and type, and selects among the
		// version-specific images below.
		final int extendedPlatformId =
				Platform.getExtendedPlatformId(platformId, host.getPlatformVersion(), host.getPlatformType());

		switch (extendedPlatformId) {
			case 0:
			case 5:
				// Extended IDs 0 and 5 use the plain per-platform image. IDs 1 to 5 come from the
				// preloaded array.
				if (platformId >= 1 && platformId <= 5) {
					return platformIcons[platformId];
				}

				// Any other platform ID is looked up as a resource next to the Host class.
				URL imageUrl = Host.class.getResource("Platform_" + platformId + ".png");
				if (imageUrl != null) {
					return new ImageIcon(imageUrl);
				}

				// The fallback image is loaded once and then cached in the shared static slot 0.
				if (platformIcons[0] == null) {
					platformIcons[0] = ResourceUtils.getResourceIcon("Platform_0.png");
				}

				return platformIcons[0];
			case 1:
				return win2KIcon;
			case 2:
				return win2KSIcon;
			case 3:
				return winXPIcon;
			case 4:
				return winServer2003Icon;
			case 8:
				return winVistaIcon;
			case 9:
				return winServer2008Icon;
			case 10:
				return winServer2008R2Icon;
			case 11:
				return win7Icon;
			case 6:
				return win98Icon;
			case 7:
				return winMeIcon;
			// Any extended ID without a case throws, so each new extended ID needs its own case
			// here.
			default:
				throw new RuntimeException("unknown extended platform ID: " + extendedPlatformId);
		}
	}

	public String getObjectIconToolTipText(Object value, int iconIndex) {
		if (value instanceof Host) {
			Host host = (Host) value;
			Boolean connected = domainManager.isHostConnected(host);
			Long lastConnectionTime = host.getLastConnectionTime();
			return getHostIconToolTipText(host, connected, lastConnectionTime, iconIndex);
		} else {
			return super.getObjectIconToolTipText(value, iconIndex);
		}
	}

	private String getHostIconToolTipText(Host host, Boolean connected,
			Long lastConnectionTime, int iconIndex) {
		// Only the status icon at index 0 shows connection history. Every other icon shows the
		// host's platform text.
		if (showConnectionStatusIcon(connected) && iconIndex == 0) {
			if (lastConnectionTime == null) {
				return ResourceUtils.getResourceString("neverConnected");
			} else {
				// The formatter is created on first use, in SHORT date and SHORT time style, and
				// shared by all instances through the static field.
				if (dateTimeFormat == null) {
					dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
				}
				return ResourceUtils.getResourceString("lastConnectionTime",
						new Object[]{dateTimeFormat.format(lastConnectionTime)});
			}
		} else {
			return host.getPlatform().toString();
		}
	}

	private boolean showConnectionStatusIcon(Boolean connected) {
		// Boolean.TRUE.equals also accepts null, so the status icon is shown for a null or false
		// connection state but never for true.
		return !Boolean.TRUE.equals(connected)
				&& showConnectionStatus();
	}

	private boolean showConnectionStatus() {
		// The property is read on every call, so a changed setting takes effect on the next
		// render.
		return propertiesStore.getBooleanProperty("fsa.ui.domain.showDisconnectedHosts");
	}

	// Workstation or server icon with the platform icon drawn over its right side.
	private static class HostIcon implements Icon {

		private final boolean server;
		private final Icon platformIcon;

		HostIcon(boolean server, Icon platformIcon) {
			this.server = server;
			this.platformIcon = platformIcon;
		}

		/**
		 * The base is painted first so that the platform image lands on top. Example: with a 16 px
		 * base and an offset of -7, the platform image is drawn at x + 9, y + 3.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Icon baseIcon = server ? serverIcon : workstationIcon;
			baseIcon.paintIcon(c, g, x, y);
			platformIcon.paintIcon(c, g, x + baseIcon.getIconWidth() + platformIconXOffset,
					y + platformIconYOffset);
		}

		public int getIconWidth() {
			return maxHostIconWidth;
		}

		public int getIconHeight() {
			return maxHostIconHeight;
		}

		/**
		 * Two icons are equal when both the server flag and the platform icon match.
		 */
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			HostIcon that = (HostIcon) o;

			return server == that.server
					&& platformIcon.equals(that.platformIcon);
		}

		public int hashCode() {
			int result = (server ? 1 : 0);
			result = 31 * result + platformIcon.hashCode();
			return result;
		}

	} // HostIcon

}
