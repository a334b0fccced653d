/*
 * Starts the push agent service in response to broadcasts. Boot and connectivity changes start it
 * only when PushManager says the agent should be used. The connectivity and restart actions skip
 * starting while the service already runs. The refresh action first fetches fresh connection info
 * through PushManager and then starts the service with that response.
 */
package net.mivonor.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import net.mivonor.net.ErrorCode;
import net.mivonor.net.NetworkUtil;
import net.mivonor.push.PushManager;

import org.json.JSONObject;

/**
 * MQTTAgent가 죽었을 경우 재시작하기 위한 BroadcastReceiver
 */
public class AgentRestartReceiver extends BroadcastReceiver {
    private static final String TAG = "push";
    
    /**
     * These are custom actions this receiver reacts to, and senders must use these exact strings
     * for onReceive to match them.
     */
    public static final String ACTION_AGENT_RESTART = "net.mivonor.push.mqtt.RESTART";
    public static final String ACTION_AGENT_REFRESH = "net.mivonor.push.mqtt.REFRESH";

    /** 
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            if (PushManager.getInstance().shouldUseAgent(context)) {
                Log.i(TAG, "Start agent after received 'boot completed' broadcast.");
                PushManager.startAgentService(context);
            }
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // All three checks must pass: a network connection exists, the agent is enabled, and
            // AgentService is not already running, so a broadcast while the service runs starts
            // nothing.
            if (NetworkUtil.isConnected(context) && PushManager.getInstance().shouldUseAgent(context) && !AgentService.isServiceRunning(context)) {
                Log.i(TAG, "Restart agent after received 'connectivity change' broadcast if not service is running.");
                PushManager.startAgentService(context);
            }
        }  else if (intent.getAction().equals(ACTION_AGENT_RESTART)) {
            // Unlike the connectivity branch, this one does not consult shouldUseAgent and only
            // checks that the service is not running.
            if (!AgentService.isServiceRunning(context)) {
                Log.i(TAG, "Restart agent after received 'agent restart' broadcast if not service is running.");
                PushManager.startAgentService(context);
            }
        } else if (intent.getAction().equals(ACTION_AGENT_REFRESH)) {
            Log.i(TAG, "Receive 'agent refresh' broadcast. Request connection info.");
            refreshConnection(context);
        }
    }
    
    /**
     * 에이전트별 컨넥션 정보를 새로 요청하여 서비스를 다시 시작한다.
     * @param context     - The Context the view is running in, through which it can access the current theme, resources, etc.
     */
    private void refreshConnection(final Context context) {
        PushManager manager = PushManager.getInstance();
        // The service is started only inside the success callback, with the response JSON passed
        // as its connection details. The error callback just logs and leaves the service as it
        // was.
        manager.requestMQTTSubscribeInfo(new PushManager.PushAPIListener() {
            @Override
            public void onSuccessPushAPI(PushManager.PushAPIType pushAPIType, PushManager.PushType pushType, String url, JSONObject joResponse) {
                Log.i(TAG, "Restart agent after received 'agent refresh' broadcast.");
                PushManager.startAgentService(context, joResponse);
            }
            
            @Override
            public void onErrorPushAPI(PushManager.PushAPIType pushAPIType, PushManager.PushType pushType, String url, ErrorCode errorCode, JSONObject joResponse) {
                Log.e(TAG, "Fail to get agent connection information. error: " + errorCode.getErrorMessage() + " response: " + joResponse);
            }
        }, context, manager.getPushType(context), manager.getPushAppID(context), manager.getPushMQTTSubscribeURL(context));
    }
}
