package com.mechat.mechatlibrary;

import android.content.Context;

/**
 * Stand-in for the Mechat SDK's UI options; the stand-in conversation screen shows neither agent
 * events nor voice messages.
 */
public class MCOptions {
    public MCOptions(Context context) {
    }

    public void setShowAgentJoinEvent(boolean show) {
    }

    public void setShowVoiceMessage(boolean show) {
    }
}
