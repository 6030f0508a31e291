package collections;

import java.util.Iterator;

/**
 * Anything that hands out an iterator over its elements.
 */
public interface IterableSource<T> {
    /**
     * The only abstract method, so a lambda or method reference can implement this interface.
     */
    Iterator<T> iterator();
}
