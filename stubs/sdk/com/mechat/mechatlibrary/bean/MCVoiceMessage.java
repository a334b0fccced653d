package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the Mechat SDK's voice message (type 2); the stand-in never creates one.
 */
public class MCVoiceMessage extends MCMessage {
    private MCVoiceMessage(String content) {
        super(2, content);
    }
}
