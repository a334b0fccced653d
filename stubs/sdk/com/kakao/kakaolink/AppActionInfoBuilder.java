// Stand-in for the Kakao SDK (com.kakao.kakaolink.AppActionInfoBuilder).
package com.kakao.kakaolink;

public class AppActionInfoBuilder {
    private final String os;
    private final AppActionBuilder.DEVICE_TYPE deviceType;
    private String executeParam, marketParam;

    private AppActionInfoBuilder(String os, AppActionBuilder.DEVICE_TYPE deviceType) {
        this.os = os;
        this.deviceType = deviceType;
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android", null);
    }

    public static AppActionInfoBuilder createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE deviceType) {
        return new AppActionInfoBuilder("ios", deviceType);
    }

    public AppActionInfoBuilder setExecuteParam(String executeParam) {
        this.executeParam = executeParam;
        return this;
    }

    public AppActionInfoBuilder setMarketParam(String marketParam) {
        this.marketParam = marketParam;
        return this;
    }

    public AppActionInfo build() {
        return new AppActionInfo(os, deviceType, executeParam, marketParam);
    }
}
