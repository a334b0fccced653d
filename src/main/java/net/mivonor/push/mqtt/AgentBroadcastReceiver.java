/*
 * Handles messages from the MQTT agent service. It parses the JSON in the MESSAGE_BODY extra into
 * a map, shows the notification through handlePushMessage with the subclass's gateway class and
 * icons, then reports the payload to PushManager.onReceivePush.
 */
package net.mivonor.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import net.mivonor.push.PushBroadcastReceiver;
import net.mivonor.push.PushManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

/**
 * Handler for handling broadcast intent received from push agent service.
 */
public abstract class AgentBroadcastReceiver extends BroadcastReceiver implements PushBroadcastReceiver {
    public static String TAG = "push";

    public AgentBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 수신된 메시지를 파싱한다.
        HashMap hmPayload = null;
        try {
            String messageBody = intent.getStringExtra("net.mivonor.push.mqtt.MESSAGE_BODY");
            hmPayload = DataUtil.parseJSON(messageBody);

            handlePushMessage(context, hmPayload);
        }
        catch (Throwable err) {// 모든 exception은 다 잡되 crash 되지 않도록 한다.
            LogUtil.e(TAG, "Error on handling received message from agent.", err);
        }

        // This runs even when parsing or display failed, so onReceivePush gets null when reading
        // the extra or parseJSON threw before the map was assigned.
        PushManager.getInstance().onReceivePush(context, hmPayload);
    }

    public void handlePushMessage(Context context, HashMap payload) {
        PushManager.getInstance().handlePushMessage(context, payload, getGatewayClass(), getSmallIcon(), getLargeIcon(), getColor());
    }
}
