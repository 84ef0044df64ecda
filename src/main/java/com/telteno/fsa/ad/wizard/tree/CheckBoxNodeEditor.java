package com.telteno.fsa.ad.wizard.tree;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Tree cell editor of the AD tree view: a node that shows a check box (see
 * TreeNode.needsDisplayingCheckbox) is edited with a CheckBoxNodeRenderer, and ticking or clearing
 * its box checks or unchecks the container together with its subtree (TreeNode.setChecked) and
 * ends the editing. Other nodes are not editable.
 */
class CheckBoxNodeEditor extends AbstractCellEditor implements TreeCellEditor {

    private static final long serialVersionUID = 1L;

    private final AdTreeView tree;

    private final CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();

    /** The node being edited; null while the editor component is being prepared. */
    private TreeNode editingNode = null;

    /** The node last edited, handed back as the cell value. */
    private TreeNode editedNode = null;

    CheckBoxNodeEditor(AdTreeView tree) {
        this.tree = tree;
        renderer.getCheckbox().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                checkboxChanged();
            }
        });
    }

    private void checkboxChanged() {
        final TreeNode node = editingNode;
        if (node != null) {
            editingNode = null;
            node.setChecked(renderer.getCheckbox().isSelected(), true);
            stopCellEditing();
            // Checking a node also checks its ancestors and its subtree, so all rows may change.
            tree.repaint();
        }
    }

    @Override
    public boolean isCellEditable(EventObject event) {
        TreePath path = null;
        if (event instanceof MouseEvent) {
            final MouseEvent mouseEvent = (MouseEvent) event;
            if (!SwingUtilities.isLeftMouseButton(mouseEvent)) {
                return false;
            }
            path = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
        } else if (event == null || event.getSource() == tree) {
            path = tree.getSelectionPath();
        }
        final TreeNode node = TreeNode.fromPath(path);
        return node != null && node.needsDisplayingCheckbox();
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
                                                boolean leaf, int row) {
        // The renderer sets the box from the node; that must not count as a change.
        editingNode = null;
        final Component component = renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row,
            true);
        editingNode = TreeNode.fromPathComponent(value);
        editedNode = editingNode;
        return component;
    }

    @Override
    public Object getCellEditorValue() {
        return editedNode;
    }

    @Override
    public void cancelCellEditing() {
        editingNode = null;
        super.cancelCellEditing();
    }

    @Override
    public boolean stopCellEditing() {
        editingNode = null;
        return super.stopCellEditing();
    }
}
