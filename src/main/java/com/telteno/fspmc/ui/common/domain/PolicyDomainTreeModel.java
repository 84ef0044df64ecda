/*
 * Adapts the domain manager's domain tree to a Swing tree model, reading roots, children and
 * indices straight from the live domains. Any change reported by the manager is turned into a
 * whole-structure change event on the event dispatch thread. Callers can also report changes to
 * individual domains: those domains are grouped by parent, their indices are sorted, and one
 * nodes-changed event is fired per parent.
 */
package com.telteno.fspmc.ui.common.domain;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.tree.AbstractTreeModel;
import com.telteno.fsa.domain.DomainManager;
import com.telteno.fsa.domain.DomainTreeAdapter;
import com.telteno.fspms.api.domain.Domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;

public final class PolicyDomainTreeModel
extends AbstractTreeModel {
	private final DomainManager domainManager;

	public PolicyDomainTreeModel(DomainManager domainManager) {
		this.domainManager = domainManager;
		// Each tree change from the manager is treated as a full structure change, so views reload
		// from the root. The event is moved to the event dispatch thread before listeners see it.
		domainManager.addDomainTreeListener(new DomainTreeAdapter() {
			public void domainTreeChanged() {
				EventQueueUtilities.invokeInEdt(new Runnable() {
					public void run() {
						fireTreeStructureChanged();
					}
				});
			}
		});
	}

	// See super class
	public Domain getRoot() {
		return this.domainManager.getRootDomain();
	}

	// See super classes
	public int getIndexOfChild(Object parent, Object child) {
		return ((Domain)parent).indexOf((Domain)child);
	}

	// See super classes
	public Domain getChild(Object parent, int index) {
		return ((Domain)parent).getChildAt(index);
	}

	// See super class
	public int getChildCount(Object parent) {
		return ((Domain)parent).getChildCount();
	}

	// See super class
	public boolean isLeaf(Object node) {
		// Leafness comes only from the current child count, so a domain without children shows as
		// a leaf.
		return getChildCount(node) == 0;
	}

	/**
	 * Notifies listeners about tree nodes change. Notifies
	 * {@link PolicyDomainTreeModel} listeners about tree nodes change. Same
	 * domain can be passed many times.
	 * 
	 * @param domains
	 *            The list of changed domains. There can be many identical
	 *            domains in the list.
	 */
	public void fireTreeNodesChanged(final Collection<? extends Domain> domains) {
		EventQueueUtilities.invokeInEdt(new Runnable() {
			public void run() {
				// Grouping and index lookup run inside the runnable, so indices are read on the
				// same thread and at the same moment the events fire.
				final Map<Domain, List<Domain>> parentsToChildren = mapParentsToChildren(domains);

				for (Map.Entry<Domain, List<Domain>> entry: parentsToChildren.entrySet()) {
					final Domain parent = entry.getKey();
					final List<Domain> unsortedChildren = entry.getValue();
					// A null key collects domains whose getParent returned null. For these, an
					// event carrying only the path to the node is fired, since there is no parent
					// to index into.
					if (parent != null) {
						final int[] childIndices = getSortedChildIndices(parent, unsortedChildren);
						final Domain[] children = getChildren(parent, childIndices);
						fireTreeNodesChanged(new TreeModelEvent(PolicyDomainTreeModel.this, parent.getPathToRoot(), childIndices, children));
					} else {
						// At least root has changed..
						for (Domain child: unsortedChildren) {
							fireTreeNodesChanged(new TreeModelEvent(PolicyDomainTreeModel.this, child.getPathToRoot()));
						}
					}
				}
			}
		});
	}

	/**
	 * Organizes domains to a map.
	 * 
	 * @param domains The collection of domains. 
	 * @return Map&lt;Domain, List&lt;Domain&gt;&gt;. Never null.
	 */
	private Map<Domain, List<Domain>> mapParentsToChildren(Collection<? extends Domain> domains) {
		// The initial capacity is 1.5 times the domain count, for example 4 domains give 6.
		final Map<Domain, List<Domain>> parentToChildren = new HashMap<Domain, List<Domain>>(domains.size() + domains.size()/2);
		for (Domain domain: domains) {
			final Domain parent = domain.getParent();
			List<Domain> sameParentChildren = parentToChildren.get(parent);
			if (sameParentChildren == null) {
				sameParentChildren = new ArrayList<Domain>();
				parentToChildren.put(parent, sameParentChildren);
			}
			sameParentChildren.add(domain);
		}

		return parentToChildren;
	}

	private int[] getSortedChildIndices(Domain parent, List<Domain> unsortedChildren) {
		final int childCount = unsortedChildren.size();
		final int[] childIndices = new int[childCount];
		for (int i = 0; i < childCount; ++i) {
			final Domain child = unsortedChildren.get(i);
			// Each child is replaced by its current position in the parent, then sorted. For
			// example, children at positions 5 and 2 give [2, 5].
			childIndices[i] = parent.indexOf(child);
		}
		Arrays.sort(childIndices);
		return childIndices;
	}

	private Domain[] getChildren(Domain parent, int[] childIndices) {
		final int childCount = childIndices.length;
		final Domain[] children = new Domain[childCount];
		for (int i = 0; i < childCount; ++i) {
			final int childIndex = childIndices[i];
			// Children are re-read by the sorted indices, so each array slot matches the index at
			// the same slot of childIndices.
			children[i] = parent.getChildAt(childIndex);
		}
		return children;
	}
}
