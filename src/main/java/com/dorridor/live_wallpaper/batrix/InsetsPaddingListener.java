/*
 * Adds the system bar insets to the padding of two settings views each time window insets are
 * dispatched. Each view's original padding comes in as a four-element array in left, top, right,
 * bottom order. Every pass starts again from those arrays, so repeated dispatches never stack
 * insets. The first view takes the left, top and right insets. The second takes different sides by
 * orientation, and in landscape its width is also capped. The insets are consumed afterwards.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

// Applies the system bar insets as padding to the settings views
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    /**
     * Used only for its resources, to read the current orientation and the display size.
     */
    public final SettingsActivity activity;
    public final View paddedView;
    /**
     * Must hold the view's padding as it was before any insets, since it is reused on every
     * dispatch.
     */
    public final int[] basePadding;
    public final View landscapeView;
    public final int[] landscapePadding;

    public InsetsPaddingListener(SettingsActivity activity, View paddedView, int[] basePadding,
                                 View landscapeView, int[] landscapePadding) {
        super();
        this.activity = activity;
        this.paddedView = paddedView;
        this.basePadding = basePadding;
        this.landscapeView = landscapeView;
        this.landscapePadding = landscapePadding;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        // Only system bar insets are applied; other kinds, such as the keyboard, are ignored here.
        Insets insets1 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        paddedView.setPadding(
                basePadding[0] + insets1.left,
                basePadding[1] + insets1.top,
                basePadding[2] + insets1.right,
                basePadding[3]);
        // In landscape the second view skips the left inset, which is counted into its width cap
        // below instead.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeView.setPadding(
                    landscapePadding[0],
                    landscapePadding[1] + insets1.top,
                    landscapePadding[2] + insets1.right,
                    landscapePadding[3] + insets1.bottom);

            // limit the width to the screen height
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Example: display height 1080 px, left inset 0 and current width 1500 give a width of
            // 1080, while a width already under the cap is kept.
            landscapeView.getLayoutParams().width = Math.min(metrics.heightPixels + insets1.left, landscapeView.getLayoutParams().width);
        } else {
            landscapeView.setPadding(
                    landscapePadding[0] + insets1.left,
                    landscapePadding[1],
                    landscapePadding[2] + insets1.right,
                    landscapePadding[3] + insets1.bottom);
        }
        // Returning CONSUMED stops the insets from reaching child views, so they add no padding of
        // their own on top.
        return WindowInsetsCompat.CONSUMED;
    }
}
