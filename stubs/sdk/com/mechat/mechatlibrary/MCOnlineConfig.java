package com.mechat.mechatlibrary;

import java.io.Serializable;

/**
 * Stand-in for the Mechat SDK's online config (channel, agent, group), passed to the conversation
 * screen as an intent extra. There is no Mechat server here, so the settings are not kept.
 */
public class MCOnlineConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public void setChannel(String channel) {
    }

    public void setSpecifyAgent(String agentId, boolean only) {
    }

    public void setSpecifyGroup(String groupId) {
    }
}
