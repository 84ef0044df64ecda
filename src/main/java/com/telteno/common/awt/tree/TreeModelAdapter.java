package com.telteno.common.awt.tree;

import javax.swing.event.TreeModelEvent;

/**
 * An FTreeModelListener that does nothing; subclasses override the calls they need.
 */
public class TreeModelAdapter implements FTreeModelListener {

    public void treeNodesChanged(TreeModelEvent e) {
    }

    public void treeNodesInserted(TreeModelEvent e) {
    }

    public void treeNodesRemoved(TreeModelEvent e) {
    }

    public void treeStructureChanged(TreeModelEvent e) {
    }

    public void treeStructureWillBeChanged(TreeModelEvent e) {
    }

    public void treeStructureWasChanged(TreeModelEvent e) {
    }
}
