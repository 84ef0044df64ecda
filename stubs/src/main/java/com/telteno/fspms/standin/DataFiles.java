/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the stand-in's starting data: files on the class path beside this class
 * (com/telteno/fspms/standin/...), described in the README.txt there. Relative times in the data
 * ("-5m", "-3d", and the placeholders of expand) are taken from the start of the stand-in.
 */
final class DataFiles {

    /** A time before now: "-&lt;number&gt;&lt;unit&gt;", the unit s, m, h or d. */
    private static final Pattern RELATIVE_TIME = Pattern.compile("-(\\d+)([smhd])");

    /** A placeholder of a relative time in a text: ${date:-1d} or ${seconds:-2h}. */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(date|seconds):([^}]*)\\}");

    private DataFiles() {
    }

    /**
     * @throws IllegalStateException if the file is missing or cannot be read
     */
    static byte[] readBytes(String name) {
        InputStream in = DataFiles.class.getResourceAsStream(name);
        if (in == null) {
            throw new IllegalStateException("Missing stand-in data file " + name);
        }
        try {
            try {
                return in.readAllBytes();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stand-in data file " + name, e);
        }
    }

    static String readText(String name) {
        return new String(readBytes(name), StandardCharsets.UTF_8);
    }

    static JsonObject readJson(String name) {
        try {
            return JsonParser.parseString(readText(name)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IllegalStateException("Stand-in data file " + name + " is not a JSON object: " + e.getMessage(), e);
        }
    }

    static Properties readProperties(String name) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(readText(name)));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stand-in data file " + name, e);
        }
        return properties;
    }

    /**
     * @return the lines of a list file, trimmed, without empty lines and comments (lines starting
     *         with '#')
     */
    static List<String> readList(String name) {
        List<String> lines = new ArrayList<String>();
        for (String line : readText(name).split("\\R")) {
            line = line.trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * @return the member as text, or null if it is missing or null
     */
    static String getString(JsonObject json, String member) {
        JsonElement element = json.get(member);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static boolean getBoolean(JsonObject json, String member, boolean defaultValue) {
        JsonElement element = json.get(member);
        return element == null || element.isJsonNull() ? defaultValue : element.getAsBoolean();
    }

    /**
     * @return the member, an array, or an empty array if it is missing
     */
    static JsonArray getArray(JsonObject json, String member) {
        JsonElement element = json.get(member);
        return element == null || element.isJsonNull() ? new JsonArray() : element.getAsJsonArray();
    }

    /**
     * @return the members of an array of texts (or of arrays of texts, joined as JSON)
     */
    static String[] toStrings(JsonArray array) {
        String[] strings = new String[array.size()];
        for (int i = 0; i < strings.length; i++) {
            JsonElement element = array.get(i);
            strings[i] = element.isJsonNull() ? null : element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }
        return strings;
    }

    /**
     * Reads a time of the data: a relative time "-&lt;number&gt;&lt;unit&gt;" (unit s, m, h or d)
     * before the given moment, or milliseconds since the epoch.
     *
     * @return the time, or null for a missing or null member
     */
    static Long getTime(JsonObject json, String member, long now) {
        String text = getString(json, member);
        if (text == null) {
            return null;
        }
        text = text.trim();
        Matcher matcher = RELATIVE_TIME.matcher(text);
        return Long.valueOf(matcher.matches() ? relativeTime(matcher, now) : Long.parseLong(text));
    }

    /**
     * Replaces in a text of the data the placeholders of times relative to the given moment:
     * "${date:-1d}" by that day (UTC) as yyyy-MM-dd, "${seconds:-2h}" by that time in seconds
     * since the epoch (as hosts report times in their status).
     *
     * @return the text with the placeholders replaced; null for null
     */
    static String expand(String text, long now) {
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Matcher time = RELATIVE_TIME.matcher(matcher.group(2));
            if (!time.matches()) {
                throw new IllegalStateException("Bad relative time in \"" + matcher.group() + "\"");
            }
            long millis = relativeTime(time, now);
            String replacement;
            if ("date".equals(matcher.group(1))) {
                replacement = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString();
            } else {
                replacement = Long.toString(millis / 1000);
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static long relativeTime(Matcher matcher, long now) {
        long amount = Long.parseLong(matcher.group(1));
        long unitMillis;
        switch (matcher.group(2).charAt(0)) {
        case 's':
            unitMillis = 1000L;
            break;
        case 'm':
            unitMillis = 60 * 1000L;
            break;
        case 'h':
            unitMillis = 60 * 60 * 1000L;
            break;
        default:
            unitMillis = 24 * 60 * 60 * 1000L;
            break;
        }
        return now - amount * unitMillis;
    }
}
