/*
 * Holds a public folder name with a flag for whether subfolders are included. It also converts
 * lists of folders to and from a text form with one folder per line, written as "name",1 or
 * "name",0. deserializeFolders and serializeFolders are the two directions of that form, and
 * equality goes by name alone.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.QuotedStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PublicFolder {
    /**
     * The greedy name group takes everything between the first quote and the last quote before the
     * comma and flag, so names may contain quotes and commas. The flag must be exactly 0 or 1.
     */
    private static final Pattern SERIALIZED_PUBLIC_FOLDER_PATTERN = Pattern.compile("\"(.+)\",([01])");

    public static List<PublicFolder> deserializeFolders(String foldersStr) {
        List<PublicFolder> folders = new ArrayList<PublicFolder>();

        // Lines that do not match the whole pattern are skipped silently, and an empty input gives
        // an empty list. For example, the line "Sales",1 becomes a folder named Sales with
        // recursive set.
        for (String folderStr : foldersStr.split("\n")) {
            Matcher matcher = SERIALIZED_PUBLIC_FOLDER_PATTERN.matcher(folderStr);

            if (matcher.matches()) {
                folders.add(new PublicFolder(matcher.group(1), convertStringToBoolean(matcher.group(2))));
            }
        }

        return folders;
    }

    public static String serializeFolders(List<PublicFolder> folders) {
        StringBuilder builder = new StringBuilder();

        for (PublicFolder folder : folders) {
            // A newline goes only between entries, so there is no trailing newline and an empty
            // list gives an empty string.
            if (builder.length() > 0) {
                builder.append("\n");
            }

            builder.append("\"").append(folder.getName()).append("\"");
            builder.append(",");
            builder.append(convertBooleanToString(folder.isRecursive()));
        }

        return builder.toString();
    }

    private static boolean convertStringToBoolean(String value) {
        return value.equals("1");
    }

    private static String convertBooleanToString(boolean value) {
        return value ? "1" : "0";
    }

    private String name = null;

    private boolean recursive = true;

    PublicFolder(String name, boolean recursive) {
        this.name = name;
        this.recursive = recursive;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    boolean isRecursive() {
        return recursive;
    }

    void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    /**
     * Only the name takes part in equality and hashing, so two folders with the same name but
     * different recursive flags are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PublicFolder that = (PublicFolder) o;

        return ObjectUtils.equal(name, that.name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        return QuotedStringUtils.quote(name) + ',' + convertBooleanToString(recursive);
    }
}
