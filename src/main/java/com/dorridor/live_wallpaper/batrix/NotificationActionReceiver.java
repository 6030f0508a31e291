package com.dorridor.live_wallpaper.batrix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
* Handles the actions of the license notification
*/
public final class NotificationActionReceiver extends BroadcastReceiver {

	private static final String RETRY_CHECK_LICENSE = "com.dorridor.live_wallpaper.batrix.RETRY_CHECK_LICENSE";
	private static final String OPEN_STORE_WITH_DIALOG = "com.dorridor.live_wallpaper.batrix.OPEN_STORE_WITH_DIALOG";

	/** {@inheritDoc} */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// A missing NOTIFICATION_ID extra cancels id 0. Any action other than the two below only
		// dismisses the notification.
		final String action = intent.getAction();
		// Every action dismisses the notification it came from
		NotificationManagerCompat.from(context).cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
		if (RETRY_CHECK_LICENSE.equals(action)) {
			ElseEngineApplication.engineHelper.checkLicense(true);
		} else if (OPEN_STORE_WITH_DIALOG.equals(action)) {
			// DialogActivity dismisses the keyguard and opens the store page
			final Intent dialogActivityIntent = new Intent(context, DialogActivity.class);
			// A receiver has no activity task of its own, so the activity can only be started with
			// FLAG_ACTIVITY_NEW_TASK.
			dialogActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogActivityIntent.putExtra("msg_id", 3);
			context.startActivity(dialogActivityIntent);
		}
	}
}
