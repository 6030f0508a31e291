/*
 * Dialog button handler that reruns the license check through the shared engine helper, passing
 * true, whichever button fired.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.DialogInterface;

public final class RetryListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ElseEngineApplication.engineHelper.checkLicense(true);
    }
}
