package com.telteno.common.awt;

import java.awt.Insets;

/**
 * The small "..." button beside a field that opens a chooser for the field's value.
 */
public class BrowseButton extends FButton {

    private static final long serialVersionUID = 1L;

    public BrowseButton() {
        super("...");
        setMargin(new Insets(0, 4, 0, 4));
    }
}
