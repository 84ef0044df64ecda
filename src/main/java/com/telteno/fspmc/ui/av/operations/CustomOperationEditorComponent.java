/*
 * Lays out an operation editor's widgets on a grid. A heading label with an optional icon sits on
 * top, read-only help text sits below it, and a start button, cancel button and status label share
 * the last row. Setters fill in the texts, and getters hand out single widgets so another panel
 * can place them in its own grid.
 */
package com.telteno.fspmc.ui.av.operations;

import com.telteno.common.awt.CommonStrings;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTextPane;
import com.telteno.common.awt.UiUtils;
import com.telteno.fsa.operation.OperationEditorComponent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

final class CustomOperationEditorComponent extends OperationEditorComponent
{
    protected FLabel titleLabel;
    private FTextPane help;

    @Override
    protected void createUi()
    {
        setOpaque(false);
        titleLabel = UiUtils.createHeading2Label(null);

        // statusLabel, startButton and cancelButton are inherited fields that are created here.
        statusLabel = new FLabel();
        help = new FTextPane();
        help.setOpaque(false);
        help.setEditable(false);

        startButton = new FButton();
        cancelButton = new FButton(CommonStrings.CANCEL);

        statusLabel.setHorizontalAlignment(SwingConstants.LEFT);

        add(
                titleLabel,
                FGridBagLayout.getSharedConstraints(
                        0, 0, 3, 1, 0.0, 0.0,
                        Anchor.GB_NORTHWEST, Fill.GB_NONE, 5, 5, 5, 5));

        add(
                help,
                FGridBagLayout.getSharedConstraints(
                        0, 1, 2, 1, 0.0, 0.0,
                        Anchor.GB_NORTHWEST, Fill.GB_NONE, 5, 30, 5, 5));


        add(
                startButton,
                FGridBagLayout.getSharedConstraints(
                        0, 2, 1, 1, 0.0, 0.0,
                        Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 5, 30, 5, 5));

        add(
                cancelButton,
                FGridBagLayout.getSharedConstraints(
                        1, 2, 1, 1, 0.0, 0.0,
                        Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 5, 5, 5, 5));

        add(
                statusLabel,
                FGridBagLayout.getSharedConstraints(
                        2, 2, 1, 1, 0.0, 0.0,
                        Anchor.GB_NORTHWEST, Fill.GB_NONE, 5, 20, 5, 5));
    }

    void setTitle(String title)
    {
        titleLabel.setText(title);
    }

    void setIcon(Icon icon)
    {
        titleLabel.setIcon(icon);
    }

    public void setHelp(String description)
    {
        help.setText(description);
        // Setting the minimum size to the preferred size after the text changes keeps the grid
        // from shrinking the help text below what it needs.
        help.setMinimumSize(help.getPreferredSize());
    }

    public void setActionName(String name)
    {
        startButton.setText(name);
    }

    /**
     * Does nothing here; the only text shown below the title is what setHelp supplies.
     */
    @Override
    public void setOperationDescription(String description)
    {
    }

    /**
     * Adding a returned widget to another container moves it there, since a Swing component has
     * only one parent.
     */
    JComponent getTitleLabel()
    {
        return titleLabel;
    }

    JComponent getHelpLabel()
    {
        return help;
    }

    JComponent getActionButton()
    {
        return startButton;
    }

    JComponent getCancelButton()
    {
        return cancelButton;
    }

    JComponent getStatusLabel()
    {
        return statusLabel;
    }

    /**
     * Does nothing; the button text is set only through setActionName.
     */
    @Override
    public void setOperationButtonName(String name)
    {
    }
}
