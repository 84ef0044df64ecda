package com.telteno.common.awt;

/**
 * Horizontal line that separates two groups of controls on a page.
 */
public class GroupSeparator extends FSeparator {

    private static final long serialVersionUID = 1L;

    public GroupSeparator() {
        super(true);
    }
}
