package com.telteno.policy.editors.restrictions;

import com.telteno.common.awt.FToggleButton;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;

import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;

/**
 * Toggle button whose selected state is the value; its icons also show whether that value is
 * inherited or overridden.
 */
public class FinalButton extends FToggleButton {

    private static final Icon nonFinalOverriddenIcon = Style.getCommonIcon("lock-open-blue", 16);
    private static final Icon finalOverriddenIcon = Style.getCommonIcon("lock-closed-blue", 16);
    private static final Icon nonFinalInheritedIcon = Style.getCommonIcon("lock-open-grey", 16);
    private static final Icon finalInheritedIcon = Style.getCommonIcon("lock-closed-grey", 16);

    public FinalButton() {

        // Zero margin, no border, no fill and no focus ring, so only the 16-pixel icon is drawn.
        Insets margin = new Insets(0, 0, 0, 0);
        setMargin(margin);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setBorder(BorderFactory.createEmptyBorder());

        // Starts as not final and inherited.
        setValue(false, true);
    }

    /**
     * Sets the value, depending on the if it's set by overriding or inheriting.
     * @param value the value to be shown by the button
     * @param isInherited true if the value is set by inheriting, false if by
     * overriding
     */
    public void setValue(boolean value, boolean isInherited) {
        if (isInherited) {
            setIcon(nonFinalInheritedIcon);
            setSelectedIcon(finalInheritedIcon);
        } else {
            setIcon(nonFinalOverriddenIcon);
            setSelectedIcon(finalOverriddenIcon);
        }
        // Whatever the inherited flag, the pressed icon is the blue icon for the opposite of the
        // current value.
        setPressedIcon(value ? nonFinalOverriddenIcon : finalOverriddenIcon);
        setSelected(value);

        // Read after setSelected so the tooltip matches the new value.
        String ttPropertyName = isSelected() ? "tooltip.selected" : "tooltip.notSelected";
        setToolTipText(ResourceUtils.getResourceString(ttPropertyName));
    }

    /**
     * Returns the value of the button
     * @return true if the button is in selected state, false otherwise
     */
    public boolean getValue() {
        return isSelected();
    }
}
