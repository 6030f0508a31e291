/*
 * Serves two unrelated callbacks, and which one the instance is registered for decides what target
 * and payload hold. As a window-insets listener, target is a View and payload an int[] of base
 * padding; the view gets that padding plus the system bar insets. As a preference click listener,
 * target is the WallpaperSettingsFragment and payload the background image path; a click opens a
 * yes/no dialog whose yes button passes both, plus the preference, to BackgroundDeleteListener.
 */
package com.dorridor.live_wallpaper.batrix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import java.io.Serializable;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
* Applies system bar insets as padding, or confirms background image deletion
*/
public final class BackgroundDialogListener implements OnApplyWindowInsetsListener, Preference.OnPreferenceClickListener {

	/**
	 * Cast per callback: a View for insets, a WallpaperSettingsFragment for preference clicks; a
	 * mismatch throws ClassCastException.
	 */
	public final Object target;
	/**
	 * Base padding as {left, top, right, bottom} for insets, at least four entries, or the image
	 * path String for clicks.
	 */
	public final Serializable payload;

	public BackgroundDialogListener(final Object target, final Serializable payload) {
		this.target = target;
		this.payload = payload;
	}

	/** {@inheritDoc} */
	@Override
	public final WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
		final Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
		((View) target).setPadding(((int[]) payload)[0] + systemInsets.left, ((int[]) payload)[1] + systemInsets.top, ((int[]) payload)[2] + systemInsets.right, ((int[]) payload)[3] + systemInsets.bottom);
		// Returning CONSUMED stops the insets from reaching the view's children.
		return WindowInsetsCompat.CONSUMED;
	}

	/** {@inheritDoc} */
	@Override
	public final boolean onPreferenceClick(final Preference pref) {
		final WallpaperSettingsFragment fragment = (WallpaperSettingsFragment) target;
		final String bgImagePath = (String) payload;

		// Build alert dialog
		final AlertDialog.Builder deleteBackgroundDialogBuilder = new AlertDialog.Builder(fragment.requireActivity());
		deleteBackgroundDialogBuilder.setTitle(fragment.getString(R.string.background_header));
		final String dialogMessage = fragment.getString(R.string.delete_background_image_confirmation_message);
		deleteBackgroundDialogBuilder.setMessage(dialogMessage);
		deleteBackgroundDialogBuilder.setPositiveButton(android.R.string.yes, new BackgroundDeleteListener(fragment, bgImagePath, pref));
		// A null listener on "no" only dismisses the dialog.
		deleteBackgroundDialogBuilder.setNegativeButton(android.R.string.no, null);
		final Dialog deleteBackgroundDialog = deleteBackgroundDialogBuilder.create();
		final DialogInterface.OnShowListener onShowListener = new DialogShowListener(fragment, 1);
		deleteBackgroundDialog.setOnShowListener(onShowListener);
		deleteBackgroundDialog.show();
		// true marks the click as handled.
		return true;
	}
	
}
