package com.mechat.mechatlibrary;

import android.content.Context;

import com.mechat.mechatlibrary.callback.UpdateUserInfoCallback;

import java.util.Map;

/**
 * Stand-in for the Mechat SDK's user config. There is no Mechat server here, so the user info is
 * accepted and the update answers success at once.
 */
public class MCUserConfig {
    public void setUserInfo(Context context, Map<String, String> userInfo, Map<String, String> userInfoExtra,
                            UpdateUserInfoCallback callback) {
        if (callback != null)
            callback.onSuccess();
    }
}
