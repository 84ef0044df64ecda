/*
 * Shows a leaf's value read-only, either in a single-line field or in a word-wrapping multi-line
 * area inside a scroll pane. Each call to selectTextValueEditor clears the panel, lays out the
 * chosen component and records it in valueEditor, which getComponentByID(4) returns. init makes
 * both components read-only and starts in single-line mode.
 */
package com.telteno.fsa.status.editors;

import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTextArea2;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiUtils;

import java.awt.Component;

import javax.swing.text.JTextComponent;

/**
 * Panel of the status LeafEditor: the leaf's value in a read-only text component, either a
 * single-line field or a multi-line area in a scroll pane (see selectTextValueEditor). Id 4 is the
 * text component in use.
 */
public class LeafEditorComponent extends DefaultStatusEditorComponent {

    private final FTextField singleLineEditor = new FTextField();

    private final FTextArea2 multiLineEditor = new FTextArea2();

    private final FScrollPane multiLineScrollPane = new FScrollPane(multiLineEditor);

    private final FPanel strut = UiUtils.createStrut();

    /**
     * Starts as the single-line field, so getComponentByID(4) returns a component even before init
     * runs.
     */
    private JTextComponent valueEditor = singleLineEditor;

    public LeafEditorComponent() {
        super();
    }

    @Override
    public void init() {
        super.init();
        singleLineEditor.setEditable(false);
        multiLineEditor.setEditable(false);
        multiLineEditor.setLineWrap(true);
        multiLineEditor.setWrapStyleWord(true);
        // The row count of 1 is ignored here because multiline is false.
        selectTextValueEditor(false, 1, false);
    }

    @Override
    public void selectTextValueEditor(boolean multiline, int rowCount, boolean fillVertically) {
        // Clearing first keeps repeated calls from stacking the old editor or strut.
        removeAll();
        if (multiline) {
            multiLineEditor.setRows(rowCount);
            valueEditor = multiLineEditor;
            // With fillVertically, a y-weight of 1.0 and both-way fill let the scroll pane take
            // all spare height. Otherwise it keeps the height of its rows.
            add(multiLineScrollPane, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, fillVertically ? 1.0 : 0.0,
                    FGridBagConstraints.Anchor.GB_NORTH,
                    fillVertically ? FGridBagConstraints.Fill.GB_BOTH : FGridBagConstraints.Fill.GB_HORIZONTAL,
                    5, 5, 5, 5));
        } else {
            valueEditor = singleLineEditor;
            add(singleLineEditor, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_NORTH, FGridBagConstraints.Fill.GB_HORIZONTAL, 5, 5, 5, 5));
        }
        // When multiline and fillVertically are both true, the scroll pane already takes the spare
        // height, so no strut is added.
        if (!(multiline && fillVertically)) {
            // The spare height goes below the value.
            add(strut, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 0.0, 1.0,
                    FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        }
        // The layout is recomputed after the children change.
        UiUtils.revalidateAndRepaint(this);
    }

    @Override
    public Component getComponentByID(int id) {
        // Every other id gives null.
        return id == 4 ? valueEditor : null;
    }
}
