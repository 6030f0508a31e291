package com.dorridor.live_wallpaper.batrix;

import android.view.View;

/**
* The licence failure notice canceling listener
*/
public final class CancelNoticeListener implements View.OnClickListener {
	
	@Override
	public final void onClick(final View v) {
		// Ignores taps while a check is already running, so checks do not overlap.
		if (!ElseEngineApplication.engineHelper.checking) {
			// Dismiss the license notification and check again
			final x.q_2 notificationManager = new x.q_2(ElseEngineApplication.engineHelper.application);
			// Clears notification id 42 with a null tag; the id must match the one used when it
			// was posted.
			notificationManager.b.cancel((String) null, 42);
			ElseEngineApplication.engineHelper.startCheck(true);
		}
	}
}
