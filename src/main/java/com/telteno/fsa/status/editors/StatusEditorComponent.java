package com.telteno.fsa.status.editors;

import java.awt.Component;

/**
 * The panel of a StatusEditor. Implemented by JComponents; StatusEditor.initComponent calls init
 * once before the panel is used.
 */
public interface StatusEditorComponent {

    /**
     * Creates and lays out the components.
     */
    void init();

    /**
     * Shows the text component that displays a leaf value: a multi-line area of rowCount rows
     * (filling the editor's height when fillVertically) or a single-line field. Afterwards
     * getComponentByID(4) returns it.
     */
    void selectTextValueEditor(boolean multiline, int rowCount, boolean fillVertically);

    /**
     * Returns the component with the given id (4 = the value text component), or null.
     */
    Component getComponentByID(int id);
}
