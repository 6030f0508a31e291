package com.dorridor.live_wallpaper.batrix;

import android.view.View;

import androidx.core.app.NotificationManagerCompat;

/**
* The licence failure notice canceling listener
*/
public final class CancelNoticeListener implements View.OnClickListener {
	
	@Override
	public final void onClick(final View v) {
		// Ignores taps while a check is already running, so checks do not overlap.
		if (!ElseEngineApplication.engineHelper.checking) {
			// Dismiss the license notification and check again
			final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ElseEngineApplication.engineHelper.licenseApp);
			// Clears notification id 42 with a null tag; the id must match the one used when it
			// was posted.
			notificationManager.cancel(null, 42);
			ElseEngineApplication.engineHelper.checkLicense(true);
		}
	}
}
