package com.telteno.common.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Small helpers for building, copying and converting collections.
 */
public final class FCollections {

    /**
     * Returns a map entry of the key and value.
     */
    public static <K, V> Map.Entry<K, V> entry(final K key, final V value) {
        return new AbstractMap.SimpleImmutableEntry<K, V>(key, value);
    }

    /**
     * Returns a new modifiable map of the entries.
     */
    @SafeVarargs
    public static <K, V> Map<K, V> asMap(final Map.Entry<? extends K, ? extends V>... entries) {
        final Map<K, V> map = new HashMap<K, V>(getHashMapCapacity(entries.length));
        for (Map.Entry<? extends K, ? extends V> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /**
     * Returns a new modifiable set of the items, in their order.
     */
    @SafeVarargs
    public static <T> Set<T> asSet(final T... items) {
        final Set<T> set = new LinkedHashSet<T>(getHashMapCapacity(items.length));
        for (T item : items) {
            set.add(item);
        }
        return set;
    }

    /**
     * Returns the initial capacity of a HashMap (or HashSet) that holds the given number of
     * entries without growing.
     */
    public static int getHashMapCapacity(final int size) {
        return Math.max((int) (size / 0.75f) + 1, 16);
    }

    public static <T> List<T> modifiableListCopy(final Collection<? extends T> items) {
        return new ArrayList<T>(items);
    }

    public static <T> List<T> unmodifiableListCopy(final Collection<? extends T> items) {
        return Collections.unmodifiableList(new ArrayList<T>(items));
    }

    /**
     * Returns the set itself when it and its lists can be serialized (e.g. sent to the server),
     * otherwise a serializable copy.
     */
    public static <T> Set<List<T>> ensureSerializable(final Set<List<T>> set) {
        boolean serializable = set instanceof Serializable;
        for (List<T> list : set) {
            serializable = serializable && (list == null || list instanceof Serializable);
        }
        if (serializable) {
            return set;
        }
        final Set<List<T>> copy = new HashSet<List<T>>(getHashMapCapacity(set.size()));
        for (List<T> list : set) {
            copy.add(list == null || list instanceof Serializable ? list : new ArrayList<T>(list));
        }
        return copy;
    }

    /**
     * Returns a new set of the converted items.
     */
    public static <F, T> Set<T> convert(final Set<? extends F> items, final Function<? super F, ? extends T> converter) {
        return convert(items, converter, new HashSet<T>(getHashMapCapacity(items.size())));
    }

    /**
     * Adds the converted items to the target collection and returns it.
     */
    public static <F, T, C extends Collection<? super T>> C convert(final Collection<? extends F> items,
            final Function<? super F, ? extends T> converter, final C target) {
        for (F item : items) {
            target.add(converter.apply(item));
        }
        return target;
    }

    private FCollections() {
    }
}
