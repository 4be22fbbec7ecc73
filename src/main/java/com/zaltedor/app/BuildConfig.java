package com.zaltedor.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zaltedor.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 86;
    public static final String VERSION_NAME = "2.8.6";
    public static final String APP_DOMAIN = "musicapp.example";
    public static final String APP_UA_SUFFIX = "MusicApp/" + VERSION_NAME;
    public static final String HOME_URL = "https://musicapp.example/";
    public static final String UPDATE_JSON_URL = "https://musicapp.example/app/version.json";
}
