package com.telteno.common.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;

/**
 * File and stream helpers.
 */
public final class IOUtils {

    /**
     * Characters that are not allowed in file names on the supported platforms.
     */
    private static final String UNACCEPTABLE_FILE_NAME_CHARS = "\\/:*?\"<>|";

    private IOUtils() {
    }

    /**
     * Creates the directory and its missing parents; an existing directory is fine.
     *
     * @throws IOException if it cannot be created or a file of that name exists
     */
    public static void mkdirs(final File directory) throws IOException {
        FileUtils.forceMkdir(directory);
    }

    /**
     * Creates the directory of the given path and its missing parents, as {@link #mkdirs(File)}.
     */
    public static void mkDir(final String path) throws IOException {
        mkdirs(new File(path));
    }

    /**
     * True when a file or directory of that path exists.
     */
    public static boolean exists(final String path) {
        return new File(path).exists();
    }

    /**
     * Deletes the directory with all its contents.
     */
    public static void deleteDir(final File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
    }

    /**
     * Copies the file's contents to the destination file, replacing it.
     */
    public static void copyFile(final File source, final File destination) throws IOException {
        FileUtils.copyFile(source, destination);
    }

    /**
     * Copies everything from the input to the output with a buffer of the given size; neither stream
     * is closed.
     */
    public static void copyStream(final InputStream in, final OutputStream out, final int bufferSize)
        throws IOException {
        org.apache.commons.io.IOUtils.copyLarge(in, out, new byte[bufferSize]);
    }

    /**
     * Writes the bytes to the file, replacing its contents and creating missing parent directories.
     */
    public static void writeToFile(final byte[] data, final File file) throws IOException {
        FileUtils.writeByteArrayToFile(file, data);
    }

    /**
     * Replaces each character that a file name cannot hold (path separators, wildcards, quotes,
     * control characters, ...) with the given one; for example "a/b:c" with '_' gives "a_b_c".
     */
    public static String replaceUnacceptableChars(final String fileName, final char replacement) {
        final StringBuilder result = new StringBuilder(fileName.length());
        for (int i = 0; i < fileName.length(); i++) {
            final char c = fileName.charAt(i);
            result.append(c < ' ' || UNACCEPTABLE_FILE_NAME_CHARS.indexOf(c) >= 0 ? replacement : c);
        }
        return result.toString();
    }
}
