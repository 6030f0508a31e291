package windowcompat;

import android.view.Window;

/**
 * Window calls of API 29 (Android Q), for content drawn behind the system bars.
 */
public final class WindowApi29 {
    private WindowApi29() {
    }

    /**
     * Lets the status bar keep its own colour instead of a contrast scrim.
     */
    public static void prepareWindow(Window window) {
        // This Window method only exists from API 29. On older versions it throws
        // NoSuchMethodError, so callers must check the version first.
        window.setStatusBarContrastEnforced(false);
    }

    /**
     * Lets the navigation bar keep its own colour instead of a contrast scrim.
     */
    public static void prepareBars(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
