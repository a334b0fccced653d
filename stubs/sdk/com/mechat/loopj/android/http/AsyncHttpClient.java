package com.mechat.loopj.android.http;

/**
 * Stand-in for the HTTP client bundled in the Mechat customer-service SDK. The stand-in SDK makes
 * no network requests, so there is nothing to cancel.
 */
public class AsyncHttpClient {
    public void cancelAllRequests(boolean mayInterruptIfRunning) {
    }
}
