package com.mechat.mechatlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mechat.mechatlibrary.callback.OnInitCallback;
import com.mechat.mechatlibrary.callback.UserOnlineCallback;

/**
 * Stand-in for the Mechat customer-service SDK client. There is no Mechat server here: init
 * answers success on the main thread (so the app opens its conversation screen), and bringing the
 * user online answers that no agent is online, so messages stay offline messages.
 */
public class MCClient {
    private static final MCClient instance = new MCClient();
    private static Boolean isInitSuc = false;

    public static MCClient getInstance() {
        return instance;
    }

    public static void init(Context context, final String appKey, final OnInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                isInitSuc = true;
                if (callback != null)
                    callback.onSuccess("init " + appKey);
            }
        });
    }

    public void letUserOnline(final UserOnlineCallback callback, MCOnlineConfig onlineConfig) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onSuccess(false, null);
            }
        });
    }
}
