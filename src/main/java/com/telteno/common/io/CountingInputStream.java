package com.telteno.common.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.input.ProxyInputStream;

/**
 * An input stream that reports the number of bytes of each read to {@link #bytesRead(long)}, e.g. for
 * progress display.
 */
public class CountingInputStream extends ProxyInputStream {

    public CountingInputStream(final InputStream in) {
        super(in);
    }

    @Override
    protected void afterRead(final int n) throws IOException {
        if (n > 0) {
            bytesRead(n);
        }
    }

    /**
     * Called after each read with the number of bytes it gave (at least 1). Does nothing here;
     * subclasses that override it call the super method.
     */
    protected void bytesRead(final long readBytesCount) {
    }
}
