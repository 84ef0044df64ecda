/*
 * Stand-in for the management server: not the real server, a small in-memory program that serves
 * the console's remoting interfaces for development and tests.
 */
package com.telteno.fspms.standin;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;

/**
 * Writes query results in the format that StreamedObjectsUtils reads: one ObjectOutputStream
 * holding the objects, each written with writeObject, and a null that ends them.
 */
final class StreamedObjects {

    private StreamedObjects() {
    }

    static void write(Collection<? extends Serializable> objects, OutputStream out) {
        try {
            ObjectOutputStream objectOut = new ObjectOutputStream(out);
            for (Serializable object : objects) {
                objectOut.writeObject(object);
            }
            objectOut.writeObject(null);
            objectOut.flush();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the streamed objects", e);
        }
    }
}
