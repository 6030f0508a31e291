/*
 * Adds the bottom system bar inset to a view's layout height on the first inset dispatch, then
 * unregisters itself so later dispatches do not add it again.
 */
package com.dorridor.live_wallpaper.batrix;

import android.view.View;
import android.view.ViewGroup.LayoutParams;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
* Grows a view's height by the bottom system bar inset, once
*/
public final class InsetsListener implements OnApplyWindowInsetsListener {

	public final View view;

	public InsetsListener(final View view) {
		this.view = view;
	}

	/** {@inheritDoc} */
	@Override
	public final WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
		ViewCompat.setOnApplyWindowInsetsListener(view, null);
		final Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		final LayoutParams viewLayoutParams = v.getLayoutParams();
		// Example: a height of 200 with a bottom inset of 48 becomes 248.
		viewLayoutParams.height += systemInsets.bottom;
		// The default dispatch still runs, so the view applies the insets as usual.
		return ViewCompat.onApplyWindowInsets(v, insets);
	}
	
}
