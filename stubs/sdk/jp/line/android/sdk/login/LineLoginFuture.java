// Stand-in for the LINE SDK (jp.line.android.sdk.login.LineLoginFuture): an already finished login,
// SUCCESS with the given account or CANCELED without one; a listener added is told at once.
package jp.line.android.sdk.login;

import jp.line.android.sdk.model.AccessToken;

public class LineLoginFuture {
    public enum ProgressOfLogin {
        SUCCESS,
        CANCELED
    }

    private final AccessToken accessToken;

    LineLoginFuture(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void addFutureListener(LineLoginFutureListener listener) {
        listener.loginComplete(this);
    }

    public ProgressOfLogin getProgress() {
        return accessToken != null ? ProgressOfLogin.SUCCESS : ProgressOfLogin.CANCELED;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public Throwable getCause() {
        return null;
    }
}
