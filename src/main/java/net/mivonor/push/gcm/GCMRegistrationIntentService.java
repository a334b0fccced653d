/*
 * Fetches a GCM registration token for the app's sender ID, subscribes it to each topic in TOPICS,
 * then switches the push type to GCM, saves the token and asks PushManager to register. The steps
 * run in order on the IntentService worker thread. Any exception stops the remaining steps and is
 * only logged.
 */
package net.mivonor.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import net.mivonor.R;
import net.mivonor.push.PushManager;
import net.mivonor.push.PushType;
import net.mivonor.util.LogUtil;

public class GCMRegistrationIntentService extends IntentService {
    private static final String TAG = "push";

    /**
     * Each name is subscribed under the /topics/ prefix, the same prefix GCMMessageListenerService
     * checks on incoming senders.
     */
    private static final String[] TOPICS = {"global"};

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            if (LogUtil.DEBUG) {
                Log.d(TAG, "GCM Registration Token: " + token);
            }
            else {
                // When LogUtil.DEBUG is off, a token longer than 24 characters is logged only as
                // "..." plus its last 24 characters; shorter or null tokens are logged in full.
                Log.d(TAG, "GCM Registration Token: " + (token != null && token.length() > 24 ? "..."+token.substring(token.length() - 24) : token));
            }
            // Topic subscription runs first, so if it fails the push type is left unchanged and no
            // register request is sent.
            subscribeTopics(token);
            sendRegistrationToServer(token);
        }
        catch (Throwable err){
            Log.d(TAG, "Failed to complete token refresh", err);
        }
    }

    private void sendRegistrationToServer(String token) {
        Context context = getApplicationContext();
        // change push type to GCM and request register.
        PushManager pushManager = PushManager.getInstance();
        // The push type and token are saved before requestRegister is called.
        pushManager.setPushType(context, PushType.GCM);
        PushManager.setPrefGCMToken(context, token);
        pushManager.requestRegister(context);
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }
    }
}
