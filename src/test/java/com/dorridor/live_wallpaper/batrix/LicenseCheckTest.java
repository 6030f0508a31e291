/*
 * Drives the application's shared LicenseChecker against a check service that refuses or cannot be
 * bound. Each test then inspects the checker's state, the persisted last_state, retryAt,
 * notification 42 and its actions, and the DialogActivity prompts chosen by msg_id. A check
 * reports its result through the main looper, so tests call idle() between starting a check and
 * reading its outcome. The exception is an unbindable service, which fails at once. listen() must
 * be registered before the checks it is meant to count.
 */
package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.UserManager;

import androidx.appcompat.app.AlertDialog;

import com.dorridor.live_wallpaper.batrix.LicenseChecker.LicenseState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

/** The licence check against the refusing server, its notification and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {
	/**
	 * Time units in milliseconds, used with a one-minute tolerance when comparing retryAt.
	 */
	private static final long MIN = 60_000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
	private final ElseEngineApplication app = (ElseEngineApplication) RuntimeEnvironment.getApplication();
	/**
	 * A static on the application, so tests read and set its fields directly.
	 */
	private final LicenseChecker lc = ElseEngineApplication.engineHelper;
	private final ShadowNotificationManager nm = shadowOf(app.getSystemService(NotificationManager.class));
	/**
	 * Counts onCheckStarted callbacks from the listener that listen() adds; it stays 0 if listen()
	 * is never called.
	 */
	private int checksStarted = 0;

	private void listen() {
		lc.listeners.add(new LicenseChecker.LicenseListener() {
			@Override public void onStateChanged() {}
			@Override public void onCheckStarted() { checksStarted++; }
		});
	}

	/**
	 * Runs all pending main-looper tasks, which is where a started check delivers its result
	 * (checking is true before and false after).
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads notification 42 and asserts its text and the titles of its first actions in order;
	 * with no action ids, only the text is checked.
	 */
	private Notification notification(int text, int... actions) {
		Notification n = nm.getNotification(42);
		assertEquals(app.getString(text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		for (int i = 0; i < actions.length; i++) assertEquals(app.getString(actions[i]), n.actions[i].title.toString());
		return n;
	}

	/**
	 * Pops the next started activity and checks its target class; with nothing started, reading
	 * the component fails the test.
	 */
	private Intent nextStarted(Class<?> cls) {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The store app, so that the store page resolves. */
	private void installStore() throws Exception {
		// Registers a store activity with a VIEW / DEFAULT / https filter, so the store intent
		// sent by a dialog resolves to a handler.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Store");
		pm.addActivityIfNotPresent(store);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		pm.addIntentFilterForActivity(store, filter);
	}

	/**
	 * The store intent is limited to the store package and points at the details page for this
	 * app's own package name.
	 */
	private void assertStoreOpened() {
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("com.android.vending", store.getPackage());
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
	}

	/**
	 * Launches DialogActivity through its full setup. msg_id 1 is the refused-licence prompt, 2 is
	 * the cannot-check prompt with retry, and 3 opens the store directly.
	 */
	private DialogActivity start(int msgId) {
		return Robolectric.buildActivity(DialogActivity.class, new Intent(app, DialogActivity.class).putExtra("msg_id", msgId)).setup().get();
	}

	private AlertDialog showDialog(int msgId) {
		start(msgId);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void refusedCheckNotifiesOrOpensDialogWhileWelcomeScreenIsUp() throws Exception {
		// The true argument forces a check even when retryAt is not due yet; the check stays in
		// progress until the looper runs.
		lc.checkLicense(true);
		assertTrue(lc.checking);
		idle();
		assertFalse(lc.checking);
		assertEquals(LicenseState.NOT_VALID, lc.state);
		// last_state stores 2 for NOT_VALID, and 1 for VALID as retryTimingRules shows.
		assertEquals(2, app.getPrefs().getInt("last_state", 0));
		// A refused check schedules the next try about 7 hours ahead, within a minute.
		assertEquals(System.currentTimeMillis() + 7 * HOUR, lc.retryAt, MIN);
		Notification n = notification(R.string.license_not_valid, R.string.not_now, R.string.yes_goto_store);
		// The notification's "yes, go to store" opens the store through DialogActivity.
		n.actions[1].actionIntent.send();
		idle();
		assertNull(nm.getNotification(42));
		// The notification action reaches the store through a DialogActivity with msg_id 3 and
		// removes the notification.
		assertEquals(3, nextStarted(DialogActivity.class).getIntExtra("msg_id", 0));

		// While the welcome screen is up, a refused check opens dialog 1 instead of posting the
		// notification.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		lc.checkLicense(true);
		idle();
		assertNull(nm.getNotification(42));
		assertEquals(1, nextStarted(DialogActivity.class).getIntExtra("msg_id", 0));
	}

	@Test
	public void unreachableServerOffersRetryAndNotificationActionsWork() throws Exception {
		listen();
		// Binding to the check service now fails, so the check ends inside checkLicense itself,
		// with no looper idle needed.
		shadowOf(app).declareActionUnbindable("o2.action.CHECK_LICENSE");
		lc.checkLicense(true);
		assertEquals(1, checksStarted);
		assertFalse(lc.checking);
		assertEquals(LicenseState.UNKNOWN, lc.state);
		assertEquals(System.currentTimeMillis() + 7 * HOUR, lc.retryAt, MIN);
		Notification n = notification(R.string.license_not_able_to_check, R.string.not_now, R.string.retry);
		n.actions[1].actionIntent.send(); // retry
		idle();
		assertEquals(2, checksStarted);
		notification(R.string.license_not_able_to_check).actions[0].actionIntent.send(); // not now
		idle();
		assertNull(nm.getNotification(42));
		// Not now removes the notification without starting another check, so the count stays 2.
		assertEquals(2, checksStarted);
	}

	@Test
	public void licenceDialogs() throws Exception {
		lc.checkLicense(true); // a refused check: the store page is known from then on
		idle();
		installStore();
		// Drops activities started so far, so assertStoreOpened reads only the one the dialog
		// starts.
		shadowOf(app).clearNextStartedActivities();
		AlertDialog dialog = showDialog(1);
		assertEquals(app.getString(R.string.not_now), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertStoreOpened();

		listen();
		dialog = showDialog(2);
		assertEquals(app.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, checksStarted);
		showDialog(2).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // not now
		idle();
		assertEquals(1, checksStarted);

		// From the lock screen (Robolectric's KeyguardManager takes no null callback while unlocked).
		shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
		// With the keyguard locked, msg_id 3 opens the store immediately and the activity finishes
		// itself.
		DialogActivity store = start(3);
		assertStoreOpened();
		assertTrue(store.isFinishing());
	}

	@Test
	public void retryTimingRules() {
		listen();
		long now = System.currentTimeMillis();
		// Calls the checker's callback directly, as if the server had allowed the licence, without
		// starting a check.
		lc.new LicenseCallback(lc).allow();
		assertEquals(LicenseState.VALID, lc.state);
		assertEquals(1, app.getPrefs().getInt("last_state", 0));
		// A valid licence is checked again about 24 hours later.
		assertEquals(now + DAY, lc.retryAt, MIN);
		lc.checkLicense(false); // not due: skipped
		assertEquals(0, checksStarted);
		lc.retryAt = Long.MAX_VALUE; // capped at now + 24 h
		lc.checkLicense(false);
		assertEquals(now + DAY, lc.retryAt, MIN);
		assertEquals(0, checksStarted);
		// Server not reached while valid: no message, still valid, next check in about 7 h.
		shadowOf(app).declareActionUnbindable("o2.action.CHECK_LICENSE");
		lc.checkLicense(true);
		assertEquals(1, checksStarted);
		assertEquals(LicenseState.VALID, lc.state);
		assertEquals(0, nm.size());
		assertEquals(now + 7 * HOUR, lc.retryAt, MIN);
		// Locked user: no check, another try in 5 minutes.
		shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
		// With the user locked, no check is started (the count stays 1) and the next try moves to
		// 5 minutes ahead.
		lc.checkLicense(true);
		assertEquals(1, checksStarted);
		assertEquals(now + 5 * MIN, lc.retryAt, MIN);
	}
}
