/*
 * Restarts push delivery after system and internal broadcasts. On boot, quick-boot power-on or
 * package replacement it reschedules HTTP polling or starts the MQTT agent, depending on the push
 * type PushManager reports, and only once PushManager is initialized. On a connectivity change it
 * restarts whichever mechanism is not running and resets polling that has recorded failures. The
 * two custom actions either restart the MQTT agent or fetch fresh subscribe info from the server
 * and start the agent with it.
 */
package net.mivonor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import java.util.HashMap;

import net.mivonor.net.ErrorCode;
import net.mivonor.net.NetworkUtil;
import net.mivonor.push.mqtt.AgentService;
import net.mivonor.push.polling.PollingBroadcastReceiver;
import net.mivonor.push.polling.PollingService;

public class PushRestartReceiver extends BroadcastReceiver {
    private static final String TAG = "push";

    /**
     * On this action the agent is started only when the push type is still MQTT; any other type
     * cancels the agent's restart alarm instead.
     */
    public static final String ACTION_AGENT_RESTART = "net.mivonor.push.mqtt.RESTART";
    /**
     * On this action the receiver requests MQTT subscribe info before starting the agent, rather
     * than starting it with the settings it already has.
     */
    public static final String ACTION_AGENT_REFRESH = "net.mivonor.push.mqtt.REFRESH";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Reset alarms to agent and polling service
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || "android.intent.action.QUICKBOOT_POWERON".equals(action) ) {
            // Nothing is started before initialization because the push type comes from
            // PushManager; GCM and MIPUSH types match neither branch and get no action here.
            if (PushManager.isInitialized(context)) {
                PushType pushType = PushManager.getInstance().getPushType(context);
                if (PushType.HTTP.equals(pushType)) {
                    Log.w(TAG, "Start polling scheduler after received 'BOOT_COMPLETED' broadcast.");
                    PollingBroadcastReceiver.schedule(context);
                }
                else if (PushType.MQTT.equals(pushType)) {
                    Log.w(TAG, "Start agent after received 'BOOT_COMPLETED' broadcast.");
                    PushManager.startAgentService(context);
                }
            }
        }
        else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            if (PushManager.isInitialized(context)) {
                PushType pushType = PushManager.getInstance().getPushType(context);
                if (PushType.HTTP.equals(pushType)) {
                    Log.w(TAG, "Start polling scheduler after received 'MY_PACKAGE_REPLACED' broadcast.");
                    PollingBroadcastReceiver.schedule(context);
                }
                else if (PushType.MQTT.equals(pushType)) {
                    Log.w(TAG, "Start agent after received 'MY_PACKAGE_REPLACED' broadcast.");
                    PushManager.startAgentService(context);
                }
            }
            else {
                Log.w(TAG, "Received 'MY_PACKAGE_REPLACED' broadcast but push service will start when application started.");
            }
        }
        // Restart service when connected
        else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Both a live connection and an initialized manager are required, so a broadcast
            // reporting a lost connection does nothing.
            if (NetworkUtil.isConnected(context) && PushManager.isInitialized(context)) {
                PushType pushType = PushManager.getInstance().getPushType(context);
                // Polling scheduler is not running
                if (PushType.HTTP.equals(pushType)) {
                    // A schedule is created only when none is active, so a running schedule is
                    // left alone unless the branch below finds a nonzero fail count.
                    if (!PollingBroadcastReceiver.isScheduling(context)) {
                        Log.i(TAG, "Restart polling scheduler after received 'connectivity change' broadcast if not service is running.");
                        PollingBroadcastReceiver.schedule(context);
                    }
                    // Polling schedule is running but reset schedule in case of any failure from API
                    else if (PollingService.getFailCount(context) > 0) {
                        Log.i(TAG, "Reset polling scheduler after received 'connectivity change' broadcast if fail count is not zero.");
                        PollingBroadcastReceiver.resetSchedule(context);
                    }
                }
                // Agent service is not running
                else if (PushType.MQTT.equals(pushType)) {
                    // Only a stopped agent is started, so repeated connectivity broadcasts leave a
                    // running agent untouched.
                    if (!AgentService.isServiceRunning(context)) {
                        Log.i(TAG, "Restart agent after received 'connectivity change' broadcast if not service is running.");
                        PushManager.startAgentService(context);
                    }
                }
            }
        }
        // Agent need to be restarted
        else if (ACTION_AGENT_RESTART.equals(action)) {
            PushType pushType = PushManager.getInstance().getPushType(context);
            if (PushType.MQTT.equals(pushType)) {
                if (!AgentService.isServiceRunning(context)) {
                    Log.i(TAG, "Restart agent after received 'agent restart' broadcast if not service is running.");
                    PushManager.startAgentService(context);
                }
            }
            // push type changed so unregister from alarm manager
            else {
                // Any push type other than MQTT lands here, so the agent's restart alarm is
                // removed rather than the agent being started.
                AgentService.unregisterRestartAlarm(context);
            }
        }
        // Agent need to be refresh connection info
        else if (ACTION_AGENT_REFRESH.equals(action)) {
            Log.i(TAG, "Receive 'agent refresh' broadcast. Request connection info.");
            refreshConnection(context);
        }
    }

    /**
     * Asks PushManager for MQTT subscribe info using the stored push type, app ID and subscribe
     * URL. On success the agent is started with the response map; on error the failure is only
     * logged and the agent is not started.
     */
    private void refreshConnection(final Context context) {
        final PushManager pushManager = PushManager.getInstance();
        pushManager.requestMQTTSubscribeInfo(new PushManager.PushAPIListener() {
            @Override
            public void onSuccessPushAPI(PushManager.PushAPIType pushAPIType, PushType pushType, String url, HashMap joResponse) {
                Log.i(TAG, "Restart agent after received 'agent refresh' broadcast.");
                // The server response goes straight into the agent start, so the agent connects
                // with the freshly fetched connection info.
                PushManager.startAgentService(context, joResponse);
            }

            @Override
            public void onErrorPushAPI(PushManager.PushAPIType pushAPIType, PushType pushType, String url, ErrorCode errorCode, HashMap joResponse) {
                Log.e(TAG, "Fail to get agent connection information. error: " + errorCode.getErrorMessage() + " response: " + joResponse);
            }
        }, context, pushManager.getPushType(context), pushManager.getPushAppID(context), pushManager.getPushMQTTSubscribeURL(context));
    }
}
