/*
 * Stores push settings in a tray preferences store named pushPref, keeping the push type as its
 * type string.
 */
package net.mivonor.push;

import android.content.Context;

import net.grandcentrix.tray.TrayPreferences;

/**
 * Preference for push notification
 */
public class PushPreference extends TrayPreferences {
    public static String POLLING_ENABLE = "polling_enable";
    public static String GCM_ENABLE = "gcm_enable";
    public static String PUSH_TYPE = "push_type";

    public PushPreference(Context context) {
        super(context, "pushPref", 1);
    }

    /**
     * The default is returned only when nothing is stored; an unrecognized stored string makes
     * parsePushType return null, and that null is returned instead of the default.
     */
    public PushType getPushType(PushType defaultPushType) {
        String pushTypeStr = getString(PUSH_TYPE, null);
        PushType pushType = defaultPushType;
        if (pushTypeStr != null) {
            try {
                pushType = PushType.parsePushType(pushTypeStr);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
        return pushType;
    }

    public void setPushType(PushType pushType) {
        // Passing null clears the stored type, so later reads fall back to the caller's default.
        if (pushType == null) {
            remove(PUSH_TYPE);
        } else {
            put(PUSH_TYPE, pushType.getTypeString());
        }
    }
}
