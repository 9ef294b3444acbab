// Stand-in for the billing platform's SynchronizedIterator (a thread-safe iterator over a list of items).
package org.cyberix.admin.async;

import java.util.Collection;
import java.util.Iterator;

public class SynchronizedIterator<T> implements Iterator<T> {

    private final Iterator<T> iterator;

    private final int size;

    public SynchronizedIterator(Collection<T> items) {
        this.iterator = items.iterator();
        this.size = items.size();
    }

    @Override
    public synchronized boolean hasNext() {
        return iterator.hasNext();
    }

    /** The next item, or null when there is none left. */
    @Override
    public synchronized T next() {
        return iterator.hasNext() ? iterator.next() : null;
    }

    public int getSize() {
        return size;
    }
}
