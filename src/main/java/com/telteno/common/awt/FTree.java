package com.telteno.common.awt;

import com.telteno.common.awt.tree.FTreeCellRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The console's tree: its nodes are rendered by an FTreeCellRenderer through a
 * TreeObjectRenderingCustomizer (icons, tool tips, fonts, colours), and it shows tool tips.
 */
public class FTree extends JTree {

    private static final long serialVersionUID = 1L;

    private TreeObjectRenderingCustomizer treeObjectRenderingCustomizer;

    /**
     * An empty tree, until a model is set.
     */
    public FTree() {
        this((TreeModel) null);
    }

    /**
     * A tree whose root (not shown) has the values as children.
     */
    public FTree(Object[] values) {
        super(values);
        init();
    }

    public FTree(TreeModel model) {
        super(model);
        init();
    }

    private void init() {
        setCellRenderer(new FTreeCellRenderer());
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Sets the customizer that the cell renderer asks for icons, tool tips, fonts and colours;
     * null sets the default one.
     */
    public void setTreeObjectRenderingCustomizer(TreeObjectRenderingCustomizer customizer) {
        this.treeObjectRenderingCustomizer = customizer;
        repaint();
    }

    public TreeObjectRenderingCustomizer getTreeObjectRenderingCustomizer() {
        return treeObjectRenderingCustomizer != null ? treeObjectRenderingCustomizer
            : DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();
    }

    /**
     * Makes the rows high enough for icons of the height and for a line of text.
     */
    public void setRowHeightToFitIcon(int iconHeight) {
        final int textHeight = getFontMetrics(getFont()).getHeight();
        setRowHeight(Math.max(textHeight, iconHeight) + 2);
    }

    /**
     * Returns the node of the (first) selected path, or null when nothing is selected.
     */
    public Object getSelectedNode() {
        final TreePath path = getSelectionPath();
        return path != null ? path.getLastPathComponent() : null;
    }

    /**
     * Returns the selected paths without those whose ancestor is selected too, or null when
     * nothing is selected.
     */
    public TreePath[] getSelectionPathsWithoutDescendants() {
        final TreePath[] paths = getSelectionPaths();
        if (paths == null) {
            return null;
        }
        final List<TreePath> topmost = new ArrayList<TreePath>(paths.length);
        for (TreePath path : paths) {
            boolean ancestorSelected = false;
            for (TreePath other : paths) {
                if (other != path && !other.equals(path) && other.isDescendant(path)) {
                    ancestorSelected = true;
                    break;
                }
            }
            if (!ancestorSelected) {
                topmost.add(path);
            }
        }
        return topmost.toArray(new TreePath[topmost.size()]);
    }
}
