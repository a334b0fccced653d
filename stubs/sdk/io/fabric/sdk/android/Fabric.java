package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (crash reporting host): accepts the kits and reports nothing.
 */
public class Fabric {
    public static void with(Context context, Kit... kits) {
    }
}
