/*
 * Keeps int values in the first size slots of a backing array and offers both an int API and the
 * List of Integer view that AbstractList builds from get, size, set, add and remove. The array
 * doubles when full, and each insert or removal bumps modCount so AbstractList iterators notice
 * changes.
 */
package com.telteno.common.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

/**
 * A growing list of int values, also usable as a List of Integer.
 */
public final class IntList extends AbstractList<Integer> implements RandomAccess {

    private int[] values;
    private int size;

    public IntList() {
        this(10);
    }

    public IntList(final int capacity) {
        // Capacity is kept at least 1 because add grows by doubling, and a zero-length array would
        // double to zero and then fail on the store.
        values = new int[Math.max(capacity, 1)];
    }

    /**
     * Creates a list holding a copy of the values.
     */
    public IntList(final int[] values) {
        this.values = Arrays.copyOf(values, Math.max(values.length, 1));
        size = values.length;
    }

    public void add(final int value) {
        add(size, Integer.valueOf(value));
    }

    public int getInt(final int index) {
        checkIndex(index, size);
        return values[index];
    }

    /**
     * Returns the index of the first occurrence of the value, or -1.
     */
    public int indexOf(final int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int[] toIntArray() {
        return Arrays.copyOf(values, size);
    }

    @Override
    public Integer get(final int index) {
        return Integer.valueOf(getInt(index));
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public Integer set(final int index, final Integer value) {
        checkIndex(index, size);
        final int old = values[index];
        // A null value throws NullPointerException here, before the list changes.
        values[index] = value.intValue();
        return Integer.valueOf(old);
    }

    @Override
    public void add(final int index, final Integer value) {
        // The limit is size + 1 so that index == size appends; with size 3, indexes 0 to 3 are
        // accepted.
        checkIndex(index, size + 1);
        if (size == values.length) {
            values = Arrays.copyOf(values, size * 2);
        }
        // Shifts the tail right by one slot; when appending, size - index is 0 and nothing moves.
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = value.intValue();
        size++;
        modCount++;
    }

    /**
     * Removes the value at the index and returns it.
     */
    @Override
    public Integer remove(final int index) {
        checkIndex(index, size);
        final int value = values[index];
        // Shifts the tail left over the removed slot; the old last slot keeps a stale value beyond
        // size.
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        modCount++;
        return Integer.valueOf(value);
    }

    private static void checkIndex(final int index, final int limit) {
        if (index < 0 || index >= limit) {
            throw new IndexOutOfBoundsException("index " + index + " out of range 0.." + (limit - 1));
        }
    }
}
