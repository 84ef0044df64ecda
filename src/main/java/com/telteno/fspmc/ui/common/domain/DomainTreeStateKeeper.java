/*
 * Keeps the domain tree's expansion, selection and scroll position across model structure changes,
 * storing them in a PropertiesStore under a prefix that the caller supplies. The constructor
 * registers this object with the tree model. treeStructureWillBeChanged saves the state before a
 * change, and treeStructureWasChanged restores it afterwards. Domains are stored by id in base 36
 * rather than by tree path, and are found again through the DomainManager, so ids that no longer
 * parse or resolve are dropped on restore.
 */
package com.telteno.fspmc.ui.common.domain;

import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.tree.TreeModelAdapter;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspms.api.domain.Domain;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class DomainTreeStateKeeper extends TreeModelAdapter {

	private final DomainManager domainManager;
	private final FTree domainTree;
	private final FScrollPane domainTreeScrollPane;
	private final PropertiesStore propertiesStore;
	private final String propertiesPrefix;

	public DomainTreeStateKeeper(DomainManager domainManager, FTree domainTree,
			TreeModel domainTreeModel, FScrollPane domainTreeScrollPane,
			PropertiesStore propertiesStore, String propertiesPrefix) {
		this.domainManager = domainManager;
		this.domainTree = domainTree;
		this.domainTreeScrollPane = domainTreeScrollPane;
		this.propertiesStore = propertiesStore;
		this.propertiesPrefix = propertiesPrefix;
		// From here on, every structure change of this model triggers the save and restore below.
		domainTreeModel.addTreeModelListener(this);
	}

	public void treeStructureWillBeChanged(TreeModelEvent e) {
		saveState();
	}

	public void treeStructureWasChanged(TreeModelEvent e) {
		restoreState();
	}

	public void saveState() {
		saveExpansion();
		saveSelection();
		saveViewPosition();
	}

	/**
	 * Nothing is written when there is no root domain. An empty expansion string is stored when no
	 * node is expanded, and restoreExpansion treats that as "collapse the root row".
	 */
	private void saveExpansion() {
		Domain rootDomain = domainManager.getRootDomain();
		if (rootDomain != null) {
			StringBuilder expansionBuilder = new StringBuilder();
			Enumeration<TreePath> expandedDescendants = domainTree.getExpandedDescendants(new TreePath(rootDomain));
			if (expandedDescendants != null) {
				while (expandedDescendants.hasMoreElements()) {
					TreePath treePath = expandedDescendants.nextElement();
					Domain domain = (Domain) treePath.getLastPathComponent();
					expansionBuilder.append(getDomainIdString(domain));
					// Commas go only between entries, never at the end.
					if (expandedDescendants.hasMoreElements()) {
						expansionBuilder.append(',');
					}
				}
			}
			String expansion = expansionBuilder.toString();
			propertiesStore.setProperty(propertiesPrefix + ".expansion", expansion);
		}
	}

	/**
	 * An empty selection removes the key, so restoreSelection falls back to selecting the root.
	 */
	private void saveSelection() {
		List<Domain> selectedDomains = getSelectedDomains();
		int selectedDomainsCount = selectedDomains.size();
		if (selectedDomainsCount > 0) {
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < selectedDomainsCount; i++) {
				if (i > 0) {
					buf.append(',');
				}
				buf.append(getDomainIdString(selectedDomains.get(i)));
			}
			propertiesStore.setProperty(propertiesPrefix + ".selection", buf.toString());
		} else {
			propertiesStore.removeProperty(propertiesPrefix + ".selection");
		}
	}

	private List<Domain> getSelectedDomains() {
		List<Domain> domains = new ArrayList<Domain>(domainTree.getSelectionCount());
		TreePath[] paths = domainTree.getSelectionPaths();
		if (paths != null) {
			for (TreePath path : paths) {
				domains.add((Domain) path.getLastPathComponent());
			}
		}
		return domains;
	}

	// domain ids are stored in base 36
	private String getDomainIdString(Domain domain) {
		// Example: id 100 is stored as "2s", since 2 × 36 + 28 = 100.
		return Long.toString(domain.getId(), 36);
	}

	private void saveViewPosition() {
		Point viewPosition = domainTreeScrollPane.getViewport().getViewPosition();
		propertiesStore.setIntProperty(propertiesPrefix + ".viewPosition.x", viewPosition.x);
		propertiesStore.setIntProperty(propertiesPrefix + ".viewPosition.y", viewPosition.y);
	}

	public void restoreState() {
		restoreExpansion();
		restoreSelection();
		restoreViewPosition();
	}

	/**
	 * A missing or empty value collapses row 0, the root. Otherwise each stored domain is expanded
	 * again.
	 */
	private void restoreExpansion() {
		String expansion = propertiesStore.getProperty(propertiesPrefix + ".expansion");
		if (StringUtils.isNullOrEmpty(expansion)) {
			domainTree.collapseRow(0);
		} else {
			for (String domainId : StringUtils.parseCommaSeparatedValuesAsList(expansion)) {
				// An id that cannot be parsed gives null here, and expandDomain ignores it.
				expandDomain(findDomainByIdString(domainId));
			}
		}
	}

	private void expandDomain(Domain domain) {
		if (domain != null) {
			domainTree.expandPath(new TreePath(domain.getPathToRoot()));
		}
	}

	private void restoreSelection() {
		String selectedDomainIds = propertiesStore.getProperty(propertiesPrefix + ".selection");
		TreePath[] selectedPaths;
		if (selectedDomainIds != null) {
			StringTokenizer tokenizer = new StringTokenizer(selectedDomainIds, ",");
			int selectedDomainsCount = tokenizer.countTokens();
			if (selectedDomainsCount > 0) {
				List<TreePath> pathList = new ArrayList<TreePath>();
				// The count-down only controls how many times the loop runs; tokens are still read
				// in their stored order.
				for (int i = selectedDomainsCount; --i >= 0;) {
					String domainId = tokenizer.nextToken();
					Domain domain = findDomainByIdString(domainId);
					if (domain != null) {
						pathList.add(new TreePath(domain.getPathToRoot()));
					}
				}
				// When none of the stored ids resolves, the root is selected instead of leaving
				// the tree with no selection.
				if (pathList.isEmpty()) {
					selectedPaths = getRootDomainPath();
				} else {
					selectedPaths = pathList.toArray(new TreePath[pathList.size()]);
				}
			} else {
				selectedPaths = getRootDomainPath();
			}
		} else {
			selectedPaths = getRootDomainPath();
		}

		domainTree.setSelectionPaths(selectedPaths);
	}

	private Domain findDomainByIdString(String idString) {
		try {
			// A malformed id makes Long.parseLong throw, and that is turned into a null result.
			return domainManager.findDomain(idStringToLong(idString));
		} catch (NumberFormatException ex) {
			return null; // domain id is not a number
		}
	}

	private long idStringToLong(String idString) {
		return Long.parseLong(idString, 36);
	}

	/**
	 * Returns null unless exactly one row is selected.
	 */
	public Domain getSelectedDomain() {
		if (domainTree.getSelectionCount() != 1) {
			return null;
		}

		return (Domain) domainTree.getSelectionPath().getLastPathComponent();
	}

	private TreePath[] getRootDomainPath() {
		return new TreePath[]{new TreePath(domainManager.getRootDomain())};
	}

	private void restoreViewPosition() {
		int viewPositionX = propertiesStore.getIntProperty(propertiesPrefix + ".viewPosition.x");
		int viewPositionY = propertiesStore.getIntProperty(propertiesPrefix + ".viewPosition.y");
		domainTreeScrollPane.getViewport().setViewPosition(new Point(viewPositionX, viewPositionY));
	}

}
