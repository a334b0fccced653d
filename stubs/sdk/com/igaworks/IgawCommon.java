package com.igaworks;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Igaworks (Adbrix) analytics SDK's IgawCommon: accepts the session, referrer
 * and deep-link calls and sends nothing.
 */
public class IgawCommon {
    public static void startApplication(Context context) {
    }

    public static void startSession(Context context) {
    }

    public static void endSession() {
    }

    public static void registerReferrer(Activity activity) {
    }

    public static void setReferralUrlForFacebook(Context context, String url) {
    }
}
