package net.mivonor.styledo.glb;

/**
 * Build constants, as the Android build generates them. BUILD_TYPE "sandbox" or "beta" switches
 * the hosts in StartActivity and turns off the crash reporter core in StyleDoApplication.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.mivonor.styledo.glb";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
