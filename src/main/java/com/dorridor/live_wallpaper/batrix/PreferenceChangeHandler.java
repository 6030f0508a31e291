package com.dorridor.live_wallpaper.batrix;

import android.app.Dialog;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

/**
 * Handles preference change and click events for {@link WallpaperSettingsFragment}
 */
public final class PreferenceChangeHandler implements Preference.d, Preference.e_2 {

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
    public boolean a(@NonNull final Preference preference, final @NonNull Object newValue) {
        switch (id) {
            case 0:
                // update summary text
                final RangeSliderPreference rangeSliderPreference = (RangeSliderPreference) preference;
                // The summary uses the slider's current values, not newValue.
                WallpaperSettingsFragment.setRangeSummary(rangeSliderPreference, rangeSliderPreference.slider.getValues());
                return true;
            case 2:
                // ask for confirmation before switching on, the switch is set by the dialog
                if ((boolean) newValue) {
                    final androidx.appcompat.app.d.a_2 alertDialogBuilder = new androidx.appcompat.app.d.a_2(fragment.Q());
                    alertDialogBuilder.a.d = fragment.t(R.string.tint_ui);
                    alertDialogBuilder.a.f = fragment.t(R.string.tint_ui_description);
                    //noinspection deprecation
                    alertDialogBuilder.c(android.R.string.yes, new DialogClickListener(3, preference));
                    alertDialogBuilder.b(android.R.string.no);
                    final Dialog yesNoDialog = alertDialogBuilder.a();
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
                // Scales by the maximum R, so 30 of a maximum of 60 shows as 50%. Integer division
                // truncates, and an R of zero would throw.
                final int value = (int) newValue * 100 / seekBarPreference.R;
                seekBarPreference.y(value + "%");
                return true;
            default:
                // correct displayed text
                final SeekBarPreference tempSeekBarPreference = (SeekBarPreference) preference;
                final int tempValue = (int) newValue;

                // Values between the ends show as offsets from the minimum Q; with Q at 2, a value
                // of 5 shows as 3.
                if (tempValue == tempSeekBarPreference.Q) tempSeekBarPreference.y("Min");
                else if (tempValue == tempSeekBarPreference.R) tempSeekBarPreference.y("Max");
                else tempSeekBarPreference.y(String.valueOf(tempValue - tempSeekBarPreference.Q));

                return true;
        }
    }

    @Override
    public void b(@NonNull final Preference preference) {
        // Runs when the restore preference is clicked; nothing is reset until the user confirms.
        final androidx.appcompat.app.d.a_2 alertDialogBuilder = new androidx.appcompat.app.d.a_2(fragment.Q());
        alertDialogBuilder.a.d = fragment.t(R.string.restore_header);
        alertDialogBuilder.a.f = fragment.t(R.string.restore_default_confirmation_message);
        //noinspection deprecation
        alertDialogBuilder.c(android.R.string.yes, new DialogClickListener(1, fragment));
        alertDialogBuilder.b(android.R.string.no);
        final Dialog yesNoDialog = alertDialogBuilder.a();
        yesNoDialog.setOnShowListener(new DialogShowListener(fragment, 3));
        yesNoDialog.show();
    }
}
