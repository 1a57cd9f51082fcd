package org.zendalin.blb;

/** The app's build values, as Gradle generates them for an app (values from the manifest); crash reports list them. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "org.zendalin.blb";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2046;
    public static final String VERSION_NAME = "2046";
}
