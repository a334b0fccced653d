package com.mechat.mechatlibrary;

import com.mechat.mechatlibrary.bean.MCMessage;

/**
 * Stand-in for the Mechat SDK's message manager: the broadcast actions it would send. No agent
 * answers here, so no message or event is ever received and the look-ups find nothing.
 */
public class MCMessageManager {
    private static final MCMessageManager instance = new MCMessageManager();

    public static MCMessageManager getInstance() {
        return instance;
    }

    public String getNewMessageReceivedAction() {
        return "com.mechat.mechatlibrary.NEW_MESSAGE";
    }

    public String getServiceInputtingAction() {
        return "com.mechat.mechatlibrary.SERVICE_INPUTTING";
    }

    public String getUserIsRedirectedEventAction() {
        return "com.mechat.mechatlibrary.USER_REDIRECTED";
    }

    public String getReAllocationEventAction() {
        return "com.mechat.mechatlibrary.RE_ALLOCATION";
    }

    public MCMessage getMessage(String msgId) {
        return null;
    }

    public Object getEvent(String eventId) {
        return null;
    }
}
