package com.telteno.policy.editors;

import DataFellows.TelteNo.policy.impl.SnmpVar;

import javax.swing.DefaultComboBoxModel;

/**
 * The model of a value editor's choice list: the choice items (SnmpVar) of a PolicyChoice, or a
 * placeholder text when there are none. Subclasses tell which items are acceptable; the editor
 * draws the others in red.
 */
public class PolicyChoiceModel extends DefaultComboBoxModel<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Appends an item; the first item added to an empty model becomes the selection.
     */
    public void addObject(Object item) {
        addElement(item);
    }

    /**
     * Removes every item and the selection.
     */
    public void removeAllObjects() {
        removeAllElements();
    }

    /**
     * @return true if the item may be chosen; every item by default
     */
    protected boolean isAcceptable(SnmpVar item) {
        return true;
    }
}
