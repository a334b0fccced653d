// Stand-in for the Kakao SDK (com.kakao.kakaolink.KakaoLink): KakaoTalk is not installed here, so a
// built message goes nowhere.
package com.kakao.kakaolink;

import android.content.Context;

public class KakaoLink {
    public static KakaoLink getKakaoLink(Context context) {
        return new KakaoLink();
    }

    public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
        return new KakaoTalkLinkMessageBuilder();
    }

    public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
    }
}
