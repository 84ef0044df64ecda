package com.telteno.common.util;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Strings and files of the calling class. Strings come from one bundle per top-level class,
 * {@code <package folder>/<TopLevelClass>.properties}; the forms without a Class argument find the
 * class on the call stack. File names are resolved against the package of that class.
 */
public final class ResourceUtils {

    /** Size of the blank icon returned for a missing image. */
    private static final int MISSING_ICON_SIZE = 16;

    private static final ResourceBundle.Control LOCALIZED =
            ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    private static final ResourceBundle.Control NOT_LOCALIZED =
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    // ---- strings of the calling class

    /**
     * Returns the text of the key for the default locale as it is, without formatting. A missing
     * key gives "!key!".
     */
    public static String getResourceString(final String key) {
        return getString(CallTracker.getCallerClass(1), key, true);
    }

    /**
     * Returns the text of the key formatted with MessageFormat and the arguments.
     */
    public static String getResourceString(final String key, final Object... args) {
        return format(getString(CallTracker.getCallerClass(1), key, true), args);
    }

    /**
     * Returns the text of the key from the bundle of the given class, without formatting.
     */
    public static String getResourceString(final Class<?> c, final String key) {
        return getString(c, key, true);
    }

    /**
     * Returns the text of the key from the bundle of the given class, formatted with the arguments.
     */
    public static String getResourceString(final Class<?> c, final String key, final Object... args) {
        return format(getString(c, key, true), args);
    }

    /**
     * Returns the text of the key from the base (not localized) bundle, for logs and non-localized
     * messages.
     */
    public static String getDefaultResourceString(final String key) {
        return getString(CallTracker.getCallerClass(1), key, false);
    }

    /**
     * Returns the text of the key from the base bundle, formatted with the arguments.
     */
    public static String getDefaultResourceString(final String key, final Object... args) {
        return format(getString(CallTracker.getCallerClass(1), key, false), args);
    }

    /**
     * Returns the text of the key, or "" when the bundle has no such key.
     */
    public static String getOptionalResourceString(final String key) {
        return getOptionalString(CallTracker.getCallerClass(1), key);
    }

    /**
     * Returns the text of the key formatted with the arguments, or "" when there is no such key.
     */
    public static String getOptionalResourceString(final String key, final Object... args) {
        return format(getOptionalString(CallTracker.getCallerClass(1), key), args);
    }

    /**
     * Returns the text of the key from the bundle of the given class, or "" when it has no such
     * key.
     */
    public static String getOptionalResourceString(final Class<?> c, final String key) {
        return getOptionalString(c, key);
    }

    /**
     * Returns the calling class's bundle for the default locale; an empty bundle when it has none.
     */
    public static ResourceBundle getClassStringsAsResourceBundle() {
        final Class<?> c = getTopLevelClass(CallTracker.getCallerClass(1));
        try {
            return getBundle(c, true);
        } catch (MissingResourceException ex) {
            ErrorLog.log("missing strings of " + c.getName() + ": " + ex.getMessage());
            try {
                return new PropertyResourceBundle(new StringReader(""));
            } catch (IOException cannotHappen) {
                throw new IllegalStateException(cannotHappen);
            }
        }
    }

    // ---- cause strings shared by all classes (this class's own bundle)

    /**
     * Returns the localized text of a common cause, such as "internalError", for use as an argument
     * of another message.
     */
    public static String getCauseString(final String causeKey) {
        return toCauseString(getString(ResourceUtils.class, causeKey, true));
    }

    /**
     * Returns the not localized text of a common cause.
     */
    public static String getDefaultCauseString(final String causeKey) {
        return toCauseString(getString(ResourceUtils.class, causeKey, false));
    }

    /**
     * Turns a message into the form used as the cause part of another message: trimmed and
     * without a closing full stop. Null gives "".
     */
    public static String toCauseString(final String message) {
        if (message == null) {
            return "";
        }
        String cause = message.trim();
        if (cause.endsWith(".") && !cause.endsWith("..")) {
            cause = cause.substring(0, cause.length() - 1);
        }
        return cause;
    }

    // ---- files beside the calling class

    /**
     * Returns the image with this name from the calling class's package; a blank icon when it is
     * missing.
     */
    public static ImageIcon getResourceIcon(final String name) {
        final Class<?> c = getTopLevelClass(CallTracker.getCallerClass(1));
        final URL url = c.getResource(name);
        if (url == null) {
            ErrorLog.log("missing image " + name + " of " + c.getName());
            return new ImageIcon(new BufferedImage(MISSING_ICON_SIZE, MISSING_ICON_SIZE, BufferedImage.TYPE_INT_ARGB));
        }
        return new ImageIcon(url);
    }

    /**
     * Returns the URL of the file with this name in the calling class's package, or null.
     */
    public static URL getResourceUrl(final String name) {
        return getTopLevelClass(CallTracker.getCallerClass(1)).getResource(name);
    }

    /**
     * Opens the file with this name in the calling class's package; null when it is missing.
     */
    public static InputStream getResourceStream(final String name) {
        return getTopLevelClass(CallTracker.getCallerClass(1)).getResourceAsStream(name);
    }

    /**
     * Reads the lines of a list file (UTF-8; blank lines and lines starting with '#' are skipped).
     * A missing file gives an empty set.
     */
    public static Set<String> getResourceAsSet(final String name) {
        return new HashSet<String>(readLines(getTopLevelClass(CallTracker.getCallerClass(1)), name));
    }

    /**
     * Reads the lines of a list file in their order. A missing file gives an empty list.
     */
    public static List<String> getResourceAsList(final String name) {
        return readLines(getTopLevelClass(CallTracker.getCallerClass(1)), name);
    }

    /**
     * Reads a properties file into a new modifiable map; null when the file is missing.
     */
    public static Map<String, String> getPropertiesResourceAsMap(final String name) {
        final Class<?> c = getTopLevelClass(CallTracker.getCallerClass(1));
        try (InputStream in = c.getResourceAsStream(name)) {
            if (in == null) {
                return null;
            }
            final Properties properties = new Properties();
            properties.load(in);
            final Map<String, String> map = new HashMap<String, String>();
            for (String key : properties.stringPropertyNames()) {
                map.put(key, properties.getProperty(key));
            }
            return map;
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read " + name + " of " + c.getName(), ex);
        }
    }

    // ---- helpers

    private static String format(final String pattern, final Object[] args) {
        return new MessageFormat(pattern, Locale.getDefault()).format(args);
    }

    private static String getString(final Class<?> c, final String key, final boolean localized) {
        try {
            return getBundle(getTopLevelClass(c), localized).getString(key);
        } catch (MissingResourceException ex) {
            ErrorLog.log("missing string " + key + " of " + c.getName() + ": " + ex.getMessage());
            return '!' + key + '!';
        }
    }

    private static String getOptionalString(final Class<?> c, final String key) {
        try {
            final ResourceBundle bundle = getBundle(getTopLevelClass(c), true);
            return bundle.containsKey(key) ? bundle.getString(key) : "";
        } catch (MissingResourceException ex) {
            return "";
        }
    }

    private static ResourceBundle getBundle(final Class<?> topLevelClass, final boolean localized) {
        return ResourceBundle.getBundle(topLevelClass.getName(), localized ? Locale.getDefault() : Locale.ROOT,
                topLevelClass.getClassLoader(), localized ? LOCALIZED : NOT_LOCALIZED);
    }

    private static List<String> readLines(final Class<?> c, final String name) {
        final List<String> lines = new ArrayList<String>();
        try (InputStream in = c.getResourceAsStream(name)) {
            if (in == null) {
                return lines;
            }
            final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
            return lines;
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read " + name + " of " + c.getName(), ex);
        }
    }

    /**
     * Walks out of member, local and anonymous classes to the top-level class.
     */
    private static Class<?> getTopLevelClass(final Class<?> c) {
        Class<?> outer = c;
        while (outer.getEnclosingClass() != null) {
            outer = outer.getEnclosingClass();
        }
        return outer;
    }

    private ResourceUtils() {
    }
}
