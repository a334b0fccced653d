package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the Mechat SDK's text message (type 0).
 */
public class MCTextMessage extends MCMessage {
    public MCTextMessage(String content) {
        super(0, content);
    }
}
