/*
 * Receives GCM messages, copies the bundle into a map, and passes it first to handlePushMessage,
 * which shows the notification through PushManager with the gateway class and icons the subclass
 * supplies. The map then goes to PushManager.onReceivePush. A failure while showing the
 * notification is logged, so onReceivePush still runs for every message.
 */
package net.mivonor.push.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.HashMap;
import java.util.Set;

import net.mivonor.push.PushBroadcastReceiver;
import net.mivonor.push.PushManager;
import net.mivonor.util.LogUtil;

/**
 * Handle GCM push message.
 */
public abstract class GCMMessageListenerService extends GcmListenerService implements PushBroadcastReceiver {
    private static final String TAG = "push";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.i(TAG, "GCM message is received. from: " + from + " data: " + data);
        HashMap payload = new HashMap();
        Set<String> keys = data.keySet();
        Object each;
        // Every bundle key is copied as is, so values keep their original types in the map.
        for (String key : keys) {
            each = data.get(key);
            payload.put(key, each);
        }
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        }

        Context context = getApplicationContext();
        try {
            handlePushMessage(context, payload);
        } catch (Throwable err) {
            LogUtil.e(TAG, "Error on handling received message from GCM.", err);
        }

        PushManager.getInstance().onReceivePush(context, payload);
    }

    /**
     * Subclasses may override this to change how messages are shown; onReceivePush still runs
     * afterwards either way.
     */
    public void handlePushMessage(Context context, HashMap payload) {
        PushManager.getInstance().handlePushMessage(context, payload, getGatewayClass(), getSmallIcon(), getLargeIcon(), getColor());
    }
}
