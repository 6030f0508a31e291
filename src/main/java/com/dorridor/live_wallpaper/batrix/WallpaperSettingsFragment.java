package com.dorridor.live_wallpaper.batrix;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class WallpaperSettingsFragment extends androidx.preference.b_2
implements SharedPreferences.OnSharedPreferenceChangeListener, ElseEngineNativeInterface.ColorChangeListener {

	public static final int DEFAULT_INDEX = 0;
	public int tintColor;

	public static void setPercentSummary(SeekBarPreference preference, int value) {
		// Shows "Off" at the slider minimum, else the value as a share of the span: with minimum
		// 0, maximum 20 and value 5, 5 * 100 / 20 gives "25%". Integer division truncates toward
		// zero.
		preference.y(value == preference.Q ? "Off" : value * 100 / (preference.R - preference.Q) + "%");
	}

	public static void setMultiplierSummary(SeekBarPreference preference, int value) {
		// Each step adds a quarter: value 0 shows "1.00x" and value 4 shows "2.00x". Uses the
		// device locale, so the decimal separator may be a comma.
		preference.y(String.format(Locale.getDefault(), "%.2fx", 0.25f * value + 1));
	}

	public static void setSignedSummary(SeekBarPreference preference, int value) {
		// The stored value is offset by 10, so 10 shows "0", 13 shows "+3" and 7 shows "-3". Only
		// positive values get an explicit sign.
		value -= 10;
		preference.y(value > 0 ? "+" + value : String.valueOf(value));
	}

	public static void setRangeSummary(RangeSliderPreference preference, List list) {
		// Expects at least two Float entries, the lower and upper bound. The fractions are
		// truncated, so 20.9 shows as "20%".
		preference.y(((Float)list.get(0)).intValue() + "% / " + ((Float)list.get(1)).intValue() + "%");
	}

	@Override public final void C() {
		// Detaches in the reverse order that D attaches. Once both are detached, preference edits
		// no longer reach the native side while the screen is not shown.
		ElseEngineApplication.nativeInterface.listeners.remove(this);
		V.b().unregisterOnSharedPreferenceChangeListener(ElseEngineApplication.nativeInterface);
		V.b().unregisterOnSharedPreferenceChangeListener(this);
		E = true;
	}

	@Override public final void D() {
		E = true;
		// This fragment registers before the native interface, so its summary updates and the
		// native listener run on the same preference file.
		V.b().registerOnSharedPreferenceChangeListener(this);
		V.b().registerOnSharedPreferenceChangeListener(ElseEngineApplication.nativeInterface);
		ElseEngineApplication.nativeInterface.addListener(this);
	}

	@Override public final void F() {
		super.F();
		// Summaries are refreshed here because values may have changed while the listeners were
		// detached.
		var sharedPreferences = V.b();
		updateModeSummary(sharedPreferences);
		updateTouchModeSummary(sharedPreferences);
		updateBloomState(sharedPreferences);
	}

	@Override public final void Y(String rootKey) {
		var preferenceManager = V;
		final var nativeInterface = ElseEngineApplication.nativeInterface;
		preferenceManager.f = "com.dorridor.live_wallpaper.batrix_preferences";
		preferenceManager.c = null;
		// With device-protected storage on API 24 and above, the preferences are read from that
		// storage. This lets them be read before the user unlocks the device.
		if (((ElseEngineApplication) Q().getApplication()).deviceProtectedStorage)
			if (Build.VERSION.SDK_INT >= 24) {
				preferenceManager.g = 1;
				preferenceManager.c = null;
			}

		if (preferenceManager == null)
			throw new RuntimeException("This should be called after super.onCreate.");

		var context = S();
		preferenceManager.e = true;
		var preferenceInflater = new t0.e_2(context, preferenceManager);
		var parser = context.getResources().getXml(R.xml.root_preferences);
		PreferenceGroup preferenceGroup;
		try {
			preferenceGroup = preferenceInflater.c(parser);
		} finally {
			parser.close();
		}
		// The root of root_preferences must be a PreferenceScreen, or this cast throws.
		PreferenceScreen preferenceScreen = (PreferenceScreen) preferenceGroup;
		preferenceScreen.m(preferenceManager);
		var editor = preferenceManager.d;
		// Flushes any writes of default values made while the tree was being inflated.
		if (editor != null)
			editor.apply();
		preferenceManager.e = false;

		Preference preference = preferenceScreen;
		if (rootKey != null) {
			var _preference = preferenceScreen.B(rootKey);
			if (!(_preference instanceof PreferenceScreen))
				throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
			preference = _preference;
		}

		PreferenceScreen newScreen = (PreferenceScreen) preference;
		boolean flag = false;
		PreferenceGroup oldScreen = preferenceManager.h;
		// The old screen is detached only when a different screen replaces it, so rebinding the
		// same screen is a no-op.
		if (newScreen != oldScreen) {
			if (oldScreen != null)
				oldScreen.p();
			preferenceManager.h = newScreen;
			flag = true;
		}
		if (flag && newScreen != null) {
			X = true;
			// Posts at most one pending message 1, even if this is called several times before it
			// is handled.
			if (Y && !a0.hasMessages(1))
				a0.obtainMessage(1).sendToTarget();
		}

		final var prefererenceMode = d("batrix_mode");
		var touchModePreferenece = d("touch_mode");
		// On television these two entries are hidden instead of getting click handlers, and the
		// list adapter is asked to rebuild.
		if (!((ElseEngineApplication) Q().getApplication()).isTelevision()) {
			prefererenceMode.h = new PreferenceActionHandler(this, 0);
			touchModePreferenece.h = new PreferenceActionHandler(this, 2);
		} else {
			if (prefererenceMode.y) {
				prefererenceMode.y = false;
				var listener = prefererenceMode.I;
				if (listener != null) {
					var adapter = (androidx.preference.c_2) listener;
					adapter.g.removeCallbacks(adapter.h);
					adapter.g.post(adapter.h);
				}
			}
			if (touchModePreferenece.y) {
				touchModePreferenece.y = false;
				var listener = touchModePreferenece.I;
				if (listener != null) {
					var adapter = (androidx.preference.c_2)listener;
					adapter.g.removeCallbacks(adapter.h);
					adapter.g.post(adapter.h);
				}
			}
		}

		// The tint switch is shown only from API 27 up and never on television.
		if (Build.VERSION_CODES.O_MR1 <= Build.VERSION.SDK_INT && !((ElseEngineApplication) Q().getApplication()).isTelevision()) {
			var tintSwitchPreference = (SwitchPreferenceCompat) d("tint_ui");
			if (!tintSwitchPreference.y) {
				tintSwitchPreference.y = true;
				var listener = tintSwitchPreference.I;
				if (listener != null) {
					var adapter = (androidx.preference.c_2)listener;
					adapter.g.removeCallbacks(adapter.h);
					adapter.g.post(adapter.h);
				}
			}
			tintSwitchPreference.g = new PreferenceChangeHandler(this, 2);
		}

		final var setBackgroundImagePreference = d("set_background_image");
		setBackgroundImagePreference.h = new PreferenceActionHandler(this, 3);

		final var deleteBackgroundImagePreference = d("delete_background_image");
		final String backgroundImagePath = ElseEngineApplication.nativeInterface.getDeviceProtectedFilesDir().getAbsolutePath() + "/background.jpg";
		deleteBackgroundImagePreference.h = new BackgroundDialogListener(this, backgroundImagePath);
		// Checked once when the screen is built. The delete entry and the alternative-rendering
		// switch are enabled only if the image exists at that moment.
		var fileExists = new File(backgroundImagePath).exists();
		deleteBackgroundImagePreference.w(fileExists);

		d("alternative_rendering").w(fileExists);
		updateImageBlendState();

		{
			var keys = new String[] {
				"glow_level",
				"image_color_blend"
			};
			for (var key : keys) {
				var percentPrefererenceSeekBar = (SeekBarPreference) d(key);
				percentPrefererenceSeekBar.g = new PreferenceActionHandler(this, 4);
				setPercentSummary(percentPrefererenceSeekBar, percentPrefererenceSeekBar.P);
			}
		}

		{
			var keys = new String[] {
				"global_brightness"
			};
			for (var key : keys) {
				var percentPrefererenceSeekBar = (SeekBarPreference) d(key);
				percentPrefererenceSeekBar.g = new PreferenceChangeHandler(this, 3);
				// Shows the share of the maximum only, ignoring the minimum: 30 of 60 gives "50%".
				percentPrefererenceSeekBar.y(percentPrefererenceSeekBar.P * 100 / percentPrefererenceSeekBar.R + "%");
			}
		}

		{
			var keys = new String[] {
				"contrast_middle_grey"
			};
			for (var key : keys) {
				var signedPreferenceSeekBar = (SeekBarPreference) d(key);
				signedPreferenceSeekBar.g = new PreferenceActionHandler(this, 5);
				setSignedSummary(signedPreferenceSeekBar, signedPreferenceSeekBar.P);
			}
		}

		{
			var keys = new String[] {
				"density",
				"glyph_speed",
				"glyph_change_rate",
				"bloom_quality"
			};
			for (var key : keys) {
				final var discreteRangePrefererenceSeekBar = (SeekBarPreference) d(key);
				discreteRangePrefererenceSeekBar.g = new PreferenceChangeHandler(this, 4);
				final int value = discreteRangePrefererenceSeekBar.P;
				final int min = discreteRangePrefererenceSeekBar.Q;
				final int max = discreteRangePrefererenceSeekBar.R;
				// Shows "Min" and "Max" at the ends and the offset from the minimum in between:
				// with a minimum of 1, a value of 4 shows "3".
				discreteRangePrefererenceSeekBar.y(value == min ? "Min" : value == max ? "Max" : String.valueOf(value - min));
			}
		}

		{
			var keys = new String[] {"glyph_size"};
			for (var key : keys) {
				var discreteRangePrefererenceSeekBar = (SeekBarPreference) d(key);
				discreteRangePrefererenceSeekBar.g = new PreferenceActionHandler(this, 6);
				setMultiplierSummary(discreteRangePrefererenceSeekBar, discreteRangePrefererenceSeekBar.P);
			}
		}

		final var chargeRangePreference = (RangeSliderPreference) d("charge_range");
		chargeRangePreference.g = new PreferenceChangeHandler(this, 0);
		setRangeSummary(chargeRangePreference, chargeRangePreference.T);

		final var glyphColorPreference = d("glyph_color");
		glyphColorPreference.h = new PreferenceActionHandler(this, 1);

		final var resetPreference = d("restore_default");
		resetPreference.h = new PreferenceChangeHandler(this, 1);
	}

	public final void updateModeSummary(SharedPreferences sharedPreferences) {
		Preference modePreference = d("batrix_mode");

		// Defaults come from resources, so the result matches the stored values even before the
		// user has written them.
		boolean modeDensity = sharedPreferences.getBoolean("batrix_mode_density", this.q().getBoolean(R.bool.batrix_mode_density_default));
		boolean modeDirection = sharedPreferences.getBoolean("batrix_mode_direction", this.q().getBoolean(R.bool.batrix_mode_direction_default));
		boolean modeColor = sharedPreferences.getBoolean("batrix_mode_color", this.q().getBoolean(R.bool.batrix_mode_color_default));

		if (!modeDensity && !modeDirection && !modeColor) {
			CharSequence summary = modePreference.c.getString(R.string.disabled);
			modePreference.y(summary);
		} else {
			// Joins the active modes with " / ", for example "Density / Color" when direction is
			// off.
			StringBuilder builder = new StringBuilder(29);
			if (modeDensity) {
				builder.append(this.t(R.string.density));
			}
			if (modeDirection) {
				if (modeDensity) builder.append(" / ");
				builder.append(this.t(R.string.direction));
			}
			if (modeColor) {
				if (modeDensity || modeDirection) builder.append(" / ");
				builder.append(this.t(R.string.color));
			}
			modePreference.y(builder);
		}

		// The fixed-density slider applies only when density mode is off, and the fixed glyph
		// color only when color mode is off.
		d("density").w(!modeDensity);
		d("charge_range").w(modeColor);
		d("glyph_color").w(!modeColor);
	}

	public final void updateImageBlendState() {
		final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) d("alternative_rendering");
		// Image blending is enabled only while the switch is itself enabled and turned off.
		d("image_color_blend").w(switchPreferenceCompat.i() && !switchPreferenceCompat.P);
	}

	public final void updateBloomState(SharedPreferences sharedPreferences) {
		((SeekBarPreference) d("bloom_quality")).w(sharedPreferences.getInt("glow_level", q().getInteger(R.integer.glow_level_default)) != 0);
	}

	public final void updateTouchModeSummary(SharedPreferences sharedPreferences) {
		Preference touchModePreference = d("touch_mode");
		if (touchModePreference == null) return;
		// Values outside 0 to 2 leave the summary unchanged.
		switch (sharedPreferences.getInt("touch_mode", q().getInteger(R.integer.touch_mode_default))) {
			case 0 -> touchModePreference.y(t(R.string.disabled));
			case 1 -> touchModePreference.y(t(R.string.accept_the_rules));
			case 2 -> touchModePreference.y(t(R.string.bend_the_rules));
		}
	}

	/**
	 * Walks the whole preference tree depth-first and tints every TintPreference it finds,
	 * including nested groups.
	 */
	public final void applyTintToPreferences(Preference preference) {
		if (preference instanceof TintPreference) ((TintPreference) preference).onTintChanged(tintColor);
		if (preference instanceof PreferenceGroup)
			for (int i = 0; i < ((PreferenceGroup) preference).D(); i++)
				applyTintToPreferences(((PreferenceGroup) preference).C(i));
	}

	@Override public final void onColorChanged(int color) {
		// Blends the color halfway toward mid grey: pure red (255, 0, 0) becomes (255, 128, 128).
		tintColor = Color.rgb(128 + Color.red(color) / 2, 128 + Color.green(color) / 2, 128 + Color.blue(color) / 2);
		// Drops the alpha byte and shows the color as six uppercase hex digits, such as "#FF0000".
		d("glyph_color").y('#' + String.format("%06X", color & 0xFFFFFF));
		applyTintToPreferences(V.h);
	}

	@Override public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Several keys may be handled for one change. Unrelated keys do nothing.
		if (key.equals("batrix_mode_density") || key.equals("batrix_mode_direction") || key.equals("batrix_mode_color"))
			updateModeSummary(sharedPreferences);
		if (key.equals("touch_mode"))
			updateTouchModeSummary(sharedPreferences);
		if (key.equals("alternative_rendering"))
			updateImageBlendState();
		if (key.equals("glow_level"))
			updateBloomState(sharedPreferences);
	}

}
