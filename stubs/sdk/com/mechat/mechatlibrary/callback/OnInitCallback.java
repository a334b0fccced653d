package com.mechat.mechatlibrary.callback;

/**
 * Stand-in for the Mechat SDK's init callback.
 */
public interface OnInitCallback {
    void onSuccess(String message);

    void onFailed(String message);
}
