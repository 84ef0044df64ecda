package com.telteno.common.awt;

import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

/**
 * Combo box (and list) model that works directly on a given list: the model's changes go into
 * the list, and the list's own contents are what the model shows. Changes made to the list
 * directly are not announced to the model's listeners.
 */
public class FComboBoxModel<E> extends AbstractListModel<E> implements MutableComboBoxModel<E> {

    private static final long serialVersionUID = 1L;

    private final List<E> items;

    private Object selectedItem;

    /**
     * A model on the list (not a copy); its first item, if any, is selected.
     */
    public FComboBoxModel(List<E> items) {
        if (items == null) {
            throw new NullPointerException("items");
        }
        this.items = items;
        if (!items.isEmpty()) {
            selectedItem = items.get(0);
        }
    }

    public int getSize() {
        return items.size();
    }

    public E getElementAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(Object item) {
        if (selectedItem == null ? item != null : !selectedItem.equals(item)) {
            selectedItem = item;
            fireContentsChanged(this, -1, -1);
        }
    }

    /**
     * Adds the item last; the first item added to an empty model with no selection is selected.
     */
    public void addElement(E item) {
        items.add(item);
        final int index = items.size() - 1;
        fireIntervalAdded(this, index, index);
        if (items.size() == 1 && selectedItem == null && item != null) {
            setSelectedItem(item);
        }
    }

    public void insertElementAt(E item, int index) {
        items.add(index, item);
        fireIntervalAdded(this, index, index);
    }

    /**
     * Removes the item at the index; when it was selected, its neighbour becomes selected.
     */
    public void removeElementAt(int index) {
        if (items.get(index) == selectedItem) {
            if (index == 0) {
                setSelectedItem(items.size() == 1 ? null : items.get(1));
            } else {
                setSelectedItem(items.get(index - 1));
            }
        }
        items.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    public void removeElement(Object item) {
        final int index = items.indexOf(item);
        if (index >= 0) {
            removeElementAt(index);
        }
    }

    /**
     * Removes every item and the selection.
     */
    public void removeAllElements() {
        final int size = items.size();
        if (size > 0) {
            items.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
        selectedItem = null;
    }
}
