package com.telteno.common.awt;

/**
 * A window that may refuse to close. FFrame and FDialog ask it before they close in answer to the
 * window's close button, Esc or {@code requestClosing()}.
 */
public interface Closable {

    /**
     * Called when the window is about to close. It may do the work that closing needs (stop a
     * running task, save state).
     *
     * @return true if the window may close, false to keep it open
     */
    boolean canClose();
}
