package com.telteno.common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the indexes from the first to the last, both included; empty when last is less
 * than first.
 */
public final class IndexRangeIterator implements Iterator<Integer> {

    private int next;
    private final int last;

    public IndexRangeIterator(final int first, final int last) {
        this.next = first;
        this.last = last;
    }

    public boolean hasNext() {
        return next <= last;
    }

    public Integer next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return Integer.valueOf(next++);
    }
}
