package com.telteno.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Reads and writes properties files (java.util.Properties format) as maps.
 */
public final class PropertiesUtils {

    /**
     * Reads the file into a new modifiable map.
     *
     * @throws java.io.FileNotFoundException when the file does not exist
     */
    public static Map<String, String> readProperties(final File file) throws IOException {
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        final Map<String, String> map = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            map.put(name, properties.getProperty(name));
        }
        return map;
    }

    /**
     * Writes the map to the file with the keys in sorted order; the file's folder is created when
     * needed. Null values are left out.
     */
    public static void writePropertiesSorted(final Map<String, String> properties, final File file) throws IOException {
        final File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir);
        }
        final StringBuilder text = new StringBuilder();
        for (String name : new TreeSet<String>(properties.keySet())) {
            final String value = properties.get(name);
            if (value != null) {
                text.append(toLine(name, value)).append(System.lineSeparator());
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /**
     * Returns the entry as Properties.store writes it (escaped, ISO 8859-1 with \\u escapes).
     */
    private static String toLine(final String name, final String value) throws IOException {
        final Properties single = new Properties();
        single.setProperty(name, value);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        single.store(bytes, null);
        for (String line : bytes.toString(StandardCharsets.ISO_8859_1.name()).split("\\R")) {
            if (!line.startsWith("#") && line.length() > 0) {
                return line;
            }
        }
        throw new IllegalStateException("cannot write property " + name);
    }

    private PropertiesUtils() {
    }
}
