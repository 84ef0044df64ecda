package com.telteno.common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A growing in-memory byte buffer: written to as an {@link java.io.OutputStream}, read back as bytes or
 * as an input stream.
 */
public class ByteArray extends ByteArrayOutputStream {

    public ByteArray() {
        super();
    }

    public ByteArray(final int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Returns the internal buffer without copying; only its first {@link #getSize()} bytes are valid.
     */
    public synchronized byte[] getBytes() {
        return buf;
    }

    /**
     * Returns a copy of the valid bytes.
     */
    public byte[] getBytesCopy() {
        return toByteArray();
    }

    /**
     * Returns the number of bytes written.
     */
    public int getSize() {
        return size();
    }

    /**
     * Returns a new stream over the bytes written so far.
     */
    public synchronized InputStream getInputStream() {
        return new ByteArrayInputStream(buf, 0, count);
    }

    /**
     * Appends everything the stream gives until its end; the stream is not closed.
     */
    public void addAllStreamBytes(final InputStream in) throws IOException {
        in.transferTo(this);
    }
}
