/*
 * Positions the components of a settings panel in rows, top to bottom in container order. Each
 * component is registered with either a setting editor or an Integer nesting level as its
 * constraint. Phase 1 runs whenever the cached preferred size has been cleared: it measures column
 * widths, sets every x, every width and most heights, and records the height of the rows that do
 * not stretch. Phase 2 runs on every layout and reads those bounds back to set each y, centring
 * the parts of a row and giving custom editors equal shares of the leftover height. Phase 2
 * therefore depends on phase 1 having run since the last invalidation.
 */
package com.telteno.fspmc.ui.av.settings;

import com.telteno.common.awt.FSeparator;
import com.telteno.common.awt.Link;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;

// Lays out setting editors, labels, links, separators and custom editors as rows.
// Phase 1 sets the horizontal bounds and computes the preferred size,
// phase 2 sets the vertical bounds and shares the remaining height among the custom editors.
final class SettingsPanelLayout implements LayoutManager2 {
    ///// INSTANCE VARIABLES

    private final Map<Component, Object> componentsToEditors = new HashMap<>();
    /**
     * Cached result of phase 1; null means the bounds set by phase 1 are stale and must be rebuilt
     * before use.
     */
    private Dimension panelPrefSize = null;
    /**
     * Number of registered components whose constraint is a custom editor adapter; add and remove
     * keep it in step, and phase 2 uses it as the divisor when sharing spare height.
     */
    private int customEditorsCount = 0;
    /**
     * Heights of the leaf, label, link and separator rows with their spacing, plus a 20-pixel top
     * allowance, as computed in phase 1; custom editor rows are left out, so the rest of the panel
     * height goes to them.
     */
    private int nonResizableHeight = 0;
    /**
     * Widest preferred name label and widest preferred value editor over all leaf editors that
     * have a name label, so these columns line up across rows.
     */
    private int settingWidth1, settingWidth2;

    ///// CONSTRUCTION

    SettingsPanelLayout() {
    }

    ///// LayoutManager2

    public void addLayoutComponent(
            final Component comp, final Object constraints
    ) {
        // Only two kinds of constraint are accepted: a setting editor, which owns a whole row, or
        // an Integer giving the nesting level of a label, link or separator.
        if (!(constraints instanceof AbstractSettingEditor ||
                constraints instanceof Integer)
                ) {
            throw new IllegalArgumentException(
                    "constraints must be AbstractSettingEditor or Integer instance: " +
                            constraints
            );
        }

        // Custom editors are counted so phase 2 can split the spare height among them.
        if (constraints instanceof CustomEditorAdapter) {
            customEditorsCount++;
        }

        componentsToEditors.put(comp, constraints);
    }

    public void addLayoutComponent(
            final String name, final Component comp
    ) {
        // Components must be added with a constraint object, so the name-only form is refused.
        throw new UnsupportedOperationException();
    }

    public final void removeLayoutComponent(
            final Component comp
    ) {
        // Removing a component that was never registered gets null from the map and leaves the
        // counter unchanged.
        final Object constraints = componentsToEditors.remove(comp);
        if (constraints instanceof CustomEditorAdapter) {
            customEditorsCount--;
        }
    }

    public float getLayoutAlignmentX(
            final Container target
    ) {
        return 0; // supposed to be considered as Left
    }

    public float getLayoutAlignmentY(
            final Container target
    ) {
        return 0; // supposed to be considered as Top
    }

    public void invalidateLayout(
            final Container target
    ) {
        // Clearing the cache makes the next size query or layout rerun phase 1.
        panelPrefSize = null;
    }

    public final Dimension minimumLayoutSize(
            final Container parent
    ) {
        // The layout cannot shrink below its preferred size; minimum and preferred are the same
        // cached object.
        return preferredLayoutSize(parent);
    }

    public final Dimension maximumLayoutSize(
            final Container target
    ) {
        return new Dimension(
                Integer.MAX_VALUE, Integer.MAX_VALUE
        );
    }

    public final Dimension preferredLayoutSize(
            final Container parent
    ) {
        // Phase 1 runs only when the cache is empty, so later calls return the same Dimension
        // until invalidateLayout clears it.
        if (panelPrefSize == null) {
            layoutPhase1(parent);
        }

        return panelPrefSize;
    }

    public void layoutContainer(
            final Container parent
    ) {
        if (panelPrefSize == null) {
            layoutPhase1(parent);
        }
        // Phase 2 always runs because it depends on the current container size, while the phase 1
        // results stay valid until invalidation.
        layoutPhase2(parent);
    }

    ///// IMPLEMENTATION

    private static final int TO_BE_SET_IN_PHASE2 = -1;

    /**
     * Sets x and width for every component, and height for all but value editors and custom
     * editors. It uses -1 as a placeholder for everything phase 2 fills in, and builds the
     * preferred size from the row widths and heights.
     */
    private void layoutPhase1(
            final Container parent
    ) {
        calcSettingEditorsWidths(parent);

        int prefWidth = 0;
        // Both running heights start with a 20-pixel allowance before the first row.
        int prefHeight = 20;
        nonResizableHeight = 20; // ivar
        final Insets insets = parent.getInsets();
        final int x0 = insets.left;

        // The index is also advanced inside the body for leaf editors, since one editor owns
        // several consecutive components.
        for (int
             i = 0,
             componentCount = parent.getComponentCount();
             i < componentCount;
             i++
        ) {
            final Component comp = parent.getComponent(i);
            final Object layoutInfo = componentsToEditors.get(comp);

            if (layoutInfo instanceof LeafSettingEditor) {
                final LeafSettingEditor avSettingEditor = (LeafSettingEditor) layoutInfo;
                final JComponent setting = avSettingEditor.getNameLabel();
                final JComponent versus = avSettingEditor.getValueEditorPanel();
                final JComponent override = avSettingEditor.getFinalButtonPanel();
                final JComponent mibInfo = avSettingEditor.getClearLinkPanel();
                int lineHeight = 0;

                // Indent is 16 pixels per nesting level; with a left inset of 0, level 1 starts at
                // x = 16 and level 2 at x = 32.
                int x = x0 + 16 + 16 * (avSettingEditor.nestingLevel - 1);
                // An editor without a name label has only the value editor, final button and clear
                // link: three components instead of four.
                final boolean checkboxSetting = setting == null;
                if (!checkboxSetting) {
                    Dimension d = setting.getPreferredSize();
                    lineHeight = d.height;
                    setting.setBounds(
                            x, TO_BE_SET_IN_PHASE2, settingWidth1, d.height
                    );
                    x += settingWidth1 + 5;
                    // Skips the name label's slot; together with the i += 2 below and the loop
                    // increment, this steps over four components, or three without a name label.
                    i++;
                }
                Dimension d = versus.getPreferredSize();
                if (lineHeight < d.height) {
                    lineHeight = d.height;
                }
                // in case two settings on same line, use the common column width
                final int width2 = checkboxSetting ||
                        avSettingEditor.isPlainBox() ? d.width : settingWidth2;
                // The value editor's height stays -1 here; phase 2 gives it its preferred height.
                versus.setBounds(
                        x, TO_BE_SET_IN_PHASE2, width2,
                        TO_BE_SET_IN_PHASE2
                );
                x += width2 + 5;
                d = override.getPreferredSize();
                if (lineHeight < d.height) {
                    lineHeight = d.height;
                }
                override.setBounds(
                        x, TO_BE_SET_IN_PHASE2, d.width, d.height
                );
                // Only 2 pixels separate the final button from the clear link, against 5
                // elsewhere.
                x += d.width + 2;
                d = mibInfo.getPreferredSize();
                if (lineHeight < d.height) {
                    lineHeight = d.height;
                }
                mibInfo.setBounds(
                        x, TO_BE_SET_IN_PHASE2, d.width, d.height
                );
                x += d.width + 5;
                // Each leaf row adds 4 pixels of spacing, matching the y += 4 before the row in
                // phase 2; for example, parts 18, 22, 16 and 16 high give a row of 26.
                lineHeight += 4;
                prefHeight += lineHeight;
                nonResizableHeight += lineHeight;
                if (prefWidth < x) {
                    prefWidth = x;
                }
                // An editor's components must sit next to each other in the container, the first
                // one registered under the editor; the others are reached through the editor's
                // getters and skipped by index here.
                i += 2;
            }
            else if (layoutInfo instanceof CustomEditorAdapter) {
                final CustomEditorAdapter avCustomEditor = (CustomEditorAdapter) layoutInfo;
                final JComponent component = avCustomEditor.getComponent();
                int x = x0 + 16 + 16 * (avCustomEditor.nestingLevel - 1);
                // Width and height stay at -1 until phase 2, which stretches the editor across the
                // panel and gives it its share of the spare height.
                component.setBounds(x, TO_BE_SET_IN_PHASE2, -1, -1);
                final Dimension d = component.getMinimumSize();
                // Custom editors add their minimum height to the preferred size but are kept out
                // of nonResizableHeight.
                prefHeight += d.height + 4;
                x += d.width + 5;
                if (prefWidth < x) {
                    prefWidth = x;
                }
            }
            else if (comp instanceof JLabel ||
                    comp instanceof Link) {
                final Dimension d = comp.getPreferredSize();
                // Labels and links must have an Integer constraint; the cast relies on that.
                final int nestingLevel = ((Integer) layoutInfo).intValue();
                int x = x0 + 16 + 16 * (nestingLevel - 1);
                int lineHeight = d.height;
                comp.setBounds(x, TO_BE_SET_IN_PHASE2, d.width, lineHeight);
                x += d.width + 5; // 5 reserved for possible component appearing to right side
                // 10 pixels of space go above each label or link, matching the y += 10 in phase 2.
                lineHeight += 10;
                prefHeight += lineHeight;
                nonResizableHeight += lineHeight;
                if (prefWidth < x) {
                    prefWidth = x;
                }
            }
            else if (comp instanceof FSeparator) {
                final Dimension d = comp.getPreferredSize();
                final int nestingLevel = ((Integer) layoutInfo).intValue();
                // Separators have no minus one in their indent, so they sit one level deeper than
                // labels of the same nesting level: level 1 starts at x0 + 32.
                final int x = x0 + 16 + 16 * nestingLevel;
                final int lineHeight = d.height;
                // Width is left at -1 and only set in phase 2; separators do not add to the
                // preferred width.
                comp.setBounds(x, TO_BE_SET_IN_PHASE2, -1, lineHeight);
                final int h = lineHeight + 10;
                prefHeight += h;
                nonResizableHeight += h;
            }
        }

        prefWidth += insets.left + insets.right;
        prefHeight += insets.top + insets.bottom;
        panelPrefSize = new Dimension(prefWidth, prefHeight);
    }

    /**
     * Scans only leaf editors with a name label, using the same index skipping as phase 1 so both
     * walk the same component slots.
     */
    private void calcSettingEditorsWidths(
            final Container parent
    ) {
        settingWidth1 = 0;
        settingWidth2 = 0;

        for (int
             i = 0,
             componentCount = parent.getComponentCount();
             i < componentCount;
             i++
        ) {
            final Component comp = parent.getComponent(i);
            final Object layoutInfo = componentsToEditors.get(comp);

            if (layoutInfo instanceof LeafSettingEditor) {
                final LeafSettingEditor avSettingEditor = (LeafSettingEditor) layoutInfo;
                final JComponent nameLabel = avSettingEditor.getNameLabel();
                final JComponent valueEditorPanel = avSettingEditor.getValueEditorPanel();

                if (nameLabel != null) { // two setting components
                    Dimension d = nameLabel.getPreferredSize();
                    if (settingWidth1 < d.width) {
                        settingWidth1 = d.width;
                    }
                    d = valueEditorPanel.getPreferredSize();
                    if (settingWidth2 < d.width) {
                        settingWidth2 = d.width;
                    }
                    // Steps over the value editor, final button and clear link slots; the loop
                    // increment then moves past the last of them.
                    i += 3;
                }
                else { // single versus component
                    i += 2;
                }
            }
        }
    }

    private void layoutPhase2(
            final Container parent
    ) {
        final Insets insets = parent.getInsets();
        final int parentWidth = parent.getWidth() - insets.left - insets.right;
        final int parentHeight = parent.getHeight() - insets.top - insets.bottom;
        final int customEditorHeight;
        if (customEditorsCount > 0) {
            // Spare height is shared equally by integer division; for example, a content height of
            // 500 with nonResizableHeight 200 and 2 custom editors gives each 150 pixels, and any
            // remainder is left unused.
            customEditorHeight = (parentHeight - nonResizableHeight) / customEditorsCount;
        }
        else {
            customEditorHeight = 0;
        }
        // y is assigned in the same container order that phase 1 walked, so rows appear in
        // component order.
        int y = insets.top;

        for (int
             i = 0,
             componentCount = parent.getComponentCount();
             i < componentCount;
             i++
        ) {
            final Component comp = parent.getComponent(i);
            final Object layoutInfo = componentsToEditors.get(comp);

            if (layoutInfo instanceof LeafSettingEditor) {
                y += 4;
                final LeafSettingEditor avSettingEditor = (LeafSettingEditor) layoutInfo;
                // Multiline rows align their parts at the top instead of centring them.
                final boolean isMultiline = avSettingEditor.getUseMultiline();
                final JComponent setting = avSettingEditor.getNameLabel();
                final JComponent versus = avSettingEditor.getValueEditorPanel();
                final JComponent override = avSettingEditor.getFinalButtonPanel();
                final JComponent mibInfo = avSettingEditor.getClearLinkPanel();
                int lineHeight = 0;

                int height1 = 0;
                final boolean checkboxSetting = setting == null;
                if (!checkboxSetting) {
                    // Heights of the name label, final button and clear link come from phase 1,
                    // while the value editor, whose height was left at -1, is measured again here.
                    height1 = setting.getHeight();
                    if (lineHeight < height1) {
                        lineHeight = height1;
                    }
                    i++;
                }
                Dimension d = versus.getPreferredSize();
                final int height2 = d.height;
                if (lineHeight < height2) {
                    lineHeight = height2;
                }
                final int height3 = override.getHeight();
                if (lineHeight < height3) {
                    lineHeight = height3;
                }
                final int height4 = mibInfo.getHeight();
                if (lineHeight < height4) {
                    lineHeight = height4;
                }

                // In single-line rows each part is centred in the row: a 16-pixel part in a
                // 24-pixel row is placed (24 - 16) >> 1 = 4 pixels down.
                if (!checkboxSetting) {
                    setting.setBounds(setting.getX(),
                            isMultiline ? y : y + ((lineHeight - height1) >> 1),
                            setting.getWidth(),
                            height1
                    );
                }
                versus.setBounds(versus.getX(),
                        isMultiline ? y : y + ((lineHeight - height2) >> 1),
                        versus.getWidth(),
                        height2);
                override.setBounds(override.getX(),
                        isMultiline ? y : y + ((lineHeight - height3) >> 1),
                        override.getWidth(),
                        height3);
                // In multiline rows the clear link sits 3 pixels below the row top.
                mibInfo.setBounds(mibInfo.getX(),
                        isMultiline ? (y + 3) : y + ((lineHeight - height4) >> 1),
                        mibInfo.getWidth(),
                        height4);

                // Same skipping as phase 1: with the i++ above and the loop increment, four slots
                // for an editor with a name label, three without.
                i += 2;
                y += lineHeight;
            }
            else if (layoutInfo instanceof CustomEditorAdapter) {
                y += 4;
                final CustomEditorAdapter avCustomEditor = (CustomEditorAdapter) layoutInfo;
                final JComponent component = avCustomEditor.getComponent();
                final int x = component.getX();
                // Stretches the editor to 5 pixels short of the inner width, at its share of the
                // spare height.
                component.setBounds(x, y,
                        parentWidth - x - 5,
                        customEditorHeight
                );
                y += customEditorHeight;
            }
            else if (comp instanceof JLabel ||
                    comp instanceof Link) {
                y += 10; // let space between label and last element...
                // The label keeps the x, width and height set in phase 1; only its y changes.
                final int lineHeight = comp.getHeight();
                comp.setBounds(
                        comp.getX(), y,
                        comp.getWidth(),
                        lineHeight
                );
                y += lineHeight;
            }
            else if (comp instanceof FSeparator) {
                y += 10; // again own spaces around separator
                final int x = comp.getX();
                final int lineHeight = comp.getHeight();
                // Without custom editors the separator spans the preferred width; with them it
                // spans the current inner width, ending 5 pixels short in either case.
                final int width = (customEditorsCount == 0) ?
                        panelPrefSize.width : parentWidth;
                comp.setBounds(x, y, width - x - 5, lineHeight);
                y += lineHeight;
            }
        }
    }
}
