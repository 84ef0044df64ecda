/*
 * A Swing tree node that wraps an AdNode and keeps its child nodes as the elements of the Vector
 * it extends. The constructor sets the fields and flags domains for recursive expansion. It then
 * pushes this node's selection up to its parent, and builds child nodes at once if the AdNode
 * already has its children loaded. Each child's constructor does the same, so a loaded subtree is
 * built recursively. Children pass through the view's display filters. The checkbox state lives in
 * the AdContainer's selected flag: checking always spreads upward and spreads downward only on
 * request.
 */
package com.telteno.fsa.ad.wizard.tree;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/*package*/ 
class TreeNode extends Vector<TreeNode> // children
{
	TreeNode(AdTreeView tree, TreeNode parent, AdNode adNode)
	{
		this.tree = tree;
		this.parent = parent;
		this.adNode = adNode;
		// Domains start flagged, so the first expansion of a domain can be recursive;
		// getAndResetRecursiveExpansionFlag consumes the flag.
		this.nodeNeedsRecursiveExpansionAtFirstTime = isDomain(); 
		// Propagate this node's selection to its parent before building the children
		this.makeSureParentIsCheckedIfNeeded(); 

		// Children are built eagerly only when already loaded; otherwise they wait for
		// loadChildren.
		if(adNode.areChildrenLoaded())
		{
			try {
				queryChildrenInternal();
			} catch (AdChildrenNotAvailableException e) {
				// should not happen for the case of loaded children
			}
		}
	}

	public AdNode getAdNode() {
		return adNode;
	}
	
	public TreeNode getParent() {
		return parent;
	}
	
	public String toString() {
		return adNode.getName();
	}
	
	public boolean areChildrenLoaded() { 
		return adNode.areChildrenLoaded(); 
	}

	public void loadChildren() throws AdChildrenNotAvailableException { 
		if(adNode.areChildrenLoaded()) {
			return;
		}
		queryChildrenInternal(); 
	}
	
	/**
	 * Child nodes are filtered by view settings. Domains are skipped when domains are hidden, and
	 * containers when containers are hidden. When only containers with computers are shown, a
	 * container with no computers in itself or below is skipped and deselected. Every accepted
	 * child becomes a TreeNode whose own constructor may recurse further.
	 */
	private void queryChildrenInternal() throws AdChildrenNotAvailableException { 
		List<AdNode> children = adNode.queryChildren();
		if(children != null) {
			for(AdNode child : children) {
				if(!tree.isDisplayDomains() && child instanceof AdDomain) {
					continue;
				}
				if(!tree.isDisplayContainers() && child instanceof AdContainer) {
					continue;
				}
				if(tree.showOnlyContainersWithComputers && child instanceof AdContainer) {
					if(!child.thisNodeOrDescendantsHasComputers()) {
						// Traverse subtree deselecting all child nodes
						deselectSubtree((AdContainer) child);
						continue;
					}
				}
				TreeNode childNode = new TreeNode(tree, this, child); 
				add(childNode);
			}
		}
	}

	/**
	 * Recurses only through children that are already loaded, so an unloaded part of the subtree
	 * keeps its selection; non-container children are not touched.
	 */
	private void deselectSubtree(AdContainer container) {
		container.setSelected(false);
		if (container.areChildrenLoaded()) {
			try {
				List<AdNode> children = container.queryChildren();
				for (AdNode child : children) {
					if (child instanceof AdContainer) {
						deselectSubtree((AdContainer) child);
					}
				}
			} catch (AdChildrenNotAvailableException ignore) {
				// we made sure anyway that children are available
			}
			
		}
	}
	
	/**
	 * Returns true at most once per node: the first call clears the flag.
	 */
	public boolean getAndResetRecursiveExpansionFlag() {
		if (nodeNeedsRecursiveExpansionAtFirstTime) {
			nodeNeedsRecursiveExpansionAtFirstTime = false;
			return true;
		}
		return false;
	}
	
	public static TreeNode fromPath(TreePath path)
	{
		if(path == null) {
			return null;
		}
		return fromPathComponent(path.getLastPathComponent());		
	}
	
	/**
	 * Unwraps the user object of a Swing tree node and returns null for any other object or any
	 * user object that is not a TreeNode.
	 */
	public static TreeNode fromPathComponent(Object obj)
	{
		Object uo = null;
		if(obj instanceof JTree.DynamicUtilTreeNode) {
			uo = ((JTree.DynamicUtilTreeNode) obj).getUserObject();	
		} 
		else if(obj instanceof DefaultMutableTreeNode) {
			uo = ((DefaultMutableTreeNode) obj).getUserObject();
		}
		if(!(uo instanceof TreeNode)) {
			return null;
		}
		return (TreeNode) uo;		
	}
	
	public boolean needsDisplayingCheckbox()
	{
		// Only containers other than the view's root get a checkbox, and only when checkboxes are
		// enabled.
		return tree.isDisplayCheckBoxes() && isContainer() && getAdNode() != tree.adRoot;
	}
	
	public boolean isDomain() {
		return adNode instanceof AdDomain; 
	}
	
	public boolean isContainer() {
		return adNode instanceof AdContainer;		
	}

	public boolean isOrganizationalUnit() {
		return isContainer() && ((AdContainer) adNode).getKind() == AdContainerKind.OrganizationalUnit; 		
	}
	
	public int getComputersCount() {
		if (!isContainer()) {
			return 0;
		}
		return ((AdContainer) adNode).getComputersCount();
	}
	
	/**
	 * Non-containers are ignored. Checking marks the ancestors too, but unchecking never touches
	 * them. With propagateToChildren, the value goes recursively to every built container
	 * descendant.
	 */
	public void setChecked(boolean value, boolean propagateToChildren)
	{
		if (! isContainer()){
			return;
		}
		
		AdContainer container = (AdContainer) adNode;
		container.setSelected(value);
		
		if(value) {
			makeSureParentIsCheckedIfNeeded();
		}
		
		if(propagateToChildren) {
			checkChildNodes(value);
		}
	}
	
	public boolean isChecked()
	{
		// The short-circuit makes the cast sound, since needsDisplayingCheckbox requires a
		// container; a selected container without a checkbox reports false.
		return needsDisplayingCheckbox() && ((AdContainer) adNode).getSelected();
	}
	
	/**
	 * The chain climbs through the parents, because parent.setChecked(true, false) calls this
	 * method again on the parent. For example, checking C under B under A checks B and then A, and
	 * stops at the first node without a checkbox.
	 */
	private void makeSureParentIsCheckedIfNeeded() {
		// ensure that all parents are checked automatically 
		if(!needsDisplayingCheckbox()) return;
		AdContainer container = (AdContainer) adNode;
		if (container.getSelected()) {
			// select all parent containers
			if(parent != null && parent.isContainer()) {
				parent.setChecked(true, false); // still not propagating to children
			}
		}
	}
	
	/**
	 * Only child nodes already built are visited; AdNode children not yet loaded keep their own
	 * selection.
	 */
	private void checkChildNodes(boolean check) {
		for(TreeNode child : this) {
			if (child.isContainer()) {
				child.setChecked(check, true); 
			}
		}
	}
	
	private final AdTreeView tree;
	private final TreeNode parent;
	private final AdNode adNode;
	private boolean nodeNeedsRecursiveExpansionAtFirstTime; 
}
