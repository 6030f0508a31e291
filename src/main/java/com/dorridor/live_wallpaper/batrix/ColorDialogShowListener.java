/*
 * Wires a shown color picker dialog to its ColorPickerFragment. It stores the hex field, the
 * channel seek bars and the toggle button in the fragment's fields, then attaches listeners that
 * all write back through that fragment. The hex field gets a HexTextWatcher and each channel bar a
 * ColorChannelListener with its channel index. Each preset button gets a ColorPresetListener that
 * writes its color into the hex field, so a preset choice is parsed and saved by the watcher.
 * Finally the fragment is registered for native color changes, once per show.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatSeekBar;

/**
* The dialogue show listener
*/
public final class ColorDialogShowListener implements DialogInterface.OnShowListener {

	public final ColorPickerFragment fragment;
	public final AlertDialog dialog;

	public ColorDialogShowListener(final ColorPickerFragment fragment, final AlertDialog dialog) {
		this.fragment = fragment;
		this.dialog = dialog;
	}

	/** {@inheritDoc} */
	@Override
	public final void onShow(final DialogInterface dialog) {
		final AlertDialog shownDialog = (AlertDialog) dialog;
		// The positive button is taken from the dialog given to the constructor, and the other
		// views from the dialog given to onShow.
		fragment.previewText = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		fragment.hexInput = (AppCompatEditText) shownDialog.findViewById(R.id.color_hex);
		// fragment.hexInput is set before any preset listener exists, because those listeners read
		// it on every click.
		fragment.hexInput.addTextChangedListener(new HexTextWatcher(fragment));
		// Index i follows this order, so channel index and channelSeekBars slot are 0 red, 1
		// green, 2 blue; channelSeekBars needs at least three slots.
		final int[] colorInputIds = new int[] {R.id.glyph_red, R.id.glyph_green, R.id.glyph_blue};
		final int numInputs = colorInputIds.length;
		final int lowerColorIndex = 0;
		final int upperColorIndex = numInputs - 1;
		for (int i = lowerColorIndex; i <= upperColorIndex; ++i) {
			final AppCompatSeekBar colorInput = (AppCompatSeekBar) shownDialog.findViewById(colorInputIds[i]);
			final SeekBar.OnSeekBarChangeListener listener = new ColorChannelListener(fragment, i);
			colorInput.setOnSeekBarChangeListener(listener);
			fragment.channelSeekBars[i] = colorInput;
		}
		// The ID and color arrays are paired by index and must stay the same length; the loop runs
		// over the ID array, so a shorter color array throws ArrayIndexOutOfBoundsException.
		final int[] colorButtonIds = new int[] {R.id.color_preset1, R.id.color_preset2, R.id.color_preset3, R.id.color_preset4, R.id.color_preset5, R.id.color_preset6, R.id.color_preset7, R.id.color_preset8, R.id.color_preset9, R.id.color_preset10, R.id.color_preset11, R.id.color_preset12, R.id.color_preset13, R.id.color_preset14, R.id.color_preset15};
		final int[] colorButtonIcons = new int[] {Color.parseColor("#0A9D1E"), Color.parseColor("#E41514"), Color.parseColor("#7819D6"), Color.parseColor("#251CE7"), Color.parseColor("#2D2B28"), Color.parseColor("#43E563"), Color.parseColor("#FF851F"), Color.parseColor("#FF41E3"), Color.parseColor("#375CE7"), Color.parseColor("#7D7778"), Color.parseColor("#95EA6A"), Color.parseColor("#D3D54B"), Color.parseColor("#CA79B2"), Color.parseColor("#1BC4F6"), Color.parseColor("#F3F2E4")};
		final int numButtons = colorButtonIds.length;
		for (int i = 0; i < numButtons; ++i) {
			final Button colorButton = (Button) shownDialog.findViewById(colorButtonIds[i]);
			final int buttonIcon = colorButtonIcons[i];
			// One color for every state, used as the button's background tint.
			final ColorStateList buttonIcons = ColorStateList.valueOf(buttonIcon);
			colorButton.setBackgroundTintList(buttonIcons);
			final View.OnClickListener listener = new ColorPresetListener(fragment, buttonIcon);
			colorButton.setOnClickListener(listener);
		}
		// The same button whose icon PresetToggleListener swaps on each tap.
		fragment.previewButton = (AppCompatImageButton) shownDialog.findViewById(R.id.toggle_presets);
		final View.OnClickListener buttonListener = new PresetToggleListener(fragment, shownDialog);
		fragment.previewButton.setOnClickListener(buttonListener);

		// Listen for color changes
		ElseEngineApplication.nativeInterface.addColorChangeListener(fragment);
	}
	
}
