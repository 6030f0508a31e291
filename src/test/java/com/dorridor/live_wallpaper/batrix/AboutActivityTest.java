/*
 * Drives the about screen under Robolectric and reads every intent it starts from the
 * application's shadow, in the order they were started. The first test builds the screen and
 * checks the version text, the link handling and the hidden rate button, then clicks contact,
 * social and share. The second test makes the app's own service the active wallpaper with a store
 * installer set. It shows that the rate button stays hidden and starts nothing until a licence
 * callback allows it, and then opens the store page.
 */
package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	/**
	 * Robolectric's application object; its shadow queues each activity started through it, and
	 * the tests pop them one at a time.
	 */
	private final ElseEngineApplication app = (ElseEngineApplication) RuntimeEnvironment.getApplication();

	@Test
	public void aboutScreenShowsVersionLinksAndActions() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("v2.3.1", ((TextView) about.findViewById(R.id.version_txt)).getText().toString());
		// Every link text must use LinkMovementMethod, or its links would show but not open on
		// tap.
		for (int id : new int[] {R.id.privacy_policy_link_txt, R.id.libpng_link_txt, R.id.libjpeg_link_txt,
				R.id.material_icons_link_txt}) {
			assertTrue(((TextView) about.findViewById(id)).getMovementMethod() instanceof LinkMovementMethod);
		}
		// No licence has been granted in this test, so the rate button is hidden.
		assertEquals(View.GONE, about.findViewById(R.id.rate_btn).getVisibility());

		about.findViewById(R.id.contact_btn).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// ACTION_SENDTO with a bare mailto: data string limits the choice to mail apps; the
		// address and subject travel as extras.
		assertEquals("mailto:", mail.getDataString());
		assertArrayEquals(new String[] {"contact@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Batrix: contact request", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		about.findViewById(R.id.twitter_btn).performClick();
		Intent twitter = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("https://twitter.com/dorridor", twitter.getDataString());

		assertTrue(shadowOf(about).clickMenuItem(R.id.action_share));
		AppStartTest.assertShareChooser(shadowOf(app).getNextStartedActivity(),
				"https://play.google.com/store/apps/details?id=com.dorridor.live_wallpaper.batrix");
	}

	@Test
	public void rateButtonOnlyBehindValidLicence() throws Exception {
		// The installer fields are static; they are set here so the app counts as installed from
		// the store whose package the rate intent targets.
		ElseEngineApplication.installerPackage = "com.android.vending";
		ElseEngineApplication.installerKnown = true;
		// Setting the wallpaper component needs this permission; with it the app's own service
		// becomes the active wallpaper, as isLiveWallpaperActive confirms.
		shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		WallpaperManager.getInstance(app).setWallpaperComponent(new ComponentName(app, MatrixWallpaperService.class));
		assertTrue(app.isLiveWallpaperActive());

		AboutActivity unlicensed = Robolectric.buildActivity(AboutActivity.class).setup().get();
		View rate = unlicensed.findViewById(R.id.rate_btn);
		assertEquals(View.GONE, rate.getVisibility());
		// Calling onClick directly on the hidden button still starts nothing, so the handler
		// checks the licence itself instead of relying on the button being hidden.
		unlicensed.onClick(rate);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Calls allow on a new LicenseCallback of the shared helper; a screen built after this
		// point shows the rate button.
		ElseEngineApplication.engineHelper.new LicenseCallback(ElseEngineApplication.engineHelper).allow();
		AboutActivity licensed = Robolectric.buildActivity(AboutActivity.class).setup().get();
		rate = licensed.findViewById(R.id.rate_btn);
		assertEquals(View.VISIBLE, rate.getVisibility());
		rate.performClick();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.vending", store.getPackage());
		assertEquals("market://details?id=com.dorridor.live_wallpaper.batrix", store.getDataString());
	}
}
