/*
 * Runs the wallpaper settings screen and imports a background picture, either chosen from a
 * document picker or taken with the camera. launchCamera points the camera at a cache file through
 * a FileProvider Uri and keeps that Uri in pendingPicture. onActivityResult then hands the result
 * to ImportPictureTask, which decodes, shrinks and rotates the image off the main thread and
 * writes it as a JPEG into the native interface's device-protected files directory. On success
 * onPostExecute clears pendingPicture, asks the native side to reload the background and enables
 * the related preferences; on cancel or failure the captured file is deleted. The activity also
 * holds the preview play/pause state and pushes it to the native interface.
 */
package com.dorridor.live_wallpaper.batrix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import windowcompat.WindowApi29;

public class SettingsActivity extends AppCompatActivity {
	/**
	 * Keeps the activity only weakly, so it can be collected while decoding runs; the application
	 * context covers the resolver and string lookups after the activity is gone.
	 */
	public static final class ImportPictureTask extends AsyncTask<Intent, Void, Boolean> {
		public final WeakReference<SettingsActivity> activityRef;
		@SuppressLint("StaticFieldLeak")
		public final Context appContext;
		public final int requestCode;
		/**
		 * Filled on the UI thread in the constructor with the real display size, bars included, so
		 * the background thread never touches the window manager.
		 */
		public final Point screenSize = new Point();
		public Uri pictureUri;
		public ImportPictureTask(final SettingsActivity activity_, final int cameraIntent_){
			super();
			activityRef = new WeakReference<>(activity_);
			requestCode = cameraIntent_;
			appContext = activity_.getApplicationContext();
			activity_.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
			// Copied from pendingPicture at construction, so the background thread and the
			// dead-activity branch never read the activity field.
			pictureUri = activity_.pendingPicture;
		}
		@Override
		public final Boolean doInBackground(final Intent... intent){
			Uri sourceUri;
			// The request code picks the source. A picker result carries its Uri in the intent
			// data, while a camera result uses the Uri the camera was told to write to. Any other
			// code, or a missing Uri, fails at once.
			if (requestCode == REQUEST_IMPORT_PICTURE){
				if (intent[0] == null) return false;
				sourceUri = intent[0].getData();
			} else if (requestCode == REQUEST_TAKE_PICTURE){
				sourceUri = pictureUri;
			} else return false;
			if (sourceUri==null) return false;
			boolean success = true;
			final ContentResolver resolver = appContext.getContentResolver();
			final Bitmap bitmap;
			final Point point;
			final int rotation;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first decode reads only the dimensions into outWidth and outHeight, without
			// allocating pixels.
			options.inJustDecodeBounds = true;
			//AssetFileDescriptor is needed for ExifInterface
			try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(sourceUri,"r")) {
				//decode bounds only to read size
				BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),null,options);
				point = new Point(options.outWidth,options.outHeight);
				// Takes the smallest integer ratio over both screen orientations, so the decoded
				// image still covers the screen either way up. For an 8000x6000 image on a
				// 1080x2340 screen: min(7,2)=2 and min(5,3)=3, so the sample size is 2.
				int inSampleSize = Math.min(point.x/screenSize.x, point.y/screenSize.y); //integer divison
				inSampleSize = Math.min(inSampleSize, Math.min(point.y/screenSize.x, point.x/screenSize.y)); //for other orientation
				// An image smaller than the screen gives 0 here, which is clamped to 1 (full
				// size).
				inSampleSize = Math.max(1,inSampleSize); //do not go over original size
				//decode bitmap
				options.inJustDecodeBounds = false;
				options.inSampleSize = inSampleSize;
				bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),null,options);
				//determine orientation
				final ExifInterface exif = new ExifInterface(fd.getFileDescriptor());
				final String orientationAttribute = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				int orientation;
				if (orientationAttribute != null) {
					try {
						orientation = Integer.parseInt(orientationAttribute);
					} catch (final NumberFormatException ex) {
						orientation = 1;
					}
				} else orientation = 1;
				// Holds the raw EXIF orientation code, not degrees; it is mapped to an angle after
				// scaling.
				rotation = orientation;
			} catch (final IOException ex){
				return false;
			}
			// Only for a camera shot: copies the cache file into the MediaStore image collection
			// so it lasts outside the app cache, then deletes the cache file.
			if (requestCode == REQUEST_TAKE_PICTURE){
				//Images are stored to app cache by default and cannot be accessed directly by apps
				final ContentValues values = new ContentValues();
				final ContentResolver myResolver = appContext.getContentResolver();
				final Uri collection;
				// Android 10 and higher use the primary external volume and a RELATIVE_PATH under
				// Pictures/<app name>; older versions use EXTERNAL_CONTENT_URI with no relative
				// path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) //Android 10 or higher
					collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
				else collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				values.put(MediaStore.Images.Media.DISPLAY_NAME, "btx_temp_file.jpg");
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
					values.put(MediaStore.Images.Media.RELATIVE_PATH,
					Environment.DIRECTORY_PICTURES + File.separator + appContext.getString(R.string.app_name_wrappable));
				}
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				final long ts = System.currentTimeMillis();
				// ContentValues keeps one value per key, so this timestamped name, of the form
				// IMG_ + 8-digit date + _ + 6-digit time + .jpg, replaces the one put earlier.
				values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" +
					new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
						.format(new Date(ts)) + ".jpg");
				// MediaStore date columns are in seconds, so the millisecond timestamp is divided
				// by 1000.
				values.put(MediaStore.Images.Media.DATE_ADDED, ts/1000);
				values.put(MediaStore.Images.Media.DATE_MODIFIED, ts/1000);
				final Uri imageUri = myResolver.insert(collection, values);
				if (imageUri == null) success = false;
				else {
					//copy picture from old to new Uri
					try (OutputStream os = myResolver.openOutputStream(imageUri)) {
						try (InputStream inputStream = myResolver.openInputStream(sourceUri)) {
							boolean copyWorked = true;
							// Read and write errors are caught here, so a failed copy only clears
							// success. The cache file is deleted only after a complete copy.
							try {
								final byte[] buffer = new byte[1024];
								int len;
								while ((len = inputStream.read(buffer)) > 0)
									os.write(buffer, 0, len);
							} catch (Exception e) {
								copyWorked = false;
							}
							if (!copyWorked) {
								inputStream.close();
								success = false;
							} else {
								inputStream.close();
								myResolver.delete(pictureUri, null, null);
							}
						}
					} catch (IOException e){
						success = false;
					}
				}
				// A failed gallery copy aborts the import before the background file is written,
				// even though the bitmap decoded.
				if (!success) return false;
			}
			// Picks the scale that makes the bitmap cover the screen: fit the height when the
			// bitmap is wider than the screen, otherwise fit the width. It then raises the scale
			// to cover the turned screen and caps it at 1 so the image is never enlarged. For
			// 4000x3000 on 1080x2340: 2340/3000=0.78, the turned check gives 0.585, so the result
			// is 3120x2340.
			if (bitmap!=null){
				final float deviceRatio = screenSize.y/(float)screenSize.x;
				point.set(bitmap.getWidth(), bitmap.getHeight());
				final float bitmapRatio = point.x/(float)point.y;
				float scale;
				if (screenSize.x/(float)screenSize.y < bitmapRatio)
					scale = Math.max(0.f, screenSize.y / (float)point.y);
				else
					scale = Math.max(0.f, screenSize.x / (float)point.x);
				//scale back up if too small
				if (deviceRatio < bitmapRatio)
					scale = Math.max(scale, screenSize.x / (float)point.y);
				else
					scale = Math.max(scale, screenSize.y / (float)point.x);
				//limit upscaling / use full resolution
				scale = Math.min(1.f, scale);
				point.set(Math.round(point.x*scale), Math.round(point.y*scale));
				final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, point.x, point.y, true);
				//rotate according to the EXIF orientation value
				float degrees = 0;
				// EXIF codes 6, 3 and 8 map to 90, 180 and 270 degrees; every other code, mirrored
				// ones included, leaves the bitmap as it is.
				if (rotation==6)
					degrees=90;
				else if (rotation==3)
					degrees=180;
				else if (rotation==8)
					degrees=270;
				final Bitmap rotatedBitmap;
				if(degrees!=0){
					final Matrix matrix = new Matrix();
					matrix.postRotate(degrees);
					rotatedBitmap = Bitmap.createBitmap(scaledBitmap,0,0,
						scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
				} else rotatedBitmap = scaledBitmap;
				// The same file is overwritten on every import and saved as JPEG at quality 40.
				// The result of compress becomes the task result.
				final String LOCATION_BACKGROUND =
					ElseEngineApplication.nativeInterface.getDeviceProtectedFilesDir().getAbsolutePath() + "/background.jpg";
				try(FileOutputStream outputStream = new FileOutputStream(LOCATION_BACKGROUND)){
					success = rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 40, outputStream);
				} catch (IOException ex) {
					success = false;
				}
			} else success = false;
			return success;
		}
		@Override
		public final void onPostExecute(final Boolean success){
			final SettingsActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()){
				if (!success) {
					// send error message to user
					ElseEngineApplication.showSnackbar(activity, R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
					if (requestCode==REQUEST_TAKE_PICTURE){
						activity.deletePendingPicture();
					}
				} else {
					// Cleared without deleting, because the background step already copied and
					// removed the cache file.
					activity.pendingPicture = null;
					//noinspection ConstantConditions
					ElseEngineApplication.nativeInterface.reloadBackground();
					//update preferences
					final WallpaperSettingsFragment fragment =
						(WallpaperSettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
					if (fragment != null) {
						fragment.findPreference("delete_background_image").setEnabled(true);
						fragment.findPreference("alternative_rendering").setEnabled(true);
						fragment.updateImageBlendState();
					}
					ElseEngineApplication.showSnackbar(activity, R.string.image_imported, Snackbar.LENGTH_SHORT);
				}
			} else {
				if (success)
					//noinspection ConstantConditions
					ElseEngineApplication.nativeInterface.reloadBackground();
				else if (pictureUri!=null){ //got activity OK message but Activity is dead
					final ContentResolver myResolver = appContext.getContentResolver();
					myResolver.delete(pictureUri, null, null);
				}
			}
		}
	}
	public static final int DEFAULT_ROTATION = 0;
	/**
	 * Activity-result codes; ImportPictureTask branches on them.
	 */
	public static final int REQUEST_IMPORT_PICTURE = 3;
	public static final int REQUEST_TAKE_PICTURE = 4;
	private static final String INSTANCE_STATE_PENDING_PICTURE = "mPendingPicture";
	public static final String KEY_IS_RELOADED = "is_reloaded";
	/**
	 * A permission request code that only comes back through onRequestPermissionsResult, so it
	 * does not collide with the activity-result code of the same value.
	 */
	private static final int REQUEST_CAMERA = 3;
	/**
	 * Preview state sent to the native interface; onResumeFragments pushes it again on each
	 * resume.
	 */
	public boolean playing = true;
	public Uri pendingPicture = null;
	public MenuItem playPauseItem;
	public Boolean hasCamera = null;
	@Override
	public final void onResumeFragments(){
		{
			super.onResumeFragments();
			//noinspection ConstantConditions
			ElseEngineApplication.nativeInterface.setPlaying(playing);
		}
	}
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data){
		if (resultCode == RESULT_OK){
			ElseEngineApplication.showSnackbar(this,R.string.processing, Snackbar.LENGTH_LONG);
			new ImportPictureTask(this,requestCode)
				.execute(data);
		} else if (requestCode==REQUEST_TAKE_PICTURE)
				deletePendingPicture();
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public final void onCreate(final Bundle savedInstanceState){
		// Restores the capture Uri after recreation, so a camera result that arrives afterwards
		// can still be imported or deleted.
		if (savedInstanceState != null)
			this.pendingPicture = savedInstanceState.getParcelable(INSTANCE_STATE_PENDING_PICTURE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			WindowApi29.prepareWindow(getWindow());
			WindowApi29.prepareBars(getWindow());
		}
		// The TV layout returns early below, so TV skips the toolbar and inset handling.
		this.setContentView(((ElseEngineApplication)getApplication()).isTelevision()?
			R.layout.settings_tv_activity:
			R.layout.settings_activity);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.settings, new WallpaperSettingsFragment());
		transaction.commit();
		supportInvalidateOptionsMenu();
		if (((ElseEngineApplication)getApplication()).isTelevision()){
			return;
		}
		final Toolbar myToolbar = findViewById(R.id.toolbar);
		getDelegate().setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//adjust padding for status/nav bars
		final View rootView = this.findViewById(R.id.main_frame);
		if (rootView!=null){
			//hold original padding in mind
			final View tp = this.findViewById(R.id.toolbar_parent);
			final int pleft = tp.getPaddingLeft();
			final int ptop = tp.getPaddingTop();
			final int pright = tp.getPaddingRight();
			final int pbottom = tp.getPaddingBottom();
			//second view
			final View v2 = this.findViewById(R.id.settings);
			final int v2left = v2.getPaddingLeft();
			final int v2top = v2.getPaddingTop();
			final int v2right = v2.getPaddingRight();
			final int v2bottom = v2.getPaddingBottom();
			//activate inset listener and modify padding values if necessary on window inset changes
			final InsetsPaddingListener ccl = new InsetsPaddingListener
				(this, tp, new int[]{pleft,ptop,pright,pbottom},v2,new int[]{v2left,v2top,v2right,v2bottom});
			//assign padding listener to rootView
			ViewCompat.setOnApplyWindowInsetsListener(rootView,ccl);
		}
	}
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu){
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.settings_menu, menu);
		return true;
	}
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item){
		//noinspection SimplifiableIfStatement
		if (item.getItemId() == R.id.action_play_pause){
			playing = !playing;
			playPauseItem = item;
			final int text;
			if (playing){
				item.setIcon(R.drawable.ic_vector_pause);
				text = R.string.preview_is_playing;
			} else {
				item.setIcon(R.drawable.ic_vector_play);
				text = R.string.preview_is_paused;
			}
			ElseEngineApplication.showSnackbar(this, text, Snackbar.LENGTH_SHORT);
			//noinspection ConstantConditions
			ElseEngineApplication.nativeInterface.setPlaying(playing);
			return true;
		} else if (item.getItemId() == R.id.action_about){
			ElseEngineApplication.startInternalActivity(this, AboutActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
	                                       final int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode==REQUEST_CAMERA){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				launchCamera();
			else ElseEngineApplication.showSnackbar(this, R.string.cant_use_camera, Snackbar.LENGTH_LONG);
		}
	}
	@Override
	public final void onResume(){
		//allow changing the state
		if (!playing){
			if (playPauseItem != null){
				playPauseItem.setIcon(R.drawable.ic_vector_pause);
				playing = true;
			}
		}
		super.onResume();
	}
	@Override
	public final void onSaveInstanceState(final Bundle outState){
		super.onSaveInstanceState(outState);
		// A flag written to every saved state, whether or not a picture is pending.
		outState.putBoolean(KEY_IS_RELOADED, true);
		if (pendingPicture != null)
			outState.putParcelable(INSTANCE_STATE_PENDING_PICTURE, pendingPicture);
	}
	@Override
	public final void onStart(){super.onStart();}
	@Override
	public final void onStop(){
		// Deletes only when finishing, so a rotation or recreation keeps the pending capture for
		// its result.
		if (isFinishing()) deletePendingPicture();
		super.onStop();
	}
	@Override
	public final boolean onSupportNavigateUp(){
		onBackPressed();
		return true;
	}
	/**
	 * Does nothing when no capture is pending, and clears the field so the same Uri is not deleted
	 * twice.
	 */
	public final void deletePendingPicture(){
			final ContentResolver myResolver = getApplicationContext().getContentResolver();
		if (pendingPicture != null){
			myResolver.delete(pendingPicture, null, null);
			pendingPicture = null;
		}
	}
	/**
	 * Below Android 10 it first needs WRITE_EXTERNAL_STORAGE for the later MediaStore copy. It
	 * asks for it and returns, and onRequestPermissionsResult calls back here on a grant.
	 */
	public final void launchCamera(){
		//Early API
		if (Build.VERSION.SDK_INT<Build.VERSION_CODES.Q
			&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_DENIED){
			requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
			return;
		}
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			ElseEngineApplication.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
			return;
		}
		final File photoFile;
		{
			// Always uses the same cache path tmp_image/temp.jpg and removes any earlier image
			// there. If the folder can't be made, or an exception occurs, file stays null and an
			// error is shown.
			File file = null;
			try {
				final File tmpPath = new File(getCacheDir(), "tmp_image");
				if (tmpPath.exists() || tmpPath.mkdirs()) {
					file = new File(tmpPath, "temp.jpg");
					if (file.exists()) //erase previous image
						file.delete();
				}
			} catch (final Exception ignored) {
			}
			photoFile = file;
		}
		if (photoFile == null) {
			ElseEngineApplication.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_SHORT);
			return;
		}
		// The FileProvider Uri is kept in pendingPicture and passed as EXTRA_OUTPUT, so the camera
		// writes the full image there instead of returning it in the result intent.
		pendingPicture = FileProvider.getUriForFile(this, getString(R.string.app_fileprovider),
			photoFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingPicture);
		startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}
}
