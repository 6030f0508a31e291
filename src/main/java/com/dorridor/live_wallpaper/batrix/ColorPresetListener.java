/*
 * Writes a preset color into the picker's hex field as six uppercase hex digits without alpha; the
 * field's HexTextWatcher then parses and saves it.
 */
package com.dorridor.live_wallpaper.batrix;

import android.view.View;

/**
* The clicking listener
*/
public final class ColorPresetListener implements View.OnClickListener {

	public final ColorPickerFragment fragment;
	public final int color;

	public ColorPresetListener(final ColorPickerFragment fragment, final int color) {
		this.fragment = fragment;
		this.color = color;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		// Example: 0xFF12AB34 masks to 0x12AB34 and formats as 12AB34.
		fragment.hexInput.setText(String.format("%06X", 0xFFFFFF & color));
	}
	
}
