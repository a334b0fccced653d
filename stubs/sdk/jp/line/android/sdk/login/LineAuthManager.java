// Stand-in for the LINE SDK (jp.line.android.sdk.login.LineAuthManager): no LINE account is signed
// in, so login() ends cancelled. Only a test's own call to setTestAccount sets a signed-in account;
// login() then succeeds with it.
package jp.line.android.sdk.login;

import android.app.Activity;

import java.util.Locale;

import jp.line.android.sdk.model.AccessToken;

public class LineAuthManager {
    private static AccessToken testAccount;

    /** For tests only: the account a later login() signs in with; null means none. */
    public static void setTestAccount(String mid, String accessToken) {
        testAccount = mid == null ? null : new AccessToken(mid, accessToken);
    }

    public LineLoginFuture login(Activity activity, Locale locale) {
        return new LineLoginFuture(testAccount);
    }
}
