/*
 * Application object that sets up shared state for the wallpaper app. On creation it records the
 * installing store and chooses device-protected or regular storage for preferences. It then
 * migrates settings written by older version codes, stamps the first-run date and version, builds
 * the native interface and license helper, and registers itself for activity lifecycle callbacks.
 * onActivityCreated later reads the preferences cached in onCreate to keep a run count. Store and
 * share links are picked from the installer package name captured at startup.
 */
package com.dorridor.live_wallpaper.batrix;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import android.app.Application.ActivityLifecycleCallbacks;

import com.google.android.material.snackbar.Snackbar;

public class ElseEngineApplication extends Application implements ActivityLifecycleCallbacks
{
    /**
     * Holder class: the ChangeNotifier instance is created when InstanceHolder is first accessed,
     * not when the application starts.
     */
    public static final class InstanceHolder {
        public static final ChangeNotifier instance = new ChangeNotifier();
    }

    /**
     * These static fields are assigned in onCreate, so they stay null until the application has
     * been created.
     */
    public static           ElseEngineNativeInterface nativeInterface;
    public static           LicenseChecker            engineHelper;
    public static           String                    installerPackage;
    /**
     * Set to false in onCreate when the package manager reports no installer, which makes
     * openStorePage return early.
     */
    public static           boolean                   installerKnown    = true;
    /**
     * Set in onCreate before the first getPrefs call; getPrefs caches its result, so later changes
     * to this flag have no effect.
     */
    public                  boolean                   deviceProtectedStorage = false;
    public                  SharedPreferences         prefs             = null;
    /**
     * Boxed so that null means the UI mode has not been queried yet.
     */
    public                  Boolean                   televisionMode;
    public                  Toast                     toast             = null;

    /**
     * Milliseconds since the epoch, loaded or initialised in onCreate.
     */
    public                  long                      firstRunDate;
    /**
     * Updated by onActivityCreated each time a launch is counted.
     */
    public                  int                       runCount;

    /**
     * Shows nothing when the activity is finishing or its layout has no view with id root; the
     * text comes from the given string resource.
     */
    public static void showSnackbar(Activity activity, int stringId, int length)
    {
        if (activity.isFinishing()) return;

        final View rootView = activity.findViewById(R.id.root);
        if (rootView != null) {
            Snackbar.make(rootView,
                    rootView.getResources().getText(stringId),
                        length).show();
        }
    }

    public static void startInternalActivity(Activity activity, Class<?> otherActivityClass)
    {
        Intent intent = new Intent(activity, otherActivityClass);
        // Marks the launch as internal so onActivityCreated leaves it out of the run count.
        intent.putExtra("internal", true);
        // A missing target activity is ignored without any message.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) { }
    }

    /**
     * Opens the preference file lazily and caches it, so every later call returns the same
     * instance.
     */
    public final SharedPreferences getPrefs()
    {
        if (prefs != null) return prefs;

        // On API 24 and up with the flag set, the file is read from device-protected storage,
        // where onCreate moved it; otherwise it comes from this context's normal storage.
        return prefs = ((24 <= Build.VERSION.SDK_INT && deviceProtectedStorage
                ? createDeviceProtectedStorageContext() : this)
                    .getSharedPreferences("com.dorridor.live_wallpaper.batrix_preferences",
                                    Context.MODE_PRIVATE));
    }

    /**
     * Queries UiModeManager once and caches whether the current mode type is television.
     */
    public final boolean isTelevision()
    {
    if (televisionMode != null) return televisionMode;

        return televisionMode = (((UiModeManager)getSystemService(Context.UI_MODE_SERVICE))
                        .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /**
     * Builds a view intent limited to the installing store's package, with a store-specific
     * details URI for each recognised installer; for any other installer the data stays null.
     * FLAG_ACTIVITY_NEW_TASK is needed because the launch comes from the application context
     * rather than an activity.
     */
    public final void openStorePage()
    {
    // Returns without launching when no installer was recorded at startup.
    if (!installerKnown || installerPackage == null) return;

    final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(installerPackage);

    Uri uri = null;

        if ("com.android.vending".equals(installerPackage)) {
            uri = Uri.parse("market://details?id=com.dorridor.live_wallpaper.batrix");
        } else if ("com.huawei.appmarket".equals(installerPackage)) {
            uri = Uri.parse("appmarket://details?id=com.dorridor.live_wallpaper.batrix");
        } else if ("com.amazon.venezia".equals(installerPackage)) {
            uri = Uri.parse("amzn://apps/android?p=com.dorridor.live_wallpaper.batrix");
        } else if ("com.sec.android.app.samsungapps".equals(installerPackage)) {
            uri = Uri.parse("samsungapps://ProductDetail/com.dorridor.live_wallpaper.batrix");
        } else if (installerPackage == null && installerKnown) {
            uri = Uri.parse("market://details?id=com.dorridor.live_wallpaper.batrix");
        }

        intent.setData(uri);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) { }
    }

    /**
     * Shares a plain-text message through a chooser, using a web link matched to the installer
     * package, or a default link when the installer is unrecognised or missing.
     */
    public final void shareApp()
    {
    Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.try_that));

    Uri uri = null;

        if ("com.android.vending".equals(installerPackage)) {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=com.dorridor.live_wallpaper.batrix");
        } else if ("com.huawei.appmarket".equals(installerPackage)) {
            uri = Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/APPGALLERY_APP_ID");
        } else if ("com.amazon.venezia".equals(installerPackage)) {
            uri = Uri.parse("https://www.amazon.com/gp/mas/dl/android?p=com.dorridor.live_wallpaper.batrix");
        } else if ("com.sec.android.app.samsungapps".equals(installerPackage)) {
            uri = Uri.parse("https://galaxystore.samsung.com/detail/com.dorridor.live_wallpaper.batrix");
        } else {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=com.dorridor.live_wallpaper.batrix");
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.this_is_the_batrix) + " : " + uri);

        sendIntent.setType("text/plain");

    Intent shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_batrix));

        // NEW_TASK is required for the same reason as in openStorePage: the start comes from the
        // application context.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ignored) {}
    }

    /**
     * Returns true only if the active live wallpaper's service class name matches
     * MatrixWallpaperService. A static wallpaper gives null info and therefore false, while a
     * missing wallpaper service gives true.
     */
    public final boolean isLiveWallpaperActive()
    {
    WallpaperManager wallpaperManager = (WallpaperManager) getSystemService(
                                                    Context.WALLPAPER_SERVICE);

        if (wallpaperManager != null) {
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

            if (wallpaperInfo != null) {
                return MatrixWallpaperService.class.getName()
                        .equals(wallpaperInfo.getServiceName());
            }

        } else return true;

    return false;
    }

    /**
     * Counts one run for each of this package's activities created fresh from outside the app. It
     * reads prefs directly, which onCreate fills through getPrefs before registering these
     * callbacks.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        if (!"com.dorridor.live_wallpaper.batrix".equals(activity.getPackageName())) return;

        // A restored instance carries already_counted, so recreation after a configuration change
        // is not counted again.
        boolean alreadyCounted = savedInstanceState != null
                                    && savedInstanceState.getBoolean("already_counted");
        Intent intent = activity.getIntent();

        if (intent != null) {
        Bundle extras = intent.getExtras();

            // Activities started through startInternalActivity carry the internal extra and are
            // skipped the same way.
            if (extras != null && extras.getBoolean("internal")) {
                alreadyCounted = true;
            }
        }

        if (!alreadyCounted) {
            // Example: a stored run_count of 4 becomes 5, and apply writes it asynchronously.
            this.runCount = this.prefs.getInt("run_count", 0) + 1;
            this.prefs.edit().putInt("run_count", this.runCount).apply();
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {}

    @Override
    public final void onActivityResumed(Activity activity) {}

    @Override
    public final void onActivityPaused(Activity activity) {}

    @Override
    public final void onActivityStopped(Activity activity) {}

    /**
     * Marks every saved state so that onActivityCreated skips the restored activity.
     */
    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        outState.putBoolean("already_counted", true);
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {}

    /**
     * Order matters here. The storage choice must be made before getPrefs caches the file, and
     * callbacks are registered last, after prefs is set, because onActivityCreated reads that
     * field directly.
     */
    @Override
    public final void onCreate()
    {
        super.onCreate();

        // Null when the package manager has no installer on record for this package.
        installerPackage = getPackageManager().getInstallerPackageName("com.dorridor.live_wallpaper.batrix");

        if (installerPackage == null) installerKnown = false;

        // On API 24 and up the preference file is moved into device-protected storage, and the
        // flag is set only when the move reports success.
        if (24 <= Build.VERSION.SDK_INT && this.createDeviceProtectedStorageContext()
                        .moveSharedPreferencesFrom(this, "com.dorridor.live_wallpaper.batrix_preferences")
        ) {
            deviceProtectedStorage = true;
        }

    SharedPreferences tempPrefs = getPrefs();
    // -1 means no version code was stored, as on a fresh install.
    int currentVersion = tempPrefs.getInt("version_code", -1);
    // True for fresh installs as well as updates, since -1 also differs from 47; on a fresh
    // install the migration blocks below find none of the old keys and change nothing.
    final boolean wasUpdated = currentVersion != 47;

        if (wasUpdated) {
            // Migrate preferences from older versions :

            if (currentVersion <= 43) {

                // battery_mode is split into two keys that both take its value.
                if (tempPrefs.contains("battery_mode")) {
                final boolean batteryMode = tempPrefs.getBoolean("battery_mode", true);

                    tempPrefs.edit()
                        .putBoolean("batrix_mode_density", batteryMode)
                        .putBoolean("batrix_mode_direction", batteryMode)
                        .remove("battery_mode")
                        .apply();
                }
                if (tempPrefs.contains("bloom_effect")) {
                SharedPreferences.Editor editor = tempPrefs.edit();

                    // Only a disabled bloom maps to a setting, glow_level 0; an enabled bloom
                    // leaves glow_level unset.
                    if (!tempPrefs.getBoolean("bloom_effect", true)) {
                        editor.putInt("glow_level", 0);
                    }
                    editor
                        .remove("bloom_effect")
                        .apply();
                }
                if (tempPrefs.contains("scale_factor")) {
                int factor = tempPrefs.getInt("scale_factor", 2);

                    // Clamps factor to the range 1 to 5, then maps it to glyph_size in steps of 4:
                    // 3 gives 8, 0 gives 0 and 9 gives 16.
                    if (1 < factor) { if (5 < factor) factor = 5; } else factor = 1;

                    tempPrefs.edit()
                        .putInt("glyph_size", (factor - 1) * 4)
                        .remove("scale_factor")
                        .apply();
                }
                // Only installs coming from version 39 that never stored touch_mode get touch_mode
                // 1.
                if (currentVersion == 39 && !tempPrefs.contains("touch_mode")) {
                    tempPrefs.edit().putInt("touch_mode", 1).apply();
                }
            }
            // Versions up to 44 stored these settings on a 0 to 255 scale; each is converted to a
            // 0 to 20 scale and its old key removed.
            if (currentVersion <= 44) {
                if (tempPrefs.contains("global_intensity")) {
                int value = tempPrefs.getInt("global_intensity", 128);

                    // The lower bound is 10 here, unlike the other two: 128 becomes
                    // round(128*20/255) = 10, while 5 is raised to 10 and becomes 1.
                    if (10 < value) { if (255 < value) value = 255; } else value = 10;

                    tempPrefs
                            .edit()
                            .putInt("global_brightness", Math.round((value * 20f) / 255f))
                            .remove("global_intensity")
                            .apply();
                }
                if (tempPrefs.contains("image_color_mix")) {
                int value = tempPrefs.getInt("image_color_mix", 128);

                    // Example: 255 becomes 20 and 64 becomes round(5.02) = 5.
                    if (0 < value) { if (255 < value) value = 255; } else value = 0;

                    tempPrefs
                            .edit()
                            .putInt("image_color_blend", Math.round((value * 20f) / 255f))
                            .remove("image_color_mix")
                            .apply();
                }
                if (tempPrefs.contains("batrixify_contrast_middle_grey")) {
                int value = tempPrefs.getInt("batrixify_contrast_middle_grey", 128);

                    if (0 < value) { if (255 < value) value = 255; } else value = 0;

                    tempPrefs
                            .edit()
                            .putInt("contrast_middle_grey", Math.round((value * 20f) / 255f))
                            .remove("batrixify_contrast_middle_grey")
                            .apply();
                }
            }
        }

    long now = System.currentTimeMillis();

        this.firstRunDate = tempPrefs.getLong("first_run_date", 0);

    SharedPreferences.Editor editor = tempPrefs.edit();

        // A stored date of 0, or one later than now because the clock went back, is replaced with
        // the current time.
        if (this.firstRunDate == 0 || now < this.firstRunDate) {
            this.firstRunDate = now;
            editor.putLong("first_run_date", now);
        }

        // last_event records 1 for a fresh install and 2 for an update, and storing version_code
        // 47 stops the migrations from running on the next start. The same editor also carries any
        // first_run_date change, so one apply commits both.
        if (wasUpdated) {
            editor
                .putInt("last_event", currentVersion != -1 ? 2 : 1) // Update : 2 | installation : 1
                .putInt("version_code", 47)
                .apply();
        } else editor.apply();

        // Created only after migration and first-run setup have finished, just before callbacks
        // are registered.
        nativeInterface = new ElseEngineNativeInterface(this);
        engineHelper    = new LicenseChecker(this);

        this.registerActivityLifecycleCallbacks(this);
    }
}
