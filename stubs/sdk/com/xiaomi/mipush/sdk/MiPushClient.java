package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for Xiaomi push's MiPushClient. The Xiaomi push service can't be had here: a
 * registration is only logged and never answered, so no registration result or message reaches
 * the app's PushMessageReceiver.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appID, String appKey) {
        if (Logger.logger != null)
            Logger.logger.log("MiPush service is not available; registerPush(" + appID + ") is not answered.");
    }
}
