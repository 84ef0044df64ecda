package com.telteno.common.awt;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JRootPane;

/**
 * Frame with an FRootPane. A closable frame closes (is disposed) when the user closes it, unless
 * it is a {@link Closable} that refuses; a frame that is not closable leaves closing to its window
 * listeners.
 */
public class FFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    private final boolean closable;

    public FFrame() {
        this("");
    }

    public FFrame(String title) {
        this(title, true);
    }

    /**
     * @param closable whether the frame closes itself when the user closes it
     */
    public FFrame(String title, boolean closable) {
        super(title);
        this.closable = closable;
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (FFrame.this.closable
                        && (!(FFrame.this instanceof Closable) || ((Closable) FFrame.this).canClose())) {
                    dispose();
                }
            }
        });
    }

    @Override
    protected JRootPane createRootPane() {
        FRootPane rootPane = new FRootPane();
        rootPane.setOpaque(true);
        return rootPane;
    }

    /**
     * Closes the frame as if the user had clicked its close button: the window listeners are told
     * and the frame closes as described above.
     */
    public void requestClosing() {
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    /**
     * Sets the button that Enter presses.
     */
    public void setDefaultButton(JButton button) {
        getRootPane().setDefaultButton(button);
    }
}
