package f2;

/**
 * Stands in for the licensing client's device limiter (outside code that no registry serves), handed
 * to each validator. It limits nothing and has no members.
 */
public class AbstractCollection {
}
