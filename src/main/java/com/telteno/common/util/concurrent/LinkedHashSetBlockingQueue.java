package com.telteno.common.util.concurrent;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An unbounded FIFO blocking queue that holds each element at most once: adding an element equal to
 * one still waiting in the queue is accepted but changes nothing (the waiting one keeps its place).
 * Used as an executor's work queue, it merges duplicate tasks.
 *
 * @param <E> the element type
 */
public class LinkedHashSetBlockingQueue<E> extends AbstractQueue<E> implements BlockingQueue<E> {

    private final LinkedHashSet<E> elements = new LinkedHashSet<E>();
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();

    /**
     * Adds the element unless an equal one is already queued; always returns true.
     */
    public boolean offer(final E e) {
        if (e == null) {
            throw new NullPointerException();
        }
        lock.lock();
        try {
            elements.add(e);
            notEmpty.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    public void put(final E e) {
        offer(e);
    }

    public boolean offer(final E e, final long timeout, final TimeUnit unit) {
        return offer(e);
    }

    public E poll() {
        lock.lock();
        try {
            return removeFirst();
        } finally {
            lock.unlock();
        }
    }

    public E take() throws InterruptedException {
        lock.lockInterruptibly();
        try {
            while (elements.isEmpty()) {
                notEmpty.await();
            }
            return removeFirst();
        } finally {
            lock.unlock();
        }
    }

    public E poll(final long timeout, final TimeUnit unit) throws InterruptedException {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try {
            while (elements.isEmpty()) {
                if (nanos <= 0) {
                    return null;
                }
                nanos = notEmpty.awaitNanos(nanos);
            }
            return removeFirst();
        } finally {
            lock.unlock();
        }
    }

    public E peek() {
        lock.lock();
        try {
            return elements.isEmpty() ? null : elements.iterator().next();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean remove(final Object o) {
        lock.lock();
        try {
            return elements.remove(o);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean contains(final Object o) {
        lock.lock();
        try {
            return elements.contains(o);
        } finally {
            lock.unlock();
        }
    }

    public int size() {
        lock.lock();
        try {
            return elements.size();
        } finally {
            lock.unlock();
        }
    }

    public int remainingCapacity() {
        return Integer.MAX_VALUE;
    }

    public int drainTo(final Collection<? super E> c) {
        return drainTo(c, Integer.MAX_VALUE);
    }

    public int drainTo(final Collection<? super E> c, final int maxElements) {
        if (c == this) {
            throw new IllegalArgumentException();
        }
        lock.lock();
        try {
            int n = 0;
            while (n < maxElements && !elements.isEmpty()) {
                c.add(removeFirst());
                n++;
            }
            return n;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns an iterator over a snapshot of the queued elements; its remove() removes the element from
     * the queue.
     */
    public Iterator<E> iterator() {
        final List<E> snapshot;
        lock.lock();
        try {
            snapshot = new ArrayList<E>(elements);
        } finally {
            lock.unlock();
        }
        final Iterator<E> it = snapshot.iterator();
        return new Iterator<E>() {
            private E last;

            public boolean hasNext() {
                return it.hasNext();
            }

            public E next() {
                last = it.next();
                return last;
            }

            public void remove() {
                if (last == null) {
                    throw new IllegalStateException();
                }
                LinkedHashSetBlockingQueue.this.remove(last);
                last = null;
            }
        };
    }

    /**
     * Removes and returns the oldest element, or null; the lock must be held.
     */
    private E removeFirst() {
        final Iterator<E> it = elements.iterator();
        if (!it.hasNext()) {
            return null;
        }
        final E first = it.next();
        it.remove();
        return first;
    }
}
