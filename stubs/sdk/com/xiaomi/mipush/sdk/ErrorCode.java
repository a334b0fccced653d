package com.xiaomi.mipush.sdk;

/**
 * Stand-in for Xiaomi push's ErrorCode: the result code of a successful command.
 */
public class ErrorCode {
    public static final long SUCCESS = 0;
}
