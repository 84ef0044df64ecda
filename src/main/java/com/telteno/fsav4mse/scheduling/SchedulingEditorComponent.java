/*
 * Extends the table editor component with a Copy button. The button sits second in the row
 * controls, after component 3 and before components 4, 5 and 11. It can be fetched under
 * COPY_BUTTON_ID, so SchedulingEditor can attach its listener and control its enabled state. Bulk
 * enabling and disabling also reaches the button.
 */
package com.telteno.fsav4mse.scheduling;

import com.telteno.common.awt.FButton;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.fsa.policy.editors.TableEditorComponent;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;

public class SchedulingEditorComponent
    extends TableEditorComponent
{

    //
    // CONSTANTS
    //

    public static final int COPY_BUTTON_ID =
        20;


    //
    // INSTANCE VARIABLES
    //

    private final FButton copyButton =
        new FButton(ResourceUtils.getResourceString("copyButtonLabel"));


    //
    // CONSTRUCTORS
    //

    public SchedulingEditorComponent(
            final PropertiesStore propertiesStore)
    {
        super(propertiesStore);
    }


    //
    // METHODS
    //

    @Override
    protected Collection<JComponent> createRowControls()
    {
        return Arrays.asList(
            new JComponent[]{
                getComponentById(3, JComponent.class),
                copyButton,
                getComponentById(4, JComponent.class),
                getComponentById(5, JComponent.class),
                getComponentById(11, JComponent.class)});
    }

    @Override
    public JComponent getComponentById(
        final int componentId)
    {
        switch (componentId)
        {
            // This case is checked before the superclass lookup, so any superclass component that
            // also used ID 20 could no longer be reached through this method.
            case COPY_BUTTON_ID:
                return copyButton;
            default:
                return super.getComponentById(componentId);
        }
    }


    @Override
    public void setAllComponentsEnabled(final boolean enabled)
    {
        super.setAllComponentsEnabled(enabled);
        // The button is not managed by the superclass, so it has to be toggled here to stay in
        // step with the other controls.
        copyButton.setEnabled(enabled);
    }

}
