/*
 * Toggles the color picker dialog between its manual slider panel and its preset panel, and sets
 * the toggle button's icon to the panel the next tap will show.
 */
package com.dorridor.live_wallpaper.batrix;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class PresetToggleListener implements View.OnClickListener {

	public final ColorPickerFragment fragment;
	public final AlertDialog dialog;

	public PresetToggleListener(final ColorPickerFragment fragment, final AlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {
		final View manualPan = dialog.findViewById(R.id.manual_pan);
		final View presetsPan = dialog.findViewById(R.id.presets_pan);
		// Any state other than VISIBLE, including GONE, counts as hidden and brings the manual
		// panel back.
		if (manualPan.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the hidden panel's space in the layout.
			manualPan.setVisibility(View.INVISIBLE);
			presetsPan.setVisibility(View.VISIBLE);
			fragment.previewButton.setImageResource(R.drawable.ic_vector_sliders);
		} else {
			manualPan.setVisibility(View.VISIBLE);
			presetsPan.setVisibility(View.INVISIBLE);
			fragment.previewButton.setImageResource(R.drawable.ic_vector_presets);
		}
	}

}
