// Stand-in for the LINE SDK (jp.line.android.sdk.model.AccessToken): a signed-in LINE account's mid and token.
package jp.line.android.sdk.model;

public class AccessToken {
    public final String mid;
    public final String accessToken;

    public AccessToken(String mid, String accessToken) {
        this.mid = mid;
        this.accessToken = accessToken;
    }
}
