package com.telteno.commons.java.spring.remoting.streaming;

import java.io.OutputStream;

/**
 * A server query whose result objects are streamed to the client rather than returned as one value.
 * An implementation calls a remote method that takes an {@link OutputStream} parameter; the server
 * writes the matching objects into that stream in the format that
 * {@link StreamedObjectsUtils#getObjects(StreamedObjectsQuery)} reads.
 *
 * @param <T> the type of the objects the query yields
 */
public interface StreamedObjectsQuery<T> {

    /**
     * Runs the query and writes its result objects into the given stream.
     *
     * @param out receives the serialized result objects
     */
    void execute(OutputStream out);
}
