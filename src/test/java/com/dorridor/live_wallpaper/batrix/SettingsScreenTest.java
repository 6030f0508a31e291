/*
 * Opens SettingsActivity under Robolectric and tests the WallpaperSettingsFragment it places in
 * R.id.settings. The tests cover preference summaries and enabled states, the mode, touch mode,
 * tint and restore dialogs, the colour picker, and the toolbar menu. They also check how committed
 * preference changes reach the shared renderer (nativeInterface) while the activity is resumed.
 * Each test must call open() before using controller or fragment. Preferences written before
 * open() are what the screen starts from, as restoreDefaults relies on.
 */
package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The settings screen as SettingsActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/**
	 * The real application, so prefs and resources are the ones the settings screen reads.
	 */
	private final ElseEngineApplication app = (ElseEngineApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getPrefs();
	private final Resources res = app.getResources();
	/**
	 * Set only by open(); null until then.
	 */
	private ActivityController<SettingsActivity> controller;
	private WallpaperSettingsFragment fragment;

	/**
	 * Acquires the renderer before the activity is built, as a live preview would, so the screen
	 * has a held renderer to send changes to.
	 */
	private WallpaperSettingsFragment open() {
		// settings are opened over a live preview (welcome screen or picker), which holds the renderer
		ElseEngineApplication.nativeInterface.acquire();
		controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		idle();
		return fragment = (WallpaperSettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.settings);
	}

	/**
	 * Advances the main looper clock by 50 ms, running tasks posted or delayed within that span,
	 * not only those due now.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/**
	 * String.valueOf turns a missing summary into "null" instead of throwing, so the regex
	 * assertions fail with a readable message.
	 */
	private String summary(String key) {
		return String.valueOf(fragment.findPreference(key).getSummary());
	}

	/**
	 * Returns the latest dialog shown by anything. If the click shows none, the previous dialog
	 * comes back, which tintUiOnlyAfterConfirming uses to prove no new dialog opened.
	 */
	private AlertDialog click(String key) {
		fragment.findPreference(key).performClick();
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * Uses row as position and id and needs that row to be laid out as a child; an absent child
	 * gives a null view.
	 */
	private static void tap(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
	}

	@Test
	public void everyPreferenceShownWithItsSummary() {
		open();
		assertNotNull(controller.get().findViewById(R.id.toolbar));
		assertNotNull(controller.get().getSupportActionBar());
		// Each expected summary is a regex; 2[.,]00x accepts either decimal separator, since the
		// number format follows the locale.
		String[][] expected = {
			{"batrix_mode", "Density / Direction"}, {"charge_range", "15% / 70%"}, {"glyph_color", "#0A9D1E"},
			{"glyph_size", "2[.,]00x"}, {"density", "5"}, {"glyph_speed", "4"}, {"glyph_change_rate", "4"},
			{"glow_level", "50%"}, {"bloom_quality", "1"}, {"global_brightness", "50%"}, {"touch_mode", "Disabled"},
			{"image_color_blend", "50%"}, {"contrast_middle_grey", "0"}};
		// The failure message carries the actual summary for the key.
		for (String[] row : expected) assertTrue(row[0] + ": " + summary(row[0]), summary(row[0]).matches(row[1]));
		for (String key : new String[] {"tint_ui", "set_background_image", "delete_background_image", "alternative_rendering",
				"batrixify_contrast", "batrixify_negative", "restore_default"}) assertTrue(key, fragment.findPreference(key).isVisible());
		// density follows the battery and colour is fixed by default; no background image yet
		assertFalse(fragment.findPreference("density").isEnabled());
		assertFalse(fragment.findPreference("charge_range").isEnabled());
		assertTrue(fragment.findPreference("glyph_color").isEnabled());
		assertFalse(fragment.findPreference("delete_background_image").isEnabled());
		assertFalse(fragment.findPreference("image_color_blend").isEnabled());
	}

	@Test
	public void televisionLayoutHidesTouchOnlyEntries() {
		// The TV mode type is set before open() so the activity builds its TV layout when it is
		// created.
		shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		open();
		// The TV layout has no toolbar and no action bar.
		assertNull(controller.get().findViewById(R.id.toolbar));
		assertNull(controller.get().getSupportActionBar());
		for (String key : new String[] {"batrix_mode", "touch_mode", "tint_ui"}) assertFalse(key, fragment.findPreference(key).isVisible());
	}

	@Test
	public void changesReachRendererOnlyWhileShown() {
		open();
		ElseEngineNativeInterface renderer = ElseEngineApplication.nativeInterface;
		// commit() notifies preference listeners before returning, so the renderer fields can be
		// asserted without idling.
		prefs.edit().putInt("touch_mode", 2).commit();
		assertTrue(renderer.touchActive);
		// Percent pairs are stored as text; "20,80" reaches the renderer as fractions 0.2 and 0.8.
		prefs.edit().putString("charge_range", "20,80").commit();
		assertEquals(0.2f, renderer.minCharge, 1e-6);
		assertEquals(0.8f, renderer.maxCharge, 1e-6);
		prefs.edit().putInt("glyph_red", 255).commit();
		// Only red changes; green 157 and blue 30 remain from the default #0A9D1E.
		assertEquals(Color.rgb(255, 157, 30), renderer.glyphColor);
		assertEquals("#FF9D1E", summary("glyph_color"));
		controller.pause();
		// After pause the change no longer reaches the renderer, so touchActive keeps the value
		// from touch_mode 2.
		prefs.edit().putInt("touch_mode", 0).commit();
		assertTrue(renderer.touchActive);
	}

	@Test
	public void modeDialogStoresTheThreeModes() {
		open();
		AlertDialog dialog = click("batrix_mode");
		ListView list = dialog.getListView();
		// By default density and direction are checked and colour is not.
		assertTrue(list.isItemChecked(0) && list.isItemChecked(1) && !list.isItemChecked(2));
		// Tapping only toggles the row; nothing is stored until the positive button.
		tap(list, 2);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("batrix_mode_color", false));
		assertEquals("Density / Direction / Color", summary("batrix_mode"));
		assertTrue(fragment.findPreference("charge_range").isEnabled());
		// Colour mode enables charge_range and disables the fixed glyph colour.
		assertFalse(fragment.findPreference("glyph_color").isEnabled());

		dialog = click("batrix_mode");
		// Each tap toggles a row: density and direction go off and colour, on from the last step,
		// goes off too, so every mode is cleared.
		tap(dialog.getListView(), 0);
		tap(dialog.getListView(), 1);
		tap(dialog.getListView(), 2);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs.getBoolean("batrix_mode_density", true) || prefs.getBoolean("batrix_mode_direction", true)
			|| prefs.getBoolean("batrix_mode_color", true));
		assertEquals("Disabled", summary("batrix_mode"));
		// With density no longer following the battery, the manual density setting is enabled.
		assertTrue(fragment.findPreference("density").isEnabled());

		dialog = click("batrix_mode");
		// The row shows as checked, but the negative button discards it and direction stays false.
		tap(dialog.getListView(), 1);
		assertTrue(dialog.getListView().isItemChecked(1));
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("batrix_mode_direction", true));
	}

	@Test
	public void touchModeRowsStoreOneTwoZero() {
		open();
		// Rows are not stored by index: row 0 stores 1, row 1 stores 2 and row 2 stores 0.
		String[] summaries = {"Accept the rules", "Bend the rules", "Disabled"};
		int[] stored = {1, 2, 0};
		for (int row = 0; row < 3; row++) {
			ListView list = click("touch_mode").getListView();
			assertEquals(3, list.getAdapter().getCount());
			// Row text must be light, with luminance above 0.5, on the dark dialog.
			assertTrue(Color.luminance(((TextView) list.getChildAt(row)).getCurrentTextColor()) > 0.5f); // light on the dark dialog
			// A single tap stores the choice; no confirm button is pressed.
			tap(list, row);
			idle();
			assertEquals(stored[row], prefs.getInt("touch_mode", -1));
			assertEquals(summaries[row], summary("touch_mode"));
			assertEquals(stored[row] > 0, ElseEngineApplication.nativeInterface.touchActive);
		}
		// A tinted row recycled for "Disabled" loses its tint.
		TouchModeAdapter adapter = (TouchModeAdapter) click("touch_mode").getListView().getAdapter();
		// Passing row 0's view as the recycled view for row 2 checks that getView clears a tint a
		// previous row left.
		assertNull(((TextView) adapter.getView(2, adapter.getView(0, null, null), null)).getCompoundDrawableTintList());
	}

	@Test
	public void tintUiOnlyAfterConfirming() {
		open();
		SwitchPreferenceCompat tint = fragment.findPreference("tint_ui");
		// Clicking opens a confirmation, and the switch stays off until it is confirmed.
		AlertDialog dialog = click("tint_ui");
		assertFalse(tint.isChecked());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(tint.isChecked() || prefs.getBoolean("tint_ui", false));

		dialog = click("tint_ui");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(tint.isChecked() && prefs.getBoolean("tint_ui", false));
		assertTrue(ElseEngineApplication.nativeInterface.tintUi);

		tint.performClick(); // switching off needs no dialog
		idle();
		// The latest dialog is still the earlier one, so switching off opened nothing.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertFalse(tint.isChecked());
	}

	@Test
	public void colorPickerStoresTheColourAndReachesRenderer() {
		open();
		AlertDialog dialog = click("glyph_color");
		// The picker is found among the activity's fragments; the last match wins.
		ColorPickerFragment picker = null;
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
			if (f instanceof ColorPickerFragment) picker = (ColorPickerFragment) f;
		assertNotNull(picker);
		TextView hex = dialog.findViewById(R.id.color_hex);
		// The hex field holds the colour without a leading #, and green 157 is 0x9D.
		assertEquals("0A9D1E", hex.getText().toString());
		assertEquals(157, picker.channelSeekBars[1].getProgress());

		// A complete six-digit value applies at once to the renderer, the three channel
		// preferences and the seek bars.
		hex.setText("FF0000");
		assertEquals(Color.RED, ElseEngineApplication.nativeInterface.glyphColor);
		assertEquals(Arrays.asList(255, 0, 0), Arrays.asList(prefs.getInt("glyph_red", -1), prefs.getInt("glyph_green", -1), prefs.getInt("glyph_blue", -1)));
		assertEquals(Color.WHITE, hex.getCurrentTextColor());
		assertEquals(255, picker.channelSeekBars[0].getProgress());
		assertEquals("#FF0000", summary("glyph_color"));
		for (String bad : new String[] {"FF00", "GGGGGG"}) {
			hex.setText(bad);
			// Too-short or non-hex text turns the field red and leaves the renderer on the last
			// valid colour.
			assertEquals(bad, Color.rgb(255, 0, 0), hex.getCurrentTextColor());
			assertEquals(Color.RED, ElseEngineApplication.nativeInterface.glyphColor);
		}

		// Preset 2 fills the hex field and applies the colour like typed text.
		dialog.findViewById(R.id.color_preset2).performClick();
		assertEquals("E41514", hex.getText().toString());
		assertEquals(Color.parseColor("#E41514"), ElseEngineApplication.nativeInterface.glyphColor);

		// A DPAD_RIGHT step raises blue above its 0x14; the step size is read back, not assumed.
		picker.channelSeekBars[2].onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		int blue = picker.channelSeekBars[2].getProgress();
		assertTrue(blue > 0x14);
		assertEquals(blue, prefs.getInt("glyph_blue", -1));
		assertEquals(Color.rgb(0xE4, 0x15, blue), ElseEngineApplication.nativeInterface.glyphColor);
		// The hex field shows the new blue as two uppercase digits, for example E415 followed by
		// blue.
		assertEquals(String.format("E415%02X", blue), hex.getText().toString());

		View manual = dialog.findViewById(R.id.manual_pan), presets = dialog.findViewById(R.id.presets_pan);
		// The toggle swaps the manual and preset panes using INVISIBLE, not GONE.
		dialog.findViewById(R.id.toggle_presets).performClick();
		assertEquals(View.INVISIBLE, manual.getVisibility());
		assertEquals(View.VISIBLE, presets.getVisibility());
		dialog.findViewById(R.id.toggle_presets).performClick();
		assertEquals(View.VISIBLE, manual.getVisibility());
		assertEquals(View.INVISIBLE, presets.getVisibility());
	}

	@Test
	public void summaryKeepsItsFormWhenSeekBarsMove() {
		open();
		// Each row gives a stored value and the summary regex expected for it. For example,
		// glow_level 0 shows Off, contrast_middle_grey 13 shows +3 and 7 shows -3, and glyph_speed
		// 1 and 10 show Min and Max.
		Object[][] moves = {
			{"glow_level", 3, "30%"}, {"glow_level", 0, "Off"}, {"image_color_blend", 4, "20%"},
			{"glyph_size", 8, "3[.,]00x"}, {"global_brightness", 5, "25%"},
			{"contrast_middle_grey", 13, "\\+3"}, {"contrast_middle_grey", 7, "-3"},
			{"glyph_speed", 1, "Min"}, {"glyph_speed", 10, "Max"}, {"glyph_speed", 6, "5"}};
		for (Object[] move : moves) {
			SeekBarPreference bar = fragment.findPreference((String) move[0]);
			// setValue both persists the value and refreshes the summary, which the next two
			// assertions check.
			bar.setValue((Integer) move[1]);
			assertEquals(move[1], prefs.getInt((String) move[0], -1));
			assertTrue(move[0] + ": " + bar.getSummary(), String.valueOf(bar.getSummary()).matches((String) move[2]));
		}
		RangeSliderPreference range = fragment.findPreference("charge_range");
		// Moving the slider alone stores nothing; commitValues writes "25,90" and updates the
		// summary.
		range.rangeSlider.setValues(25f, 90f);
		range.commitValues();
		assertEquals("25% / 90%", summary("charge_range"));
		assertEquals("25,90", prefs.getString("charge_range", ""));
	}

	@Test
	public void restoreDefaults() {
		String[] ints = {"glyph_size", "density", "glow_level", "bloom_quality", "global_brightness", "glyph_speed",
			"glyph_change_rate", "image_color_blend", "contrast_middle_grey", "touch_mode", "glyph_red", "glyph_green", "glyph_blue"};
		// Parallel to ints, one changed value per key, so both arrays must stay the same length.
		int[] changed = {8, 15, 0, 3, 20, 9, 2, 0, 15, 2, 200, 1, 2};
		String[] bools = {"alternative_rendering", "batrixify_contrast", "batrixify_negative", "tint_ui",
			"batrix_mode_density", "batrix_mode_direction", "batrix_mode_color"};
		SharedPreferences.Editor editor = prefs.edit().putString("charge_range", "30,90");
		for (int i = 0; i < ints.length; i++) editor.putInt(ints[i], changed[i]);
		// Each boolean is set to the opposite of its <key>_default resource, so a restore must
		// change every one.
		for (String key : bools) editor.putBoolean(key, !res.getBoolean(res.getIdentifier(key + "_default", "bool", app.getPackageName())));
		editor.commit();
		// Opened after the edits, so the screen starts from the changed values.
		open();
		AlertDialog dialog = click("restore_default");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		for (String key : ints)
			assertEquals(key, res.getInteger(res.getIdentifier(key + "_default", "integer", app.getPackageName())), prefs.getInt(key, -1));
		for (String key : bools)
			assertEquals(key, res.getBoolean(res.getIdentifier(key + "_default", "bool", app.getPackageName())), prefs.getBoolean(key, false));
		// The default charge range is stored as "15,70".
		assertEquals("15,70", prefs.getString("charge_range", ""));
		assertEquals("Density / Direction", summary("batrix_mode"));
		assertEquals("5", summary("density"));
		// Restoring also confirms itself with a snackbar.
		assertEquals("Settings restored", Snackbars.text(controller.get()));
	}

	@Test
	public void menuPlayPauseAndAbout() {
		open();
		SettingsActivity activity = controller.get();
		Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		// Play/pause stops the preview, sets playing to false and shows a snackbar.
		assertTrue(menu.performIdentifierAction(R.id.action_play_pause, 0));
		assertFalse(activity.playing);
		assertEquals("Preview is paused", Snackbars.text(controller.get()));
		// A pause and resume of the activity starts the preview playing again.
		controller.pause().resume();
		assertTrue(activity.playing);

		assertTrue(menu.performIdentifierAction(R.id.action_about, 0));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		// About is opened with the internal extra set to true.
		assertTrue(started.getBooleanExtra("internal", false));
	}
}
