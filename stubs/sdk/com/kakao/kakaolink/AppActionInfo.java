// Stand-in for the Kakao SDK: one platform's part of an app action (built by AppActionInfoBuilder).
package com.kakao.kakaolink;

public class AppActionInfo {
    final String os;
    final AppActionBuilder.DEVICE_TYPE deviceType;
    final String executeParam, marketParam;

    AppActionInfo(String os, AppActionBuilder.DEVICE_TYPE deviceType, String executeParam, String marketParam) {
        this.os = os;
        this.deviceType = deviceType;
        this.executeParam = executeParam;
        this.marketParam = marketParam;
    }
}
