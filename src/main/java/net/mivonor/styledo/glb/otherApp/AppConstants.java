package net.mivonor.styledo.glb.otherApp;

/**
 * Keys of the social apps the app signs in and shares with, their package names, and the market
 * IDs (manifest meta-data CHANNEL_ID) that decide whether a missing app is offered from the store.
 */
public class AppConstants {
    // Market IDs, compared with ComponentManager.getMID ignoring case.
    public static final String MID_PLAYSTORE = "playstore";
    public static final String MID_STYLEDO = "styledo";

    // Package names of the other apps.
    public static final String PACKAGE_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_WEIBO = "com.sina.weibo";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_LINE = "jp.naver.line.android";
    public static final String PACKAGE_KAKAO = "com.kakao.talk";
    public static final String PACKAGE_NAVER = "com.nhn.android.search";

    // App keys. StartActivity switches the WeChat values to the debug one in debuggable builds.
    public static String WE_CHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static String WE_CHAT_SECRET_KEY = "YOUR_WECHAT_SECRET_KEY";
    public static final String WE_CHAT_APP_ID_DEBUG_MAGIC = "YOUR_WECHAT_DEBUG_APP_ID";
    public static final String QQ_ID = "YOUR_QQ_APP_ID";
    public static final String WEIBO_ID = "YOUR_WEIBO_APP_KEY";
    // Replaced by app info "mw_weiboUrl" in URL.setUrl.
    public static String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
}
