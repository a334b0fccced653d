// Stand-in for the Naver login SDK (com.nhn.android.naverlogin.OAuthLoginHandler): told whether the
// OAuth sign-in ended with a token.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
