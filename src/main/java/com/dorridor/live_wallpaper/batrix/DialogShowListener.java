/*
 * Colors the buttons of the settings dialogs with the fragment's tintColor when each dialog is
 * shown, because an AlertDialog's buttons exist only after showing. The id says which buttons the
 * dialog has: ids 0, 1 and 3 tint both buttons, 2 also tints the list checkmarks, and any other id
 * tints only the negative button. Each case casts to the appcompat AlertDialog, so the listener
 * must be set on one.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;

/**
 * Handles dialog show events for {@link WallpaperSettingsFragment}
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    /**
     * Source of tintColor, read when the dialog shows rather than at construction.
     */
    public final WallpaperSettingsFragment fragment;
    public final int id;

    /**
     * Initializes a new instance of the DialogShowListener class.
     *
     * @param fragment the containing settings fragment
     * @param id       the dialog type
     */
    public DialogShowListener(final WallpaperSettingsFragment fragment, final int id) {
        this.id = id;
        this.fragment = fragment;
    }

    @Override
    public void onShow(final DialogInterface dialogInterface) {
        // change button and list item text colors
        final Button negativeButton;
        final Button positiveButton;

        switch (id) {
            case 0: // tint UI confirmation
                negativeButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(fragment.tintColor);
                positiveButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(fragment.tintColor);
                break;
            case 1:
                negativeButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(fragment.tintColor);
                positiveButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(fragment.tintColor);
                break;
            case 2: // batrix mode dialog
                negativeButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(fragment.tintColor);
                // colorize checkmarks programmatically
                for (int i = 0; i < 3; i++) {
                    // getChildAt returns only rows already laid out; a missing row gives null,
                    // which fails the instanceof test and is skipped, so rows not yet created stay
                    // untinted.
                    final View checkMark = ((androidx.appcompat.app.AlertDialog) dialogInterface).getListView().getChildAt(i);
                    if (checkMark instanceof androidx.appcompat.widget.AppCompatCheckedTextView) {
                        androidx.core.widget.TextViewCompat.setCompoundDrawableTintList((androidx.appcompat.widget.AppCompatCheckedTextView) checkMark, ColorStateList.valueOf(fragment.tintColor));
                    }
                }
                positiveButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(fragment.tintColor);
                break;
            case 3: // restore defaults confirmation
                negativeButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(fragment.tintColor);
                positiveButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(fragment.tintColor);
                break;
            // The touch mode dialog has no positive button, and getButton would return null for
            // it, so only the negative button is tinted.
            default: // touch mode dialog
                negativeButton = ((androidx.appcompat.app.AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(fragment.tintColor);
                break;
        }
    }
}
