package com.telteno.common.awt;

import javax.swing.DefaultListSelectionModel;

/**
 * The console's list selection model; subclasses restrict what can be selected.
 */
public class FListSelectionModel extends DefaultListSelectionModel {

    private static final long serialVersionUID = 1L;
}
