/*
 * Copies every element of an IterableSource into an ArrayList, then picks the result by size: the
 * shared EmptyListHolder instance for zero elements, an immutable singleton list for one, and the
 * filled ArrayList for two or more.
 */
package collections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import emptylists.EmptyListHolder;

public final class IterableToListKt extends CollectionBase {
    public static final List toList(IterableSource iterableSource) {
        ArrayList arrayList = new ArrayList();
        Iterator it = iterableSource.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            arrayList.add(next);
        }
        int size = arrayList.size();
        return size != 0 ? size != 1 ? arrayList : Collections.singletonList(arrayList.get(0)) : EmptyListHolder.INSTANCE;
    }
}
