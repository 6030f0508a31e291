package themedcontext;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * A context wrapped with a theme overlay; remembers the overlay's style so it is not applied twice.
 */
public final class OverlayContext extends ContextThemeWrapper {
    /**
     * The style passed at construction. It is final, so it always names the overlay this wrapper
     * applied.
     */
    public final int themeResId;

    public OverlayContext(Context base, int themeResId) {
        super(base, themeResId);
        this.themeResId = themeResId;
    }
}
