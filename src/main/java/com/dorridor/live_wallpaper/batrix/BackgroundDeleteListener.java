package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;

import androidx.preference.Preference;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;

/**
 * Click listener for dialog on background delete request.
 */
public final class BackgroundDeleteListener implements DialogInterface.OnClickListener {

    public final WallpaperSettingsFragment fragment;
    public final String path;
    public final Preference preference;

    /**
     * Initializes a new instance of the BackgroundDeleteListener class.
     *
     * @param fragment   the containing settings fragment
     * @param path       the background image path
     * @param preference the preference to update after deletion
     */
    public BackgroundDeleteListener(final WallpaperSettingsFragment fragment, final String path, final Preference preference) {
        this.fragment = fragment;
        this.path = path;
        this.preference = preference;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // create a file object
        final File file = new File(this.path);

        // and delete image file
        if (file.delete()) {
            // The native side is reset only after the file has actually been removed.
            ElseEngineApplication.nativeInterface.reloadBackground();
            // hide background delete preference
            this.preference.setEnabled(false);
            // hide alternative rendering preference
            fragment.findPreference("alternative_rendering").setEnabled(false);
            // Runs after the preferences are hidden, so it sees the state without a background.
            fragment.updateImageBlendState();
            // inform user of the change
            ElseEngineApplication.showSnackbar(fragment.requireActivity(), R.string.background_restored, Snackbar.LENGTH_SHORT);
        }
    }
}
