/*
 * Dialog button handler that opens the store page through the shared engine helper, whichever
 * button fired.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;

public final class GoToStoreListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ElseEngineApplication.engineHelper.openStorePage();
    }
}
