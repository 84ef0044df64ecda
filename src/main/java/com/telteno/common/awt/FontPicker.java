/*
 * Builds a panel of font controls and converts between their state and a FontSpec. The constructor
 * fills the family list from the fonts installed on this machine and the size list from SIZES
 * capped at the maximum, then lays the controls out on a grid. setFontSpec selects a spec's
 * values, first adding any family or size not yet listed. getFontSpec then reads back the name,
 * the combined style bits and the size from the current selections.
 */
package com.telteno.common.awt;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import com.telteno.common.style.FontSpec;
import com.telteno.common.util.ResourceUtils;

/**
 * Controls for choosing a font: family, size (up to a maximum) and bold and italic style, read
 * and written as a {@link FontSpec}.
 */
public class FontPicker {

    /** The sizes offered, as far as they do not exceed the maximum. */
    private static final int[] SIZES = {8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 22, 24, 26, 28, 32, 36, 48, 72};

    private final FPanel panel = new FPanel(new FGridBagLayout());

    private final JComboBox<String> nameComboBox;

    private final JComboBox<Integer> sizeComboBox;

    private final FCheckBox boldCheckBox = new FCheckBox(ResourceUtils.getResourceString("bold"));

    private final FCheckBox italicCheckBox = new FCheckBox(ResourceUtils.getResourceString("italic"));

    /**
     * @param maximumSize the largest font size offered
     */
    public FontPicker(int maximumSize) {
        // The families offered depend on the fonts installed where the console runs.
        String[] names = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        nameComboBox = new JComboBox<String>(names);
        List<Integer> sizes = new ArrayList<Integer>();
        // Keeps the order of SIZES, so the list stays ascending; a maximum of 20 offers ten sizes,
        // 8 to 20, and a maximum below 8 offers none.
        for (int size : SIZES) {
            if (size <= maximumSize) {
                sizes.add(size);
            }
        }
        sizeComboBox = new JComboBox<Integer>(sizes.toArray(new Integer[sizes.size()]));

        FLabel nameLabel = new FLabel(ResourceUtils.getResourceString("name"));
        nameLabel.setLabelFor(nameComboBox);
        FLabel sizeLabel = new FLabel(ResourceUtils.getResourceString("size"));
        sizeLabel.setLabelFor(sizeComboBox);

        // Only the name box has a horizontal weight, so it takes any extra width; the check boxes
        // below start in column 1 and span three columns, lining up under it.
        panel.add(nameLabel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
        panel.add(nameComboBox, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 10));
        panel.add(sizeLabel, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 5));
        panel.add(sizeComboBox, FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
        panel.add(boldCheckBox, FGridBagLayout.getSharedConstraints(1, 1, 3, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 5, 0, 0, 0));
        panel.add(italicCheckBox, FGridBagLayout.getSharedConstraints(1, 2, 3, 1, 0.0, 0.0,
                FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));
    }

    /** Returns the component that holds the controls. */
    public JComponent getComponent() {
        return panel;
    }

    /** Shows the font; a family or size not offered yet is added to the choices. */
    public void setFontSpec(FontSpec fontSpec) {
        String name = fontSpec.getName();
        // Adding a family that is not installed lets the spec come back unchanged from
        // getFontSpec.
        if (!contains(nameComboBox, name)) {
            nameComboBox.addItem(name);
        }
        nameComboBox.setSelectedItem(name);

        Integer size = Integer.valueOf(fontSpec.getSize());
        if (!contains(sizeComboBox, size)) {
            int index = 0;
            // Finds the first listed size not smaller than the new one; inserting 15 into the full
            // list walks past 8 to 14 and lands at index 7, before 16, so the order stays
            // ascending.
            while (index < sizeComboBox.getItemCount() && sizeComboBox.getItemAt(index).intValue() < size.intValue()) {
                index++;
            }
            sizeComboBox.insertItemAt(size, index);
        }
        sizeComboBox.setSelectedItem(size);

        // The style is a bit mask; each box shows one bit, so BOLD | ITALIC ticks both, and any
        // other bits are not kept.
        boldCheckBox.setSelected((fontSpec.getStyle() & Font.BOLD) != 0);
        italicCheckBox.setSelected((fontSpec.getStyle() & Font.ITALIC) != 0);
    }

    /** Returns the font chosen. */
    public FontSpec getFontSpec() {
        // Rebuilds the mask from the two boxes; with neither ticked the style is 0, plain.
        int style = (boldCheckBox.isSelected() ? Font.BOLD : 0) | (italicCheckBox.isSelected() ? Font.ITALIC : 0);
        return new FontSpec((String) nameComboBox.getSelectedItem(), style,
                ((Integer) sizeComboBox.getSelectedItem()).intValue());
    }

    /**
     * Uses equals rather than identity, so a size matches a listed Integer of the same value even
     * when it is a different object.
     */
    private static <T> boolean contains(JComboBox<T> comboBox, T item) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (comboBox.getItemAt(i).equals(item)) {
                return true;
            }
        }
        return false;
    }
}
