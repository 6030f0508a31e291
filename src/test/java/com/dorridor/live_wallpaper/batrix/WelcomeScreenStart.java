package com.dorridor.live_wallpaper.batrix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (README): Robolectric creates ElseEngineApplication, the launcher
 * activity of the manifest is started, and what the welcome screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest by name, so the cast is unchecked. A launcher that is
		// not an Activity fails here.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// The output is only printed; the test fails only if an exception is thrown, such as a
		// missing launch intent or a view of another type.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("[" + activity.getTitle() + "] " + ((TextView) activity.findViewById(R.id.welcome_txt)).getText());
		for (int id : new int[] {R.id.choose_wallpaper_btn, R.id.choose_dream_btn, R.id.settings_btn, R.id.about_btn}) {
			System.out.println("  [ " + ((Button) activity.findViewById(id)).getText() + " ]");
		}
	}
}
