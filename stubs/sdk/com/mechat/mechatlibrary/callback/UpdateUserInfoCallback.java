package com.mechat.mechatlibrary.callback;

/**
 * Stand-in for the Mechat SDK's callback for a user-info update.
 */
public interface UpdateUserInfoCallback {
    void onSuccess();

    void onFailure(String message);
}
