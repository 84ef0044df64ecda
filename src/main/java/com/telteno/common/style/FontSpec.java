/*
 * Holds a font choice as an immutable value of name, style and size, compared by value so equal
 * choices match as map keys or set items; a null name equals only another null name.
 */
package com.telteno.common.style;

/**
 * A font chosen by name, style (java.awt.Font.PLAIN, BOLD, ITALIC) and point size.
 */
public final class FontSpec {

    private final String name;
    private final int style;
    private final int size;

    public FontSpec(final String name, final int style, final int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof FontSpec)) {
            return false;
        }
        final FontSpec other = (FontSpec) o;
        return (name == null ? other.name == null : name.equals(other.name)) && style == other.style && size == other.size;
    }

    @Override
    public int hashCode() {
        // Combines the fields with factor 31 so specs that are equal get equal hashes; a null name
        // counts as 0, e.g. null, style 1, size 12 gives (0*31+1)*31+12 = 43.
        return ((name == null ? 0 : name.hashCode()) * 31 + style) * 31 + size;
    }

    @Override
    public String toString() {
        // Style prints as its raw number and a null name as "null", e.g. "Dialog 1 12".
        return name + ' ' + style + ' ' + size;
    }
}
