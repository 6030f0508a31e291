package com.dorridor.live_wallpaper.batrix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import libcore.io.ForwardingOs;
import libcore.io.Libcore;

/** Importing the background picture (gallery or camera) and deleting it. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundImageTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The file the import writes and delete removes; each test checks this file directly.
	 */
	private final File background = new File(ElseEngineApplication.nativeInterface.getDeviceProtectedFilesDir(), "background.jpg");
	private libcore.io.Os os;

	/** Host quirk: Robolectric's Os.dup returns null, ExifInterface(FileDescriptor) needs a real one. */
	@Before
	public void setUp() {
		// Runs AsyncTask bodies on the calling thread, so an import has finished once the main
		// looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Libcore.os is static, so the real one is kept here and put back in tearDown, where a
		// leftover wrapper would reach later tests.
		os = Libcore.os;
		Libcore.os = new ForwardingOs(os) {
			@Override
			public FileDescriptor dup(FileDescriptor fd) {
				try {
					// Reads the private fd number by reflection and reopens the same file through
					// /proc/self/fd. This gives a real descriptor but needs a host with /proc.
					Field n = FileDescriptor.class.getDeclaredField("fd");
					n.setAccessible(true);
					return new FileInputStream("/proc/self/fd/" + n.getInt(fd)).getFD();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		};
	}

	@After
	public void tearDown() {
		Libcore.os = os;
	}

	private static WallpaperSettingsFragment fragment(SettingsActivity a) {
		// R.id.settings is the container that holds the settings fragment.
		return (WallpaperSettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings);
	}

	private static boolean enabled(SettingsActivity a, String key) {
		return fragment(a).findPreference(key).isEnabled();
	}

	/** A w x h JPEG, left half red and right half blue, with an EXIF orientation (0: no tag). */
	private File picture(File f, int w, int h, int orientation) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Blue fills the whole picture, then the clip limits red to x < w / 2.
		c.drawColor(Color.BLUE);
		c.clipRect(0, 0, w / 2, h);
		c.drawColor(Color.RED);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// At quality 95 the halves stay clearly red and blue for the thresholds in imported().
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return f;
	}

	/** The gallery's result for a w x h picture (w 0: a text file); the import task runs to its end. */
	private void galleryResult(SettingsActivity a, int w, int h, int orientation) throws Exception {
		File f = new File(app.getCacheDir(), "pick");
		// Not an image, so decoding fails and the import reports an error.
		if (w == 0) Files.writeString(f.toPath(), "no picture here");
		else picture(f, w, h, orientation);
		a.onActivityResult(SettingsActivity.REQUEST_IMPORT_PICTURE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		// Idling runs the posted import and the snackbar that reports it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Size of background.jpg and whether its top middle (else left middle) is red. */
	private String imported(boolean top) {
		Bitmap b = BitmapFactory.decodeFile(background.getPath());
		// Samples 2 px in from the top or left edge, halfway along the other axis. The 200 and 50
		// thresholds allow for JPEG colour drift.
		int p = top ? b.getPixel(b.getWidth() / 2, 2) : b.getPixel(2, b.getHeight() / 2);
		return b.getWidth() + "x" + b.getHeight() + (Color.red(p) > 200 && Color.blue(p) < 50 ? " red" : Color.blue(p) > 200 ? " blue" : " ?");
	}

	@Test
	public void galleryImportWritesScaledRotatedBackground() throws Exception {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// There is no background yet, so delete starts disabled.
		assertFalse(enabled(a, "delete_background_image"));
		fragment(a).findPreference("set_background_image").performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertTrue(pick.intent.hasCategory(Intent.CATEGORY_OPENABLE));
		assertEquals("image/*", pick.intent.getType());
		assertEquals(SettingsActivity.REQUEST_IMPORT_PICTURE, pick.requestCode);

		// 1600x1200 on the 320x470 screen: sample size 2 gives 800x600, scaled to 470 high
		// (627x470), then turned 90 degrees for orientation 6: the red left half is on top.
		galleryResult(a, 1600, 1200, 6);
		assertEquals("470x627 red", imported(true));
		assertTrue(enabled(a, "delete_background_image"));
		// The rendering options that use the picture are enabled together with delete.
		assertTrue(enabled(a, "alternative_rendering"));
		assertTrue(enabled(a, "image_color_blend"));
		assertEquals("Image imported", Snackbars.text(a));
	}

	@Test
	public void cameraShotIsImportedAndKeptInPictures() throws Exception {
		// With a camera and an ACTION_IMAGE_CAPTURE activity set up, the picker offers two sources
		// instead of going straight to the gallery.
		shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.any", true);
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		ComponentName camera = new ComponentName("org.camera", "org.camera.Shoot");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		// An implicit activity intent only resolves to filters that list CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		fragment(a).findPreference("set_background_image").performClick();
		AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, sources.getListView().getAdapter().getCount());
		sources.getListView().performItemClick(null, 0, 0); // "from camera"
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://com.dorridor.live_wallpaper.batrix.fileprovider/tmp_image/temp.jpg", output.toString());

		// The camera would write to the FileProvider output above, so the test places the shot in
		// that cache file itself.
		File temp = picture(new File(app.getCacheDir(), "tmp_image/temp.jpg"), 400, 300, 0);
		// The camera result carries no data; the shot is read from the output file.
		a.onActivityResult(SettingsActivity.REQUEST_TAKE_PICTURE, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("400x300 red", imported(false)); // smaller than the screen: not scaled up
		// After import, the temporary shot is deleted and pendingPicture is cleared.
		assertFalse(temp.exists());
		assertNull(a.pendingPicture);
		android.content.ContentValues stored = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
		// The shot is also inserted into MediaStore under a name of IMG_, 8 digits, _, 6 digits,
		// and .jpg.
		assertTrue(stored.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals("Image imported", Snackbars.text(a));
	}

	@Test
	public void importRules() throws Exception {
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// EXIF 3 turns by 180 degrees (red moves right), 8 by 270 (red moves down), none keeps it.
		galleryResult(a, 800, 600, 3);
		// 800x600 needs no sampling; scaling the short side to 470 gives 800 * 470 / 600 = 627
		// wide.
		assertEquals("627x470 blue", imported(false));
		galleryResult(a, 800, 600, 8);
		assertEquals("470x627 blue", imported(true));
		galleryResult(a, 800, 600, 0);
		assertEquals("627x470 red", imported(false));
		// A portrait picture is scaled so that it also covers the screen turned sideways (470 wide).
		galleryResult(a, 600, 1200, 0);
		// The shorter side becomes 470: 1200 * 470 / 600 = 940 high.
		assertEquals("470x940 red", imported(false));
		// A large picture is sampled down only as far as it still covers the screen.
		galleryResult(a, 3000, 2000, 0);
		// A sample size of 8 would give 375x250, below 470, so 4 is used (750x500), which then
		// scales to 750 * 470 / 500 = 705 wide.
		assertEquals("705x470 red", imported(false));

		// A background that cannot be written (a folder in its place) fails too.
		assertTrue(background.delete() && background.mkdir());
		galleryResult(a, 800, 600, 0);
		assertEquals("Something went wrong", Snackbars.text(a));
		// A file that is no picture: nothing written, "something went wrong".
		assertTrue(background.delete());
		galleryResult(a, 0, 0, 0);
		assertFalse(background.exists());
		assertEquals("Something went wrong", Snackbars.text(a));
		// A gallery result without data, and a result for another request code, fail the same way.
		a.onActivityResult(SettingsActivity.REQUEST_IMPORT_PICTURE, Activity.RESULT_OK, null);
		// Request code 7 matches neither import request.
		a.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(new File(app.getCacheDir(), "p"), 80, 60, 0))));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(background.exists());
		assertEquals("Something went wrong", Snackbars.text(a));
	}

	@Test
	public void deleteBackgroundRestoresDefault() throws Exception {
		// A one-byte file is enough to enable delete and alternative rendering.
		Files.write(background.toPath(), new byte[] {1});
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(enabled(a, "delete_background_image"));
		assertTrue(enabled(a, "alternative_rendering"));

		fragment(a).findPreference("delete_background_image").performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(background.exists());
		// Deleting the background disables all three options that depend on it.
		assertFalse(enabled(a, "delete_background_image"));
		assertFalse(enabled(a, "alternative_rendering"));
		assertFalse(enabled(a, "image_color_blend"));
		assertEquals("Background restored", Snackbars.text(a));
	}
}
