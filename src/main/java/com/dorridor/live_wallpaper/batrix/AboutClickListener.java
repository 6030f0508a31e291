/*
 * Opens the about screen from the welcome activity when the clicked view fires, through the
 * application's internal-activity launcher.
 */
package com.dorridor.live_wallpaper.batrix;

import android.view.View;

public final class AboutClickListener implements View.OnClickListener {
	public final WelcomeActivity activity;

	public AboutClickListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		ElseEngineApplication.startInternalActivity(activity, AboutActivity.class);
	}
}
