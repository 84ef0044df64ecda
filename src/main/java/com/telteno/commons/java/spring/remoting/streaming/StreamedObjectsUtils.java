package com.telteno.commons.java.spring.remoting.streaming;

import com.telteno.common.io.ByteArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.remoting.RemoteAccessException;

/**
 * Reads the objects of a {@link StreamedObjectsQuery}.
 * <p>
 * Stream format: one {@link java.io.ObjectOutputStream} holding the result objects, each written with
 * {@code writeObject}, followed by a {@code null} that ends the list.
 */
public final class StreamedObjectsUtils {

    private StreamedObjectsUtils() {
    }

    /**
     * Runs the query and returns its objects in the order the server wrote them.
     *
     * @throws RemoteAccessException if the streamed data cannot be read
     */
    public static <T> List<T> getObjects(final StreamedObjectsQuery<T> query) {
        final ByteArray bytes = new ByteArray();
        query.execute(bytes);
        final List<T> objects = new ArrayList<T>();
        try {
            final ObjectInputStream in = new ObjectInputStream(bytes.getInputStream());
            try {
                Object object;
                while ((object = in.readObject()) != null) {
                    @SuppressWarnings("unchecked")
                    final T typed = (T) object;
                    objects.add(typed);
                }
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            throw new RemoteAccessException("Cannot read streamed objects", ex);
        } catch (ClassNotFoundException ex) {
            throw new RemoteAccessException("Cannot read streamed objects", ex);
        }
        return objects;
    }
}
