package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi push's MiPushMessage: a delivered message with its content string.
 */
public class MiPushMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
