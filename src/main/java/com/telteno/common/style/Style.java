package com.telteno.common.style;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * The console's common look: colours, fonts and the shared icon set. Icons are read from the
 * folder com/telteno/common/style/icons/ as {@code <name>-<size>.png} (or .gif); a missing icon
 * is a blank transparent one of the asked size.
 */
public final class Style {

    private static final String ICON_FOLDER = "icons/";

    /** Size of the blank icon for a missing file whose name tells no size. */
    private static final int DEFAULT_ICON_SIZE = 16;

    private static final Pattern SIZE_IN_NAME = Pattern.compile("-(\\d+)\\.[^.]+$");

    public static final Color TEXT_COLOR = Color.BLACK;
    public static final Color LINK_COLOR = new Color(0, 51, 204);
    public static final Color BORDER_COLOR = new Color(160, 160, 160);
    public static final Color BREADCRUMBS_COLOR = new Color(90, 90, 90);

    public static final Color SELECTION_ACTIVE_BACKGROUND_COLOR = new Color(51, 102, 204);
    public static final Color SELECTION_ACTIVE_TEXT_COLOR = Color.WHITE;
    public static final Color SELECTION_INACTIVE_BACKGROUND_COLOR = new Color(212, 212, 212);
    public static final Color SELECTION_INACTIVE_TEXT_COLOR = Color.BLACK;

    /** Values inherited from a parent domain are grey, values set here are black; invalid ones red. */
    public static final Color INHERITED_VALID_COLOR = new Color(128, 128, 128);
    public static final Color OVERRIDDEN_VALID_COLOR = Color.BLACK;
    public static final Color INHERITED_INVALID_COLOR = new Color(224, 112, 112);
    public static final Color OVERRIDDEN_INVALID_COLOR = new Color(204, 0, 0);

    /** The company icon for tree nodes. */
    public static final ImageIcon COMPANY_ICON_16X16 = getCommonIcon("company", 16);

    /** The company icon in the sizes used for window icons. */
    public static final List<Image> COMPANY_ICONS = Collections.unmodifiableList(Arrays.asList(
            COMPANY_ICON_16X16.getImage(),
            getCommonIcon("company", 24).getImage(),
            getCommonIcon("company", 32).getImage(),
            getCommonIcon("company", 48).getImage()));

    // ---- icons

    /**
     * Returns the icon {@code <name>-<size>.png} or .gif; a blank one of that size when missing.
     */
    public static ImageIcon getCommonIcon(final String name, final int size) {
        return getCommonIcon(name, size, true);
    }

    /**
     * Returns the icon {@code <name>-<size>.png} or .gif. When it is missing: a blank icon of that
     * size if {@code required}, otherwise null.
     */
    public static ImageIcon getCommonIcon(final String name, final int size, final boolean required) {
        URL url = Style.class.getResource(ICON_FOLDER + name + '-' + size + ".png");
        if (url == null) {
            url = Style.class.getResource(ICON_FOLDER + name + '-' + size + ".gif");
        }
        if (url != null) {
            return new ImageIcon(url);
        }
        return required ? createBlankIcon(size) : null;
    }

    /**
     * Returns the icon with this file name, such as "splash-screen.png". When it is missing: a
     * blank icon (of the size in the name, as in "revolver-16.gif", else 16) if {@code required},
     * otherwise null.
     */
    public static ImageIcon getCommonIcon(final String fileName, final boolean required) {
        final URL url = Style.class.getResource(ICON_FOLDER + fileName);
        if (url != null) {
            return new ImageIcon(url);
        }
        if (!required) {
            return null;
        }
        final Matcher matcher = SIZE_IN_NAME.matcher(fileName);
        return createBlankIcon(matcher.find() ? Integer.parseInt(matcher.group(1)) : DEFAULT_ICON_SIZE);
    }

    public static ImageIcon getCommonMenuIcon(final String name) {
        return getCommonIcon(name, 16);
    }

    public static ImageIcon getCommonToolBarIcon(final String name) {
        return getCommonIcon(name, 24);
    }

    public static ImageIcon getCommonButtonIcon(final String name) {
        return getCommonIcon(name, 16);
    }

    private static ImageIcon createBlankIcon(final int size) {
        return new ImageIcon(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB));
    }

    // ---- fonts

    /**
     * Returns the font of labels of the current look and feel.
     */
    public static Font getLabelFont() {
        final Font font = UIManager.getFont("Label.font");
        return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    /**
     * Returns the font of short help texts under fields: the label font, one point smaller.
     */
    public static Font getHelpLabelFont() {
        final Font font = getLabelFont();
        return font.deriveFont(Math.max(font.getSize2D() - 1f, 8f));
    }

    /**
     * Returns the font of the location path above a page: the label font in bold.
     */
    public static Font getBreadcrumbsFont() {
        return getLabelFont().deriveFont(Font.BOLD);
    }

    /**
     * Tells whether the font is installed and the style and size are usable.
     */
    public static boolean canUseFont(final FontSpec fontSpec) {
        if (fontSpec == null || fontSpec.getName() == null || fontSpec.getSize() <= 0
                || (fontSpec.getStyle() & ~(Font.BOLD | Font.ITALIC)) != 0) {
            return false;
        }
        for (String family : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            if (family.equalsIgnoreCase(fontSpec.getName())) {
                return true;
            }
        }
        return false;
    }

    private Style() {
    }
}
