// Stand-in for the Naver login SDK (com.nhn.android.naverlogin.OAuthLogin): no Naver account is
// signed in, so the OAuth sign-in ends cancelled (run(false), error "user_cancel"). Only a test's
// own call to setTestAccount sets a signed-in account; the sign-in then succeeds with its token and
// the profile API (/v1/nid/me) answers that account's id.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    private static String testId;
    private static String testAccessToken;

    private String accessToken;
    private String lastErrorCode = "";
    private String lastErrorDesc = "";

    /** For tests only: the account a later sign-in gets; a null token means none. */
    public static void setTestAccount(String id, String accessToken) {
        testId = id;
        testAccessToken = accessToken;
    }

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        accessToken = testAccessToken;
        if (accessToken != null) {
            lastErrorCode = "";
            lastErrorDesc = "";
            handler.run(true);
        } else {
            lastErrorCode = "user_cancel";
            lastErrorDesc = "user canceled";
            handler.run(false);
        }
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String requestApi(Context context, String accessToken, String url) {
        try {
            JSONObject result = new JSONObject();
            if (accessToken != null && accessToken.equals(this.accessToken) && url.endsWith("/v1/nid/me")) {
                result.put("resultcode", "00");
                result.put("message", "success");
                result.put("response", new JSONObject().put("id", testId));
            } else {
                result.put("resultcode", "024");
                result.put("message", "Authentication failed");
            }
            return result.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public String getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }

    public void logout(Context context) {
        accessToken = null;
    }
}
