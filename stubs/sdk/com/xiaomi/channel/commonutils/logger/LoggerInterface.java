package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for Xiaomi push's LoggerInterface: the log sink an app hands to the push client.
 */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
