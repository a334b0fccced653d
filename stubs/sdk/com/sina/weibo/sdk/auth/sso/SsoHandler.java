// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): no Weibo account is signed
// in, so authorize() ends cancelled (onCancel). Only a test's own call to setTestAccount sets a
// signed-in account; authorize() then completes with its uid and token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static String testUid;
    private static String testAccessToken;

    /** For tests only: the account a later authorize() signs in with; a null token means none. */
    public static void setTestAccount(String uid, String accessToken) {
        testUid = uid;
        testAccessToken = accessToken;
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(WeiboAuthListener listener) {
        if (testAccessToken != null) {
            Bundle values = new Bundle();
            values.putString("uid", testUid);
            values.putString("access_token", testAccessToken);
            values.putString("expires_in", "86400");
            listener.onComplete(values);
        } else {
            listener.onCancel();
        }
    }

    public void authorize(int requestCode, WeiboAuthListener listener, String packageName) {
        authorize(listener);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
