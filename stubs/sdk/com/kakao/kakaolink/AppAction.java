// Stand-in for the Kakao SDK: the app action of a KakaoTalk link button (built by AppActionBuilder).
package com.kakao.kakaolink;

import java.util.List;

public class AppAction {
    final List<AppActionInfo> actionInfos;
    final String url;

    AppAction(List<AppActionInfo> actionInfos, String url) {
        this.actionInfos = actionInfos;
        this.url = url;
    }
}
