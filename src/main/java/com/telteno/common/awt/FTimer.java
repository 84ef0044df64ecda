package com.telteno.common.awt;

import javax.swing.Timer;

/**
 * Swing timer with the console's default delay and no listener yet; callers add their listener
 * and set whether it repeats.
 */
public class FTimer extends Timer {

    private static final long serialVersionUID = 1L;

    /** Default delay between start and firing, in milliseconds. */
    private static final int DEFAULT_DELAY = 500;

    public FTimer() {
        super(DEFAULT_DELAY, null);
    }
}
