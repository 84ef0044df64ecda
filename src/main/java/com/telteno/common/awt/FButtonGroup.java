package com.telteno.common.awt;

import javax.swing.ButtonGroup;

/**
 * Group of mutually exclusive buttons.
 */
public class FButtonGroup extends ButtonGroup {

    private static final long serialVersionUID = 1L;

    public FButtonGroup() {
        super();
    }
}
