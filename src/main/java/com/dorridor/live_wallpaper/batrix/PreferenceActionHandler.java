/*
 * Opens the settings dialogs and rewrites seek bar summaries, choosing the behavior by the id set
 * at construction. Clicks with id 0 open the mode checklist, 1 the color picker, 2 the touch mode
 * list, and any other id starts image selection; changes with id 4 or 5 give a multiplier or
 * signed summary and others a percent one. Each dialog is paired with a click listener that
 * applies the choice and a show listener that tints it, and the ids passed to those must match
 * their own switch cases.
 */
package com.dorridor.live_wallpaper.batrix;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.SeekBarPreference;

/**
 * Handles preference change and click events for {@link WallpaperSettingsFragment}
 */
public final class PreferenceActionHandler implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    public final WallpaperSettingsFragment fragment;
    /**
     * Read by both callbacks, so one value means different things in each: 0 gives a percent
     * summary on change but opens the mode dialog on click.
     */
    public final int id;

    /**
     * Initializes a new instance of the PreferenceActionHandler class.
     *
     * @param fragment the containing settings fragment
     * @param id       the preference type
     */
    public PreferenceActionHandler(final WallpaperSettingsFragment fragment, final int id) {
        this.id = id;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(@NonNull final Preference preference, final @NonNull Object newValue) {
        switch (id) {
            case 4:
                // newValue is cast to Integer, so these branches fit only seek bar preferences,
                // whose values are integers.
                WallpaperSettingsFragment.setMultiplierSummary((SeekBarPreference) preference, (Integer) newValue);
                break;
            case 5:
                WallpaperSettingsFragment.setSignedSummary((SeekBarPreference) preference, (Integer) newValue);
                break;
            default:
                WallpaperSettingsFragment.setPercentSummary((SeekBarPreference) preference, (Integer) newValue);
                break;
        }
        // Returning true lets the preference store newValue; the summary is rewritten before that
        // save.
        return true;
    }

    @Override
    public boolean onPreferenceClick(@NonNull final Preference preference) {
        switch (id) {
            case 0:
                // get currently active settings for initial dialog state
                final SharedPreferences preferences = fragment.getPreferenceScreen().getSharedPreferences();
                // Current settings, falling back to resource defaults, become the initial checks;
                // their order must match the entries array and the positions DialogClickListener
                // id 0 reads.
                final boolean[] items = new boolean[]{
                        preferences.getBoolean("batrix_mode_density", fragment.q().getBoolean(R.bool.batrix_mode_density_default)),
                        preferences.getBoolean("batrix_mode_direction", fragment.q().getBoolean(R.bool.batrix_mode_direction_default)),
                        preferences.getBoolean("batrix_mode_color", fragment.q().getBoolean(R.bool.batrix_mode_color_default))
                };
                final androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireActivity());
                dialogBuilder.setTitle(R.string.batrix_mode_dialog_title);
                // No per-item listener: the checked state lives in the list view and is read only
                // when the positive button is pressed, so cancelling discards any toggles.
                dialogBuilder.setMultiChoiceItems(R.array.batrixModeEntries, items, null);
                //noinspection deprecation
                dialogBuilder.setPositiveButton(android.R.string.yes, new DialogClickListener(0, fragment));
                dialogBuilder.setNegativeButton(android.R.string.no, null);
                final Dialog yesNoDialog = dialogBuilder.create();
                // Id 2 makes DialogShowListener also tint the list checkmarks.
                yesNoDialog.setOnShowListener(new DialogShowListener(fragment, 2));
                // Showing is skipped when the activity is finishing, so no dialog is attached to a
                // window that is going away.
                if (!fragment.requireActivity().isFinishing()) yesNoDialog.show();
                break;
            case 1:
                final ColorPickerFragment colorPickerDialog = new ColorPickerFragment();
                final androidx.fragment.app.FragmentManager fragmentManager = fragment.getParentFragmentManager();
                colorPickerDialog.show(fragmentManager, null);
                break;
            case 2:
                final String[] touchModeItems = fragment.q().getStringArray(R.array.touchModeEntries);
                // The same array serves as labels and row text, so a row's position is exactly the
                // which value that DialogClickListener id 2 maps to a touch mode.
                final TouchModeAdapter arrayAdapter = new TouchModeAdapter(fragment.requireActivity().getApplication(), touchModeItems, touchModeItems);
                final androidx.appcompat.app.AlertDialog.Builder touchModeBuilder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireActivity());
                touchModeBuilder.setTitle(R.string.touch_mode_dialog_title);
                // define the list and the dialog click listener
                // The list listener gets the tapped row as which, and DialogClickListener maps
                // that row to a stored touch mode value.
                touchModeBuilder.setAdapter(arrayAdapter, new DialogClickListener(2, fragment));
                touchModeBuilder.setNegativeButton(android.R.string.no, null);
                final Dialog touchModeDialog = touchModeBuilder.create();
                // Id 4 falls to the default branch of DialogShowListener, which tints only the
                // negative button, matching this dialog that has no positive one.
                touchModeDialog.setOnShowListener(new DialogShowListener(fragment, 4));
                if (!fragment.requireActivity().isFinishing()) touchModeDialog.show();
                break;
            default:
                final SettingsActivity activity = (SettingsActivity) fragment.requireActivity();

                // determine once whether a camera is available
                if (activity.hasCamera == null) {
                    boolean cameraFound = false;
                    if (activity.getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                        final CameraManager cameraManager = (CameraManager) activity.getSystemService("camera");
                        try {
                            // A device reporting the feature but an empty camera id list, or a
                            // CameraAccessException, leaves cameraFound false.
                            cameraFound = cameraManager.getCameraIdList().length > 0;
                        } catch (final CameraAccessException e) {
                            // an inaccessible camera counts as unavailable
                        }
                    }
                    activity.hasCamera = cameraFound;
                }

                // hasCamera is never null here, because the block above assigns it whenever it was
                // null.
                if (!activity.hasCamera) {
                    // without a camera pick an existing image directly
                    final Intent intent = new Intent("android.intent.action.GET_CONTENT");
                    intent.addCategory("android.intent.category.OPENABLE");
                    intent.setType("image/*");
                    // The picked image comes back to the activity's onActivityResult with request
                    // code 3.
                    activity.startActivityForResult(intent, 3);
                } else {
                    // let the user choose between camera and existing image
                    final String[] sources = new String[]{
                            activity.getString(R.string.from_camera),
                            activity.getString(R.string.choose_existing_image)
                    };
                    // The sources array serves as both labels and item text; its order must match
                    // the icon array and the row order SettingsClickListener expects.
                    final ImageSourceAdapter imageSourceAdapter = new ImageSourceAdapter(activity, activity, sources, sources,
                            new int[]{R.drawable.ic_vector_camera, R.drawable.ic_vector_pictures});
                    final androidx.appcompat.app.AlertDialog.Builder imageSourceBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    imageSourceBuilder.setTitle(R.string.image_source);
                    // The listener receives row 0 for the camera entry and 1 for an existing
                    // image, following the order of the sources array.
                    imageSourceBuilder.setAdapter(imageSourceAdapter, new SettingsClickListener(activity));
                    imageSourceBuilder.setNegativeButton(android.R.string.no, null);
                    final Dialog imageSourceDialog = imageSourceBuilder.create();
                    imageSourceDialog.setOnShowListener(new ButtonColorListener(fragment.tintColor));
                    if (!activity.isFinishing()) imageSourceDialog.show();
                }
                break;
        }
        // Returning true marks the click as handled for every id.
        return true;
    }
}
