package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: only the status codes the app compares
 * against. Play services can't be had here.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
