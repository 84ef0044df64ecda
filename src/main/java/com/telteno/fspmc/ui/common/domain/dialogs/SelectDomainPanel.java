/*
 * Wraps a single-selection domain tree in a titled scroll pane and converts between tree paths and
 * domains through a SelectDomainPanelTreeModel built over the given PolicyDomainTreeModel. init
 * sets host visibility and root, installs the model, optionally expands every composite branch and
 * selects the current domain; dispose clears the root. A DomainTreeStateKeeper is attached with
 * its own MapPropertiesStore instead of the dialog's store.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTitledBorder;
import com.telteno.common.awt.FTree;
import com.telteno.common.awt.TreeObjectRenderingCustomizer;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fspmc.ui.common.domain.DomainRenderingCustomizer;
import com.telteno.fspmc.ui.common.domain.DomainTreeStateKeeper;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspms.api.domain.CompositeDomain;
import com.telteno.fspms.api.domain.Domain;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.TreeSelectionModel;

public final class SelectDomainPanel {
	private final SelectDomainPanelTreeModel domainTreeModel;
	private final FTree domainTree = new FTree();
	private final FScrollPane scrollPane = new FScrollPane(this.domainTree);

	public SelectDomainPanel(DomainManager domainManager, TreeObjectRenderingCustomizer renderingCustomizer, PolicyDomainTreeModel treeModel) {
		domainTree.setTreeObjectRenderingCustomizer(renderingCustomizer);
		domainTreeModel = new SelectDomainPanelTreeModel(treeModel);
		this.domainTree.setName("domainTree");
		this.scrollPane.setBorder(new FTitledBorder(ResourceUtils.getResourceString("policyDomains"),
			    new Insets(8, 0, 0, 0), com.telteno.common.awt.FTitledBorder.Renderers.ROUND_CORNERED_RENDERER));
		this.scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());
		this.domainTree.setShowsRootHandles(true);
		this.domainTree.setAutoscrolls(true);
		this.domainTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		this.domainTree.setRowHeightToFitIcon(DomainRenderingCustomizer.getDomainTreeMaxIconHeight());
		// The keeper is not kept in a field; it acts on the tree through what its constructor sets
		// up.
		new DomainTreeStateKeeper(domainManager, this.domainTree, domainTreeModel, this.scrollPane, new MapPropertiesStore(null, null, null), SelectDomainDialog.PROPERTIES_PREFIX +".domainTree");
	}

	public void init(Domain rootDomain, Domain currentDomain, boolean showHosts, boolean expand) {
		this.domainTreeModel.setShowHosts(showHosts);
		this.domainTreeModel.setRootDomain(rootDomain);
		// The model is installed only after host visibility and root are set, so the tree reads it
		// already configured.
		this.domainTree.setModel(domainTreeModel);
		if (expand) {
			expand(rootDomain);
		}
		if (currentDomain != null) {
			this.domainTree.setSelectionPath(this.domainTreeModel.getPath(currentDomain));
		}
	}

	/**
	 * Expands depth-first, children before their parent, and recurses only into composite
	 * children.
	 */
	private void expand(Domain domain) {
		for (Domain child: domain.getChildren()) {
			if (child instanceof CompositeDomain) {
				expand(child);
			}
		}
		this.domainTree.expandPath(domainTreeModel.getPath(domain));
	}

	public JComponent getComponent() {
		return this.scrollPane;
	}

	public JTree getTreeComponent() {
		return this.domainTree;
	}

	public void dispose() {
		// Clears the model's root; init sets a new one before the panel is used again.
		this.domainTreeModel.setRootDomain(null);
	}

	public Domain getSelectedDomain() {
		// Converts the tree's selection path back into a domain; with nothing selected the path is
		// null and the model decides the result.
		return this.domainTreeModel.getDomain(this.domainTree.getSelectionPath());
	}
}
