package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the TalkingData analytics SDK's TCAgent (page and event tracking): accepts the
 * calls and sends nothing.
 */
public class TCAgent {
    public static boolean LOG_ON = false;

    public static void setReportUncaughtExceptions(boolean enabled) {
    }

    public static void init(Context context, String appKey, String channelId) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId, String eventLabel, Map map) {
    }
}
