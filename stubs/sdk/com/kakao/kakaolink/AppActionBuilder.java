// Stand-in for the Kakao SDK (com.kakao.kakaolink.AppActionBuilder).
package com.kakao.kakaolink;

import java.util.ArrayList;
import java.util.List;

public class AppActionBuilder {
    /**
     * Holds only PHONE; the Kakao SDK also has PAD.
     */
    public enum DEVICE_TYPE {
        PHONE
    }

    private final List<AppActionInfo> actionInfos = new ArrayList<>();
    private String url;

    public AppActionBuilder addActionInfo(AppActionInfo actionInfo) {
        actionInfos.add(actionInfo);
        return this;
    }

    public AppActionBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public AppAction build() {
        return new AppAction(actionInfos, url);
    }
}
