/*
 * Opens connections for "entry-map" URLs by looking up the URL's file part in the shared entry map
 * and serving that entry's bytes as a stream; connect does nothing because the bytes are already
 * in memory.
 */
package com.telteno.fspmc.ui.installation.config;

import com.telteno.common.io.ByteArray;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;

final class EntryMapUrlStreamHandler extends URLStreamHandler {
    private final Map<String, ByteArray> entries;

    EntryMapUrlStreamHandler(Map<String, ByteArray> entries) {
        this.entries = entries;
    }

    protected URLConnection openConnection(final URL url) {
        return new URLConnection(url) {
            // Looked up once, when the connection is created, by the file part that
            // EntryMapClassLoader.getResource set to the entry name.
            private final ByteArray entryBytes = entries.get(this.url.getFile());

            public void connect() {
                // nothing to do
            }

            public InputStream getInputStream() {
                return entryBytes.getInputStream();
            }
        };
    }
}
