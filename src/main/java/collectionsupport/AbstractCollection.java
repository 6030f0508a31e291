package collectionsupport;

/**
 * Base class of the collection helpers; declares no members.
 */
public abstract class AbstractCollection {
}
