/*
 * Adapts a PolicyDomainTreeModel for a domain-selection tree: it listens to the wrapped model,
 * passes its structure events on with the matching EventType, and on a full structure change
 * adopts the wrapped model's root. Child counts and leaf tests count only composite-domain
 * children unless showHosts is set. Passing null to setRootDomain detaches this model from the
 * wrapped one.
 */
package com.telteno.fspmc.ui.common.domain.dialogs;

import com.telteno.common.awt.tree.AbstractTreeModel;
import com.telteno.common.awt.tree.FTreeModelListener;
import com.telteno.common.awt.tree.TreeModelAdapter;
import com.telteno.fspmc.ui.common.domain.PolicyDomainTreeModel;
import com.telteno.fspms.api.domain.Domain;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

final class SelectDomainPanelTreeModel extends AbstractTreeModel {

  /**
   * Root shown by this model; null until setRootDomain is called or the wrapped model reports a
   * structure change, which replaces it with that model's root.
   */
  private Domain rootDomain = null;

  private final PolicyDomainTreeModel treeModel;

  /**
   * Kept so that setRootDomain(null) can unregister the same adapter instance that the constructor
   * registered.
   */
  private FTreeModelListener treeModelListener;

  /**
   * When false, a domain whose children are all hosts reports zero children and shows as a leaf;
   * changing the flag fires no event by itself.
   */
  private boolean showHosts = false;

  SelectDomainPanelTreeModel(final PolicyDomainTreeModel treeModel) {
    this.treeModel = treeModel;
    this.treeModel.addTreeModelListener(
        treeModelListener =
        new TreeModelAdapter() {
          public void treeStructureWillBeChanged(TreeModelEvent e) {
            fireTreeModelListener(e, EventType.STRUCTURE_WILL_BE_CHANGED);
          }

          @Override
          public void treeStructureChanged(TreeModelEvent e) {
            // The root is refreshed before forwarding, so listeners that call getRoot while
            // handling the event already see the new tree.
            rootDomain = treeModel.getRoot();
            fireTreeModelListener(e, EventType.STRUCTURE_CHANGED);
          }

          public void treeStructureWasChanged(TreeModelEvent e) {
            fireTreeModelListener(e, EventType.STRUCTURE_WAS_CHANGED);
          }
        });
  }

  void setShowHosts(boolean b) {
    showHosts = b;
  }

  void setRootDomain(final Domain rootDomain) {
    this.rootDomain = rootDomain;
    if( rootDomain != null )
      fireTreeStructureChanged();
    else {
      // A null root fires no change event and stops all forwarding; no code here registers the
      // listener again.
      treeModel.removeTreeModelListener(treeModelListener);
    }
  }

  @Override
  public Domain getRoot() {
    return rootDomain;
  }

  @Override
  public int getIndexOfChild(final Object parent, final Object child) {
    return ((Domain) parent).indexOf((Domain) child);
  }

  @Override
  public Domain getChild(final Object parent, final int index) {
    return ((Domain) parent).getChildAt(index);
  }

  @Override
  public int getChildCount(Object parent) {

    // A null parent, as with an unset root, yields zero children instead of a cast failure.
    if( parent == null )
      return 0;
    final Domain parentDomain = (Domain) parent;
    if( showHosts ) {
      return parentDomain.getChildCount();
    }

    return parentDomain.getCompositeDomainChildCount();
  }

  @Override
  public boolean isLeaf(Object node) {

    if( node == null )
      return true;

    final Domain domain = (Domain) node;
    if( showHosts ) {
      return domain.getChildCount() == 0;
    }

    return domain.getCompositeDomainChildCount() == 0;
  }

  /**
   * Returns null for a null path, otherwise the last path element cast to Domain.
   */
  public Domain getDomain(TreePath path) {
    if( path == null )
      return null;
    return (Domain) path.getLastPathComponent();
  }

  public TreePath getPath(Domain domain) {
    return new TreePath(domain.getPathToRoot());
  }

}
