package com.telteno.common.awt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.JTextComponent;

import com.telteno.common.util.ResourceUtils;

/**
 * Mark placed beside a field that must be filled in. It is shown while the user can edit the
 * field (editable and enabled) and hidden otherwise.
 */
public class RequiredFieldMark extends FLabel {

    private static final long serialVersionUID = 1L;

    /**
     * @param field the required field
     * @param name the component name of the mark
     */
    public RequiredFieldMark(final JTextComponent field, String name) {
        super(ResourceUtils.getResourceString("mark"));
        setName(name);
        setToolTipText(ResourceUtils.getResourceString("toolTip"));
        setVisible(field.isEditable() && field.isEnabled());
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                setVisible(field.isEditable() && field.isEnabled());
            }
        };
        field.addPropertyChangeListener("editable", listener);
        field.addPropertyChangeListener("enabled", listener);
    }
}
