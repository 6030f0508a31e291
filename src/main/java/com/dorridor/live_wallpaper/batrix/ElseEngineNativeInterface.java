/*
 * Connects the app's Java side to a native rendering library: it loads the library, registers
 * itself with the native code, and turns shared preferences, battery broadcasts, surface lifecycle
 * and touch input into numbered native commands. Several clients share one native engine through
 * reference counting. On the first acquire call the engine is created and every stored setting is
 * pushed; when release brings the count back to zero, the engine is destroyed. visibleId records
 * which client currently owns the drawn surface. The preference-change callback re-sends single
 * settings, and the three battery modes share one lazily registered receiver whose readings can
 * drive the glyph color pushed to color listeners.
 */
package com.dorridor.live_wallpaper.batrix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.Keep;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class ElseEngineNativeInterface implements SharedPreferences.OnSharedPreferenceChangeListener {

	static {
		// Loading in the static initializer links the native methods before the constructor calls
		// nativeInjectNativeInterface.
		System.loadLibrary("MatrixLiveWallpaper");
	}

	/**
	 * Ids handed out by acquire start at 1 because currentId starts here and is pre-incremented,
	 * so 0 can safely mean "no client".
	 */
	public static final int NO_ID = 0x0;
	/**
	 * Id of the client currently shown, or NO_ID; it gates which surface calls reach the native
	 * side.
	 */
	public int visibleId = NO_ID;
	/**
	 * Highest id handed out so far; release lowers it only when the newest id is returned, so that
	 * id is reused by the next acquire.
	 */
	public int currentId = NO_ID;
	/**
	 * Number of acquire calls not yet matched by release; the native engine exists while this is
	 * above zero.
	 */
	public int refCount = 0;
	public final ElseEngineApplication app;

	/**
	 * Null means no receiver is registered; register and unregister use this to make repeated
	 * calls no-ops.
	 */
	public BatteryReceiver batteryReceiver = null;
	/**
	 * Compared with visibleId for the license lock and passed to the native side as the primary
	 * flag; cleared when that client releases.
	 */
	public  int primaryId = NO_ID;
	/**
	 * Last battery reading forwarded to native code; reset on registration so the first real
	 * reading always differs and is forwarded.
	 */
	public int lastLevel = -1;
	public int lastPlugged = 0;
	/**
	 * Fraction of full charge, e.g. level 40 with scale 100 gives 0.4, compared against minCharge
	 * and maxCharge.
	 */
	public float batteryLevel;
	public int scale;

	public int glyphColor = 0;
	/**
	 * Stored as fractions: a charge_range value of 15 percent becomes 0.15 through the
	 * multiplication by 0.01.
	 */
	public float minCharge = 0.15f;
	public float maxCharge = 0.7f;
	public boolean tintUi = false;
	public boolean touchActive;

	public boolean tracking = false;

	public interface ColorChangeListener {
		void onColorChanged(int color);
	}
	/**
	 * A set, so adding the same listener twice keeps one entry and one callback per change.
	 */
	public final HashSet<ColorChangeListener> colorListeners = new HashSet<>();

	public interface TouchModeListener {
		void onTouchModeChanged(boolean isInteractive);
	}
	public final HashSet<TouchModeListener> touchListeners = new HashSet<>();

	public ElseEngineNativeInterface(ElseEngineApplication app) {
		this.app = app;
		// Runs after app is assigned, because the @Keep getters that the native side can call read
		// app.
		nativeInjectNativeInterface();
	}

	@Keep
	public AssetManager getAssets() {
		return app.getAssets();
	}

	@Keep
	public File getFilesDir() {
		return app.getFilesDir();
	}

	@Keep
	public File getDeviceProtectedFilesDir() {
		// Device-protected storage only exists from API 24, so older versions fall back to the
		// normal app context's directory.
		Context context = Build.VERSION.SDK_INT >= 24 ? app.createDeviceProtectedStorageContext() : app;
		return context.getFilesDir();
	}

	@Keep
	public File getDeviceProtectedCacheDir() {
		Context context = Build.VERSION.SDK_INT >= 24 ? app.createDeviceProtectedStorageContext() : app;
		return context.getCacheDir();
	}

	@Keep
	public Display getDefaultDisplay() {
		WindowManager windowManager = (WindowManager)app.getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}

	/**
	 * Pushes the current glyphColor to every registered listener; called wherever the color or
	 * tintUi may have changed.
	 */
	public final void notifyColorListeners() {
		Iterator<ColorChangeListener> iter = colorListeners.iterator();
		while (iter.hasNext()) {
			iter.next().onColorChanged(glyphColor);
		}
	}

	public final void setAmount(float amount) {
		nativeSendCommand(16, amount);
	}

	/**
	 * Registers one more client and returns its id. Only the call that raises refCount from 0 to 1
	 * creates the native engine and sends every stored setting. Later calls just get the next id;
	 * for example, with ids 1 and 2 outstanding, the next call returns 3.
	 */
	public final int acquire() {
		if (++refCount == 1) {
			nativeOnCreate();

			SharedPreferences preferences = app.getPrefs();
			tintUi = getBool(preferences, "tint_ui", R.bool.tint_ui_default);
			nativeSendCommand(2, getInt(preferences, "glyph_size", R.integer.glyph_size_default));
			nativeSendCommand(14, getBool(preferences, "alternative_rendering", R.bool.alternative_rendering_default) ? 1 : 0);

			// Each battery mode registers the shared receiver if it is on. If none of the three is
			// on, the receiver is dropped below.
			boolean densityEnabled = applyDensityMode(preferences);
			boolean directionEnabled;
			// Direction mode has no helper of its own, so its register-and-command logic is inline
			// here and repeated in the preference callback.
			if (getBool(preferences, "batrix_mode_direction", R.bool.batrix_mode_direction_default)) {
				registerBatteryReceiver();
				nativeSendCommand(13, 2);
				directionEnabled = true;
			} else {
				nativeSendCommand(13, 5);
				directionEnabled = false;
			}
			boolean colorEnabled = applyColorMode(preferences);

			if (!densityEnabled && !directionEnabled && !colorEnabled) {
				unregisterBatteryReceiver();
			}

			// Must follow applyColorMode, which loads minCharge and maxCharge from charge_range
			// before a battery-based color is computed.
			applyGlyphColor(preferences);

			nativeSendCommand(4, getInt(preferences, "global_brightness", R.integer.global_brightness_default));
			nativeSendCommand(24, getInt(preferences, "bloom_quality", R.integer.bloom_quality_default));
			nativeSendCommand(1, getInt(preferences, "glow_level", R.integer.glow_level_default));
			nativeSendCommand(11, getInt(preferences, "glyph_speed", R.integer.glyph_speed_default));
			nativeSendCommand(22, getInt(preferences, "glyph_change_rate", R.integer.glyph_change_rate_default));
			// The new engine does not know the current lock state, so the last value recorded in
			// licenseLocked is re-sent.
			nativeSendCommand(15, licenseLocked ? 1 : 0);
			int touch_mode = getInt(preferences, "touch_mode", R.integer.touch_mode_default);
			touchActive = touch_mode > 0;
			nativeSendCommand(19, touch_mode);
			// Touch listeners learn the mode at engine creation as well as on later preference
			// changes.
			Iterator<TouchModeListener> iter = touchListeners.iterator();
			while (iter.hasNext()) {
				iter.next().onTouchModeChanged(touchActive);
			}
			nativeSendCommand(23, getInt(preferences, "image_color_blend", R.integer.image_color_blend_default));
			nativeSendCommand(20, getBool(preferences, "batrixify_contrast", R.bool.batrixify_contrast_default) ? 1 : 0);
			nativeSendCommand(8, getInt(preferences, "contrast_middle_grey", R.integer.contrast_middle_grey_default));
			nativeSendCommand(21, getBool(preferences, "batrixify_negative", R.bool.batrixify_negative_default) ? 1 : 0);

			// Sent last, after every setting above has reached the native side.
			nativeSendCommand(10);
		}
		return ++currentId;
	}

	public final void surfaceChanged(int id, int width, int height) {
		// A resize is forwarded when no client is visible or the caller is the visible one, so a
		// hidden client's size never overrides the shown surface.
		if (visibleId == NO_ID || visibleId == id) nativeOnSurfaceChanged(width, height);
	}

	public final void surfaceCreated(Surface surface) {
		if (visibleId == NO_ID) nativeOnSurfaceCreated(surface);
	}

	public final void surfaceDestroyed() {
		// Forwarded only while exactly one client holds the engine.
		if (refCount == 1) nativeOnSurfaceDestroyed();
	}

	public final void setVisible(int id, boolean visible, Surface surface) {
		// Any client may become visible and take over visibleId. Hiding is ignored unless the
		// caller is the visible client; for example, while client 2 is visible, client 1 reporting
		// hidden changes nothing.
		if (visible || visibleId == id) {
			visibleId = visible ? id : NO_ID;
			nativeOnVisibilityChanged(visible, surface, id == primaryId);
			updateLicenseLock();
		}
	}

	/**
	 * Acts only while some client is visible. The lock is on when the visible client is the
	 * primary one and the license state is NOT_VALID, and command 15 is sent only when that result
	 * differs from licenseLocked.
	 */
	public final void updateLicenseLock() {
		if (visibleId != NO_ID) {
			final boolean lockCandidate = visibleId == primaryId && ElseEngineApplication.engineHelper.state == LicenseChecker.LicenseState.NOT_VALID;
			if (lockCandidate != licenseLocked) {
				nativeSendCommand(15, lockCandidate ? 1 : 0);
				licenseLocked = lockCandidate;
			}
		}
	}

	/**
	 * Mirrors the last lock value sent with command 15, so updateLicenseLock can skip repeats.
	 */
	public boolean licenseLocked = false;

	/**
	 * The last release destroys the engine, drops the battery receiver and resets currentId so the
	 * next acquire returns 1. Otherwise releasing the newest id rolls currentId back; with ids 1
	 * to 3 out, releasing 3 makes the next acquire return 3 again, while releasing 2 leaves
	 * currentId at 3.
	 */
	public final void release(int id) {
		if (--refCount == 0) {
			nativeOnDestroy();
			unregisterBatteryReceiver();
			currentId = NO_ID;
		} else if (currentId == id) {
			--currentId;
		}
		if (id == primaryId) primaryId = NO_ID;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		boolean batrixModeEnabled;

		switch (key) {

			case "glyph_red":
				// The channel is sent, then glyphColor is recomputed; in battery color mode that
				// recomputation ignores the manual channels.
				nativeSendCommand(5, preferences.getInt(key, app.getResources().getInteger(R.integer.glyph_red_default)));
				applyGlyphColor(preferences);
				break;

			case "glyph_green":
				nativeSendCommand(6, preferences.getInt(key, app.getResources().getInteger(R.integer.glyph_green_default)));
				applyGlyphColor(preferences);
				break;

			case "glyph_blue":
				nativeSendCommand(7, preferences.getInt(key, app.getResources().getInteger(R.integer.glyph_blue_default)));
				applyGlyphColor(preferences);
				break;

			case "batrixify_negative":
				nativeSendCommand(21, preferences.getBoolean("batrixify_negative", app.getResources().getBoolean(R.bool.batrixify_negative_default)) ? 1 : 0);
				break;

			case "alternative_rendering":
				nativeSendCommand(14, preferences.getBoolean(key, app.getResources().getBoolean(R.bool.alternative_rendering_default)) ? 1 : 0);
				break;

			case "glyph_size":
				nativeSendCommand(2, preferences.getInt(key, app.getResources().getInteger(R.integer.glyph_size_default)));
				break;

			case "batrixify_contrast":
				nativeSendCommand(20, preferences.getBoolean("batrixify_contrast", app.getResources().getBoolean(R.bool.batrixify_contrast_default)) ? 1 : 0);
				break;

			case "contrast_middle_grey":
				nativeSendCommand(8, preferences.getInt("contrast_middle_grey", app.getResources().getInteger(R.integer.contrast_middle_grey_default)));
				break;

			case "touch_mode":
				int touch_mode = preferences.getInt(key, app.getResources().getInteger(R.integer.touch_mode_default));
				touchActive = touch_mode > 0;
				nativeSendCommand(19, touch_mode);
				Iterator<TouchModeListener> iter = touchListeners.iterator();
				while (iter.hasNext()) {
					iter.next().onTouchModeChanged(touchActive);
				}
				break;

			case "image_color_blend":
				nativeSendCommand(23, preferences.getInt("image_color_blend", app.getResources().getInteger(R.integer.image_color_blend_default)));
				break;

			case "density":
				// Stored as tenths, e.g. 15 becomes 1.5f, the same scale applyDensityMode uses.
				nativeSendCommand(3, (float)(preferences.getInt(key, app.getResources().getInteger(R.integer.density_default)) / 10.0));
				break;

			case "glyph_change_rate":
				nativeSendCommand(22, preferences.getInt(key, app.getResources().getInteger(R.integer.glyph_change_rate_default))); 
				break;

			case "tint_ui":
				tintUi = preferences.getBoolean("tint_ui", app.getResources().getBoolean(R.bool.tint_ui_default));
				// The color is unchanged, but listeners are called again so they can re-read
				// tintUi.
				notifyColorListeners();
				break;

			case "glow_level":
				nativeSendCommand(1, preferences.getInt(key, app.getResources().getInteger(R.integer.glow_level_default)));
				break;

			case "bloom_quality":
				nativeSendCommand(24, preferences.getInt(key, app.getResources().getInteger(R.integer.bloom_quality_default)));
				break;

			case "global_brightness":
				nativeSendCommand(4, preferences.getInt(key, app.getResources().getInteger(R.integer.global_brightness_default)));
				break;

			case "glyph_speed":
				nativeSendCommand(11, preferences.getInt(key, app.getResources().getInteger(R.integer.glyph_speed_default)));
				break;

			case "charge_range":
				List<Float> range;
				String str = preferences.getString("charge_range", "");
				// An empty string means no stored range, so the resource default is parsed
				// instead. A strict parse failure leaves the empty list, the size check then
				// fails, and the previous minCharge and maxCharge stay in effect.
				if ("".equals(str)) {
					range = RangeSliderPreference.parseRange(app.getResources().getString(R.string.charge_range_default));
				} else {
					range = new ArrayList<>();
					try {
						range = RangeSliderPreference.parseRangeStrict(str);
					} catch (Exception ignore) {}
				}
				if (range.size() == 2) {
					minCharge = range.get(0) * 0.01f;
					maxCharge = range.get(1) * 0.01f;
					// Percent values such as 20 and 80 are sent as 0.2 and 0.8, and the color is
					// recomputed for the new range.
					nativeSendCommand(25, minCharge, maxCharge);
					applyGlyphColor(preferences);
				}
				break;

			case "batrix_mode_direction":
				batrixModeEnabled = getBool(preferences, "batrix_mode_direction", R.bool.batrix_mode_direction_default);
				if (batrixModeEnabled) {
					registerBatteryReceiver();
					nativeSendCommand(13, 2);
				} else {
					nativeSendCommand(13, 5);
				}
				// The receiver is shared, so it is dropped only when the density and color modes
				// are also off.
				if (!batrixModeEnabled && !getBool(preferences, "batrix_mode_density", R.bool.batrix_mode_density_default) && !getBool(preferences, "batrix_mode_color", R.bool.batrix_mode_color_default)) {
					unregisterBatteryReceiver();
				}
				break;

			case "batrix_mode_density":
				batrixModeEnabled = applyDensityMode(preferences);
				if (!batrixModeEnabled && !getBool(preferences, "batrix_mode_direction", R.bool.batrix_mode_direction_default) && !getBool(preferences, "batrix_mode_color", R.bool.batrix_mode_color_default)) {
					unregisterBatteryReceiver();
				}
				break;

			case "batrix_mode_color":
				// Switching color mode also changes which branch applyGlyphColor takes, so the
				// color is recomputed after the shared-receiver check.
				batrixModeEnabled = applyColorMode(preferences);
				if (!batrixModeEnabled && !getBool(preferences, "batrix_mode_density", R.bool.batrix_mode_density_default) && !getBool(preferences, "batrix_mode_direction", R.bool.batrix_mode_direction_default)) {
					unregisterBatteryReceiver();
				}
				applyGlyphColor(preferences);
				break;

		}
	}

	public final String getNativeString(int index) {
		return nativeGetString(index);
	}

	public final byte[] getNativeBytes() {
		return nativeS();
	}

	public final String getNativeKey() {
		return nativeK();
	}

	public final void setPlaying(boolean isOn) {
		nativeSendCommand(9, isOn ? 1 : 0);
	}

	public final void sendTouch(int action, float x, float y) {
		nativeTouchEvent(action, x, y);
	}

	public final void reloadBackground() {
		nativeSendCommand(12, 0);
	}

	// Blends from red at the minimum charge to green at the maximum charge.
	public final void computeColorFromBattery() {
		// Example with minCharge 0.15, maxCharge 0.7 and batteryLevel 0.425: t = 0.5, so the color
		// is rgb(132, 83, 20). Below the minimum the color is (255, 10, 10); above the maximum it
		// is (10, 157, 30).
		float t = (batteryLevel - minCharge) / (maxCharge - minCharge);
		// Clamps t to 0..1. A NaN t, from equal bounds with the level equal to them, also takes
		// the else branch and becomes 0.
		if (0.0f < t) { if (1.0f < t) { t = 1.0f; } } else { t = 0.0f; }
		float t2 = 1.0f - t;
		glyphColor = Color.rgb(
				(int)(255 * t2 +  10 * t  ),
				(int)(10  * t2 + 157 * t  ),
				(int)(10  * t2 +  30 * t  )
		);
		// Unlike the manual branch of applyGlyphColor, this notifies even when the color did not
		// change.
		notifyColorListeners();
	}

	/**
	 * In battery color mode the color comes from the charge level. Otherwise it comes from the
	 * stored RGB channels, and listeners are notified only when the value actually changes.
	 */
	public final void applyGlyphColor(SharedPreferences preferences) {
		if (getBool(preferences, "batrix_mode_color", R.bool.batrix_mode_color_default)) {
			computeColorFromBattery();
		} else {
			int color = Color.rgb(
					preferences.getInt("glyph_red",   app.getResources().getInteger(R.integer.glyph_red_default)),
					preferences.getInt("glyph_green", app.getResources().getInteger(R.integer.glyph_green_default)),
					preferences.getInt("glyph_blue",  app.getResources().getInteger(R.integer.glyph_blue_default))
			);
			if (color != glyphColor) {
				glyphColor = color;
				notifyColorListeners();
			}
		}
	}

	/**
	 * When on, this registers the battery receiver and switches the native mode. When off, it
	 * sends the stored fixed density in tenths. The return value lets callers decide whether the
	 * shared receiver is still needed.
	 */
	public final boolean applyDensityMode(SharedPreferences preferences) {
		boolean active = getBool(preferences, "batrix_mode_density", R.bool.batrix_mode_density_default);
		if (active) {
			registerBatteryReceiver();
			nativeSendCommand(13, 1);
		} else {
			nativeSendCommand(3, getInt(preferences, "density", R.integer.density_default) / 10.0f);
		}
		return active;
	}

	/**
	 * When on, this registers the receiver, switches the native mode and loads the charge range.
	 * When off, it sends the stored manual RGB channels. It returns whether the mode is on.
	 */
	public final boolean applyColorMode(SharedPreferences preferences) {
		boolean active = getBool(preferences, "batrix_mode_color", R.bool.batrix_mode_color_default);
		if (active) {
			registerBatteryReceiver();
			nativeSendCommand(13, 3);

			String DEFAULT = app.getResources().getString(R.string.charge_range_default);
			String str = app.getResources().getString(R.string.charge_range_default);
			try {
				// A charge_range stored as another type throws ClassCastException, and the catch
				// overwrites it with the default string.
				str = preferences.getString("charge_range", str);
			} catch (ClassCastException e) {
				preferences.edit().remove("charge_range").putString("charge_range", str).apply();
			}
			List<Float> range;
			// The default string goes through the lenient parse; any other string must pass the
			// strict parse, or the previous bounds are kept.
			if (str.equals(DEFAULT)) {
				range = RangeSliderPreference.parseRange(DEFAULT);
			} else {
				range = new ArrayList<>();
				try {
					range = RangeSliderPreference.parseRangeStrict(str);
				} catch (Exception ignore) {
				}
			}
			if (range.size() == 2) {
				minCharge = range.get(0) * 0.01f;
				maxCharge = range.get(1) * 0.01f;
				nativeSendCommand(25, minCharge, maxCharge);
			}
		} else {
			nativeSendCommand(5, getInt(preferences, "glyph_red",   R.integer.glyph_red_default));
			nativeSendCommand(6, getInt(preferences, "glyph_green", R.integer.glyph_green_default));
			nativeSendCommand(7, getInt(preferences, "glyph_blue",  R.integer.glyph_blue_default));
		}
		return active;
	}

	public final void addColorChangeListener(ColorChangeListener listener) {
		colorListeners.add(listener);
		// The new listener gets the current color at once instead of waiting for the next change.
		listener.onColorChanged(glyphColor);
	}

	public final void registerBatteryReceiver() {
		if (batteryReceiver != null) return;
		lastLevel = -1;
		lastPlugged = 0;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		// ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest broadcast;
		// feeding it to onReceive gives a battery reading without waiting for the next change.
		Intent intent = app.registerReceiver(batteryReceiver, filter);
		if (intent != null) batteryReceiver.onReceive(app, intent);
	}

	/**
	 * A non-static inner class, so it can write the outer battery fields and call
	 * computeColorFromBattery.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent == null || intent.getAction() == null
					|| !intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				return;
			}
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// Only a change in plug state or raw level is forwarded; the scale is re-read from the
			// intent each time.
			if (plugged != lastPlugged || level != lastLevel) {
				scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				batteryLevel = (float)level / scale;
				nativeBatteryChanged(batteryLevel, plugged != 0);
				lastPlugged = plugged;
				lastLevel = level;
				// Reads the preference on every change, so turning color mode off stops battery
				// recoloring even while other modes keep the receiver registered.
				if (getBool(app.getPrefs(), "batrix_mode_color", R.bool.batrix_mode_color_default)) {
					computeColorFromBattery();
				}
			}
		}
	}

	public final void unregisterBatteryReceiver() {
		if (batteryReceiver == null) return;
		app.unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
	}

	/**
	 * The default comes from a resource. If the key holds a value of another type, it is
	 * overwritten with that default once and the default is returned.
	 */
	public final boolean getBool(SharedPreferences preferences, String key, int defaultResId) {
		boolean defaultValue = app.getResources().getBoolean(defaultResId);
		try {
			return preferences.getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			preferences.edit().remove(key).putBoolean(key, defaultValue).apply();
			return defaultValue;
		}
	}

	/**
	 * Same repair-on-type-mismatch behavior as getBool, for integer settings.
	 */
	public final int getInt(SharedPreferences preferences, String key, int defaultResId) {
		int defaultValue = app.getResources().getInteger(defaultResId);
		try {
			return preferences.getInt(key, defaultValue);
		} catch (ClassCastException e) {
			preferences.edit().remove(key).putInt(key, defaultValue).apply();
			return defaultValue;
		}
	}

	@Keep private native void nativeInjectNativeInterface();
	@Keep private native void nativeBatteryChanged(float level, boolean plugged);
	@Keep private native void nativeOnCreate();
	@Keep private native void nativeOnDestroy();
	@Keep private native void nativeOnSurfaceCreated(Surface surface);
	@Keep private native void nativeOnSurfaceChanged(int width, int height);
	@Keep private native void nativeOnSurfaceDestroyed();
	@Keep private native void nativeOnVisibilityChanged(boolean visible, Surface surface, boolean primary);
	/**
	 * Java picks the overload by argument type, so an int expression sends the int variant and a
	 * float expression, such as a density of 15 / 10.0f, sends the float variant.
	 */
	@Keep private native void nativeSendCommand(int command, float param1, float param2);
	@Keep private native void nativeSendCommand(int command, int param);
	@Keep private native void nativeSendCommand(int command, float param);
	@Keep private native void nativeSendCommand(int command);
	@Keep private native void nativeTouchEvent(int action, float x, float y);
	@Keep private native String nativeGetString(int index);
	@Keep private native void nativeOnScreenOff();
	@Keep private native void nativeOnScreenUnlocked();
	@Keep private native String nativeK();
	@Keep private native byte[] nativeS();

}
