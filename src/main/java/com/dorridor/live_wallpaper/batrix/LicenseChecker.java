/*
 * Tracks the app's license state, runs license checks when they are due, and warns the user when
 * the license is not valid or could not be checked. checkLicense moves the due time retryAt,
 * builds the license service on first use, and then either answers from the cached policy or
 * queues a validator. The result reaches LicenseCallback, whose allow and dontAllow set and store
 * the state, push retryAt forward and notify the listeners. dontAllow passes a message to
 * showMessage, which posts notification 42 or opens the dialog activity, and allow cancels that
 * notification.
 */
package com.dorridor.live_wallpaper.batrix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.UserManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import f2.AbstractCollection;
import o2.LicenseCallbackApi;
import o2.LicenseDeviceInfo;
import o2.LicenseObfuscator;
import o2.LicenseService;
import o2.LicenseValidator;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Class for checking the validity of the application's license.
 */
public final class LicenseChecker {

	/**
	 * Each code is the value saved in the preferences under LAST_STATE; byCode maps it back to a
	 * constant when the checker is built.
	 */
	public enum LicenseState {
		UNKNOWN(0),
		VALID(1),
		NOT_VALID(2);

		public final int code;

		/**
		 * Filled by the static block below, which runs only after every constant has been created.
		 */
		public final static HashMap<Integer, LicenseState> byCode = new HashMap<>();

		static {
			for(LicenseState state: LicenseState.values())
				byCode.put(state.code, state);
		}

		LicenseState(int code_) {
			code = code_;
		}
	}

	/**
	 * onCheckStarted fires only when a check really starts, not when it is skipped as not due;
	 * onStateChanged fires after each result and after a refused bind.
	 */
	public interface LicenseListener {
		void onStateChanged();
		void onCheckStarted();
	}

	private final static int MILLIS_PER_SECOND = 1000;
	private final static int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;

	/**
	 * Message ids used by showMessage and sent as the "msg_id" extra; showMessage acts only on
	 * values from MSG_NOT_VALID through MSG_NOT_ABLE.
	 */
	private static final int MSG_NOT_VALID = 1;
	private static final int MSG_NOT_ABLE = 2;

	private static final String LAST_STATE = "last_state";

	public final ElseEngineApplication licenseApp;
	public final HashSet<LicenseListener> listeners = new HashSet<>();

	/**
	 * Epoch milliseconds at which the next check is due; checkLicense caps it at one day ahead of
	 * the current time.
	 */
	public long retryAt;
	/**
	 * Set when a check starts and cleared by allow, by dontAllow or by the SecurityException path.
	 */
	public boolean checking = false;
	/**
	 * When true, showMessage opens the dialog activity right away instead of posting a
	 * notification.
	 */
	public boolean uiVisible = false;
	/**
	 * Built lazily by checkLicense together with callback, so both stay null until the first check
	 * starts.
	 */
	public LicenseService licenseService;
	public LicenseCallback callback;
	public LicenseState state;

	public LicenseChecker(ElseEngineApplication app) {
		licenseApp = app;
		final LicenseState state_ =  LicenseState.VALID;
		// The stored code defaults to 0, so on the first run the state starts as UNKNOWN.
		state = LicenseState.byCode.get(licenseApp.getPrefs().getInt(LAST_STATE, 0));
        // do a 10 minutes delay after first run before checking the license
		retryAt = licenseApp.firstRunDate + 10 * MILLIS_PER_MINUTE;
		// Called after every change of state, and here once the saved state has been restored.
		ElseEngineApplication.nativeInterface.updateLicenseLock();
	}

	/**
	 * Listeners get no arguments, so they read the current state and checking flag from the
	 * checker itself.
	 */
	public static void notifyListeners(LicenseChecker checker, LicenseState state) {
		for(LicenseListener listener: checker.listeners) {
			listener.onStateChanged();
		}
	}

    /**
     * Receives the result of a check; as an inner class it writes the enclosing checker's retryAt,
     * state and checking directly.
     */
    public final class LicenseCallback implements LicenseCallbackApi {
		public final LicenseChecker checker;

		public LicenseCallback(LicenseChecker checker) {
			this.checker = checker;
		}

		/**
		 * checkLicense has just set retryAt to now + 10 min, so the increment below makes the next
		 * check due 24 h after this check started, for example at t + 24 h for a check started at
		 * t.
		 */
		@Override
		public final void allow() { // Application is licensed
			// check next day
			retryAt += 24 * 60 * 60 * 1000 - 10L * MILLIS_PER_MINUTE;

			state = LicenseState.VALID;
			ElseEngineApplication.nativeInterface.updateLicenseLock();
			// Persisting the code lets the next start of the app restore VALID before any new
			// check has run.
			licenseApp.getPrefs().edit().putInt(LAST_STATE, state.code).apply();
			NotificationManagerCompat nmc = NotificationManagerCompat.from(licenseApp);
			// 42 is the id that showMessage posts under, so a valid result removes any warning
			// still shown.
			nmc.cancel(42);
			notifyListeners(checker, state);
			// Cleared only after the listeners ran, so during onStateChanged checking still reads
			// true.
			checking = false;
		}

		@Override // retry in about 7 hours
		public final void dontAllow(int reason) {
			// A message of 0 means no notification or dialog is shown.
			int message = 0;
			// Only reason 291 leaves the stored state as it was; every other reason marks the
			// license NOT_VALID and saves that code.
			if(reason == 291) {
				// server could not be reached: report it only if not currently valid
				if(state != LicenseState.VALID) {
					message = MSG_NOT_ABLE;
				}
			} else {
				message = MSG_NOT_VALID;
				state = LicenseState.NOT_VALID;
				licenseApp.getPrefs().edit().putInt(LAST_STATE, state.code).apply();
			}
			// As in allow, retryAt is now + 10 min here, so the next check is due 7 h after this
			// one started.
			retryAt += 7 * 60 * MILLIS_PER_MINUTE - 10L * MILLIS_PER_MINUTE;
			ElseEngineApplication.nativeInterface.updateLicenseLock();
			// With reason 291 and a VALID state, message stays 0 and the user sees nothing.
			if(message > 0)
				showMessage(LicenseChecker.this, message);
			notifyListeners(checker, state);
			checking = false;
		}
    }

	/**
	 * Message ids outside 1..2 are ignored. If the UI is visible, or notifications are off for the
	 * app or for the license channel, the dialog activity is started directly. Otherwise a
	 * notification is posted.
	 */
	public static void showMessage(final LicenseChecker checker, int msg_id) {
		if(MSG_NOT_VALID <= msg_id && MSG_NOT_ABLE >= msg_id) {
            NotificationManagerCompat nmc = NotificationManagerCompat.from(checker.licenseApp);
            Intent dialogActivityIntent = new Intent(checker.licenseApp, DialogActivity.class);
            dialogActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            dialogActivityIntent.putExtra("msg_id", msg_id);
            // When the UI is visible, or when the notification cannot be shown, the dialog activity is
            // started directly instead.
            boolean silent = checker.uiVisible;
            if(!silent) {
                // show notification
                boolean can_show = nmc.areNotificationsEnabled();
                // A false value from here on turns into silent = true, and the dialog activity is
                // opened below instead.
                if(can_show) {
                    // notification is not enabled on channel?
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // A channel that does not exist yet counts as showable, because it is
                        // created just below; only a channel the user set to no importance blocks
                        // the notification.
                        NotificationChannel channel = nmc.getNotificationChannel("license_notification");
                        can_show = null == channel
                                || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
                    }
                    if(can_show) {
                        // Creating a channel with an existing id does not override the importance
                        // the user chose, so running this on every message is harmless.
                        if(Build.VERSION.SDK_INT >= 26) {
                            CharSequence name = checker.licenseApp.getString(R.string.license_verification);
                            String description = checker.licenseApp.getString(R.string.license_notifications_desc);
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;
                            NotificationChannel channel = new NotificationChannel("license_notification", name, importance);
                            channel.setDescription(description);
                            channel.enableLights(true);
                            channel.enableVibration(true);
                            channel.setLightColor(Color.GREEN);
                            channel.setVibrationPattern(new long[]{0, 150, 50, 150, 50, 150, 50, 150});
                            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                            // Register the channel with the system
                            nmc.createNotificationChannel(channel);
                        }
                        // FLAG_UPDATE_CURRENT makes an existing content intent take the new msg_id
                        // extra, so tapping opens the dialog for the latest message.
                        @SuppressLint({"UnspecifiedImmutableFlag"})
                        PendingIntent contentIntent = PendingIntent.getActivity(checker.licenseApp, 0, dialogActivityIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        NotificationCompat.Builder n = new NotificationCompat.Builder(checker.licenseApp, "license_notification")
                                .setSmallIcon(R.drawable.ic_vector_license_not_valid)
                                .setContentTitle(checker.licenseApp.getString(R.string.license_verification))
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .setContentIntent(contentIntent)
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(true)
                                .setColor(ContextCompat.getColor(checker.licenseApp, R.color.colorPrimary))
                                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        // Each case adds a "not now" action and a second action; both broadcast to
                        // NotificationActionReceiver and carry id 42 so the receiver can act on
                        // this notification.
                        switch(msg_id) {
                            case MSG_NOT_ABLE: {
                                // All broadcasts use request code 0, but their actions differ, so
                                // they stay separate PendingIntents and do not replace each other.
                                @SuppressLint("UnspecifiedImmutableFlag")
                                PendingIntent retryIntent = PendingIntent.getBroadcast(
                                        checker.licenseApp,
                                        0,
                                        new Intent(checker.licenseApp, NotificationActionReceiver.class)
                                        .setAction("com.dorridor.live_wallpaper.batrix.RETRY_CHECK_LICENSE")
                                        .putExtra("NOTIFICATION_ID", 42),
                                        PendingIntent.FLAG_IMMUTABLE);
                                @SuppressLint("UnspecifiedImmutableFlag")
                                PendingIntent cancelIntent = PendingIntent.getBroadcast(
                                        checker.licenseApp,
                                        0,
                                        new Intent(checker.licenseApp, NotificationActionReceiver.class)
                                        .setAction("com.dorridor.live_wallpaper.batrix.CANCEL_NOTIFICATION")
                                        .putExtra("NOTIFICATION_ID", 42),
                                        PendingIntent.FLAG_IMMUTABLE);
                                n
                                    .setContentText(checker.licenseApp.getString(R.string.license_not_able_to_check))
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(checker.licenseApp.getString(R.string.license_not_able_to_check)))
                                    .addAction(
                                            R.drawable.ic_vector_cancel,
                                            checker.licenseApp.getString(R.string.not_now), cancelIntent)
                                    .addAction(
                                        R.drawable.ic_vector_refresh,
                                        checker.licenseApp.getString(R.string.retry), retryIntent);
                            }
                            break;
                            case MSG_NOT_VALID: {
                                @SuppressLint("UnspecifiedImmutableFlag")
                                PendingIntent storeIntent = PendingIntent.getBroadcast(
                                        checker.licenseApp,
                                        0,
                                        new Intent(checker.licenseApp, NotificationActionReceiver.class)
                                        .setAction("com.dorridor.live_wallpaper.batrix.OPEN_STORE_WITH_DIALOG")
                                        .putExtra("NOTIFICATION_ID", 42),
                                        PendingIntent.FLAG_IMMUTABLE);
                                @SuppressLint("UnspecifiedImmutableFlag")
                                PendingIntent cancelIntent = PendingIntent.getBroadcast(
                                        checker.licenseApp,
                                        0,
                                        new Intent(checker.licenseApp, NotificationActionReceiver.class)
                                        .setAction("com.dorridor.live_wallpaper.batrix.CANCEL_NOTIFICATION")
                                        .putExtra("NOTIFICATION_ID", 42),
                                        PendingIntent.FLAG_IMMUTABLE);
                                n
                                    .setContentText(checker.licenseApp.getString(R.string.license_not_valid))
                                    .setStyle(new NotificationCompat.BigTextStyle().bigText(checker.licenseApp.getString(R.string.license_not_valid)))
                                    .addAction(
                                            R.drawable.ic_vector_cancel,
                                            checker.licenseApp.getString(R.string.not_now), cancelIntent)
                                    .addAction(
                                        R.drawable.ic_vector_ok,
                                        checker.licenseApp.getString(R.string.yes_goto_store), storeIntent);
                            }
                            break;
                        }
                        // The fixed id 42 means a new message replaces the previous notification,
                        // and setOnlyAlertOnce keeps an update from alerting again.
                        nmc.notify(42, n.build());
                    } else {
                        silent = true;
                    }
                } else {
                    silent = true;
                }
                if(silent) {
                    // resolveActivity returns null when nothing can handle the intent, in which
                    // case startActivity would throw, so nothing is started.
                    if(dialogActivityIntent.resolveActivity(checker.licenseApp.getPackageManager()) != null)
                        checker.licenseApp.startActivity(dialogActivityIntent);
                }
            }  else {
                // The UI is visible, so the dialog is shown at once and no notification is posted.
                if(dialogActivityIntent.resolveActivity(checker.licenseApp.getPackageManager()) != null)
                    checker.licenseApp.startActivity(dialogActivityIntent);
            }
        }
	}

	/**
	 * Starts a license check unless the next check is not due yet.
	 * The result is delivered to the license callback.
	 *
	 * @param force true to check even if the next check is not due yet
	 */
	public final void checkLicense(boolean force) {
        // The cap below also keeps a retryAt that lies far in the future, for example after the
        // clock was set back, from delaying the next check more than one day.
        long now = System.currentTimeMillis();
		// check maximum of 24 hours
        retryAt = Math.min(retryAt, now + 24 * 60 * 60 * 1000L);
        // force only bypasses the due time; the locked-user rule below still applies.
        if(now < retryAt && !force) {
            return;
        }

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			UserManager um = (UserManager) licenseApp.getSystemService(Context.USER_SERVICE);
			// While the user is locked, the check is pushed back 5 min without notifying listeners
			// or setting checking.
			if(!um.isUserUnlocked()) {
				retryAt = now + 5 * MILLIS_PER_MINUTE;
				return;
			}
		}

		for(LicenseListener listener: listeners) {
			listener.onCheckStarted();
		}
		checking = true;
		// Provisional due time: the callbacks add to it, and if no result ever arrives, a new
		// check is allowed after 10 min.
		retryAt = now + 10 * MILLIS_PER_MINUTE;
		if (licenseService == null) {
			String apkPackageName = ElseEngineApplication.nativeInterface.getNativeKey();
			final byte SALT[] = ElseEngineApplication.nativeInterface.getNativeBytes();
			// create the licensing service on first use
			licenseService = new LicenseService(
					licenseApp,
					new LicenseDeviceInfo(licenseApp, new LicenseObfuscator(SALT, apkPackageName)),
					ElseEngineApplication.nativeInterface.getNativeString(2),
					ElseEngineApplication.nativeInterface.getNativeString(1),
					ElseEngineApplication.nativeInterface.getNativeString(3)
			);
			// The callback is created once with the service and reused for every later check.
			callback = new LicenseCallback(this);
		}
		LicenseService service = licenseService;
		LicenseCallback licenseCallback = callback;
		// Holds the service's monitor while reading its policy and changing its queue of pending
		// checks.
		synchronized (service) {
			// If the cached policy already grants access, no service call is made and allow runs
			// at once on this thread, still inside the lock.
			if(service.policy.allowAccess()) {
				Log.i("LicenseChecker", "Using cached license response");
				licenseCallback.allow();
			} else {
				// Each validator gets a fresh random number from LicenseService.RANDOM, along with
				// the service's package name and version code.
				LicenseValidator validator = new LicenseValidator(service.policy, new AbstractCollection(),
						licenseCallback, LicenseService.RANDOM.nextInt(), service.packageName, service.versionCode);
				// No connection yet: the service object itself is passed as the connection, and
				// the validator is queued only if binding starts.
				if(service.licensingService == null) {
					Log.i("LicenseChecker", "Binding to licensing service.");
					try {
						if(service.context.bindService(new Intent(service.bindAction).setPackage(service.vendingPackage),
								service, Context.BIND_AUTO_CREATE)) {
							service.pendingChecks.offer(validator);
						} else {
							Log.e("LicenseChecker", "Could not bind to service.");
							// When binding fails, the validator goes to the service's error
							// handler instead of the queue.
							service.handleServiceConnectionError(validator);
						}
					} catch (SecurityException e) {
						// no permission to bind: retry in about 7 hours
						retryAt += 7 * 60 * MILLIS_PER_MINUTE - 10L * MILLIS_PER_MINUTE;
						// Unlike dontAllow, this path keeps the state and its stored code as they
						// are and shows no message.
						notifyListeners(licenseCallback.checker, state);
						checking = false;
					}
				} else {
					// Already connected, so the validator is queued and processed right away.
					service.pendingChecks.offer(validator);
					service.processQueue();
				}
			}
		}
	}

	/**
	 * Does nothing until the first checkLicense has created the service.
	 */
	public final void openStorePage() {
		LicenseService service = licenseService;
		if(service != null) {
			Context context = licenseApp;
			// A licensing URL set in the policy takes precedence over the app's store page below.
			String licensingUrl = service.policy.licensingUrl;
			// fall back to the store page of this app
			String url = licensingUrl == null
					? "https://play.google.com/store/apps/details?id=" + context.getPackageName()
					: licensingUrl;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// Limits the view intent to the store package held by the service.
			intent.setPackage(service.vendingPackage);
			// A context that is not an Activity, such as the application used here, needs
			// FLAG_ACTIVITY_NEW_TASK to start an activity.
			if(!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(intent.resolveActivity(context.getPackageManager()) != null)
				context.startActivity(intent);
		}
	}
}
