package com.telteno.common.awt.table;

import com.telteno.common.awt.DefaultObjectRenderingCustomizer;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FTable;
import com.telteno.common.awt.Link;
import com.telteno.common.awt.TableObjectRenderingCustomizer;
import com.telteno.common.awt.icon.IconRow;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.net.URI;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * Table cell renderer that draws a cell with a delegate component (a label unless another is
 * set). The text, icons, tool tip and font come from the table's rendering customizer (see
 * FTable.setTableObjectRenderingCustomizer); a cell the customizer gives a URI is drawn as a link.
 * Selected cells take the selection colours, invalid values (see isValueValid) a red text.
 * Subclasses change the rendering through the protected hooks, which read the fields of the cell
 * being rendered.
 */
public class FTableCellRenderer implements TableCellRenderer {

    private static final FTableCellRenderer SHARED_INSTANCE = new FTableCellRenderer();

    private static final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

    /** The table of the cell being rendered (may be null). */
    protected JTable table;

    /** The value of the cell being rendered; setValue may replace it before calling super. */
    protected Object value;

    /** The view row of the cell being rendered (-1 in a header). */
    protected int row;

    /** The view column of the cell being rendered. */
    protected int column;

    /** Whether the cell being rendered is selected. */
    protected boolean selected;

    /** Whether the cell being rendered is the focused cell. */
    protected boolean hasFocus;

    /** Whether the table (or its cell editor) has the keyboard focus. */
    protected boolean tableHasFocus;

    /** The customizer used for the cell being rendered; set by initObjectRenderingCustomizer. */
    protected TableObjectRenderingCustomizer customizer =
        DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();

    private JComponent delegate;

    private JComponent currentDelegate;

    private Link linkDelegate;

    /**
     * Returns a renderer shared by callers that only measure or draw plain cells.
     */
    public static FTableCellRenderer getSharedInstance() {
        return SHARED_INSTANCE;
    }

    /**
     * A renderer drawing with a label.
     */
    public FTableCellRenderer() {
        this(new FLabel());
    }

    /**
     * A renderer drawing with the given component.
     */
    public FTableCellRenderer(JComponent delegate) {
        setDelegate(delegate);
    }

    /**
     * Sets the component that draws the cells.
     */
    public void setDelegate(JComponent delegate) {
        if (delegate == null) {
            throw new NullPointerException("delegate");
        }
        this.delegate = delegate;
        this.currentDelegate = delegate;
    }

    /**
     * Returns the component drawing the current cell: the delegate, or the link component while a
     * cell with a URI is rendered.
     */
    public JComponent getDelegate() {
        return currentDelegate;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus,
                                                   int row, int column) {
        this.table = table;
        this.value = value;
        this.selected = selected;
        this.hasFocus = hasFocus;
        this.row = row;
        this.column = column;
        this.tableHasFocus = isFocusIn(table);
        initObjectRenderingCustomizer(table);

        final URI uri = customizer.getObjectUri(value, row, column);
        if (uri != null) {
            if (linkDelegate == null) {
                linkDelegate = new Link();
            }
            currentDelegate = linkDelegate;
        } else {
            currentDelegate = delegate;
        }

        setValue();

        final JComponent component = currentDelegate;
        component.setFont(getFont());
        component.setForeground(getForeground());
        final Color background = getBackground();
        component.setBackground(background);
        component.setOpaque(background != null);
        final Border focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
        component.setBorder(hasFocus && focusBorder != null ? focusBorder : NO_FOCUS_BORDER);
        return component;
    }

    /**
     * Sets the customizer for the cell: the one of an FTable, else the default one.
     */
    protected void initObjectRenderingCustomizer(JTable table) {
        if (table instanceof FTable) {
            customizer = ((FTable) table).getTableObjectRenderingCustomizer();
        } else {
            customizer = DefaultObjectRenderingCustomizer.defaultObjectRenderingCustomizer();
        }
    }

    /**
     * Puts the value into the drawing component: the customizer's text, the icons and the tool
     * tip; an Icon value shows as its icon.
     */
    protected void setValue() {
        setText(customizer.getObjectVisualRepresentation(table, value, row, column));
        final int iconCount = getObjectIconCount();
        if (iconCount <= 0) {
            setIcon(null);
        } else if (iconCount == 1) {
            setIcon(getObjectIcon(0, false));
        } else {
            final Icon[] icons = new Icon[iconCount];
            for (int i = 0; i < iconCount; i++) {
                icons[i] = getObjectIcon(i, false);
            }
            setIcon(new IconRow(icons));
        }
        if (value instanceof Icon) {
            setText("");
            setIcon((Icon) value);
        }
        getDelegate().setToolTipText(customizer.getObjectToolTipText(value));
    }

    /**
     * Returns how many icons the value shows.
     */
    protected int getObjectIconCount() {
        return customizer.getObjectIconCount(value);
    }

    /**
     * Returns the icon of the value at the index.
     */
    protected Icon getObjectIcon(int index, boolean expanded) {
        return customizer.getObjectIcon(value, index, expanded);
    }

    /**
     * Sets the text of the drawing component (a label, button or text component).
     */
    protected void setText(String text) {
        final JComponent component = getDelegate();
        if (component instanceof JLabel) {
            ((JLabel) component).setText(text);
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).setText(text);
        } else if (component instanceof JTextComponent) {
            ((JTextComponent) component).setText(text);
        }
    }

    /**
     * Sets the icon of the drawing component (a label or button).
     */
    protected void setIcon(Icon icon) {
        final JComponent component = getDelegate();
        if (component instanceof JLabel) {
            ((JLabel) component).setIcon(icon);
        } else if (component instanceof AbstractButton) {
            ((AbstractButton) component).setIcon(icon);
        }
    }

    /**
     * Returns the font of the cell: the customizer's, else the table's.
     */
    protected Font getFont() {
        final Font font = customizer.getObjectFont(value);
        if (font != null) {
            return font;
        }
        return table != null ? table.getFont() : delegate.getFont();
    }

    /**
     * Returns the text colour of the cell, depending on whether its value is valid.
     */
    protected Color getForeground() {
        return isValueValid() ? getValidValueForeground() : getInvalidValueForeground();
    }

    /**
     * Returns the text colour of a valid value: the customizer's, else the link colour for a link,
     * else the table's.
     */
    protected Color getValidValueForeground() {
        final Color color = customizer.getObjectForeground(value, row, column, selected, tableHasFocus);
        if (color != null) {
            return color;
        }
        if (getDelegate() == linkDelegate && linkDelegate != null) {
            return Style.LINK_COLOR;
        }
        return table != null ? table.getForeground() : UIManager.getColor("Table.foreground");
    }

    /**
     * Returns the text colour of an invalid value.
     */
    protected Color getInvalidValueForeground() {
        return Color.RED;
    }

    /**
     * Returns the background of the cell: the selection colour of a selected cell, else null, so
     * that the table's background shows through.
     */
    protected Color getBackground() {
        if (selected) {
            return tableHasFocus ? Style.SELECTION_ACTIVE_BACKGROUND_COLOR : Style.SELECTION_INACTIVE_BACKGROUND_COLOR;
        }
        return null;
    }

    /**
     * Tells whether the value of the cell is valid; invalid values are drawn in red. Every value is
     * valid here.
     */
    protected boolean isValueValid() {
        return true;
    }

    /**
     * Returns the tool tip of the icon at the point (relative to the cell of the size given) of
     * the cell last rendered, or null when the point is not on an icon that has its own tool tip.
     */
    public String getIconToolTipText(int x, int y, int cellWidth, int cellHeight) {
        final JComponent component = getDelegate();
        if (!(component instanceof JLabel)) {
            return null;
        }
        final JLabel label = (JLabel) component;
        final Icon icon = label.getIcon();
        if (icon == null) {
            return null;
        }
        final Rectangle viewBounds = new Rectangle(0, 0, cellWidth, cellHeight);
        final Insets insets = label.getInsets();
        viewBounds.x += insets.left;
        viewBounds.y += insets.top;
        viewBounds.width -= insets.left + insets.right;
        viewBounds.height -= insets.top + insets.bottom;
        final Rectangle iconBounds = new Rectangle();
        final Rectangle textBounds = new Rectangle();
        SwingUtilities.layoutCompoundLabel(label, label.getFontMetrics(label.getFont()), label.getText(), icon,
            label.getVerticalAlignment(), label.getHorizontalAlignment(), label.getVerticalTextPosition(),
            label.getHorizontalTextPosition(), viewBounds, iconBounds, textBounds, label.getIconTextGap());
        if (!iconBounds.contains(x, y)) {
            return null;
        }
        final int index = icon instanceof IconRow ? ((IconRow) icon).getIconIndexAt(x - iconBounds.x) : 0;
        return index < 0 ? null : customizer.getObjectIconToolTipText(value, index);
    }

    private static boolean isFocusIn(JTable table) {
        if (table == null) {
            return false;
        }
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        return focusOwner != null && (focusOwner == table || SwingUtilities.isDescendingFrom(focusOwner, table));
    }
}
