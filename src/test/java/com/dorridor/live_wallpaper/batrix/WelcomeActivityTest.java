/*
 * Robolectric tests of the welcome screen, each starting WelcomeActivity through the package's own
 * launch intent and driving it with an ActivityController. The tests share state held in static
 * fields of ElseEngineApplication, such as installerKnown, installerPackage, engineHelper and
 * nativeInterface, along with the application's runCount, firstRunDate and prefs; makeEligible
 * sets these to meet or miss the call-to-action and review rules. Since showWelcomeMessage can
 * give a different text on each call, draw and clickMessage call it repeatedly and look at what
 * comes out. Started screens are read from the application shadow's queue of started intents, and
 * snackbars through Snackbars.text.
 */
package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.android.material.shape.MaterialShapeDrawable;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The welcome screen, its buttons and messages, the review request; its licence progress. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	/**
	 * The application instance Robolectric created, cast so the tests can reach its prefs and
	 * fields such as runCount and firstRunDate.
	 */
	final ElseEngineApplication app = (ElseEngineApplication) RuntimeEnvironment.getApplication();

	/**
	 * Checks that the manifest's launcher is WelcomeActivity, then builds it from that same
	 * intent; setup() takes it through create, start and resume and makes it visible.
	 */
	ActivityController<WelcomeActivity> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
	}

	/**
	 * Three days in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000.
	 */
	static final long DAYS_3 = 3L * 24 * 3600 * 1000;

	/** Installer known, more than 5 runs, 3 days since the first run; with licence: valid by the checker's own callback. */
	void makeEligible(boolean licence) {
		ElseEngineApplication.installerKnown = true;
		ElseEngineApplication.installerPackage = "com.android.vending";
		app.getPrefs().edit().putInt("run_count", 5).commit();	// the next launch counts the sixth run
		// The message choice reads this field, not the preference; welcomeMessageRules lowers it
		// to 5 to show that five runs are not enough.
		app.runCount = 6;
		// One minute past the three-day mark; welcomeMessageRules later moves it to one minute
		// short to test the bound from both sides.
		app.firstRunDate = System.currentTimeMillis() - DAYS_3 - 60000;
		// Builds the inner callback on the shared engineHelper and calls allow() on it, the same
		// path a passing check takes, so no server is needed.
		if (licence) ElseEngineApplication.engineHelper.new LicenseCallback(ElseEngineApplication.engineHelper).allow();
	}

	/**
	 * The tests compare the set of texts seen over 200 draws with the full pool, so 200 calls are
	 * assumed to reach every possible message.
	 */
	static Set<String> draw(WelcomeActivity a) {
		Set<String> texts = new HashSet<>();
		for (int i = 0; i < 200; i++) {
			a.showWelcomeMessage(ElseEngineApplication.engineHelper.state);
			texts.add(a.welcomeText.getText().toString());
		}
		return texts;
	}

	Set<String> strings(int... ids) {
		Set<String> texts = new HashSet<>();
		for (int id : ids) texts.add(app.getString(id));
		return texts;
	}

	static int tint(View button) {
		// MaterialButton: ripple > inset > layers, the tinted fill is layer 1
		LayerDrawable layers = (LayerDrawable) ((DrawableWrapper) ((LayerDrawable) button.getBackground()).getDrawable(0)).getDrawable();
		// The default colour of that fill's tint list is the colour the buttons take from the
		// glyph colour.
		return ((MaterialShapeDrawable) layers.getDrawable(1)).getTintList().getDefaultColor();
	}

	@Test
	public void launcherStartsWelcomeScreen() {
		ActivityController<WelcomeActivity> controller = launch();
		WelcomeActivity a = controller.get();
		ElseEngineNativeInterface renderer = ElseEngineApplication.nativeInterface;
		// Launching takes one reference on the shared renderer; destroy at the end releases it
		// back to 0.
		assertEquals(1, renderer.refCount);
		assertNotEquals(ElseEngineNativeInterface.NO_ID, a.nativeHandle);
		// The preview surface shows this renderer handle once it has a size
		SurfaceHolder holder = a.previewView.getHolder();
		// The activity is the holder's callback, so calling its callbacks by hand below stands in
		// for the system creating and sizing the surface.
		assertTrue(shadowOf(a.previewView).getFakeSurfaceHolder().getCallbacks().contains(a));
		a.surfaceCreated(holder);
		a.surfaceChanged(holder, PixelFormat.RGBX_8888, 320, 480);
		// visibleId records which handle the renderer is showing; it matches only once
		// surfaceChanged has given a size.
		assertEquals(a.nativeHandle, renderer.visibleId);
		// Fresh install: last_event 1 gives the first message once, then it is cleared
		assertEquals(app.getString(R.string.welcome_txt_1), a.welcomeText.getText().toString());
		assertEquals(0, app.getPrefs().getInt("last_event", -1));
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.welcome_icon)).getDrawable());
		// Buttons and panel stroke follow the glyph colour, also when it changes
		app.getPrefs().edit().putInt("glyph_red", 255).putInt("glyph_green", 120).putInt("glyph_blue", 30).apply();
		renderer.applyGlyphColor(app.getPrefs());
		for (int id : new int[] {R.id.choose_wallpaper_btn, R.id.choose_dream_btn, R.id.settings_btn, R.id.about_btn}) {
			// Glyph (255, 120, 30) gives the tint (170, 125, 95) on all four buttons.
			assertEquals(Color.rgb(170, 125, 95), tint(a.findViewById(id)));
		}
		// The info panel's stroke takes a lighter value, (255, 188, 143), from the same glyph
		// colour.
		assertEquals(Color.rgb(255, 188, 143), shadowOf((GradientDrawable) a.infoMessage.getBackground()).getStrokeColorStateList().getDefaultColor());
		controller.destroy();
		assertEquals(0, renderer.refCount);
	}

	@Test
	public void welcomeMessageRules() {
		// Stored before launch, so the first message shown comes from last_event 2.
		app.getPrefs().edit().putInt("last_event", 2).apply();
		WelcomeActivity a = launch().get();
		assertEquals(app.getString(R.string.welcome_txt_6), a.welcomeText.getText().toString());
		// With pendingEvent 3, repeated showWelcomeMessage calls vary among the pool texts
		// gathered below.
		a.pendingEvent = 3;
		Set<String> seven = strings(R.string.welcome_txt_1, R.string.welcome_txt_2, R.string.welcome_txt_3,
				R.string.welcome_txt_4, R.string.welcome_txt_5, R.string.welcome_txt_6, R.string.welcome_txt_7);
		Set<String> ten = new HashSet<>(seven);
		ten.addAll(strings(R.string.welcome_cta_txt_1, R.string.welcome_cta_txt_2, R.string.welcome_cta_txt_3));
		// All ten only when eligible; each condition missed (licence first, then at its bound) leaves seven
		makeEligible(false);
		assertEquals(seven, draw(a));
		makeEligible(true);
		assertEquals(ten, draw(a));
		// Five runs is one short, since the rule needs more than five.
		app.runCount = 5;
		assertEquals(seven, draw(a));
		app.runCount = 6;
		// One minute short of three days fails the age rule.
		app.firstRunDate = System.currentTimeMillis() - DAYS_3 + 60000;
		assertEquals(seven, draw(a));
		// Taking off 120,000 ms puts the date back one minute past the bound, so the unknown
		// installer is now the only rule missed.
		app.firstRunDate -= 120000;
		ElseEngineApplication.installerKnown = false;
		assertEquals(seven, draw(a));
		// The licence notice wins over everything, in red
		a.showWelcomeMessage(LicenseChecker.LicenseState.NOT_VALID);
		assertEquals(app.getString(R.string.welcome_license_notice), a.welcomeText.getText().toString());
		assertEquals(Color.RED, a.welcomeText.getCurrentTextColor());
	}

	@Test
	public void buttonsStartTheirScreens() {
		WelcomeActivity a = launch().get();
		a.findViewById(R.id.choose_wallpaper_btn).performClick();
		// getNextStartedActivity pops the queue of started intents, so each check uses up one
		// intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.getAction());
		assertEquals(new ComponentName(app, MatrixWallpaperService.class),
				started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		a.findViewById(R.id.choose_dream_btn).performClick();
		assertEquals(Settings.ACTION_DREAM_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		// Settings and About are started explicitly, both carrying internal=true.
		for (Object[] row : new Object[][] {{R.id.settings_btn, SettingsActivity.class}, {R.id.about_btn, AboutActivity.class}}) {
			a.findViewById((Integer) row[0]).performClick();
			started = shadowOf(app).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
			assertTrue(started.getBooleanExtra("internal", false));
		}
		// No picker on the device: snackbars
		shadowOf(app).checkActivities(true);
		a.findViewById(R.id.choose_dream_btn).performClick();
		assertEquals(app.getString(R.string.no_dream_picker), Snackbars.text(a));
		a.findViewById(R.id.choose_wallpaper_btn).performClick();
		assertEquals(app.getString(R.string.no_lwp_picker), Snackbars.text(a));
		// Neither failed click left an intent in the started queue.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Only the generic chooser: it is started with a toast
		ResolveInfo chooser = new ResolveInfo();
		chooser.activityInfo = new ActivityInfo();
		chooser.activityInfo.packageName = "android";
		chooser.activityInfo.name = "LiveWallpaperChooser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), chooser);
		a.findViewById(R.id.choose_wallpaper_btn).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(app.getString(R.string.manual_selection_request), ShadowToast.getTextOfLatestToast());
	}

	void clickMessage(WelcomeActivity a, int text) {
		// Redraws until the wanted text shows, at most 500 times; if it never appears, the tap
		// acts on whatever is shown and the caller's assertion fails.
		for (int i = 0; i < 500 && !app.getString(text).equals(a.welcomeText.getText().toString()); i++) {
			a.showWelcomeMessage(ElseEngineApplication.engineHelper.state);
		}
		a.infoMessage.performClick();
	}

	@Test
	public void messageActions() {
		WelcomeActivity a = launch().get();
		makeEligible(true);
		// Set so that clickMessage can reach the pool texts, including the three call-to-action
		// ones that makeEligible(true) unlocks.
		a.pendingEvent = 3;
		clickMessage(a, R.string.welcome_txt_7);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("internal", false));
		clickMessage(a, R.string.welcome_cta_txt_1);
		// The first call-to-action opens a view intent on the URL held in a string resource.
		assertEquals(app.getString(R.string.twitter_dorridor), shadowOf(app).getNextStartedActivity().getDataString());
		clickMessage(a, R.string.welcome_cta_txt_2);
		// The second wraps its intent in a chooser, so only the outer ACTION_CHOOSER is checked.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		clickMessage(a, R.string.welcome_cta_txt_3);
		started = shadowOf(app).getNextStartedActivity();
		// The third opens the store's details page for this package, pinned to the store app by
		// the intent's package.
		assertEquals("market://details?id=com.dorridor.live_wallpaper.batrix", started.getDataString());
		assertEquals("com.android.vending", started.getPackage());
		clickMessage(a, R.string.welcome_txt_1);
		// The first pool text has no action, so tapping it starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void reviewRequestedOnceConditionsHold() throws Exception {
		makeEligible(true);
		launch();
		assertTrue(ShadowLog.getLogsForTag("PlayCore").isEmpty());	// wallpaper not active
		// The permission lets WallpaperManager accept the component, making this app's service the
		// active live wallpaper.
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, MatrixWallpaperService.class));
		assertTrue(app.isLiveWallpaperActive());
		ActivityController<WelcomeActivity> controller = launch();
		// The review request completes on the main looper, so the looper is idled before the log
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Requested through the review library, which fails quietly without the store
		assertTrue(ShadowLog.getLogsForTag("PlayCore").get(0).msg.contains("requestInAppReview"));
		assertFalse(controller.get().isFinishing());
		// The request fails quietly without the store, so it neither finishes the activity nor
		// starts a screen.
		assertNull(shadowOf(app).getNextStartedActivity());	// no review flow launched
		int logs = ShadowLog.getLogsForTag("PlayCore").size();
		controller.recreate();
		// A recreated activity adds no new PlayCore lines, so the review is requested only once.
		assertEquals(logs, ShadowLog.getLogsForTag("PlayCore").size());
	}

	@Test
	public void licenceCheckShowsProgressThenNotice() {
		WelcomeActivity a = launch().get();
		// The answer arrives only when the looper runs, so the progress bar shows until then.
		ElseEngineApplication.engineHelper.checkLicense(true);
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
		// Idling delivers the refusal, which sets the state to NOT_VALID and replaces the progress
		// bar with the red notice.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LicenseChecker.LicenseState.NOT_VALID, ElseEngineApplication.engineHelper.state);
		assertEquals(View.GONE, a.progressBar.getVisibility());
		assertEquals(app.getString(R.string.welcome_license_notice), a.welcomeText.getText().toString());
		assertEquals(Color.RED, a.welcomeText.getCurrentTextColor());
		// Welcome screen up: the dialog directly, no notification
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), started.getComponent().getClassName());
		// The 0 default means a missing extra would fail this check.
		assertEquals(1, started.getIntExtra("msg_id", 0));
		assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
		// Tapping the notice checks again
		a.infoMessage.performClick();
		// The looper is not idled after the click, so the new check is still unanswered: checking
		// stays true and the bar stays visible.
		assertTrue(ElseEngineApplication.engineHelper.checking);
		assertEquals(View.VISIBLE, a.progressBar.getVisibility());
	}
}
