/*
 * Tests application start-up under Robolectric: install defaults, settings migration from older
 * version codes, the run counter, and the store and share intents chosen for each installer. The
 * startWith helper rewrites the prefs as an older version left them and calls onCreate again, so
 * each migration case runs the same start path an upgrade takes. The store and share checks set
 * the static installer fields and read the started intents from the application's shadow.
 * assertShareChooser is shared with the about-screen test.
 */
package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Application start, settings migration, run count, store page and share. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final ElseEngineApplication app = (ElseEngineApplication) RuntimeEnvironment.getApplication();

	/** Writes the given prefs as an older version left them, then starts the application again. */
	private SharedPreferences startWith(int version, Object... keyValues) {
		// clear() drops keys left by earlier cases, so only the listed keys exist, together with
		// the version_code that selects which migration steps run.
		SharedPreferences.Editor e = app.getPrefs().edit().clear().putInt("version_code", version);
		// keyValues alternates key and value, and the value's runtime type picks the setter:
		// Boolean, Long, else Integer. Dates must therefore be passed as long, and any other type
		// fails the Integer cast.
		for (int i = 0; i < keyValues.length; i += 2) {
			String key = (String) keyValues[i];
			Object v = keyValues[i + 1];
			if (v instanceof Boolean) e.putBoolean(key, (Boolean) v);
			else if (v instanceof Long) e.putLong(key, (Long) v);
			else e.putInt(key, (Integer) v);
		}
		// commit writes synchronously, so the onCreate call below already reads these values.
		e.commit();
		// Clears the application's prefs field before onCreate runs again, as it would be on a
		// fresh process start.
		app.prefs = null;
		app.onCreate();
		return app.getPrefs();
	}

	@Test
	public void installSetsVersionEventAndFirstRunDate() {
		SharedPreferences p = app.getPrefs();
		// A fresh install records version code 47 and last_event 1.
		assertEquals(47, p.getInt("version_code", -1));
		assertEquals(1, p.getInt("last_event", 0));
		assertTrue(p.getLong("first_run_date", 0) > 0);
		assertEquals(p.getLong("first_run_date", 0), app.firstRunDate);
	}

	@Test
	public void migrationRules() {
		long installDate = app.firstRunDate;
		// Half of Long.MAX_VALUE lies far past any clock time, so this checks that a first-run
		// date in the future is replaced.
		long future = Long.MAX_VALUE / 2;
		// version 43: lower clamps of intensity / contrast, upper clamps of scale / colour mix
		SharedPreferences p = startWith(43, "battery_mode", false, "bloom_effect", false, "scale_factor", 9,
				"global_intensity", 5, "image_color_mix", 300, "batrixify_contrast_middle_grey", -4,
				"first_run_date", future);
		// battery_mode false turns off both of the modes that replace it.
		assertFalse(p.getBoolean("batrix_mode_density", true));
		assertFalse(p.getBoolean("batrix_mode_direction", true));
		assertEquals(0, p.getInt("glow_level", -1));
		// Mappings the cases expect: scale_factor 9 gives glyph_size 16 at the upper clamp, 0
		// gives 0 and 3 gives 8. global_intensity 5 gives 1 at the lower clamp, 128 gives 10, and
		// 255 and 300 give 20. image_color_mix 64 gives 5, -1 gives 0 and 300 gives 20. Contrast
		// 128 gives 10, -4 gives 0 and 999 gives 20.
		assertEquals(16, p.getInt("glyph_size", -1));
		assertEquals(1, p.getInt("global_brightness", -1));
		assertEquals(20, p.getInt("image_color_blend", -1));
		assertEquals(0, p.getInt("contrast_middle_grey", -1));
		for (String old : new String[] {"battery_mode", "bloom_effect", "scale_factor", "global_intensity",
				"image_color_mix", "batrixify_contrast_middle_grey"}) {
			// The key is the assertion message, so a failure names the old key that is still
			// present.
			assertFalse(old, p.contains(old));
		}
		// touch_mode is added only when migrating from 39, not from 43.
		assertFalse(p.contains("touch_mode"));
		// last_event becomes 2 after a migration, against 1 on a fresh install.
		assertEquals(2, p.getInt("last_event", 0));
		assertEquals(47, p.getInt("version_code", 0));
		long reset = p.getLong("first_run_date", 0);
		assertTrue(reset > 0 && reset < future); // a future date is reset to now
		assertEquals(reset, app.firstRunDate);

		// version 39: touch_mode 1 added; other clamps and in-range scaling
		p = startWith(39, "battery_mode", true, "bloom_effect", true, "scale_factor", 0,
				"global_intensity", 300, "image_color_mix", 64, "batrixify_contrast_middle_grey", 128,
				"first_run_date", installDate);
		assertTrue(p.getBoolean("batrix_mode_density", false));
		assertTrue(p.getBoolean("batrix_mode_direction", false));
		// bloom_effect true leaves glow_level unset, so its default applies; only false writes 0.
		assertFalse(p.contains("glow_level"));
		assertEquals(0, p.getInt("glyph_size", -1));
		assertEquals(20, p.getInt("global_brightness", -1));
		assertEquals(5, p.getInt("image_color_blend", -1));
		assertEquals(10, p.getInt("contrast_middle_grey", -1));
		assertEquals(1, p.getInt("touch_mode", -1));
		assertEquals(installDate, p.getLong("first_run_date", 0)); // a past date is kept

		// version 39 with a touch_mode already set keeps it
		p = startWith(39, "touch_mode", 2, "scale_factor", 3, "global_intensity", 128,
				"image_color_mix", -1, "batrixify_contrast_middle_grey", 999);
		// An existing touch_mode of 2 is kept rather than overwritten with 1.
		assertEquals(2, p.getInt("touch_mode", -1));
		assertEquals(8, p.getInt("glyph_size", -1));
		assertEquals(10, p.getInt("global_brightness", -1));
		assertEquals(0, p.getInt("image_color_blend", -1));
		assertEquals(20, p.getInt("contrast_middle_grey", -1));

		// version 44: only the 44-and-earlier keys move
		p = startWith(44, "battery_mode", false, "scale_factor", 3, "global_intensity", 255);
		// From 44, battery_mode and scale_factor stay untouched while global_intensity 255 still
		// becomes brightness 20, so the brightness step covers one version more than the other
		// steps.
		assertTrue(p.contains("battery_mode"));
		assertEquals(3, p.getInt("scale_factor", -1));
		assertEquals(20, p.getInt("global_brightness", -1));

		// version 47: nothing migrated, last_event untouched
		p = startWith(47, "global_intensity", 100, "last_event", 2);
		// At the current code 47 no step runs, and last_event keeps its stored 2.
		assertEquals(100, p.getInt("global_intensity", -1));
		assertEquals(2, p.getInt("last_event", 0));
	}

	@Test
	public void runCountGrowsOnFreshStartsOnly() {
		SharedPreferences p = app.getPrefs();
		int before = p.getInt("run_count", 0);
		// The launcher intent makes the welcome screen a fresh start, which adds one run to both
		// the prefs and the runCount field.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
		assertEquals(before + 1, p.getInt("run_count", 0));
		assertEquals(before + 1, app.runCount);

		welcome.get().findViewById(R.id.about_btn).performClick();
		Intent internal = shadowOf(app).getNextStartedActivity();
		// Screens opened from inside the app carry internal=true, and the counter skips them.
		assertTrue(internal.getBooleanExtra("internal", false));
		Robolectric.buildActivity(AboutActivity.class, internal).setup();
		// Recreation, as on rotation, is not a fresh start either.
		welcome.recreate();
		assertEquals(before + 1, p.getInt("run_count", 0));

		// An about screen started without the extra counts as a fresh start.
		Robolectric.buildActivity(AboutActivity.class).setup();
		assertEquals(before + 2, p.getInt("run_count", 0));
	}

	@Test
	public void storePageAndSharePerInstaller() {
		String id = "com.dorridor.live_wallpaper.batrix";
		// Each row holds the installer package, the expected store URI and the expected share
		// link. The null row checks the fallback used when no installer is known.
		String[][] cases = {
				{"com.android.vending", "market://details?id=" + id, "https://play.google.com/store/apps/details?id=" + id},
				{"com.huawei.appmarket", "appmarket://details?id=" + id, "https://appgallery.cloud.huawei.com/marketshare/app/APPGALLERY_APP_ID"},
				{"com.amazon.venezia", "amzn://apps/android?p=" + id, "https://www.amazon.com/gp/mas/dl/android?p=" + id},
				{"com.sec.android.app.samsungapps", "samsungapps://ProductDetail/" + id, "https://galaxystore.samsung.com/detail/" + id},
				{null, null, "https://play.google.com/store/apps/details?id=" + id}};
		for (String[] c : cases) {
			ElseEngineApplication.installerPackage = c[0];
			// installerKnown is set separately from the package and must agree with it in each
			// row.
			ElseEngineApplication.installerKnown = c[0] != null;
			app.openStorePage();
			Intent store = shadowOf(app).getNextStartedActivity();
			if (c[0] == null) {
				assertNull(store); // unknown installer: no store page
			} else {
				assertEquals(Intent.ACTION_VIEW, store.getAction());
				assertEquals(c[0], store.getPackage());
				assertEquals(c[1], store.getDataString());
				// openStorePage is called on the application, not on an activity, and starting an
				// activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
				assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			}
			// Sharing is checked for every row, the unknown installer included.
			app.shareApp();
			assertShareChooser(shadowOf(app).getNextStartedActivity(), c[2]);
		}
	}

	/**
	 * Checks for a chooser that wraps a plain-text SEND whose text ends with " : " and the link;
	 * on failure, the full text is the message.
	 */
	static void assertShareChooser(Intent chooser, String link) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" : " + link));
	}
}
