package com.telteno.commons.java.util.version;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A product or API version such as "9.1" or "9.10.2.130": one to four numbers separated by dots,
 * compared number by number (a missing number counts as 0, so "9.1" equals "9.1.0").
 */
public final class FscVersion implements Comparable<FscVersion>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d{1,9}(?:\\.\\d{1,9}){0,3}");

    /** File beside this class that gives the version of classes that come without a jar manifest. */
    private static final String BUILD_VERSION_FILE = "build-version.properties";

    private final String text;

    private final String[] parts;

    private FscVersion(final String text) {
        this.text = text;
        this.parts = text.split("\\.");
    }

    /**
     * Tells whether the text is a version: one to four numbers separated by dots.
     */
    public static boolean isValidFscVersion(final String text) {
        return text != null && VERSION_PATTERN.matcher(text.trim()).matches();
    }

    /**
     * @throws IllegalArgumentException when the text is not a version
     */
    public static FscVersion parseFscVersion(final String text) {
        if (!isValidFscVersion(text)) {
            throw new IllegalArgumentException("invalid version: " + text);
        }
        return new FscVersion(text.trim());
    }

    /**
     * Returns the version of the build the class belongs to: the Implementation-Version of its
     * jar's manifest (its leading numbers, e.g. 1.0 of "1.0-SNAPSHOT"); for classes not run from
     * a jar, the version in build-version.properties beside this class.
     */
    public static FscVersion versionOf(final Class<?> c) {
        final Package p = c.getPackage();
        String version = p == null ? null : p.getImplementationVersion();
        if (version == null) {
            version = readBuildVersion();
        }
        final Matcher matcher = VERSION_PATTERN.matcher(version);
        if (!matcher.lookingAt()) {
            throw new IllegalStateException("invalid build version of " + c.getName() + ": " + version);
        }
        return new FscVersion(matcher.group());
    }

    private static String readBuildVersion() {
        final Properties properties = new Properties();
        try (InputStream in = FscVersion.class.getResourceAsStream(BUILD_VERSION_FILE)) {
            if (in == null) {
                throw new IllegalStateException("missing " + BUILD_VERSION_FILE);
            }
            properties.load(in);
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read " + BUILD_VERSION_FILE, ex);
        }
        return properties.getProperty("version", "").trim();
    }

    /**
     * Returns the first number as written, e.g. "9" of "9.10".
     */
    public String getMajorVersionString() {
        return parts[0];
    }

    /**
     * Returns the second number as written, e.g. "10" of "9.10"; "0" when there is none.
     */
    public String getMinorVersionString() {
        return parts.length > 1 ? parts[1] : "0";
    }

    public int compareTo(final FscVersion other) {
        final int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            final int result = Long.compare(number(i), other.number(i));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private long number(final int i) {
        return i < parts.length ? Long.parseLong(parts[i]) : 0L;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof FscVersion && compareTo((FscVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zeros do not count, as in compareTo.
        int n = parts.length;
        while (n > 1 && number(n - 1) == 0) {
            n--;
        }
        final long[] numbers = new long[n];
        for (int i = 0; i < n; i++) {
            numbers[i] = number(i);
        }
        return Arrays.hashCode(numbers);
    }

    @Override
    public String toString() {
        return text;
    }
}
