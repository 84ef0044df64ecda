package com.telteno.common.io;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.output.ProxyOutputStream;

/**
 * An output stream that counts the bytes written through it and reports the running total to
 * {@link #dataIsMoving(int)} after each write, e.g. for progress display.
 */
public class CountingOutputStream extends ProxyOutputStream {

    private long count;

    public CountingOutputStream(final OutputStream out) {
        super(out);
    }

    @Override
    protected void afterWrite(final int n) throws IOException {
        count += n;
        dataIsMoving((int) Math.min(count, Integer.MAX_VALUE));
    }

    /**
     * Called after each write with the total number of bytes written so far. Does nothing here.
     */
    protected void dataIsMoving(final int totalData) {
    }
}
