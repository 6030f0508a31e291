/*
 * Idles the main looper so a snackbar posted by a click is in the view tree, then walks the
 * activity's root view depth-first and returns the text of the last snackbar text view found.
 */
package com.dorridor.live_wallpaper.batrix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Test helper: the text of the newest snackbar under an activity's R.id.root view. */
final class Snackbars {
	private Snackbars() {
	}

	static String text(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return newest(a.findViewById(R.id.root));
	}

	private static String newest(View v) {
		String text = v.getId() == com.google.android.material.R.id.snackbar_text ? ((TextView) v).getText().toString() : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = newest(((ViewGroup) v).getChildAt(i));
			// A later match overwrites an earlier one, so the last snackbar in child order wins.
			if (t != null) text = t;
		}
		return text;
	}
}
