/*
 * Swing tree that shows an AdNode hierarchy, wraps each node in a TreeNode, and loads children
 * lazily. setRoot rebuilds the model and expands the root and its container descendants. Expanding
 * a node loads its children in fireTreeWillExpand and vetoes the expansion if they are
 * unavailable; fireTreeExpanded may then cascade the expansion below a domain. One depth-first
 * walk, enumNodes, serves both lookup of a node and bulk check or uncheck, and it descends only
 * into nodes whose children are already loaded.
 */
package com.telteno.fsa.ad.wizard.tree;

import com.telteno.common.awt.FTree;

import java.awt.Cursor;
import java.util.Enumeration;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class AdTreeView extends FTree {
	private final boolean displayCheckBoxes;
	private final boolean displayDomains;
	private final boolean displayContainers;
	boolean showOnlyContainersWithComputers;
	AdNode adRoot;
	
	public AdTreeView(AdNode adRoot, boolean displayCheckBoxes,	boolean displayDomains, boolean displayContainers) {
		super(new Object[0]);
		setRoot(adRoot, true);
		
		this.displayCheckBoxes = displayCheckBoxes;
		this.displayDomains = displayDomains;
		this.displayContainers = displayContainers;
		CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
		setCellRenderer(renderer);
		CheckBoxNodeEditor editor = new CheckBoxNodeEditor(this);
		setCellEditor(editor);
		setEditable(true);
		
		// initialize row height: renderer might display an icon with more height than text
		final int rowSpacing = 3;
		// Row height is the taller of the largest icon and a rendered sample text row, plus
		// spacing; for example, a 16-pixel icon and 15-pixel text give 16 + 3 = 19.
		int rowHeight = Math.max(
				CheckBoxNodeRenderer.getMaxIconHeight(), 
					renderer.getTreeCellRendererComponent(this, "text", false, false, true, 0, false).getPreferredSize().height);
		setRowHeight(rowHeight + rowSpacing);
		
		expandRoot();
	}

	public boolean isDisplayCheckBoxes() { return displayCheckBoxes; }
	public boolean isDisplayDomains() { return displayDomains; }
	public boolean isDisplayContainers() { return displayContainers; }

	
	/**
	 * Wraps the AD root in a single TreeNode; a null root yields no top-level rows.
	 */
	private Object[] createRootNodesArray(AdNode adRoot) {
		return adRoot != null ? new Object[] { new TreeNode(this, null, adRoot) } : new Object[0];
	}

	/**
	 * Replaces the whole model, so the old TreeNode wrappers and their expansion state are
	 * dropped.
	 */
	public void setRoot(AdNode adRoot, boolean showOnlyContainersWithComputers) {
		this.adRoot = adRoot;
		this.showOnlyContainersWithComputers = showOnlyContainersWithComputers;
		setModel(createTreeModel(createRootNodesArray(adRoot)));
		expandRoot();
	}
	
	/**
	 * Expands row 0 first, then every container beneath it whose children are loaded.
	 */
	void expandRoot() {
		expandRow(0);
		expandSubContainers(getPathForRow(0));
	}

	@Override
	public void fireTreeWillExpand(TreePath path) throws ExpandVetoException {
		// Runs before Swing commits an expansion, so a node's children are loaded the first time
		// it is expanded; the wait cursor covers a possibly slow query.
		TreeNode node = TreeNode.fromPathComponent(path.getLastPathComponent());
		if (node != null && !node.areChildrenLoaded()) {
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				node.loadChildren();
			} catch (AdChildrenNotAvailableException e) {
				// Vetoing keeps the node collapsed when its children cannot be queried, and super
				// is then not reached.
				throw new ExpandVetoException(new TreeExpansionEvent(this, path));
			}
			finally {
				// Restores the cursor on success and on failure alike.
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		super.fireTreeWillExpand(path);
	}
	
	/*
	 * when a domain with the recursive expansion flag set is expanded,
	 * the domain gets recursively expanded together
	 * with all containers and OUs that it has
	 */
	@Override
	public void fireTreeExpanded(TreePath path) {
		TreeNode node = TreeNode.fromPath(path);
		if (node != null) {
			// Because the flag is reset when read, the cascade happens once; later expansions of
			// the same domain open only the domain itself.
			if (node.isDomain() && node.getAndResetRecursiveExpansionFlag()) {
				expandSubContainers(path);
			}
		}
		super.fireTreeExpanded(path);
	}
	
	
	/** 
	 * enumerates nodes recursively
	 * returns path for the node found or null 
	 */
	public TreePath findNodePath(final AdNode nodeToFind) {
		// The search starts at the first row and misses nodes under parents whose children are not
		// loaded yet; it returns null if nothing matches.
		return enumNodes(getPathForRow(0), new NodeVisitor() {
			@Override
			public boolean visit(TreePath path, TreeNode node) {
				// Matches by identity, not equals, so the caller must pass the same AdNode
				// instance the tree holds.
				return node.getAdNode() == nodeToFind;
			}
		});
	}

	public void selectAll(final boolean select) {
		enumNodes(getPathForRow(0), new NodeVisitor() {
			@Override
			public boolean visit(TreePath path, TreeNode node) {
				// Returning false keeps the walk going, so every reachable node is set.
				node.setChecked(select, false);
				return false;
			}
		});
		// Repaints so the changed checkboxes show up.
		repaint();
	}

	interface NodeVisitor {
		/** returns true to stop enumeration immediately */
		boolean visit(TreePath nodePath, TreeNode node);
	}

	/** 
	 * enumerates nodes recursively
	 * returns path for the node matching predicate
	 */
	private TreePath enumNodes(TreePath pathToEnum, NodeVisitor visitor) {
		// Pre-order depth-first: the node itself is visited first, then its children in order, and
		// the first path the visitor accepts is returned.
		TreeNode node = TreeNode.fromPath(pathToEnum);
		if (node == null) return null;
		
		if (visitor.visit(pathToEnum, node)) {
			return pathToEnum;
		}
		// Subtrees not yet loaded are skipped; for example, the containers of a domain whose
		// children were never loaded are neither searched nor checked by selectAll.
		if (!node.areChildrenLoaded()) {
			return null;
		}

		// Path components are DynamicUtilTreeNode instances, so the cast gives access to the child
		// enumeration.
		DynamicUtilTreeNode dinNode = (DynamicUtilTreeNode) pathToEnum.getLastPathComponent();
		Enumeration e = dinNode.children();
		while (e.hasMoreElements()) {
			TreePath subPath = enumNodes(pathToEnum.pathByAddingChild(e.nextElement()), visitor);
			if (subPath != null) return subPath;
		}
		return null;
	}
	
	public AdNode getSelectedNode() {
		// Null when the selection path does not map to a TreeNode.
		TreeNode selected = TreeNode.fromPath(getSelectionPath());
		return selected != null ? selected.getAdNode() : null;
	}

	/**
	 * Recursively expands only container children; domains and other nodes under the path are left
	 * as they are.
	 */
	private void expandSubContainers(TreePath pathToExpand) {
		TreeNode node = TreeNode.fromPath(pathToExpand);
		if (node == null) return;
		
		DynamicUtilTreeNode dinNode = (DynamicUtilTreeNode) pathToExpand.getLastPathComponent();
		Enumeration e = dinNode.children();
		while (e.hasMoreElements()) {
			TreePath subPath = pathToExpand.pathByAddingChild(e.nextElement());
			TreeNode subNode = TreeNode.fromPath(subPath);
			if (subNode == null) continue;

			if (subNode.isContainer()) {
				// Expanding runs fireTreeWillExpand, which may load the children, so the loaded
				// check must come after this call.
				expandPath(subPath);
				if (subNode.areChildrenLoaded()) {
					// expand subcontainers only for containers with loaded children
					expandSubContainers(subPath);
				}
			}
		}
	}
}
