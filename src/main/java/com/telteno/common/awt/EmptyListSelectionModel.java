/*
 * Implements a list selection model in which every query reports no selection and every change
 * request does nothing. Because it keeps no state, a single instance made when the class loads is
 * handed out by the static accessor and shared by all components.
 */
package com.telteno.common.awt;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
 * A selection model in which nothing can ever be selected, for tables and lists that only show
 * data. It keeps no listeners (it never changes), so one instance serves every component.
 */
public final class EmptyListSelectionModel implements ListSelectionModel {

    /**
     * It holds no state, so one instance can serve every table or list.
     */
    private static final EmptyListSelectionModel INSTANCE = new EmptyListSelectionModel();

    /**
     * Returns the shared instance.
     */
    public static EmptyListSelectionModel emptyListSelectionModel() {
        return INSTANCE;
    }

    /**
     * The private constructor makes the static accessor the only way to get a model.
     */
    private EmptyListSelectionModel() {
    }

    /**
     * Ignoring this request, like the other setters, keeps clicks and keys on the component from
     * selecting anything.
     */
    public void setSelectionInterval(int index0, int index1) {
    }

    public void addSelectionInterval(int index0, int index1) {
    }

    public void removeSelectionInterval(int index0, int index1) {
    }

    /**
     * -1 means no selection index, which agrees with isSelectionEmpty returning true.
     */
    public int getMinSelectionIndex() {
        return -1;
    }

    public int getMaxSelectionIndex() {
        return -1;
    }

    public boolean isSelectedIndex(int index) {
        return false;
    }

    public int getAnchorSelectionIndex() {
        return -1;
    }

    public void setAnchorSelectionIndex(int index) {
    }

    public int getLeadSelectionIndex() {
        return -1;
    }

    public void setLeadSelectionIndex(int index) {
    }

    public void clearSelection() {
    }

    public boolean isSelectionEmpty() {
        return true;
    }

    /**
     * No indices are stored, so inserting or removing rows in the component needs no shifting
     * here.
     */
    public void insertIndexInterval(int index, int length, boolean before) {
    }

    public void removeIndexInterval(int index0, int index1) {
    }

    public void setValueIsAdjusting(boolean valueIsAdjusting) {
    }

    public boolean getValueIsAdjusting() {
        return false;
    }

    public void setSelectionMode(int selectionMode) {
    }

    public int getSelectionMode() {
        return SINGLE_SELECTION;
    }

    /**
     * The listener is dropped because the model never changes and so never fires an event.
     */
    public void addListSelectionListener(ListSelectionListener listener) {
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
    }
}
