package com.jaltato.sijixing;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.jaltato.sijixing";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.9.5";
    public static final int VERSION_CODE = 56;
}
