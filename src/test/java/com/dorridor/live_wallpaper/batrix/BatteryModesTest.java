/*
 * Tests the battery-driven modes while the welcome preview and the settings screen are alive. The
 * battery receiver exists only while one of the three modes is on, the glyph colour follows the
 * charge level across the configured range, and charge_range changes update the native interface's
 * bounds. Battery levels come from sticky ACTION_BATTERY_CHANGED broadcasts. Pref changes are made
 * with commit, and each assertion reads the native interface's fields right after.
 */
package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Battery-driven modes and the charge range, while the settings screen is shown. */
@RunWith(RobolectricTestRunner.class)
public class BatteryModesTest {
	private final ElseEngineApplication app = (ElseEngineApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getPrefs();

	/** The welcome screen's preview holds the renderer; the settings screen on top changes the modes. */
	private ElseEngineNativeInterface showSettings() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		return ElseEngineApplication.nativeInterface;
	}

	private void battery(int level) {
		// The broadcast is sticky, so a receiver registered afterwards still reads the last level.
		// Scale 100 makes the level a percent, and plugged 0 reports no charger.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		// Idling the main looper delivers the broadcast before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void receiverRegisteredOnlyWhileAModeIsOn() {
		ElseEngineNativeInterface ni = showSettings();
		assertNotNull(ni.batteryReceiver); // density and direction are on by default
		prefs.edit().putBoolean("batrix_mode_density", false).commit();
		assertNotNull(ni.batteryReceiver);
		prefs.edit().putBoolean("batrix_mode_direction", false).commit();
		// Density, direction and color each keep the receiver registered on their own; it goes
		// only when all three are off.
		assertNull(ni.batteryReceiver);
		prefs.edit().putBoolean("batrix_mode_color", true).commit();
		assertNotNull(ni.batteryReceiver);
		prefs.edit().putBoolean("batrix_mode_color", false).commit();
		assertNull(ni.batteryReceiver);
		prefs.edit().putBoolean("batrix_mode_direction", true).commit();
		assertNotNull(ni.batteryReceiver);
	}

	@Test
	public void glyphColourBlendsRedToGreenOverTheChargeRange() {
		// This is sent before any receiver exists, so the 40 % must be read from the sticky value.
		battery(40);
		ElseEngineNativeInterface ni = showSettings();
		List<Integer> told = new ArrayList<>();
		ni.addColorChangeListener(told::add);
		prefs.edit().putBoolean("batrix_mode_color", true).commit();
		assertEquals(0.4f, ni.batteryLevel, 1e-6); // the sticky broadcast is read on registering
		// The expected colours lie on a straight blend from rgb(255,10,10) at the lower bound to
		// rgb(10,157,30) at the upper, with fractions dropped. Red 255 - 245 × 25/55 = 143.6 gives
		// 143, and green 10 + 147 × 25/55 = 76.8 gives 76.
		assertEquals(Color.rgb(143, 76, 19), ni.glyphColor); // 40 % in 15..70 %: t = 25 / 55
		battery(15);
		assertEquals(Color.rgb(255, 10, 10), ni.glyphColor);
		battery(100);
		// 100 % lies above the 70 % bound and gets the end colour, which the listener is also
		// told.
		assertEquals(Color.rgb(10, 157, 30), ni.glyphColor);
		assertEquals(Color.rgb(10, 157, 30), (int) told.get(told.size() - 1));
		prefs.edit().putString("charge_range", "50,50").commit(); // equal min and max
		// A new range alone keeps the old colour; only the next battery update recomputes it.
		assertEquals(Color.rgb(10, 157, 30), ni.glyphColor);
		battery(50);
		// With both bounds at 50 %, a level of 50 % gets the start colour.
		assertEquals(Color.rgb(255, 10, 10), ni.glyphColor);
	}

	@Test
	public void chargeRangeParsingAndBadInputKeepsPreviousRange() {
		ElseEngineNativeInterface ni = showSettings();
		prefs.edit().putString("charge_range", "20,80").commit();
		// Bounds are held as fractions of one, so 20 % becomes 0.2.
		assertEquals(0.2f, ni.minCharge, 1e-6);
		assertEquals(0.8f, ni.maxCharge, 1e-6);
		prefs.edit().putString("charge_range", "80,20").commit();
		// A reversed pair is rejected, and the previous bounds stay.
		assertEquals(0.2f, ni.minCharge, 1e-6);
		assertEquals(0.8f, ni.maxCharge, 1e-6);
		prefs.edit().putString("charge_range", "").commit(); // nothing stored: the default range
		// The default range gives bounds of 0.15 and 0.7.
		assertEquals(0.15f, ni.minCharge, 1e-6);
		assertEquals(0.7f, ni.maxCharge, 1e-6);
	}
}
