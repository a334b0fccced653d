// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent): no QQ account is signed in, so login()
// ends cancelled (onCancel), and QQ is not installed, so a Qzone share ends cancelled too. Only a
// test's own call to setTestAccount sets a signed-in account; login() then completes with its
// openid and access_token and the session stays valid until logout().
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static String testOpenId;
    private static String testAccessToken;
    private static String sessionAccessToken;

    /** For tests only: the account a later login() signs in with; a null token means none. */
    public static void setTestAccount(String openId, String accessToken) {
        testOpenId = openId;
        testAccessToken = accessToken;
    }

    public static Tencent createInstance(String appId, Context context) {
        Global.setContext(context.getApplicationContext());
        return new Tencent();
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return sessionAccessToken != null;
    }

    public void logout(Context context) {
        sessionAccessToken = null;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (testAccessToken == null) {
            listener.onCancel();
            return 0;
        }
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", testOpenId);
            values.put("access_token", testAccessToken);
            values.put("expires_in", "7776000");
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
            return 0;
        }
        sessionAccessToken = testAccessToken;
        listener.onComplete(values);
        return 0;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
