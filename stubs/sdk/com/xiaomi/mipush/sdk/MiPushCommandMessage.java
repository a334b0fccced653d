package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Stand-in for Xiaomi push's MiPushCommandMessage: the answer to a command such as register,
 * with its result code and arguments (for register, the registration ID).
 */
public class MiPushCommandMessage {
    private String command;
    private long resultCode;
    private List<String> commandArguments;

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }
}
