/*
 * Opens the link in the twitter_dorridor string resource in whichever app handles ACTION_VIEW,
 * starting it from the application context.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
* The clicking listener
*/
public final class TwitterClickListener implements View.OnClickListener {

	public final WelcomeActivity activity;

	public TwitterClickListener(final WelcomeActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public final void onClick(final View v) {
		final ElseEngineApplication elseApp = (ElseEngineApplication) activity.getApplication();
		final String twitterUrl = activity.getString(R.string.twitter_dorridor);
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the start comes from the application context, not from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(twitterUrl));
		// If no app handles the link, the exception is dropped and the tap does nothing.
		try {
			elseApp.startActivity(intent);
		} catch (ActivityNotFoundException e) {}
	}
	
}
