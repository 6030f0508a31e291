/*
 * Lets a preference react when the settings screen's tint color changes.
 */
package com.dorridor.live_wallpaper.batrix;

public interface TintPreference {
	void onTintChanged(int color);
}
