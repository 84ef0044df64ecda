/*
 * Lets the user pick a domain from a tree, and keeps the last choice and the dialog size in a
 * PropertiesStore between uses. The tree is supplied by a SelectDomainPanel, and a double left
 * click on a row acts like OK. init restores the preselected domain and the size before display,
 * and dispose saves them and disposes the panel. getSelectedDomain returns a domain only after an
 * OK close.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspms.api.domain.Domain;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class SelectDomainDialog extends AbstractPropertiesDialog {
	/**
	 * Keys are this prefix plus a suffix, for example the width key ends in ".width"; the panel
	 * reuses the prefix for its tree.
	 */
	static final String PROPERTIES_PREFIX = "fsa.ui.domain.dialogs.selectDomainDialog";
	static final String WIDTH_SUFFIX = ".width";
	static final String HEIGHT_SUFFIX = ".height";
	static final String LAST_SELECTED_DOMAIN_ID_SUFFIX = ".lastSelectedDomain";
	private final PropertiesStore store;
	private final SelectDomainPanel selectDomainPanel;

	public SelectDomainDialog(Component parent, PropertiesStore store, DomainManager domainManager, TreeObjectRenderingCustomizer renderingCustomizer, PolicyDomainTreeModel treeModel) {
		this(parent, ResourceUtils.getResourceString("title"), store, domainManager, renderingCustomizer, treeModel);
	}

	public SelectDomainDialog(Component parent, String title, PropertiesStore store, DomainManager domainManager, TreeObjectRenderingCustomizer renderingCustomizer, PolicyDomainTreeModel treeModel) {
		super("selectDomainDialog", parent, title);
        this.store = store;
		selectDomainPanel = new SelectDomainPanel(domainManager, renderingCustomizer, treeModel);
		setResizable(true);
		insertContent(getTitle(), selectDomainPanel.getComponent());
		selectDomainPanel.getTreeComponent().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event)  {
				int selRow = selectDomainPanel.getTreeComponent().getRowForLocation(event.getX(), event.getY());
				// A click outside any row gives -1 and is ignored.
				if ((selRow != -1) && SwingUtilities.isLeftMouseButton(event) && (event.getClickCount() >= 2)) {
					ok();
				}
			}
		});
	}

	public void init(Domain rootDomain, Domain currentDomain, boolean showHosts) {
		init(rootDomain, currentDomain, showHosts, false);
	}

	public void init(Domain rootDomain, Domain currentDomain, boolean showHosts, boolean expand) {
		// With no current domain, the last saved id is searched under the given root; a missing or
		// non-numeric value makes Long.parseLong throw, and that case, like an id not found there,
		// falls back to the root.
		if (currentDomain == null) {
			String domainIdStr = store.getProperty(PROPERTIES_PREFIX + LAST_SELECTED_DOMAIN_ID_SUFFIX);
			try {
				long domainId = Long.parseLong(domainIdStr);
				currentDomain = rootDomain.findDescendant(domainId);
				if (currentDomain == null) {
					currentDomain = rootDomain;
				}
			} catch (NumberFormatException ex) {
				currentDomain = rootDomain;
			}
		}
		selectDomainPanel.init(rootDomain, currentDomain, showHosts, expand);
		int width = store.getIntProperty(PROPERTIES_PREFIX + WIDTH_SUFFIX);
		int height = store.getIntProperty(PROPERTIES_PREFIX + HEIGHT_SUFFIX);
		// A non-positive saved size is discarded and the keys are read again, so the store's value
		// for an unset key is used instead.
		if (width <= 0 || height <= 0) {
			store.removeProperty(PROPERTIES_PREFIX + WIDTH_SUFFIX);
			store.removeProperty(PROPERTIES_PREFIX + HEIGHT_SUFFIX);
			width = store.getIntProperty(PROPERTIES_PREFIX + WIDTH_SUFFIX);
			height = store.getIntProperty(PROPERTIES_PREFIX + HEIGHT_SUFFIX);
		}
		setSize(width, height);
        validate();
	}

	public void dispose() {
		// Only a dialog closed with OK has a selection here, so after a cancel the previously
		// saved id stays.
		Domain lastSelectedDomain = getSelectedDomain();
		if (lastSelectedDomain != null) {
			store.setProperty(PROPERTIES_PREFIX + LAST_SELECTED_DOMAIN_ID_SUFFIX, Long.toString(lastSelectedDomain.getId()));
		}
		int width = getWidth();
		int height = getHeight();
		// The size is saved on every dispose, whether the dialog was accepted or cancelled.
		store.setIntProperty(PROPERTIES_PREFIX + WIDTH_SUFFIX, width);
		store.setIntProperty(PROPERTIES_PREFIX + HEIGHT_SUFFIX, height);
		selectDomainPanel.dispose();
		super.dispose();
	}

	public Domain getSelectedDomain() {
		// Null unless the dialog ended with OK, so callers need not check isOk themselves.
		return isOk() ? selectDomainPanel.getSelectedDomain() : null;
	}
}
