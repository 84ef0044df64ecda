package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Font;
import java.net.URI;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Default rendering of objects in trees, lists and tables: the text is the value's toString(),
 * and an IconObject gives its own icons, tool tips and font. Selected objects take the selection
 * text colours. Subclasses override what they render differently.
 */
public class DefaultObjectRenderingCustomizer
    implements TableObjectRenderingCustomizer, TreeObjectRenderingCustomizer {

    private static final DefaultObjectRenderingCustomizer INSTANCE = new DefaultObjectRenderingCustomizer();

    /**
     * Returns the shared instance.
     */
    public static DefaultObjectRenderingCustomizer defaultObjectRenderingCustomizer() {
        return INSTANCE;
    }

    public String getObjectVisualRepresentation(JTable table, Object value, int row, int column) {
        return value == null ? "" : value.toString();
    }

    public URI getObjectUri(Object obj, int row, int column) {
        return null;
    }

    public int getObjectIconCount(Object obj) {
        return obj instanceof IconObject ? ((IconObject) obj).getObjectIconCount() : 0;
    }

    public Icon getObjectIcon(Object obj, int index, boolean expanded) {
        return obj instanceof IconObject ? ((IconObject) obj).getObjectIcon(index, expanded) : null;
    }

    public String getObjectIconToolTipText(Object obj, int index) {
        return obj instanceof IconObject ? ((IconObject) obj).getObjectIconToolTipText(index) : null;
    }

    public String getObjectToolTipText(Object obj) {
        return obj instanceof IconObject ? ((IconObject) obj).getObjectToolTipText() : null;
    }

    public Font getObjectFont(Object obj) {
        return obj instanceof IconObject ? ((IconObject) obj).getObjectFont() : null;
    }

    /**
     * Selected objects take the active or inactive selection text colour; others the component's.
     */
    public Color getObjectForeground(Object obj, int row, int column, boolean selected, boolean hasFocus) {
        if (selected) {
            return hasFocus ? Style.SELECTION_ACTIVE_TEXT_COLOR : Style.SELECTION_INACTIVE_TEXT_COLOR;
        }
        return null;
    }
}
