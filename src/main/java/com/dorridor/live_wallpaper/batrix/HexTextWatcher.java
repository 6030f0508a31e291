/*
 * Validates the picker's hex field after each edit. A six-digit RGB hex string is parsed, saved
 * through ColorPickerFragment.save and shown in white; any other text turns red and nothing is
 * saved.
 */
package com.dorridor.live_wallpaper.batrix;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

/**
* The hex watcher
*/
public final class HexTextWatcher implements TextWatcher {

	public final ColorPickerFragment fragment;

	public HexTextWatcher(final ColorPickerFragment fragment) {
		this.fragment = fragment;
	}

	/** {@inheritDoc} */
	@Override
	public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	/** {@inheritDoc} */
	@Override
	public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	/** {@inheritDoc} */
	@Override
	public final void afterTextChanged(final Editable s) {
		// 127 - (-128) = 255, so the default text color is opaque red.
		int newTextColor = Color.rgb(Byte.MAX_VALUE - Byte.MIN_VALUE, 0x00, 0x00);
		// Other lengths, such as a half-typed 12AB3, skip parsing and stay red.
		if (s.length() == 6) {
			// Try parse
			try {
				// Text that is not hex, such as 12AB3G, makes parseColor throw
				// IllegalArgumentException, which is caught below.
				final int finalColor = Color.parseColor("#" + s);
				newTextColor = Color.WHITE;
				ColorPickerFragment.save(fragment, finalColor);
			} catch (final IllegalArgumentException e) {}
		}
		fragment.hexInput.setTextColor(newTextColor);
	}
	
}
