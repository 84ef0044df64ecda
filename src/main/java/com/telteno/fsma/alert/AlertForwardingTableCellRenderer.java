/*
 * Renders an alert-forwarding cell as a centered checkbox, with a small browse button to its right
 * when the cell has a non-empty value. The checkbox shows whether the value is non-null and is
 * dimmed for rows the table model marks as inherited. It is disabled in read-only mode or when
 * there is no domain. getComponentBounds reports where the checkbox and the button were laid out.
 */
package com.telteno.fsma.alert;

import com.telteno.common.awt.BrowseButton;
import com.telteno.common.awt.FCheckBox;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.UiUtils;
import com.telteno.fsa.policy.editors.PolicyTableCellRenderer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;

final class AlertForwardingTableCellRenderer
    extends PolicyTableCellRenderer 
{
    /**
     * Part codes accepted by getComponentBounds.
     */
    static final int CHECKBOX = 0;
    static final int PARAMS_BUTTON = 1;

    private final AlertForwardingTableEditor editor;
    
    private final FCheckBox valueCheckBox = new FCheckBox();
    private final BrowseButton paramsButton = new BrowseButton();
    /**
     * Stands in for the button when the button is hidden; it shares the button's grid cell, so the
     * layout keeps the same width.
     */
    private final FPanel glue2;

    AlertForwardingTableCellRenderer(final AlertForwardingTableEditor editor)
    {
        super(editor);
        this.editor = editor;

        final FPanel glue1 = UiUtils.createStrut();
        glue2 = UiUtils.createStrut();
        // Not opaque, so whatever lies behind the panel shows through.
        final FPanel delegatePanel = new FPanel(new FGridBagLayout());
        delegatePanel.setOpaque(false);
        valueCheckBox.setBorderPaintedFlat(true);
        valueCheckBox.setMargin(new Insets(0, 0, 0, 0));
        paramsButton.setFont(new Font("Serif", Font.PLAIN, 9));

        // Both struts take the button's minimum size, so the columns on either side of the
        // checkbox stay equal and the checkbox stays centered whether or not the button shows.
        final Dimension dialogButtonSize = paramsButton.getMinimumSize();
        glue1.setMinimumSize(dialogButtonSize);
        glue2.setMinimumSize(dialogButtonSize);

        delegatePanel.add(glue1,
                          FGridBagLayout.getSharedConstraints(
                              0, 0, 1, 1, 1.0, 1.0,
                              FGridBagConstraints.Anchor.GB_EAST,
                              FGridBagConstraints.Fill.GB_NONE,
                              0, 0, 0, 3));
        delegatePanel.add(valueCheckBox,
                          FGridBagLayout.getSharedConstraints(
                              1, 0, 1, 1, 0.0, 1.0,
                              FGridBagConstraints.Anchor.GB_CENTER,
                              FGridBagConstraints.Fill.GB_NONE,
                              0, 0, 0, 0));
        delegatePanel.add(paramsButton,
                          FGridBagLayout.getSharedConstraints(
                              2, 0, 1, 1, 1.0, 1.0,
                              FGridBagConstraints.Anchor.GB_WEST,
                              FGridBagConstraints.Fill.GB_NONE,
                              0, 3, 0, 0));
        delegatePanel.add(glue2,
                          FGridBagLayout.getSharedConstraints(
                              2, 0, 1, 1, 1.0, 1.0,
                              FGridBagConstraints.Anchor.GB_WEST,
                              FGridBagConstraints.Fill.GB_NONE,
                              0, 3, 0, 0));

        setDelegate(delegatePanel);
    }

    protected void setValue() 
    {
        final AlertForwardingTableModel model =
            (AlertForwardingTableModel)table.getModel();
        valueCheckBox.setSelected(value != null);
        valueCheckBox.setDimmed(model.isRowInherited(row));
        valueCheckBox.setEnabled(!editor.isReadOnly() &&
                editor.getDomain() != null);

        // A non-null empty value shows a checked box with no button; exactly one of the button and
        // glue2 is visible.
        final boolean dialogButtonVisible =
                (value != null && value.toString().length() > 0);
        paramsButton.setVisible(dialogButtonVisible);
        glue2.setVisible(!dialogButtonVisible);
    }
    
    Rectangle getComponentBounds(final int rendererPart)
    {
        switch (rendererPart)
        {
        case CHECKBOX:
            return valueCheckBox.getBounds();
        case PARAMS_BUTTON:
            return paramsButton.getBounds();
        // Any other part code is a programming error and throws.
        default:
            throw new RuntimeException("unknown renderer part: " +
                rendererPart);
        }
    }
}
