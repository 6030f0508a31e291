/*
 * Wraps one Iterator as an IterableSource; iterator() returns that same object on every call, so a
 * second traversal finds it already consumed.
 */
package collections;

import java.util.Iterator;

public final class IteratorIterable implements IterableSource<Object> {
    public final Iterator source;

    public IteratorIterable(Iterator iterator) {
        this.source = iterator;
    }

    @Override
    public final Iterator<Object> iterator() {
        return source;
    }
}
