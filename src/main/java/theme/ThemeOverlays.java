/*
 * Reads materialThemeOverlay from the attribute set and default styles; if it names a theme the
 * given context has not already applied, the context is wrapped in an OverlayContext for it. The
 * explicit platform theme from the attributes, or the app theme attribute when that is unset, is
 * then forced onto the wrapper so it overrides the overlay. Otherwise the original context is
 * returned.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dorridor.live_wallpaper.batrix.R;

import themedcontext.OverlayContext;

/**
 * Wraps a context with the theme overlay given by the materialThemeOverlay attribute.
 */
public final class ThemeOverlays {
    /**
     * Index 0 is the platform theme attribute and index 1 the app one; createThemedContext reads
     * them by those positions.
     */
    public static final int[] themeAttrs = {android.R.attr.theme, R.attr.theme};
    public static final int[] overlayAttrs = {R.attr.materialThemeOverlay};


    public static Context createThemedContext(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {

        TypedArray ta = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        // A result of 0 means no overlay is set.
        final int themeEnforcementResourceId = ta.getResourceId(0, 0);
        ta.recycle();
        // True when the context is already an OverlayContext built for this same theme id, which
        // prevents wrapping twice.
        boolean hasUnusedExplicitThemeOverlay =
                context instanceof OverlayContext &&
                        ((OverlayContext) context).themeResId == themeEnforcementResourceId;

        if (themeEnforcementResourceId != 0 && !hasUnusedExplicitThemeOverlay) {
            final Context wrappedContext = new OverlayContext(context, themeEnforcementResourceId);
            // Only the attribute set is read here, without default style or resource.
            ta = context.obtainStyledAttributes(attrs, themeAttrs);
            int themeId = ta.getResourceId(0, 0);
            final int appCompatThemeId = ta.getResourceId(1, 0);
            ta.recycle();
            if (themeId == 0) {
                // pick up on appcompat theme styleable attr id
                themeId = appCompatThemeId;
            }
            if (themeId != 0) {
                // Passing true for force lets the explicit theme replace values the overlay
                // already set.
                wrappedContext.getTheme().applyStyle(themeId, true);
            }
            return wrappedContext;
        }
        return context;
    }


}
