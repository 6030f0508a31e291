package emptylists;

import java.util.Collections;
import java.util.List;

/**
 * Holds the one empty list that is shared by every caller.
 */
public final class EmptyListHolder {
    /**
     * Immutable: adding to it throws UnsupportedOperationException, and every caller sees the same
     * instance.
     */
    public static final List<Object> INSTANCE = Collections.emptyList();

    private EmptyListHolder() {
    }
}
