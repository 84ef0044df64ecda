/*
 * Loads classes and resources from an in-memory map of archive entries keyed by slash-separated
 * entry name, and falls back to the loader of this class for anything not in the map. getResource
 * hands out "entry-map" URLs whose reads go through EntryMapUrlStreamHandler over the same map.
 * loadClass defines classes from the map's bytes before it asks the parent.
 */
package com.telteno.fspmc.ui.installation.config;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.AssertUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.security.ProtectionDomain;
import java.util.Map;

@SuppressWarnings("unchecked")
final class EntryMapClassLoader extends ClassLoader {
    /**
     * Shared with the stream handler created in the constructor, so resource URLs and class
     * loading see the same entries.
     */
    private final Map<String, ByteArray> entries;
    private final URLStreamHandler urlStreamHandler;

    EntryMapClassLoader(Map<String, ByteArray> entries) {
        super(EntryMapClassLoader.class.getClassLoader());
        AssertUtils.checkParamIsNotNull(entries);
        this.entries = entries;
        urlStreamHandler = new EntryMapUrlStreamHandler(entries);
    }

    public URL getResource(final String name) {
        if (!entries.containsKey(name))
            return super.getResource(name);
        try {
            // The entry name becomes the URL's file part, which is the key
            // EntryMapUrlStreamHandler looks up when the URL is opened.
            return new URL("entry-map", null, -1, name, urlStreamHandler);
        } catch (MalformedURLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * The map is checked before the parent, so a class present in entries is defined here even if
     * the parent could load it too. The synchronized method keeps two threads from defining the
     * same name twice.
     */
    public synchronized Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException {
        Class klass = findLoadedClass(className);
        if (klass == null) {
            ByteArray classBytes = getClassFromEntries(className);
            if (classBytes != null)
                klass = defineClass(className, classBytes.getBytes(),
                                    0, classBytes.getSize(), (ProtectionDomain) null);
            if (klass == null)
                klass = super.loadClass(className, true);
            if (resolveIt)
                resolveClass(klass);
        }
        return klass;
    }

    private ByteArray getClassFromEntries(String className) {
        // For example "com.a.B" becomes "com/a/B.class", the form of entry names inside a JAR.
        String entryName = className.replace('.', '/') + ".class";
        return entries.get(entryName);
    }
}
