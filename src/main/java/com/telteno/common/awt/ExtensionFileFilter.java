package com.telteno.common.awt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with one of its extensions, compared
 * without regard to case.
 */
public class ExtensionFileFilter extends FileFilter {

    private final List<String> extensions = new ArrayList<String>();
    private final String description;

    /**
     * @param extension the extension with its dot, for example ".jar"
     * @param description the text shown in the chooser's file type list
     */
    public ExtensionFileFilter(String extension, String description) {
        this(Collections.singletonList(extension), description);
    }

    /**
     * @param extensions the extensions with their dots; the first is the main one
     * @param description the text shown in the chooser's file type list
     */
    public ExtensionFileFilter(List<String> extensions, String description) {
        if (extensions.isEmpty()) {
            throw new IllegalArgumentException("A file filter needs an extension");
        }
        for (String extension : extensions) {
            this.extensions.add(extension.toLowerCase(Locale.ENGLISH));
        }
        this.description = description;
    }

    /**
     * @return the main extension with its dot, in lower case; it is added to file names typed
     *         without an extension
     */
    public String getExtension() {
        return extensions.get(0);
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        for (String extension : extensions) {
            if (name.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
