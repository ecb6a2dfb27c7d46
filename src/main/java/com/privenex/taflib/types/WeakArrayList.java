package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that holds its items weakly. Iteration works on a snapshot and yields only live items.
 */
public class WeakArrayList<T> implements Iterable<T> {
    private final List<WeakReference<T>> mItems = new CopyOnWriteArrayList<>();

    public void add(T item) {
        mItems.add(new WeakReference<>(item));
    }

    public synchronized void addUnique(T item) {
        if (!contains(item)) {
            add(item);
        }
    }

    private boolean contains(Object item) {
        for (WeakReference<T> ref : mItems) {
            if (ref.get() == item) {
                return true;
            }
        }
        return false;
    }

    public boolean remove(Object item) {
        boolean removed = false;
        for (WeakReference<T> ref : mItems) {
            T live = ref.get();
            if (live == null || live == item) {
                removed |= live != null;
                mItems.remove(ref);
            }
        }
        return removed;
    }

    @Override
    public Iterator<T> iterator() {
        List<T> live = new ArrayList<>();
        for (WeakReference<T> ref : mItems) {
            T item = ref.get();
            if (item == null) {
                mItems.remove(ref);
            } else {
                live.add(item);
            }
        }
        return live.iterator();
    }
}
