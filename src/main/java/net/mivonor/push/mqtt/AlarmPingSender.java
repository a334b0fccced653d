/*
 * Schedules MQTT keep-alive checks with AlarmManager so they fire even while the device sleeps.
 * init must run before start, because init supplies the ClientComms and creates the receiver.
 * start registers that receiver and builds the one PendingIntent that it and every later schedule
 * call reuse, so each new alarm replaces the pending one. When an alarm fires, the receiver holds
 * a partial wake lock while the client decides whether to ping, and stop cancels the alarm and
 * unregisters the receiver.
 */
package net.mivonor.push.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

/**
 * Keep-alive pings for AgentService's MQTT client, driven by AlarmManager so they also run while
 * the device sleeps. Each alarm broadcasts MQTT_PING_ACTION; the receiver holds a wake lock until
 * the client's activity check (a PINGREQ when one is due) has completed.
 */
public class AlarmPingSender implements MqttPingSender {
    private static final String TAG = "push-agent";

    private final AgentService service;
    private ClientComms comms;
    private BroadcastReceiver alarmReceiver;
    private PendingIntent pendingIntent;
    /**
     * Set only after start finishes, so stop unregisters the receiver just once and never before
     * start registered it.
     */
    private volatile boolean hasStarted = false;

    public AlarmPingSender(AgentService service) {
        this.service = service;
    }

    @Override
    public void init(ClientComms comms) {
        this.comms = comms;
        this.alarmReceiver = new AlarmReceiver();
    }

    @Override
    public void start() {
        service.registerReceiver(alarmReceiver, new IntentFilter(AgentService.MQTT_PING_ACTION));

        Intent intent = new Intent(AgentService.MQTT_PING_ACTION);
        // Limiting the broadcast to this app's package keeps other apps from receiving the ping
        // action.
        intent.setPackage(service.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent each time, and
        // AlarmManager.set with it replaces any earlier alarm.
        pendingIntent = PendingIntent.getBroadcast(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        schedule(comms.getKeepAlive());
        hasStarted = true;
    }

    @Override
    public void stop() {
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Service.ALARM_SERVICE);
        if (pendingIntent != null)
            alarmManager.cancel(pendingIntent);

        if (hasStarted) {
            hasStarted = false;
            try {
                service.unregisterReceiver(alarmReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // Elapsed realtime keeps counting through sleep and ignores wall-clock changes; for
        // example, 1,000,000 now plus a 60,000 ms keep-alive sets the alarm at 1,060,000.
        long nextAlarmInMilliseconds = SystemClock.elapsedRealtime() + delayInMilliseconds;
        Log.d(TAG, "Schedule next alarm at " + nextAlarmInMilliseconds);
        AlarmManager alarmManager = (AlarmManager) service.getSystemService(Service.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
    }

    class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager pm = (PowerManager) service.getSystemService(Service.POWER_SERVICE);
            final PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    AgentService.MQTT_PING_WAKELOCK + comms.getClient().getClientId());
            // Acquired without a timeout, so every path below must release it.
            wakelock.acquire();

            IMqttToken token = comms.checkForActivity(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d(TAG, "Success. Release lock(" + AgentService.MQTT_PING_WAKELOCK + ")");
                    // The isHeld check avoids releasing a lock that is no longer held, which
                    // throws for reference-counted wake locks.
                    if (wakelock.isHeld())
                        wakelock.release();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.d(TAG, "Failure. Release lock(" + AgentService.MQTT_PING_WAKELOCK + ")");
                    if (wakelock.isHeld())
                        wakelock.release();
                }
            });

            // No ping was due, so no listener will be called.
            if (token == null && wakelock.isHeld())
                wakelock.release();
        }
    }
}
