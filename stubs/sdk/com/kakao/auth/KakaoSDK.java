// Stand-in for the Kakao SDK (com.kakao.auth.KakaoSDK): keeps the adapter the app initialises with.
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }
}
