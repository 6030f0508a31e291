/*
 * Handles a pick in the image source dialog. Item 0 calls the activity's launchCamera. Item 1
 * opens the system picker for any openable image, and its result comes back to the activity under
 * request code 3. Any other index does nothing.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;
import android.content.Intent;

// Handles the choice of the image source: camera or picking an image
public final class SettingsClickListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public SettingsClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case 0:
                activity.launchCamera();
                break;
            case 1:
                activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .setType("image/*"), 3);
                break;
        }
    }
}
