package com.telteno.common.awt;

import com.telteno.common.style.FontSpec;

import java.awt.AWTException;
import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.JTextComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers for Swing user interfaces: headings, fillers, icons, look and feel and fonts, and
 * keyboard state.
 */
public final class UiUtils {

    private static final Logger LOG = LoggerFactory.getLogger(UiUtils.class);

    /** Opacity of an icon drawn for an item that has been cut to the clipboard. */
    private static final float CUT_ICON_ALPHA = 0.5f;

    private UiUtils() {
    }

    /** A bold label for a page title, six points larger than a normal label. */
    public static FLabel createHeading1Label(String text) {
        return createHeadingLabel(text, 6f);
    }

    /** A bold label for a section title, two points larger than a normal label. */
    public static FLabel createHeading2Label(String text) {
        return createHeadingLabel(text, 2f);
    }

    /** A bold label of the normal size, for a minor title. */
    public static FLabel createHeading3Label(String text) {
        return createHeadingLabel(text, 0f);
    }

    private static FLabel createHeadingLabel(String text, float extraSize) {
        FLabel label = new FLabel(text);
        Font font = label.getFont();
        if (font != null) {
            label.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + extraSize));
        }
        return label;
    }

    /**
     * An empty transparent panel, put in a grid cell with weight to take up the free space. It asks
     * for no space of its own; a minimum size set on it is also its preferred size.
     */
    public static FPanel createStrut() {
        return new Strut();
    }

    /** The panel that createStrut returns. */
    private static final class Strut extends FPanel {

        private static final long serialVersionUID = 1L;

        Strut() {
            setOpaque(false);
        }

        @Override
        public Dimension getMinimumSize() {
            return isMinimumSizeSet() ? super.getMinimumSize() : new Dimension(0, 0);
        }

        @Override
        public Dimension getPreferredSize() {
            return isPreferredSizeSet() ? super.getPreferredSize() : getMinimumSize();
        }
    }

    /**
     * A copy of the icon drawn half transparent, as items cut to the clipboard are shown.
     */
    public static Icon createCutIcon(Component component, Icon icon) {
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        if (width <= 0 || height <= 0) {
            return icon;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, CUT_ICON_ALPHA));
            icon.paintIcon(component, g, 0, 0);
        } finally {
            g.dispose();
        }
        return new ImageIcon(image);
    }

    /**
     * The image passed through the filter.
     */
    public static Image createFilteredImage(Image image, ImageFilter filter) {
        return Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), filter));
    }

    /**
     * Turns off input methods for a field that only takes plain characters typed one by one.
     */
    public static void disableInputMethod(JTextComponent component) {
        component.enableInputMethods(false);
    }

    /**
     * Draws a line in the component's text colour one pixel under its text, where a label or
     * button with this icon, these alignments and this gap draws the text; nothing for no text.
     */
    public static void paintTextUnderline(Graphics g, JComponent c, String text, Icon icon, int verticalAlignment,
                                          int horizontalAlignment, int verticalTextPosition,
                                          int horizontalTextPosition, int iconTextGap) {
        if (text == null || text.length() == 0) {
            return;
        }
        FontMetrics metrics = g.getFontMetrics(c.getFont());
        Insets insets = c.getInsets();
        Rectangle view = new Rectangle(insets.left, insets.top, c.getWidth() - insets.left - insets.right,
                c.getHeight() - insets.top - insets.bottom);
        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();
        SwingUtilities.layoutCompoundLabel(c, metrics, text, icon, verticalAlignment, horizontalAlignment,
                verticalTextPosition, horizontalTextPosition, view, iconRect, textRect, iconTextGap);
        int y = textRect.y + metrics.getAscent() + 1;
        g.setColor(c.getForeground());
        g.drawLine(textRect.x, y, textRect.x + textRect.width - 1, y);
    }

    /**
     * Relays out the component and paints it again, after children were added or removed.
     */
    public static void revalidateAndRepaint(Component component) {
        if (component instanceof JComponent) {
            ((JComponent) component).revalidate();
        } else {
            component.invalidate();
            component.validate();
        }
        component.repaint();
    }

    /**
     * The look and feel used when the user has chosen none: the system one on Windows, elsewhere
     * the cross-platform one (the system look and feels of other platforms are not supported).
     */
    public static String getDefaultLookAndFeelClassName() {
        if (isWindows()) {
            return UIManager.getSystemLookAndFeelClassName();
        }
        return UIManager.getCrossPlatformLookAndFeelClassName();
    }

    /**
     * Installs the look and feel and updates the windows already open. A look and feel that cannot
     * be installed is logged and the current one stays.
     */
    public static void setLookAndFeel(String className) {
        try {
            UIManager.setLookAndFeel(className);
        } catch (Exception e) {
            LOG.warn("Cannot set the look and feel " + className, e);
            return;
        }
        for (Window window : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(window);
        }
    }

    /**
     * Replaces every font in the defaults with one of the font spec's name and size. Each font
     * keeps its own style, with the font spec's style added.
     */
    public static void updateFonts(FontSpec fontSpec, UIDefaults defaults) {
        List<Object> keys = new ArrayList<Object>(defaults.keySet());
        for (Object key : keys) {
            Object value = defaults.get(key);
            if (value instanceof Font) {
                Font font = (Font) value;
                int style = font.getStyle() | fontSpec.getStyle();
                defaults.put(key, new FontUIResource(fontSpec.getName(), style, fontSpec.getSize()));
            }
        }
    }

    /**
     * @return whether Caps Lock is on, or false when the toolkit cannot tell
     */
    public static boolean isCapsLockOn(Toolkit toolkit) {
        try {
            return toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        } catch (UnsupportedOperationException e) {
            return false;
        }
    }

    /**
     * Brings the toolkit's keyboard state up to date, so that a following isCapsLockOn sees a
     * change made while another window had the focus. A Ctrl key press and release is sent on
     * the screen (device), which makes the toolkit read the keyboard state again.
     */
    public static void makeToolkitRefreshCapsLockState(GraphicsDevice device) {
        try {
            Robot robot = new Robot(device);
            robot.keyPress(KeyEvent.VK_CONTROL);
            robot.keyRelease(KeyEvent.VK_CONTROL);
        } catch (AWTException e) {
            LOG.warn("Cannot refresh the keyboard state", e);
        }
    }

    /**
     * @return whether the system is Windows Vista or Windows Server 2008 (Windows version 6.0)
     */
    public static boolean isOnVistaOrServer2008() {
        return isWindows() && "6.0".equals(System.getProperty("os.version"));
    }

    /**
     * @return whether a Windows visual style (theme) is active
     */
    public static boolean isWindowsThemeActive() {
        return Boolean.TRUE.equals(Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive"));
    }

    private static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
