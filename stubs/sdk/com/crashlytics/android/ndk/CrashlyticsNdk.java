package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics NDK kit (native crash reports): reports nothing.
 */
public class CrashlyticsNdk extends Kit {
}
