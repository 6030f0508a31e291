package com.dorridor.live_wallpaper.batrix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.preference.Preference;

import java.io.Serializable;

import b0.b_2;
import i0.b0_2;
import i0.m_2;

/**
* Applies system bar insets as padding, or confirms background image deletion
*/
public final class BackgroundDialogListener implements m_2, Preference.e_2 {

	/**
	 * Holds a View or a WallpaperSettingsFragment depending on which interface method is used. The
	 * payload must then be an int[4] padding or a String path to match.
	 */
	public final Object target;
	public final Serializable payload;

	public BackgroundDialogListener(final Object target, final Serializable payload) {
		this.target = target;
		this.payload = payload;
	}

	/** {@inheritDoc} */
	@Override
	public final b0_2 a(final View v, final b0_2 insets) {
		final b_2 systemInsets = insets.a(7);
		((View) target).setPadding(((int[]) payload)[0] + systemInsets.a, ((int[]) payload)[1] + systemInsets.b, ((int[]) payload)[2] + systemInsets.c, ((int[]) payload)[3] + systemInsets.d);
		// Returns the consumed insets so child views do not apply them again.
		return b0_2.b;
	}

	/** {@inheritDoc} */
	@Override
	public final void b(final Preference pref) {
		final WallpaperSettingsFragment fragment = (WallpaperSettingsFragment) target;
		final String bgImagePath = (String) payload;

		// Build alert dialog
		final androidx.appcompat.app.d.a_2 deleteBackgroundDialogBuilder = new androidx.appcompat.app.d.a_2(fragment.Q());
		deleteBackgroundDialogBuilder.a.d = fragment.t(R.string.background_header);
		final String dialogMessage = fragment.t(R.string.delete_background_image_confirmation_message);
		deleteBackgroundDialogBuilder.a.f = dialogMessage;
		deleteBackgroundDialogBuilder.c(android.R.string.yes, new BackgroundDeleteListener(fragment, bgImagePath, pref));
		deleteBackgroundDialogBuilder.b(android.R.string.no);
		final Dialog deleteBackgroundDialog = deleteBackgroundDialogBuilder.a();
		final DialogInterface.OnShowListener onShowListener = new DialogShowListener(fragment, 1);
		deleteBackgroundDialog.setOnShowListener(onShowListener);
		deleteBackgroundDialog.show();
	}
	
}
