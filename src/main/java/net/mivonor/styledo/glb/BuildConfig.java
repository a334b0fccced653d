package net.mivonor.styledo.glb;

/**
 * The build constant the app reads, as the Android build generates it. BUILD_TYPE "sandbox" or
 * "beta" switches the hosts in StartActivity and turns off the crash reporter core in
 * StyleDoApplication.
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
