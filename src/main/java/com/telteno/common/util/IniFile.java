package com.telteno.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UTFDataFormatException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Windows style INI file: {@code [section]} lines followed by {@code key=value} lines; lines
 * starting with ';' or '#' are comments. Section and key names ignore case. The file is read and
 * written byte for byte (ISO 8859-1), so values set with the UTF-8 methods keep their bytes.
 */
public final class IniFile {

    private final File file;
    private final Map<String, Map<String, String>> sections = new TreeMap<String, Map<String, String>>(String.CASE_INSENSITIVE_ORDER);

    public IniFile(final String fileName) throws IOException {
        this(new File(fileName));
    }

    /**
     * Reads the file if it exists; otherwise starts empty, and write() creates it.
     */
    public IniFile(final File file) throws IOException {
        this.file = file;
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                read(in);
            }
        }
    }

    /**
     * Reads the stream (not closed); such a file cannot be written back.
     */
    public IniFile(final InputStream in) throws IOException {
        this.file = null;
        read(in);
    }

    /**
     * Returns the value, or null when the section or key does not exist.
     */
    public synchronized String getString(final String section, final String key) {
        final Map<String, String> keys = section == null ? null : sections.get(section);
        return keys == null || key == null ? null : keys.get(key);
    }

    /**
     * Returns the value decoded from UTF-8, or null when the section or key does not exist.
     *
     * @throws UTFDataFormatException when the value is not valid UTF-8
     */
    public String getUtf8String(final String section, final String key) throws UTFDataFormatException {
        final String value = getString(section, key);
        return value == null ? null : UnicodeUtils.decodeFromUtf8(value);
    }

    /**
     * Sets the value; a null value removes the key. A null section or key is ignored.
     */
    public synchronized void setString(final String section, final String key, final String value) {
        if (section == null || key == null) {
            return;
        }
        if (value == null) {
            removeString(section, key);
            return;
        }
        Map<String, String> keys = sections.get(section);
        if (keys == null) {
            keys = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            sections.put(section, keys);
        }
        keys.put(key, value);
    }

    /**
     * Sets the value encoded as UTF-8.
     */
    public void setUtf8String(final String section, final String key, final String value) {
        setString(section, key, value == null ? null : UnicodeUtils.encodeToUtf8(value));
    }

    public synchronized void removeString(final String section, final String key) {
        final Map<String, String> keys = section == null ? null : sections.get(section);
        if (keys != null && key != null) {
            keys.remove(key);
        }
    }

    /**
     * Writes all sections to the file, replacing its content.
     */
    public synchronized void write() throws IOException {
        if (file == null) {
            throw new IllegalStateException("INI file read from a stream cannot be written");
        }
        try (OutputStream out = new FileOutputStream(file);
             Writer writer = new OutputStreamWriter(out, StandardCharsets.ISO_8859_1)) {
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                writer.write('[' + section.getKey() + "]\r\n");
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    writer.write(entry.getKey() + '=' + entry.getValue() + "\r\n");
                }
                writer.write("\r\n");
            }
        }
    }

    private void read(final InputStream in) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String section = null;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
            } else {
                final int eq = line.indexOf('=');
                if (section != null && eq > 0) {
                    setString(section, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        }
    }
}
