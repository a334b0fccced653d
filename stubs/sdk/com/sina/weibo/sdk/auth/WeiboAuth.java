// Stand-in for the Weibo SDK's older auth API (com.sina.weibo.sdk.auth.WeiboAuth).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    final AuthInfo authInfo;

    public WeiboAuth(Context context, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public static class AuthInfo {
        final String appKey, redirectUrl, scope;

        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
            this.appKey = appKey;
            this.redirectUrl = redirectUrl;
            this.scope = scope;
        }
    }
}
