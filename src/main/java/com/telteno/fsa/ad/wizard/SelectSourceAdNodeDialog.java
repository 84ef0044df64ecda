/*
 * Lets the user pick one node from an AD tree. The caller calls init with the root and the current
 * choice, shows the dialog, and then reads getSelectedNode, which gives null unless the dialog was
 * confirmed.
 */
package com.telteno.fsa.ad.wizard;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.ad.wizard.tree.AdNode;
import com.telteno.fsa.ad.wizard.tree.AdTreeView;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

final class SelectSourceAdNodeDialog extends AbstractPropertiesDialog {

	/**
	 * Created without a root; init later installs one through setRoot.
	 */
	AdTreeView tree = new AdTreeView(null, false, true, false);
	
	public SelectSourceAdNodeDialog(Component parent) {
		super("SelectSourceAdNodeDialog", parent, ResourceUtils.getResourceString("title"));
		insertContent(getTitle(), new JScrollPane(tree));
		setSize(400, 400);
		setResizable(true);
	}

	/**
	 * The current choice is preselected and scrolled into view only when findNodePath finds it
	 * among already loaded tree nodes; otherwise nothing is preselected.
	 */
	public void init(AdNode rootNode, AdNode currentSelection, boolean showOnlyContainersWithComputers) {
		tree.setRoot(rootNode, showOnlyContainersWithComputers);
		TreePath selectionPath = tree.findNodePath(currentSelection);
		if (selectionPath != null) {
			tree.setSelectionPath(selectionPath);
			tree.scrollPathToVisible(selectionPath);
		}
	}
	
	/**
	 * Gives null whenever isOk is false, even if a node is highlighted in the tree.
	 */
	public AdNode getSelectedNode() {
		return isOk() ? tree.getSelectedNode() : null;
	}
}
