/*
 * Empty subclass of AbstractCollection that adds no members of its own.
 */
package collections;

import collectionsupport.AbstractCollection;

public class CollectionBase extends AbstractCollection {
}
