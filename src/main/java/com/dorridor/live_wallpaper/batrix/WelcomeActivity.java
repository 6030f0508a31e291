/*
 * Runs the welcome screen on top of the wallpaper preview. Between onStart and onStop it is a
 * license listener and shows a message chosen from the license state and from a pending event read
 * from shared preferences. Between onResume and onPause it receives native color changes, which
 * tint the buttons and the message outline. Button taps open the live wallpaper or screen saver
 * pickers, or the internal settings and about screens. A fresh launch, not a recreation, may also
 * request an in-app review if the user meets the eligibility rules.
 */
package com.dorridor.live_wallpaper.batrix;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Random;

import windowcompat.WindowApi29;

public class WelcomeActivity extends WallpaperPreviewActivity implements LicenseChecker.LicenseListener, ElseEngineNativeInterface.ColorChangeListener {

	public TextView welcomeText;
	public ProgressBar progressBar;
	public View infoMessage;
	/**
	 * 0 until the first onStart, then 1 or 2 from the stored last_event, or 3 when nothing was
	 * stored; showWelcomeMessage forces a fixed message for 1 and 2 and picks one at random
	 * otherwise.
	 */
	public int pendingEvent = 0;
	/**
	 * 0 means not yet computed; onColorChanged fills it in on first use.
	 */
	public int strokeWidth = 0;	// Needs to be computed only one time
	public static final int DEFAULT_VALUE = 0;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		// Read before super.onCreate; the flag exists only in state saved by onSaveInstanceState,
		// so it is false on a fresh launch and true after a recreation.
		final boolean isReloaded = (savedInstanceState != null) && savedInstanceState.getBoolean("is_reloaded");
		super.onCreate(savedInstanceState);
		
		if (29 <= Build.VERSION.SDK_INT) {
			WindowApi29.prepareWindow(getWindow());
			WindowApi29.prepareBars(getWindow());
		}
		
		setContentView(R.layout.activity_welcome);
		welcomeText = (TextView) findViewById(R.id.welcome_txt);
		infoMessage = findViewById(R.id.info_message);
		progressBar = (ProgressBar) findViewById(R.id.pBar);
		// Must come after setContentView, because it looks up the preview view in this layout.
		initPreviewSurface();

		// Extend the background panel below the navigation bar
		final View layout = findViewById(R.id.background_panel);
		if (null != layout) {
			final OnApplyWindowInsetsListener listener = new InsetsListener(layout);
			ViewCompat.setOnApplyWindowInsetsListener(layout, listener);
		}

		// Limiting this to fresh launches stops rotations and other recreations from asking again.
		if (!isReloaded) {
			// Ask for an in-app review
			final ElseEngineApplication elseApp = (ElseEngineApplication) getApplication();
			// Whole days, by integer division by 86,400,000 ms; 3.9 days counts as 3, which still
			// passes the 3L check.
			final long daysFromFirstRun = (System.currentTimeMillis() - elseApp.firstRunDate) / (1000L * 60L * 60L * 24L);
			final int runCount = elseApp.runCount;
			// runCount must be 6 or more, and the license must be VALID, not merely anything other
			// than NOT_VALID.
			if (elseApp.isLiveWallpaperActive() && ElseEngineApplication.installerKnown && 5 < runCount && 3L <= daysFromFirstRun && (ElseEngineApplication.engineHelper.state == LicenseChecker.LicenseState.VALID)) {
				Context context = this.getApplicationContext();
				// Falls back to the activity itself when no application context is returned.
				if (null == context) {context = this;}

				final ReviewManager manager = ReviewManagerFactory.create(context);
				final ReviewTaskListener taskListener = new ReviewTaskListener(manager, this);
				manager.requestReviewFlow().addOnCompleteListener(taskListener);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onStart() {
		super.onStart();
		// Handle license updates
		ElseEngineApplication.engineHelper.uiVisible = true;
		// Registered here and removed in onStop, so license callbacks arrive only while the
		// activity is started; UpdateUiRunnable may remove it sooner.
		ElseEngineApplication.engineHelper.listeners.add(this);

		// Restore pending event
		final ElseEngineApplication app = (ElseEngineApplication) getApplication();
		final SharedPreferences prefs = app.getPrefs();
		final int activatedEvent = prefs.getInt("last_event", 0);
		// A stored event is used once: it is reset to 0 below, so the next onStart takes the 3
		// branch unless a new event was stored.
		if (activatedEvent != 0) {
			switch (activatedEvent) {
				case 1 :
					pendingEvent = 1;
					break;
				case 2 :
					pendingEvent = 2;
					break;
				// An unknown non-zero value leaves pendingEvent unchanged but is still cleared.
				default :
					break;
			}
			prefs.edit().putInt("last_event", 0).apply();
		} else {
			pendingEvent = 3;
		}
		// Update UI
		showWelcomeMessage(ElseEngineApplication.engineHelper.state);
	}

	/** {@inheritDoc} */
	@Override
	public final void onStop() {
		// Stop handling license updates
		ElseEngineApplication.engineHelper.listeners.remove(this);
		// Cleared after the listener is removed, the reverse of the order in onStart.
		ElseEngineApplication.engineHelper.uiVisible = false;
		super.onStop();
	}

	/** {@inheritDoc} */
	@Override
	public final void onResume() {
		super.onResume();
		// Added on resume and removed in onPause, so color changes arrive only while the activity
		// is resumed.
		ElseEngineApplication.nativeInterface.addColorChangeListener(this);
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onPause() {
		// Removal goes straight to the colorListeners collection.
		ElseEngineApplication.nativeInterface.colorListeners.remove(this);
		super.onPause();
	}
	
	/** {@inheritDoc} */
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks any saved state, so onCreate can tell a recreation from a fresh launch.
		outState.putBoolean("is_reloaded", true);
	}

	@Override
	public final void onStateChanged() {
		// View changes are posted to the UI thread through UpdateUiRunnable, which also hides the
		// progress bar.
		runOnUiThread(new UpdateUiRunnable(this));
	}

	@Override
	public final void onCheckStarted() {
		// Shown while a check runs; UpdateUiRunnable hides it when the state changes.
		runOnUiThread(() -> progressBar.setVisibility(ProgressBar.VISIBLE));
	}

	/** Once clicked, continue the setup */
	public void onClick(final View v) {
		// Assigned only by the settings and about cases; every other path returns before it is
		// read.
		Class<?> target;
		switch (v.getId()) {
			case R.id.choose_wallpaper_btn :
				try {
					// Get the live wallpaper service picker
					Intent wallpaperChooserIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					// Preselects this app's MatrixWallpaperService in the system live wallpaper
					// picker.
					wallpaperChooserIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, MatrixWallpaperService.class));
					startActivity(wallpaperChooserIntent);
				} catch (ActivityNotFoundException e) {
					try {
						// LWP picker may not be present, try alternative way
						Intent newWallpaperChooserIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
						// Get the toast and show it
						final ElseEngineApplication elseApp = (ElseEngineApplication) getApplication();
						// Cancels the toast last stored in the application, so repeated taps do
						// not queue toasts.
						Toast oldToast = elseApp.toast;
						if (oldToast != null) oldToast.cancel();
						(elseApp.toast = Toast.makeText(elseApp, R.string.manual_selection_request, Toast.LENGTH_LONG)).show();
						// The toast is shown first, so the request is on screen as the generic
						// chooser opens.
						startActivity(newWallpaperChooserIntent);
					} catch (ActivityNotFoundException e2) {
						// Neither picker is available, so a snackbar explains instead.
						ElseEngineApplication.showSnackbar(this, R.string.no_lwp_picker, 0);
					}
				}
				return;
			case R.id.choose_dream_btn :
				try {
					// Opens the system screen saver settings.
					Intent dreamChooserIntent = new Intent(Settings.ACTION_DREAM_SETTINGS);
					startActivity(dreamChooserIntent);
				} catch (ActivityNotFoundException e) {
					ElseEngineApplication.showSnackbar(this, R.string.no_dream_picker, 0);
				}
				return;
			case R.id.settings_btn :
				target = SettingsActivity.class;
				break;
			case R.id.about_btn :
				target = AboutActivity.class;
				break;
			default :
				return;
		}
		// Settings and about both open through this one call.
		ElseEngineApplication.startInternalActivity(this, target);
	}

	/** Set the text message */
	public final void showWelcomeMessage(final LicenseChecker.LicenseState licenseState) {
		// -1 is the license notice; 0 to 9 select the message cases below.
		int animation = 0;
		int drawableRes = 0;
		final Random rand = new Random();
		// NOT_VALID takes precedence over any pending event.
		if (licenseState == LicenseChecker.LicenseState.NOT_VALID) {
			animation = -1;
		} else if (pendingEvent == 1) {
			// pendingEvent 1 shows message 0, and pendingEvent 2 shows message 5.
			animation = 0;
		} else if (pendingEvent == 2) {
			animation = 5;
		} else {
			final ElseEngineApplication elseApp = (ElseEngineApplication) getApplication();
			// The same whole-day count as in onCreate.
			final long daysFromFirstRun = (System.currentTimeMillis() - elseApp.firstRunDate) / (1000L * 60L * 60L * 24L);
			final int runCount = ((ElseEngineApplication) getApplication()).runCount;
			// Same eligibility as the review request. Eligible users get values 0 to 9, which adds
			// the Twitter, share and store messages. Others get 0 to 6.
			if ((licenseState == LicenseChecker.LicenseState.VALID) && ElseEngineApplication.installerKnown && 5 < runCount && 3L <= daysFromFirstRun) {
				animation = rand.nextInt(10);
			} else {
				animation = rand.nextInt(7);
			}
		}
		// Reset to white on every call, because case -1 turns it red and a later message must undo
		// that.
		welcomeText.setTextColor(0xFFFFFFFF);
		// Each case either sets infoMessage's click listener or clears it with null, so a listener
		// from an earlier message never stays behind.
		switch (animation) {
			case -1:
				welcomeText.setText(R.string.welcome_license_notice);
				welcomeText.setTextColor(0xFFFF0000);
				drawableRes = R.drawable.ic_vector_license_not_valid;
				// Tapping the notice dismisses the license notification and rechecks, unless a
				// check is already running.
				infoMessage.setOnClickListener(new CancelNoticeListener());
				break;
			case 0:
				welcomeText.setText(R.string.welcome_txt_1);
				infoMessage.setOnClickListener(null);
				drawableRes = R.drawable.ic_vector_info;
				break;
			case 1:
				welcomeText.setText(R.string.welcome_txt_2);
				infoMessage.setOnClickListener(null);
				drawableRes = R.drawable.ic_vector_framed_b;
				break;
			case 2:
				welcomeText.setText(R.string.welcome_txt_3);
				infoMessage.setOnClickListener(null);
				drawableRes = R.drawable.ic_vector_info;
				break;
			case 3:
				welcomeText.setText(R.string.welcome_txt_4);
				infoMessage.setOnClickListener(null);
				drawableRes = R.drawable.ic_vector_picture;
				break;
			case 4:
				welcomeText.setText(R.string.welcome_txt_5);
				infoMessage.setOnClickListener(null);
				drawableRes = R.drawable.ic_vector_cup;
				break;
			case 5 :
				welcomeText.setText(R.string.welcome_txt_6);
				infoMessage.setOnClickListener(null);
				drawableRes = R.drawable.ic_vector_touch;
				break;
			case 6:
				welcomeText.setText(R.string.welcome_txt_7);
				infoMessage.setOnClickListener(new AboutClickListener(this));
				drawableRes = R.drawable.ic_vector_about;
				break;
			case 7:
				welcomeText.setText(R.string.welcome_cta_txt_1);
				infoMessage.setOnClickListener(new TwitterClickListener(this));
				drawableRes = R.drawable.ic_vector_twitter_logo;
				break;
			case 8:
				welcomeText.setText(R.string.welcome_cta_txt_2);
				// Shares the app through the application object.
				infoMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						((ElseEngineApplication) getApplication()).shareApp();
					}
				});
				drawableRes = R.drawable.ic_vector_share;
				break;
			case 9:
				welcomeText.setText(R.string.welcome_cta_txt_3);
				// Opens the app's store page through the application object.
				infoMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						((ElseEngineApplication) getApplication()).openStorePage();
					}
				});
				drawableRes = R.drawable.ic_vector_star;
				break;
		}
		final ImageView welcomeIcon = (ImageView) findViewById(R.id.welcome_icon);
		// Every case sets drawableRes, since animation is always -1 to 9; the icon is updated only
		// if the layout contains it.
		if (null != welcomeIcon) {welcomeIcon.setImageDrawable(AppCompatResources.getDrawable(this, drawableRes));}
	}

	@Override
	public final void onColorChanged(final int color) {
		final int colorR = Color.red(color);
		final int colorG = Color.green(color);
		final int colorB = Color.blue(color);
		// Each channel maps to c / 3 + 85, a range of 85 to 170; for example 255 gives 170 and 0
		// gives 85, a muted tint.
		final int computedColor = Color.rgb((colorR / 3) + 85, (colorG / 3) + 85, (colorB / 3) + 85);
		final int[] buttonIds = new int[] {R.id.choose_wallpaper_btn, R.id.choose_dream_btn, R.id.settings_btn, R.id.about_btn};
		final int numButtons = buttonIds.length;
		for (int i = 0; i < numButtons; ++i) {((Button) findViewById(buttonIds[i])).setBackgroundColor(computedColor);}

		// Update custom background panel
		final int computedContrastColor = Color.rgb((colorR / 2) + 128, (colorG / 2) + 128, (colorB / 2) + 128);
		// Rounds 1 dp to pixels: density 2.625 gives 3.125, stored as 3, and density 1.5 gives
		// 2.0, stored as 2.
		if (strokeWidth == 0) {strokeWidth = (int) (0.5f + 1.0f * getResources().getDisplayMetrics().density);}	// Casting to int will truncate the value, we want to round it instead
		// The info panel's background must be a GradientDrawable; its stroke is changed in place.
		final GradientDrawable ovalDrawable = (GradientDrawable) infoMessage.getBackground();
		// The contrast channels are c / 2 + 128, a range of 128 to 255, always lighter than the
		// button tint.
		ovalDrawable.setStroke(strokeWidth, computedContrastColor);
	}
	
}
