/*
 * A Swing multi-line text area that keeps one fixed selection color across look-and-feel changes
 * and switches its background color whenever editability is toggled.
 */
package com.telteno.common.awt;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Reference implementation of a text area with possible multiple lines.
 *
 */
@Deprecated
// <FlawFinder: ignore>
public class FTextArea extends JTextArea {

    public FTextArea() {
        super();
    }

    public FTextArea(Document doc, String name) {
        super(doc);
        setName(name);
    }

    public FTextArea(Document doc) {
        super(doc);
    }

    public FTextArea(String text) {
        super(text);
    }

    /**
     * Applies a custom selection color.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        // This runs after super.updateUI() because installing the look-and-feel defaults would
        // otherwise overwrite the custom selection color.
        setSelectionColor(Color.decode("#588bc4"));
    }

    @Override
    public void setEditable(boolean b) {
        super.setEditable(b);
        // Editable areas take the look-and-feel's text area background, and read-only areas take
        // the "control" color.
        setBackground(UIManager.getColor(b ? "TextArea.background" : "control"));
    }

}
