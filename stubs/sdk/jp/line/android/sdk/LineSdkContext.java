// Stand-in for the LINE SDK (jp.line.android.sdk.LineSdkContext).
package jp.line.android.sdk;

import android.content.Context;

import jp.line.android.sdk.login.LineAuthManager;

public class LineSdkContext {
    private final LineAuthManager authManager = new LineAuthManager();

    LineSdkContext(Context applicationContext) {
    }

    public LineAuthManager getAuthManager() {
        return authManager;
    }
}
