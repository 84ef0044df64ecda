package com.telteno.common.awt.tree;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Base of tree models: keeps the listeners and fires the events. A structure change is announced
 * to FTreeModelListeners before (STRUCTURE_WILL_BE_CHANGED) and after (STRUCTURE_WAS_CHANGED) all
 * listeners are told of it.
 */
public abstract class AbstractTreeModel implements TreeModel {

    /**
     * The kinds of event the model fires.
     */
    public enum EventType {
        NODES_CHANGED,
        NODES_INSERTED,
        NODES_REMOVED,
        STRUCTURE_WILL_BE_CHANGED,
        STRUCTURE_CHANGED,
        STRUCTURE_WAS_CHANGED
    }

    private final EventListenerList listenerList = new EventListenerList();

    public void addTreeModelListener(TreeModelListener listener) {
        listenerList.add(TreeModelListener.class, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listenerList.remove(TreeModelListener.class, listener);
    }

    /**
     * Values are not edited in place here; subclasses that allow it override this.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * Tells that the whole tree changed, from the root down.
     */
    protected void fireTreeStructureChanged() {
        final Object root = getRoot();
        fireTreeStructureChanged(root == null ? new TreeModelEvent(this, (TreePath) null)
            : new TreeModelEvent(this, new Object[] {root}));
    }

    /**
     * Tells that the structure below the event's path changed: FTreeModelListeners first hear that
     * it will change, then all listeners that it changed, then FTreeModelListeners that it was
     * changed.
     */
    protected void fireTreeStructureChanged(TreeModelEvent e) {
        fireTreeModelListener(e, EventType.STRUCTURE_WILL_BE_CHANGED);
        fireTreeModelListener(e, EventType.STRUCTURE_CHANGED);
        fireTreeModelListener(e, EventType.STRUCTURE_WAS_CHANGED);
    }

    protected void fireTreeNodesChanged(TreeModelEvent e) {
        fireTreeModelListener(e, EventType.NODES_CHANGED);
    }

    protected void fireTreeNodesInserted(TreeModelEvent e) {
        fireTreeModelListener(e, EventType.NODES_INSERTED);
    }

    protected void fireTreeNodesRemoved(TreeModelEvent e) {
        fireTreeModelListener(e, EventType.NODES_REMOVED);
    }

    /**
     * Tells the listeners one kind of event, in the order they were added; the will-be-changed and
     * was-changed events reach only FTreeModelListeners.
     */
    protected void fireTreeModelListener(TreeModelEvent e, EventType type) {
        final Object[] listeners = listenerList.getListenerList();
        for (int i = 1; i < listeners.length; i += 2) {
            final TreeModelListener listener = (TreeModelListener) listeners[i];
            switch (type) {
            case NODES_CHANGED:
                listener.treeNodesChanged(e);
                break;
            case NODES_INSERTED:
                listener.treeNodesInserted(e);
                break;
            case NODES_REMOVED:
                listener.treeNodesRemoved(e);
                break;
            case STRUCTURE_CHANGED:
                listener.treeStructureChanged(e);
                break;
            case STRUCTURE_WILL_BE_CHANGED:
                if (listener instanceof FTreeModelListener) {
                    ((FTreeModelListener) listener).treeStructureWillBeChanged(e);
                }
                break;
            case STRUCTURE_WAS_CHANGED:
                if (listener instanceof FTreeModelListener) {
                    ((FTreeModelListener) listener).treeStructureWasChanged(e);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown event type: " + type);
            }
        }
    }
}
