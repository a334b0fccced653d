package com.mechat.mechatlibrary.callback;

import com.mechat.mechatlibrary.bean.MCService;

/**
 * Stand-in for the Mechat SDK's callback for bringing the user online with an agent.
 */
public interface UserOnlineCallback {
    void onSuccess(boolean isOnline, MCService service);

    void onFailure(String message);
}
