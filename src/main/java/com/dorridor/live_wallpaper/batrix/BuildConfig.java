package com.dorridor.live_wallpaper.batrix;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorridor.live_wallpaper.batrix";
    public static final String COMMON_APPLICATION_ID = "com.dorridor.live_wallpaper.batrix";
    public static final String HUAWEI_APP_ID = "YOUR_HUAWEI_APP_ID";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "google_play";
    public static final int VERSION_CODE = 47;
    public static final String VERSION_NAME = "2.3.1";
    public static final long BUILD_TIME = 1664719055931L;
}
