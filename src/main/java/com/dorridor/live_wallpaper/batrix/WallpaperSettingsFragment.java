/*
 * Builds the wallpaper settings screen from the root preferences XML, gives each slider a summary
 * and attaches the click and change handlers. It keeps the mode, touch-mode, image-blend and bloom
 * entries in step with the stored values. onCreatePreferences does the one-time setup and onStart
 * refreshes the derived summaries. Between onResume and onPause, this fragment and the native
 * interface both listen to the same shared preferences, and this fragment also receives color
 * changes. A color change produces a lightened tint that is pushed recursively to every
 * TintPreference in the tree, and tintColor is the state shared between those two steps.
 */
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

public class WallpaperSettingsFragment extends androidx.preference.PreferenceFragmentCompat
implements SharedPreferences.OnSharedPreferenceChangeListener, ElseEngineNativeInterface.ColorChangeListener {

	public static final int DEFAULT_INDEX = 0;
	/**
	 * Written by onColorChanged and read by applyTintToPreferences; it stays 0 until the first
	 * color callback arrives.
	 */
	public int tintColor;

	/**
	 * Shows "Off" at the slider minimum and otherwise shows value*100 divided by the range, using
	 * integer division. For example, min 0, max 20 and value 5 give "25%", and value 3 gives
	 * "15%".
	 */
	public static void setPercentSummary(SeekBarPreference preference, int value) {
		preference.setSummary(value == preference.getMin() ? "Off" : value * 100 / (preference.getMax() - preference.getMin()) + "%");
	}

	/**
	 * Each step adds a quarter to a base of 1, formatted in the default locale. For example, value
	 * 0 gives "1.00x" and value 3 gives "1.75x".
	 */
	public static void setMultiplierSummary(SeekBarPreference preference, int value) {
		preference.setSummary(String.format(Locale.getDefault(), "%.2fx", 0.25f * value + 1));
	}

	public static void setSignedSummary(SeekBarPreference preference, int value) {
		// Stored values are offset by 10 so the midpoint reads as zero. For example, 13 shows
		// "+3", 10 shows "0" and 7 shows "-3".
		value -= 10;
		preference.setSummary(value > 0 ? "+" + value : String.valueOf(value));
	}

	/**
	 * Expects at least two Float entries, each truncated toward zero. For example, [20.7, 80.0]
	 * shows "20% / 80%".
	 */
	public static void setRangeSummary(RangeSliderPreference preference, List list) {
		preference.setSummary(((Float)list.get(0)).intValue() + "% / " + ((Float)list.get(1)).intValue() + "%");
	}

	// Short forms the settings code calls: the fragment's resources and a preference by key.
	public final android.content.res.Resources q() {
		return getResources();
	}

	public final <T extends Preference> T d(CharSequence key) {
		return findPreference(key);
	}

	@Override public final void onPause() {
		// Detaches in the reverse order that onResume attaches. Once both are detached, preference edits
		// no longer reach the native side while the screen is not shown.
		ElseEngineApplication.nativeInterface.colorListeners.remove(this);
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(ElseEngineApplication.nativeInterface);
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override public final void onResume() {
		// Attaches in the order onPause reverses, so the native interface gets preference edits
		// only while this screen is resumed.
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(ElseEngineApplication.nativeInterface);
		ElseEngineApplication.nativeInterface.addColorChangeListener(this);
	}

	@Override public final void onStart() {
		// Recomputes summaries and enabled states from storage, because changes made while no
		// listener was registered are not otherwise reflected here.
		super.onStart();
		var sharedPreferences = getPreferenceManager().getSharedPreferences();
		updateModeSummary(sharedPreferences);
		updateTouchModeSummary(sharedPreferences);
		updateBloomState(sharedPreferences);
	}

	@Override public final void onCreatePreferences(android.os.Bundle savedInstanceState, String rootKey) {
		var preferenceManager = getPreferenceManager();
		final var nativeInterface = ElseEngineApplication.nativeInterface;
		// The name, and on API 24+ the device-protected storage flag, must be set before inflation
		// so that every preference below reads and writes this same file.
		preferenceManager.setSharedPreferencesName("com.dorridor.live_wallpaper.batrix_preferences");
		if (((ElseEngineApplication) requireActivity().getApplication()).deviceProtectedStorage)
			if (Build.VERSION.SDK_INT >= 24) {
				preferenceManager.setStorageDeviceProtected();
			}

		if (preferenceManager == null)
			throw new RuntimeException("This should be called after super.onCreate.");

		var context = requireContext();
		PreferenceGroup preferenceGroup;
		// Inflates the whole tree. A non-null rootKey then selects a nested screen, which must be
		// a PreferenceScreen or an IllegalArgumentException is thrown.
		preferenceGroup = preferenceManager.inflateFromResource(context, R.xml.root_preferences, null);
		PreferenceScreen preferenceScreen = (PreferenceScreen) preferenceGroup;

		Preference preference = preferenceScreen;
		if (rootKey != null) {
			var _preference = preferenceScreen.findPreference(rootKey);
			if (!(_preference instanceof PreferenceScreen))
				throw new IllegalArgumentException("Preference object with key " + rootKey + " is not a PreferenceScreen");
			preference = _preference;
		}

		PreferenceScreen newScreen = (PreferenceScreen) preference;
		setPreferenceScreen(newScreen);

		final var prefererenceMode = d("batrix_mode");
		var touchModePreferenece = d("touch_mode");
		// On a television both mode entries are hidden and get no click handlers.
		// updateModeSummary still sets their summaries and enabled states.
		if (!((ElseEngineApplication) requireActivity().getApplication()).isTelevision()) {
			prefererenceMode.setOnPreferenceClickListener(new PreferenceActionHandler(this, 0));
			touchModePreferenece.setOnPreferenceClickListener(new PreferenceActionHandler(this, 2));
		} else {
			if (prefererenceMode.isVisible()) {
				prefererenceMode.setVisible(false);
			}
			if (touchModePreferenece.isVisible()) {
				touchModePreferenece.setVisible(false);
			}
		}

		// The tint switch is revealed only on API 27 and above on non-television devices;
		// elsewhere its inflated visibility is kept.
		if (Build.VERSION_CODES.O_MR1 <= Build.VERSION.SDK_INT && !((ElseEngineApplication) requireActivity().getApplication()).isTelevision()) {
			var tintSwitchPreference = (SwitchPreferenceCompat) d("tint_ui");
			if (!tintSwitchPreference.isVisible()) {
				tintSwitchPreference.setVisible(true);
			}
			tintSwitchPreference.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 2));
		}

		final var setBackgroundImagePreference = d("set_background_image");
		setBackgroundImagePreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 3));

		final var deleteBackgroundImagePreference = d("delete_background_image");
		final String backgroundImagePath = ElseEngineApplication.nativeInterface.getDeviceProtectedFilesDir().getAbsolutePath() + "/background.jpg";
		deleteBackgroundImagePreference.setOnPreferenceClickListener(new BackgroundDialogListener(this, backgroundImagePath));
		// Existence is checked once, at creation: the delete entry and alternative rendering are
		// enabled only when the image file is present.
		var fileExists = new File(backgroundImagePath).exists();
		deleteBackgroundImagePreference.setEnabled(fileExists);

		findPreference("alternative_rendering").setEnabled(fileExists);
		// Must follow the enabling of alternative_rendering above, since it reads that switch's
		// enabled state.
		updateImageBlendState();

		{
			var keys = new String[] {
				"glow_level",
				"image_color_blend"
			};
			for (var key : keys) {
				var percentPrefererenceSeekBar = (SeekBarPreference) d(key);
				percentPrefererenceSeekBar.setOnPreferenceChangeListener(new PreferenceActionHandler(this, 6));
				setPercentSummary(percentPrefererenceSeekBar, percentPrefererenceSeekBar.getValue());
			}
		}

		{
			var keys = new String[] {
				"global_brightness"
			};
			for (var key : keys) {
				var percentPrefererenceSeekBar = (SeekBarPreference) d(key);
				percentPrefererenceSeekBar.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 3));
				// Unlike setPercentSummary, this ignores the minimum and never shows "Off". For
				// example, value 50 with max 100 shows "50%".
				percentPrefererenceSeekBar.setSummary(percentPrefererenceSeekBar.getValue() * 100 / percentPrefererenceSeekBar.getMax() + "%");
			}
		}

		{
			var keys = new String[] {
				"contrast_middle_grey"
			};
			for (var key : keys) {
				var signedPreferenceSeekBar = (SeekBarPreference) d(key);
				signedPreferenceSeekBar.setOnPreferenceChangeListener(new PreferenceActionHandler(this, 5));
				setSignedSummary(signedPreferenceSeekBar, signedPreferenceSeekBar.getValue());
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
				discreteRangePrefererenceSeekBar.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 4));
				final int value = discreteRangePrefererenceSeekBar.getValue();
				final int min = discreteRangePrefererenceSeekBar.getMin();
				final int max = discreteRangePrefererenceSeekBar.getMax();
				// The ends show "Min" and "Max", and anything between shows its offset from the
				// minimum. For example, min 1, max 10 and value 4 show "3".
				discreteRangePrefererenceSeekBar.setSummary(value == min ? "Min" : value == max ? "Max" : String.valueOf(value - min));
			}
		}

		{
			var keys = new String[] {"glyph_size"};
			for (var key : keys) {
				var discreteRangePrefererenceSeekBar = (SeekBarPreference) d(key);
				discreteRangePrefererenceSeekBar.setOnPreferenceChangeListener(new PreferenceActionHandler(this, 4));
				setMultiplierSummary(discreteRangePrefererenceSeekBar, discreteRangePrefererenceSeekBar.getValue());
			}
		}

		final var chargeRangePreference = (RangeSliderPreference) d("charge_range");
		chargeRangePreference.setOnPreferenceChangeListener(new PreferenceChangeHandler(this, 0));
		// Reads the slider's stored list directly, so it must already hold both ends of the range.
		setRangeSummary(chargeRangePreference, chargeRangePreference.values);

		final var glyphColorPreference = d("glyph_color");
		glyphColorPreference.setOnPreferenceClickListener(new PreferenceActionHandler(this, 1));

		final var resetPreference = d("restore_default");
		resetPreference.setOnPreferenceClickListener(new PreferenceChangeHandler(this, 1));
	}

	/**
	 * Defaults come from boolean resources when a key is absent. Enabled modes are joined with " /
	 * ", and if none is enabled the summary shows the disabled string. The sliders' enabled states
	 * are then set every time, even when the summary is unchanged.
	 */
	public final void updateModeSummary(SharedPreferences sharedPreferences) {
		Preference modePreference = d("batrix_mode");

		boolean modeDensity = sharedPreferences.getBoolean("batrix_mode_density", this.q().getBoolean(R.bool.batrix_mode_density_default));
		boolean modeDirection = sharedPreferences.getBoolean("batrix_mode_direction", this.q().getBoolean(R.bool.batrix_mode_direction_default));
		boolean modeColor = sharedPreferences.getBoolean("batrix_mode_color", this.q().getBoolean(R.bool.batrix_mode_color_default));

		if (!modeDensity && !modeDirection && !modeColor) {
			CharSequence summary = modePreference.getContext().getString(R.string.disabled);
			modePreference.setSummary(summary);
		} else {
			// 29 is only the initial capacity; the builder grows if the localized labels are
			// longer.
			StringBuilder builder = new StringBuilder(29);
			if (modeDensity) {
				builder.append(getString(R.string.density));
			}
			if (modeDirection) {
				if (modeDensity) builder.append(" / ");
				builder.append(getString(R.string.direction));
			}
			if (modeColor) {
				if (modeDensity || modeDirection) builder.append(" / ");
				builder.append(getString(R.string.color));
			}
			modePreference.setSummary(builder);
		}

		// Density mode disables the manual density slider. Color mode swaps the fixed glyph color
		// picker for the charge range.
		findPreference("density").setEnabled(!modeDensity);
		findPreference("charge_range").setEnabled(modeColor);
		findPreference("glyph_color").setEnabled(!modeColor);
	}

	public final void updateImageBlendState() {
		final SwitchPreferenceCompat switchPreferenceCompat = (SwitchPreferenceCompat) d("alternative_rendering");
		// Color blending applies only when a background image exists, which enables the switch,
		// and alternative rendering is off.
		findPreference("image_color_blend").setEnabled(switchPreferenceCompat.isEnabled() && !switchPreferenceCompat.isChecked());
	}

	public final void updateBloomState(SharedPreferences sharedPreferences) {
		// Bloom quality is disabled exactly when glow_level is 0.
		findPreference("bloom_quality").setEnabled(sharedPreferences.getInt("glow_level", getResources().getInteger(R.integer.glow_level_default)) != 0);
	}

	public final void updateTouchModeSummary(SharedPreferences sharedPreferences) {
		Preference touchModePreference = d("touch_mode");
		if (touchModePreference == null) return;
		// Only 0, 1 and 2 have summaries; any other stored value leaves the previous summary in
		// place.
		switch (sharedPreferences.getInt("touch_mode", q().getInteger(R.integer.touch_mode_default))) {
			case 0 -> touchModePreference.setSummary(getString(R.string.disabled));
			case 1 -> touchModePreference.setSummary(getString(R.string.accept_the_rules));
			case 2 -> touchModePreference.setSummary(getString(R.string.bend_the_rules));
		}
	}

	/**
	 * Depth-first walk. A group that also implements TintPreference is tinted before its children.
	 */
	public final void applyTintToPreferences(Preference preference) {
		if (preference instanceof TintPreference) ((TintPreference) preference).onTintChanged(tintColor);
		if (preference instanceof PreferenceGroup)
			for (int i = 0; i < ((PreferenceGroup) preference).getPreferenceCount(); i++)
				applyTintToPreferences(((PreferenceGroup) preference).getPreference(i));
	}

	@Override public final void onColorChanged(int color) {
		// Moves each channel halfway toward white, so every channel lands in 128..255. For
		// example, red 255 stays 255 and 0 becomes 128. Color.rgb sets alpha to opaque.
		tintColor = Color.rgb(128 + Color.red(color) / 2, 128 + Color.green(color) / 2, 128 + Color.blue(color) / 2);
		// The alpha byte is masked off, so 0xFF00FF00 shows "#00FF00".
		findPreference("glyph_color").setSummary('#' + String.format("%06X", color & 0xFFFFFF));
		applyTintToPreferences(getPreferenceScreen());
	}

	@Override public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each key refreshes only the state derived from it; keys not listed here cause no update
		// in this fragment.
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
