package com.telteno.common.awt.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * Tree model listener that is also told just before and just after a structure change, for
 * example to save the expansion and selection of a tree before it is rebuilt and restore them
 * afterwards (see AbstractTreeModel.fireTreeStructureChanged).
 */
public interface FTreeModelListener extends TreeModelListener {

    /**
     * Called before the listeners are told with treeStructureChanged.
     */
    void treeStructureWillBeChanged(TreeModelEvent e);

    /**
     * Called after all listeners have been told with treeStructureChanged.
     */
    void treeStructureWasChanged(TreeModelEvent e);
}
