/*
 * A tree model with one root object whose text summarizes the host counts and the timeout, and
 * whose children are the sorted disconnected hosts. rebuild replaces the whole list and fires the
 * events views need: a structure change, then a root change, then an insertion of all hosts. The
 * model also holds the node under the mouse, which the panel sets and the renderer reads. Editing
 * through the tree is not supported.
 */
package com.telteno.fspmc.ui.advanced.status;

import com.telteno.common.awt.FFloatDocument;
import com.telteno.common.awt.tree.AbstractTreeModel;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fspms.api.domain.Host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

final class HostStatisticsTreeModel extends AbstractTreeModel {

  /**
   * Replaced wholesale by rebuild. getHosts returns this live list, not a copy.
   */
  private List<Host> disconnectedHosts = new ArrayList<>();

  private final RootObject root;

  private Object mouseOverNode = null;

  HostStatisticsTreeModel() {
    root = new RootObject();
  }

  @Override
  public Object getRoot() {
    return root;
  }

  int size() {
    return disconnectedHosts.size();
  }

  Collection<Host> getHosts() {
    return disconnectedHosts;
  }

  void setMouseOverNode(final Object domain) {

    nodeChanged(mouseOverNode);

    mouseOverNode = domain;

    nodeChanged(mouseOverNode);
  }

  /**
   * Builds the event path from the root, because hosts sit directly under it. Null is ignored so
   * callers can pass an unset node.
   */
  void nodeChanged(final Object node) {

    if (node != null) {
      if (node != root) {
        fireTreeNodesChanged(new TreeModelEvent(this, new Object[] {root, node}));
      } else {
        fireTreeNodesChanged(new TreeModelEvent(this, new Object[] {root}));
      }
    }
  }

  Object getMouseOverNode() {
    return mouseOverNode;
  }

  void rebuild(final List<Host> disconnectedHosts, final int neverConnectedHostsCount,
          final long disconnectedHostTimeout) {

    // Emptying the list before the structure change lets views drop the old children before the
    // new ones are inserted.
    this.disconnectedHosts = Collections.emptyList();

    fireTreeStructureChanged();

    // Sorts the caller's list in place, which requires the hosts to be mutually comparable.
    Collections.sort(disconnectedHosts);

    this.disconnectedHosts = disconnectedHosts;

    // RootObject.update reads this.disconnectedHosts, so it must run after the new list is
    // assigned.
    root.update(neverConnectedHostsCount, disconnectedHostTimeout);

    // Tells the views that the root's text changed, so that they measure it again.
    nodeChanged(root);

    int disconnectedHostsCount = disconnectedHosts.size();

    // Indices 0 to n-1 report every host as newly inserted, in sorted order.
    int[] childIndices = new int[disconnectedHostsCount];
    Object[] children = new Object[disconnectedHostsCount];

    int i = 0;

    for (final Host host : disconnectedHosts) {
      childIndices[i] = i;
      children[i] = host;
      i++;
    }

    fireTreeNodesInserted(new TreeModelEvent(this, getRootPath(), childIndices, children));
  }

  TreePath getRootPath() {
    return new TreePath(getRoot());
  }

  @Override
  public int getIndexOfChild(final Object parent, final Object child) {

    if (parent == root) {
      return disconnectedHosts.indexOf(child);
    } else {
      return -1;
    }
  }

  @Override
  public Object getChild(final Object parent, final int index) {

    if (parent == root) {
      return disconnectedHosts.get(index);
    } else {
      return null;
    }
  }

  @Override
  public int getChildCount(final Object parent) {

    if (parent == root) {
      return disconnectedHosts.size();
    } else {
      return 0;
    }
  }

  @Override
  public boolean isLeaf(final Object node) {
    // The root is a leaf when there are no hosts, so no expand handle is shown for an empty list.
    return node != root || disconnectedHosts.size() == 0;
  }

  @Override
  public void valueForPathChanged(final TreePath path, final Object newValue) {
    throw new UnsupportedOperationException();
  }

  private final class RootObject {

    private String disconnectedHostsInfo;

    private void update(int newHostsCount, final long disconnectedHostTimeout) {

      // Converts the timeout from milliseconds to days. For example, 172800000 becomes 2.0. A zero
      // or negative timeout is shown as 1 day.
      double days = ((double) disconnectedHostTimeout) / 86400000; // 60*60*24*1000

      if (days <= 0) {
        days = 1;
      }

      int count = disconnectedHosts.size();

      // An empty list uses the zero-count text with the never-connected count. Otherwise the text
      // uses the disconnected count.
      if (count == 0) {

        disconnectedHostsInfo = ResourceUtils.getResourceString("zeroStatisticsLink",
                new Object[] {IntegerUtils.asInteger(newHostsCount),
                        FFloatDocument.cut(days, 4)});

      } else {

        disconnectedHostsInfo = ResourceUtils.getResourceString("statisticsLink",
                new Object[] {IntegerUtils.asInteger(count),
                        FFloatDocument.cut(days, 4)});
      }
    }

    @Override
    public String toString() {
      return disconnectedHostsInfo;
    }
  }
}
