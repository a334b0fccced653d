// Stand-in for the LINE SDK (jp.line.android.sdk.LineSdkContextManager): holds the one SDK context.
package jp.line.android.sdk;

import android.content.Context;

public class LineSdkContextManager {
    private static LineSdkContext sdkContext;

    public static void initialize(Context context) {
        if (sdkContext == null) {
            sdkContext = new LineSdkContext(context.getApplicationContext());
        }
    }

    public static LineSdkContext getSdkContext() {
        return sdkContext;
    }
}
