package com.telteno.common.awt;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * The console's combo box.
 */
public class FComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    public FComboBox() {
        super();
    }

    public FComboBox(ComboBoxModel<E> model) {
        super(model);
    }

    public FComboBox(E[] items) {
        super(items);
    }

    /**
     * A combo box with a copy of the items, the first one selected.
     */
    public FComboBox(List<E> items) {
        super(new FComboBoxModel<E>(new ArrayList<E>(items)));
    }
}
