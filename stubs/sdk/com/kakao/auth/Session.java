// Stand-in for the Kakao SDK (com.kakao.auth.Session): no KakaoTalk account is signed in, so open()
// reports a cancelled sign-in to the callbacks. Only a test's own call to setTestAccount sets a
// signed-in account; open() then opens the session with that account's token.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static final Session currentSession = new Session();
    private static long testUserId;
    private static String testAccessToken;

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private String accessToken;

    /** For tests only: the account a later open() signs in with; a null token means none. */
    public static void setTestAccount(long userId, String accessToken) {
        testUserId = userId;
        testAccessToken = accessToken;
    }

    public static long getTestUserId() {
        return testUserId;
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void open(AuthType authType, Activity activity) {
        accessToken = testAccessToken;
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (accessToken != null) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(new KakaoException("CANCELED_OPERATION"));
            }
        }
    }

    public boolean isOpened() {
        return accessToken != null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(ISessionCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void close() {
        accessToken = null;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
