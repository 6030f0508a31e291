/*
 * Carries out the confirming tap or list choice of the settings dialogs, picking the action by the
 * id given at construction: 0 stores the three mode checkboxes, 1 resets every listed setting to
 * its resource default, 2 stores the tapped touch mode row, and any other id switches on the
 * preference passed in. The listener object is cast to a fragment for ids 0 to 2 and to a switch
 * preference otherwise, so whoever builds a dialog must pair the id with the matching object or
 * the cast throws. Stored values go through SharedPreferences.apply, which updates memory at once
 * and writes to disk later.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Handles dialog click events for {@link WallpaperSettingsFragment}
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    /**
     * Either the WallpaperSettingsFragment (ids 0, 1 and 2) or a SwitchPreferenceCompat (any other
     * id); typed as Object so one field serves both cases.
     */
    public final Object listener;
    /**
     * Selects the branch in onClick; it is not the tapped button or row, which arrives separately
     * as which.
     */
    public final int id;

    /**
     * Initializes a new instance of the DialogClickListener class.
     *
     * @param id       the dialog type
     * @param listener the fragment or preference the dialog acts on
     */
    public DialogClickListener(final int id, final Object listener) {
        this.id = id;
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        switch (id) {
            case 0:
                // save the selected batrix modes
                final WallpaperSettingsFragment fragment = (WallpaperSettingsFragment) listener;
                // The cast needs the appcompat AlertDialog built with setMultiChoiceItems; list
                // positions 0, 1 and 2 are read as density, direction and color, so the entries
                // shown in the dialog must keep that order.
                final androidx.appcompat.app.AlertDialog modeDialog = (androidx.appcompat.app.AlertDialog) dialog;
                final boolean densitySelected = modeDialog.getListView().isItemChecked(0);
                final boolean directionSelected = modeDialog.getListView().isItemChecked(1);
                final boolean colorSelected = modeDialog.getListView().isItemChecked(2);
                final SharedPreferences preferences = fragment.getPreferenceScreen().getSharedPreferences();
                fragment.getPreferenceManager().getSharedPreferences().edit()
                        .putBoolean("batrix_mode_density", densitySelected)
                        .putBoolean("batrix_mode_direction", directionSelected)
                        .putBoolean("batrix_mode_color", colorSelected).apply();

                // Runs after the edit, and because apply updates the in-memory preferences
                // immediately, the summary already sees the new choices.
                fragment.updateModeSummary(preferences);
                break;
            case 1:
                final WallpaperSettingsFragment settingsFragment = (WallpaperSettingsFragment) listener;
                // restore the default values of all preferences
                ((SeekBarPreference) settingsFragment.findPreference("glyph_size")).setValue(settingsFragment.getResources().getInteger(R.integer.glyph_size_default));
                ((SeekBarPreference) settingsFragment.findPreference("density")).setValue(settingsFragment.getResources().getInteger(R.integer.density_default));
                ((SeekBarPreference) settingsFragment.findPreference("glow_level")).setValue(settingsFragment.getResources().getInteger(R.integer.glow_level_default));
                ((SeekBarPreference) settingsFragment.findPreference("bloom_quality")).setValue(settingsFragment.getResources().getInteger(R.integer.bloom_quality_default));
                ((SeekBarPreference) settingsFragment.findPreference("global_brightness")).setValue(settingsFragment.getResources().getInteger(R.integer.global_brightness_default));
                ((SeekBarPreference) settingsFragment.findPreference("glyph_speed")).setValue(settingsFragment.getResources().getInteger(R.integer.glyph_speed_default));
                ((SeekBarPreference) settingsFragment.findPreference("glyph_change_rate")).setValue(settingsFragment.getResources().getInteger(R.integer.glyph_change_rate_default));
                ((SeekBarPreference) settingsFragment.findPreference("image_color_blend")).setValue(settingsFragment.getResources().getInteger(R.integer.image_color_blend_default));
                ((SwitchPreferenceCompat) settingsFragment.findPreference("alternative_rendering")).setChecked(settingsFragment.getResources().getBoolean(R.bool.alternative_rendering_default));

                ((SwitchPreferenceCompat) settingsFragment.findPreference("batrixify_contrast")).setChecked(settingsFragment.getResources().getBoolean(R.bool.batrixify_contrast_default));
                ((SeekBarPreference) settingsFragment.findPreference("contrast_middle_grey")).setValue(settingsFragment.getResources().getInteger(R.integer.contrast_middle_grey_default));
                ((SwitchPreferenceCompat) settingsFragment.findPreference("batrixify_negative")).setChecked(settingsFragment.getResources().getBoolean(R.bool.batrixify_negative_default));
                ((SwitchPreferenceCompat) settingsFragment.findPreference("tint_ui")).setChecked(settingsFragment.getResources().getBoolean(R.bool.tint_ui_default));

                // The charge range is restored through its slider widget and then commitValues,
                // while the mode, touch mode and glyph color defaults below have no widget here
                // and are written straight into the shared preferences.
                final RangeSliderPreference preference = (RangeSliderPreference) settingsFragment.d("charge_range");
                // get the default values for the slider
                final String chargeRange = settingsFragment.q().getString(R.string.charge_range_default);
                // An empty parse result leaves the slider unchanged; values are set only when at
                // least one was found.
                final ArrayList<Float> values = RangeSliderPreference.parseRange(chargeRange);
                // set slider values
                if (values.size() > 0) {
                    preference.rangeSlider.setValues(values);
                    preference.commitValues();
                }

                // and also save defaults into preferences
                settingsFragment.getPreferenceManager().getSharedPreferences().edit()
                        .putBoolean("batrix_mode_density", settingsFragment.q().getBoolean(R.bool.batrix_mode_density_default))
                        .putBoolean("batrix_mode_direction", settingsFragment.q().getBoolean(R.bool.batrix_mode_direction_default))
                        .putBoolean("batrix_mode_color", settingsFragment.q().getBoolean(R.bool.batrix_mode_color_default))
                        .putInt("touch_mode", settingsFragment.q().getInteger(R.integer.touch_mode_default))
                        .putInt("glyph_red", settingsFragment.q().getInteger(R.integer.glyph_red_default))
                        .putInt("glyph_green", settingsFragment.q().getInteger(R.integer.glyph_green_default))
                        .putInt("glyph_blue", settingsFragment.q().getInteger(R.integer.glyph_blue_default)).apply();
                // inform user
                ElseEngineApplication.showSnackbar(settingsFragment.requireActivity(), R.string.settings_restored, Snackbar.LENGTH_SHORT);
                break;
            case 2:
                // touch mode change
                final WallpaperSettingsFragment wallpaperSettingsFragment = (WallpaperSettingsFragment) listener;
                // Rows map to stored values as 0 to 1, 1 to 2 and 2 to 0, so tapping the third row
                // stores touch mode 0.
                final SharedPreferences.Editor touchModeEditor = wallpaperSettingsFragment.getPreferenceManager().getSharedPreferences().edit();
                switch (which) {
                    case 0:
                        touchModeEditor.putInt("touch_mode", 1);
                        break;
                    case 1:
                        touchModeEditor.putInt("touch_mode", 2);
                        break;
                    case 2:
                        touchModeEditor.putInt("touch_mode", 0);
                        break;
                }
                // A which outside 0 to 2 leaves the editor empty, so apply then changes nothing.
                touchModeEditor.apply();
                break;
            default:
                // confirmed: turn the switch on
                final SwitchPreferenceCompat preference1 = (SwitchPreferenceCompat) this.listener;
                preference1.setChecked(true);
                break;
        }
    }
}
