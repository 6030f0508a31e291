package com.dorridor.live_wallpaper.batrix;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

/**
 * Handles preference change and click events for {@link WallpaperSettingsFragment}
 */
public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Selects the action: 0 is the range slider, 2 the tint switch, 3 the percentage seek bar, and
     * any other value a Min and Max seek bar.
     */
    public final WallpaperSettingsFragment fragment;
    public final int id;

    /**
     * Initializes a new instance of the PreferenceChangeHandler class.
     *
     * @param fragment the containing settings fragment
     * @param id       the preference type
     */
    public PreferenceChangeHandler(final WallpaperSettingsFragment fragment, final int id) {
        this.id = id;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(@NonNull final Preference preference, final @NonNull Object newValue) {
        switch (id) {
            case 0:
                // update summary text
                final RangeSliderPreference rangeSliderPreference = (RangeSliderPreference) preference;
                // The summary uses the slider's current values, not newValue.
                WallpaperSettingsFragment.setRangeSummary(rangeSliderPreference, rangeSliderPreference.rangeSlider.getValues());
                return true;
            case 2:
                // ask for confirmation before switching on, the switch is set by the dialog
                if ((boolean) newValue) {
                    final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireActivity());
                    alertDialogBuilder.setTitle(fragment.getString(R.string.tint_ui));
                    alertDialogBuilder.setMessage(fragment.getString(R.string.tint_ui_description));
                    //noinspection deprecation
                    alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogClickListener(3, preference));
                    alertDialogBuilder.setNegativeButton(android.R.string.no, null);
                    final Dialog yesNoDialog = alertDialogBuilder.create();
                    yesNoDialog.setOnShowListener(new DialogShowListener(fragment, 0));
                    yesNoDialog.show();
                    // Returning false rejects the change, so the switch stays off; only the
                    // confirm button turns it on, through DialogClickListener.
                    return false;
                }
                // Switching off needs no confirmation.
                return true;
            case 3:
                // correct displayed text
                final SeekBarPreference seekBarPreference = (SeekBarPreference) preference;
                // Scales by the seek bar's maximum, so 30 of a maximum of 60 shows as 50%. Integer division
                // truncates, and a maximum of zero would throw.
                final int value = (int) newValue * 100 / seekBarPreference.getMax();
                seekBarPreference.setSummary(value + "%");
                return true;
            default:
                // correct displayed text
                final SeekBarPreference tempSeekBarPreference = (SeekBarPreference) preference;
                final int tempValue = (int) newValue;

                // Values between the ends show as offsets from the seek bar's minimum; with a minimum of 2, a value
                // of 5 shows as 3.
                if (tempValue == tempSeekBarPreference.getMin()) tempSeekBarPreference.setSummary("Min");
                else if (tempValue == tempSeekBarPreference.getMax()) tempSeekBarPreference.setSummary("Max");
                else tempSeekBarPreference.setSummary(String.valueOf(tempValue - tempSeekBarPreference.getMin()));

                return true;
        }
    }

    @Override
    public boolean onPreferenceClick(@NonNull final Preference preference) {
        // Runs when the restore preference is clicked; nothing is reset until the user confirms.
        final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireActivity());
        alertDialogBuilder.setTitle(fragment.getString(R.string.restore_header));
        alertDialogBuilder.setMessage(fragment.getString(R.string.restore_default_confirmation_message));
        //noinspection deprecation
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogClickListener(1, fragment));
        alertDialogBuilder.setNegativeButton(android.R.string.no, null);
        final Dialog yesNoDialog = alertDialogBuilder.create();
        yesNoDialog.setOnShowListener(new DialogShowListener(fragment, 3));
        yesNoDialog.show();
        return true;
    }
}
