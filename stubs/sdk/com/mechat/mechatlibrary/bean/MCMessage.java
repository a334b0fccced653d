package com.mechat.mechatlibrary.bean;

/**
 * Stand-in for the Mechat SDK's chat message: id, type (0 text, 1 image, 2 voice), content and
 * creation time.
 */
public class MCMessage {
    private final String id;
    private final int type;
    private final String content;
    private final long createdTime;

    protected MCMessage(int type, String content) {
        this.type = type;
        this.content = content;
        this.createdTime = System.currentTimeMillis();
        this.id = String.valueOf(createdTime);
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedTime() {
        return createdTime;
    }
}
