package com.mechat.mechatlibrary.utils;

import com.mechat.loopj.android.http.AsyncHttpClient;

/**
 * Stand-in for the Mechat SDK's HTTP helper: only the private static client that the app reaches
 * by reflection to cancel a stalled init.
 */
public class HttpUtils_2 {
    private static AsyncHttpClient client = new AsyncHttpClient();
}
