/*
 * Applies a license state change to the welcome screen, run on the UI thread as posted by
 * WelcomeActivity.onStateChanged.
 */
package com.dorridor.live_wallpaper.batrix;

import android.widget.ProgressBar;

/**
* The update UI runnable
*/
public final class UpdateUiRunnable implements Runnable {

	public final WelcomeActivity activity;

	public UpdateUiRunnable(final WelcomeActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public final void run() {
		if (!activity.isFinishing()) {
			activity.progressBar.setVisibility(ProgressBar.GONE);
			// While the state is NOT_VALID the activity stays registered, so the result of a later
			// recheck still reaches it.
			if (ElseEngineApplication.engineHelper.state != LicenseChecker.LicenseState.NOT_VALID) {ElseEngineApplication.engineHelper.listeners.remove(activity);}
			activity.showWelcomeMessage(ElseEngineApplication.engineHelper.state);
		}
	}
}
