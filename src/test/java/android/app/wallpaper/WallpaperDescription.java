package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this class, which
 * Android has only from SDK 36, so WallpaperManager cannot load on SDK 35 without it.
 */
public final class WallpaperDescription {
}
