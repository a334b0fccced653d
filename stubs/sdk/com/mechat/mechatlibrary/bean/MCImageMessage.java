package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the Mechat SDK's image message (type 1); the stand-in never creates one.
 */
public class MCImageMessage extends MCMessage {
    private MCImageMessage(String content) {
        super(1, content);
    }
}
