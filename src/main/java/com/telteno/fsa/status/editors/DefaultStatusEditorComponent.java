package com.telteno.fsa.status.editors;

import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;

import java.awt.Component;

/**
 * Base panel of the status editors, on a grid-bag layout. It has no value text component:
 * selectTextValueEditor does nothing and getComponentByID returns null; subclasses add their
 * components in init.
 */
public class DefaultStatusEditorComponent extends FPanel implements StatusEditorComponent {

    protected DefaultStatusEditorComponent() {
        super(new FGridBagLayout());
    }

    @Override
    public void init() {
    }

    @Override
    public void selectTextValueEditor(boolean multiline, int rowCount, boolean fillVertically) {
    }

    @Override
    public Component getComponentByID(int id) {
        return null;
    }
}
