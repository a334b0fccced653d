/*
 * Keeps one MQTT connection to a broker open for the app inside an Android service. onStartCommand
 * passes the start intent to a worker thread, which takes broker host, port, topic and keep-alive
 * from the intent or from shared preferences, builds an async client and connects. Each successful
 * connect subscribes to the stored topic. Each arriving message is rebroadcast to the app's own
 * package and published back on a fixed server topic. Failed connects, lost connections and
 * offline starts set a one-shot wake-up alarm whose broadcast triggers a new connect, and
 * network-change broadcasts can reconnect as well. A partial wake lock is held across each connect
 * and subscribe, and onDestroy may arm a one-minute repeating alarm that restarts the service.
 */
package net.mivonor.push.mqtt;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import net.mivonor.push.PushManager;
import net.mivonor.push.PushPreference;
import net.mivonor.push.PushRestartReceiver;
import net.mivonor.push.PushType;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The service is also the callback of its own client, because defineConnectionToBroker registers
 * this instance, so connectionLost and messageArrived below are invoked by the client rather than
 * by the Android framework.
 */
public class AgentService extends Service implements MqttCallback {
    private static final String TAG = "push-agent";

    /**
     * Serves both as the name of the private preferences file and as the prefix of every broadcast
     * action and message extra below.
     */
    public static final String APP_ID = "net.mivonor.push.mqtt";
    /**
     * These four keys name both the start-intent extras read in initConnection and the preference
     * entries written by saveConnectionInfo.
     */
    public static final String BROKER_HOST_NAME = "BROKER_HOST_NAME";
    public static final String BROKER_PORT = "BROKER_PORT";
    public static final String BROKER_TOPIC = "BROKER_TOPIC";
    public static final String KEEP_ALIVE_SECONDS = "KEEP_ALIVE_SECONDS";
    public static final String ENABLE = "ENABLE";
    /**
     * Preference flag that is absent until the first connect attempt, which is the only one made
     * with a clean session.
     */
    public static final String MQTT_INITIALIZED = "MQTT_INITIALIZED";
    /**
     * Every payload received on the subscribed topic is published back to this topic.
     */
    public static final String SERVER_TOPIC_RECEIVE = "PushServer/Receive";

    /**
     * Sent by the alarm from scheduleReconnect and handled by ReconnectReceiver, which is
     * registered in handleStart.
     */
    public static final String MQTT_RECONNECT_ACTION = APP_ID + ".RECONNECT";
    public static final String MQTT_PING_ACTION = APP_ID + ".PING";
    public static final String MQTT_MESSAGE_ACTION = APP_ID + ".MESSAGE";
    public static final String MQTT_MESSAGE_TOPIC = APP_ID + ".MESSAGE_TOPIC";
    public static final String MQTT_MESSAGE_BODY = APP_ID + ".MESSAGE_BODY";
    /**
     * Delivered to PushRestartReceiver by the repeating alarm that onDestroy can arm.
     */
    public static final String ACTION_AGENT_RESTART = APP_ID + ".RESTART";
    /**
     * Broadcast to the app's own package after repeated online connect failures, at most once per
     * LIMIT_CONNECTION_REFRESH_MINUTES.
     */
    public static final String ACTION_AGENT_REFRESH = APP_ID + ".REFRESH";

    // Wake lock tags
    private static final String WAKELOCK_KEY = "mqtt";
    public static final String MQTT_PING_WAKELOCK = "mqtt.client.";

    // Broker URL or IP Address
    private String brokerHostName = null;
    /**
     * Topic passed to subscribe after each successful connect.
     */
    private String brokerTopicName = null;
    /**
     * Zero means no port is known yet, and isWrongConnectionInfo treats any value of zero or below
     * as invalid.
     */
    private int brokerPortNumber = 0;

    /**
     * Nothing in this class assigns this field, so it reaches the client constructor as null.
     */
    private MqttClientPersistence persistence = null;

    // Default Keep Alive Seconds
    public final static int DEFAULT_KEEP_ALIVE_SECONDS = 600;
    /**
     * Stored as a short; saveConnectionInfo and loadConnectionInfo clamp values to 120..3600
     * before the cast, so the value always fits.
     */
    private short keepAliveSeconds = DEFAULT_KEEP_ALIVE_SECONDS;

    // Connection timeout
    public static final int CONNECTION_TIMEOUT = 40;

    // Reconnect seconds
    public static final int DEFAULT_RECONNECT_SECONDS = 120;
    /**
     * Delay used by scheduleReconnect; it is never changed here, so every retry fires 120 seconds
     * after it was scheduled.
     */
    private short reconnectSeconds = DEFAULT_RECONNECT_SECONDS;

    // This is the instance of an MQTT connection.
    private String mqttClientId = null;
    private MqttAsyncClient mqttClient = null;
    /**
     * True from the start of connect until its listener or catch block runs; initConnection and
     * the network receiver read it so they do not start a second connect while one is in flight.
     */
    private boolean isConnecting = false;

    /**
     * Counts only failures that happen while the device is online; it is reset by a successful
     * connect and by each refresh broadcast.
     */
    private int sConnectionFailCount = 0;
    public static final int MAX_CONNECTION_FAIL_COUNT = 5;
    /**
     * Time of the last refresh broadcast, used to allow at most one refresh per ten minutes.
     */
    private Calendar sRefreshTime = null;
    public static final int LIMIT_CONNECTION_REFRESH_MINUTES = 10;
    /**
     * Time of the last reconnect triggered by a network change; later events within 30 seconds of
     * it are ignored.
     */
    private Calendar sNetworkCheckTime = null;

    /**
     * Returns true when host or topic is null or empty, or when the port is not positive;
     * initConnection stops the service on true, and onDestroy skips the restart alarm on true.
     */
    boolean isWrongConnectionInfo() {
        if (brokerHostName == null || brokerHostName.length() == 0 ||
            brokerTopicName == null || brokerTopicName.length() == 0 ||
            brokerPortNumber <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Used only for the first connect after the initialized flag is missing; every later connect
     * passes false.
     */
    public static final boolean CLEAN_SESSION_ON_INSTALL = true;

    /**
     * Returns false until saveInitialized has run once for this app's preferences.
     */
    boolean isInitialized() {
        SharedPreferences prefs = getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(MQTT_INITIALIZED, false);
        return initialized;
    }

    /**
     * apply writes to disk asynchronously, but later reads through the same preferences object see
     * the new value at once.
     */
    void saveInitialized() {
        SharedPreferences prefs = getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MQTT_INITIALIZED, true);
        editor.apply();
    }

    /**
     * Scans every running-service record for this class name and requires a non-zero pid, because
     * a record with pid 0 has no process behind it.
     */
    public static boolean isServiceRunning(Context context) {
        String className = AgentService.class.getName();
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> l = manager.getRunningServices(Integer.MAX_VALUE);
        if (l != null) {
            for (Iterator<ActivityManager.RunningServiceInfo> iter = l.iterator(); iter.hasNext();) {
                ActivityManager.RunningServiceInfo runningService = iter.next();
                if (className.equals(runningService.service.getClassName()) &&
                    runningService.pid != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static so the static isAgentConnected can read it without a service instance; it is written
     * by the connect listener, by connectionLost and by onDestroy.
     */
    private static boolean sIsConnected = false;

    /**
     * Returns true only when both hold: the flag says connected and the system lists this service
     * with a live process.
     */
    public static boolean isAgentConnected(Context context) {
        boolean running = isServiceRunning(context);
        return running && sIsConnected;
    }

    /**
     * Keep-alive is clamped before it is stored: 60 becomes 120, 7200 becomes 3600, and 0 or a
     * negative value leaves the current keep-alive unchanged. Host, port and topic are stored
     * exactly as given and are not validated here, so callers check them first or rely on
     * isWrongConnectionInfo afterwards.
     */
    void saveConnectionInfo(String hostname, int port, String topic, int keepAlive) {
        if (keepAlive > 0) {
            if (keepAlive < 120) {
                keepAlive = 120;
            } else if (keepAlive > 3600) {
                keepAlive = 3600;
            }
            this.keepAliveSeconds = (short) keepAlive;
        }

        this.brokerHostName = hostname;
        this.brokerPortNumber = port;
        this.brokerTopicName = topic;

        SharedPreferences prefs = getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(BROKER_HOST_NAME, brokerHostName);
        editor.putInt(BROKER_PORT, brokerPortNumber);
        editor.putString(BROKER_TOPIC, brokerTopicName);
        // Stores the clamped value, or the previous keep-alive when the argument was not positive.
        editor.putInt(KEEP_ALIVE_SECONDS, keepAliveSeconds);

        editor.apply();
    }

    /**
     * Each getter falls back to the current field, so a missing preference leaves that field as it
     * is rather than clearing it.
     */
    void loadConnectionInfo() {
        SharedPreferences prefs = getSharedPreferences(APP_ID, Context.MODE_PRIVATE);
        brokerHostName = prefs.getString(BROKER_HOST_NAME, brokerHostName);
        brokerPortNumber = prefs.getInt(BROKER_PORT, brokerPortNumber);
        brokerTopicName = prefs.getString(BROKER_TOPIC, brokerTopicName);

        // A stored 0, or no stored value, keeps the current keep-alive; any other value goes
        // through the same 120..3600 clamp as saveConnectionInfo.
        int savedKeepAlive = prefs.getInt(KEEP_ALIVE_SECONDS, 0);
        if (savedKeepAlive > 0) {
            if (savedKeepAlive < 120) {
                savedKeepAlive = 120;
            } else if (savedKeepAlive > 3600) {
                savedKeepAlive = 3600;
            }
            this.keepAliveSeconds = (short) savedKeepAlive;
        }
    }

    /**
     * Status is reported only through getConnectionStatus and the log text of rebroadcastStatus;
     * FAIL_CREATED is set only when the client constructor throws.
     */
    public enum MQTTConnectionStatus {
        INITIAL,
        FAIL_CREATED,
        CONNECTING,
        CONNECTED,
        NOTCONNECTED_WAITINGFORINTERNET,
        NOTCONNECTED_UNKNOWNREASON
    }

    private MQTTConnectionStatus connectionStatus = MQTTConnectionStatus.INITIAL;

    /**
     * Used to decode incoming payloads in messageArrived and to encode the payload in
     * PublishRunnable.
     */
    public static final String CHARSET = "UTF-8";

    private ReconnectReceiver reconnectReceiver;
    private NetworkConnectionIntentReceiver networkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        connectionStatus = MQTTConnectionStatus.INITIAL;

        mBinder = new LocalBinder(this);

        // The service is alive again, so any restart alarm armed by an earlier onDestroy is
        // cancelled.
        unregisterRestartAlarm(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "onDestroy");

        // Receivers are unregistered before the client is closed, so a late reconnect or network
        // broadcast cannot call connect on a client that is being torn down.
        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            }
            if (reconnectReceiver != null) {
                unregisterReceiver(reconnectReceiver);
                reconnectReceiver = null;
            }
        } catch (Throwable t) {
            // A failure here is only logged, so the client, wake locks and binder below are still
            // cleaned up.
            Log.e(TAG, "Failed to unregister receivers.", t);
        }
        if (mqttClient != null) {
            Log.d(TAG, "Close connection on destroy.");
            // The callback is detached before close, so a connectionLost raised by the disconnect
            // does not start a new connect.
            mqttClient.setCallback(null);
            close(mqttClient);
            mqttClient = null;
        }

        sIsConnected = false;

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        if (wakeLockPublish != null && wakeLockPublish.isHeld()) {
            wakeLockPublish.release();
            wakeLockPublish = null;
        }

        // Closing the binder drops its weak reference to this service.
        if (mBinder != null) {
            mBinder.close();
            mBinder = null;
        }

        Log.d(TAG, "Service is destroyed");

        // The restart alarm is armed only when the push type preference, which defaults to MQTT,
        // is still MQTT and the stored connection data is valid, so a service that stopped itself
        // over bad data is not restarted every minute.
        if (PushType.MQTT.equals(new PushPreference(getApplicationContext()).getPushType(PushType.MQTT)) &&
                !isWrongConnectionInfo()) {
            registerRestartAlarm(getApplicationContext());
        }
    }

    /**
     * handleStart runs on a new thread so client creation and preference reads stay off the main
     * thread. START_STICKY asks the system to recreate the service after it is killed, and the
     * null intent it then delivers makes initConnection load the stored connection data.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleStart(intent);
            }
        }, "MQTTservice").start();

        return Service.START_STICKY;
    }

    /**
     * Set up the connection and register the network and reconnect receivers.
     */
    synchronized void handleStart(Intent intent) {
        Log.d(TAG, "Start service!");

        // handleStart is synchronized, so two starts arriving close together set up the connection
        // one after the other. The receivers are created and registered only on the first start,
        // and onDestroy unregisters them.
        initConnection(intent);

        if (networkReceiver == null) {
            networkReceiver = new NetworkConnectionIntentReceiver();
            registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (reconnectReceiver == null) {
            reconnectReceiver = new ReconnectReceiver();
            registerReceiver(reconnectReceiver, new IntentFilter(MQTT_RECONNECT_ACTION));
        }
    }

    /**
     * Either keeps the live client or closes it and defines a new one, then connects when the
     * device is online and otherwise schedules a retry. Every failure is caught and logged.
     */
    private void initConnection(Intent intent) {
        try {
            String hostname = null;
            String topicname = null;
            int portnum = 0;
            int keepAliveSeconds = 0;

            if (intent != null) {
                // check parameter
                hostname = intent.getStringExtra(AgentService.BROKER_HOST_NAME);
                portnum = intent.getIntExtra(AgentService.BROKER_PORT, 0);
                topicname = intent.getStringExtra(AgentService.BROKER_TOPIC);
                // When the intent has no keep-alive extra, 600 seconds is used, which
                // saveConnectionInfo keeps as is.
                keepAliveSeconds = intent.getIntExtra(AgentService.KEEP_ALIVE_SECONDS,
                        DEFAULT_KEEP_ALIVE_SECONDS);

                Log.i(TAG, "intent info: " + hostname + ":" + portnum + " " + topicname);
            }

            // While connected or connecting, the intent only matters when it carries a full, valid host, port
            // and topic that differ from the current ones. A null intent or partial data is logged
            // and the live connection is kept. A change in keep-alive alone does not reconnect.
            if (mqttClient != null && (mqttClient.isConnected() || isConnecting)) {
                if (hostname == null || hostname.length() == 0 ||
                    topicname == null || topicname.length() == 0 ||
                    portnum <= 0) {
                    Log.w(TAG, "intent data is not valid. host: " + hostname + " port: " + portnum + " topic: " + topicname);
                } else if (hostname.equals(this.brokerHostName) &&
                        topicname.equals(this.brokerTopicName) &&
                        portnum == this.brokerPortNumber) {
                    Log.i(TAG, "Keep up the connection if information is not changed.");
                } else {
                    Log.i(TAG, "Reconnect because of connection information is changed. before: " +
                            this.brokerHostName + ":" + this.brokerPortNumber + " " + this.brokerTopicName +
                            " new: " + hostname + ":" + portnum + " " + topicname);
                    // if the intent has host name and port number, set it.
                    saveConnectionInfo(hostname, portnum, topicname, keepAliveSeconds);
                    // The old client's callback is cleared before close, so its connectionLost
                    // cannot trigger a connect on the replaced client.
                    if (mqttClient != null) {
                        Log.d(TAG, "Close old connection if information is changed.");
                        mqttClient.setCallback(null);
                        close(mqttClient);
                    }
                    if (isWrongConnectionInfo()) {
                        Log.e(TAG, "Connection info is wrong. Stop service");
                        stopSelf();
                        return;
                    }
                    // define the connection to the broker
                    defineConnectionToBroker(brokerHostName, brokerPortNumber);
                }
            } else {
                // check parameter
                if (hostname != null && hostname.length() > 0 && topicname != null && topicname.length() > 0 && portnum > 0) {
                    // if the intent has host name and port number, set it.
                    saveConnectionInfo(hostname, portnum, topicname, keepAliveSeconds);
                } else {
                    // Reached when the intent is null or incomplete, for example on a sticky
                    // restart, so the last saved host, port and topic are used.
                    loadConnectionInfo();
                }
                // A client that exists here is neither connected nor connecting, so it is closed
                // and replaced by a new one.
                if (mqttClient != null) {
                    Log.d(TAG, "Close old connection in start");
                    mqttClient.setCallback(null);
                    close(mqttClient);
                }
                if (isWrongConnectionInfo()) {
                    Log.e(TAG, "Connection info is wrong. Stop service");
                    stopSelf();
                    return;
                }
                // define the connection to the broker
                defineConnectionToBroker(brokerHostName, brokerPortNumber);
            }

            // mqttClient is null only when defineConnectionToBroker failed to construct it.
            if (mqttClient == null) {
                // we could not create a client, stop the service
                stopSelf();
            } else if (!mqttClient.isConnected()) {
                connectionStatus = MQTTConnectionStatus.CONNECTING;

                Log.i(TAG, "Try to connection on start.");

                // connect now.
                if (isOnline()) {
                    // After the first start, connects use a non-clean session, so the broker keeps
                    // the subscription and QoS 1 messages queued while the device was away.
                    if (isInitialized()) {
                        connect("service start");
                    } else {
                        // The flag is saved before connecting, so if this first clean-session
                        // connect fails, every later retry uses a non-clean session.
                        saveInitialized();
                        connect("service start", CLEAN_SESSION_ON_INSTALL);
                    }
                } else {
                    connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
                    Log.d(TAG, "Waiting for network connection");
                    // Two paths can recover from here: the reconnect alarm, and the network
                    // receiver once connectivity returns.
                    scheduleReconnect();
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "Fail to initConnection.", t);
        }
    }

    /**
     * receive message from MQTT server and broadcast it to application context.
     * @param topic  MQTT topic
     * @param messageBody received message
     */
    private void broadcastReceivedMessage(String topic, String messageBody) {
        // setPackage limits delivery to receivers inside this app's own package.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(MQTT_MESSAGE_ACTION);
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.putExtra(MQTT_MESSAGE_TOPIC, topic);
        broadcastIntent.putExtra(MQTT_MESSAGE_BODY, messageBody);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Only writes the status to the log; no broadcast is sent.
     */
    private void broadcastServiceStatus(String statusDescription) {
        Log.d(TAG, statusDescription);
    }

    /**
     * Like the message broadcast, this goes only to receivers in this app's own package.
     */
    private void broadcastRefreshConnection() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_AGENT_REFRESH);
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }

    private LocalBinder mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Holds the service through a weak reference, so a client still holding the binder does not
     * keep the service object reachable.
     */
    public class LocalBinder extends Binder {
        private WeakReference<Service> mService;
        public LocalBinder(Service service) {
            mService = new WeakReference<>(service);
        }
        public Service getService() {
            return mService.get();
        }
        public void close() {
            mService = null;
        }
    }

    public MQTTConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * Maps the current status to readable text and passes it to broadcastServiceStatus, which logs
     * it.
     */
    public void rebroadcastStatus() {
        String status = "";

        switch (connectionStatus) {
            case INITIAL:
                status = "Please wait";
                break;
            case CONNECTING:
                status = "Connecting...";
                break;
            case FAIL_CREATED:
                status = "Unable to create client";
                break;
            case CONNECTED:
                status = "Connected";
                break;
            case NOTCONNECTED_UNKNOWNREASON:
                status = "Unable to connect";
                break;
            case NOTCONNECTED_WAITINGFORINTERNET:
                status = "Not connected - waiting for network connection";
                break;
        }

        broadcastServiceStatus(status);
    }

    @Override
    public void connectionLost(Throwable throwable) {
        // The static connected flag is updated from the client's own state, because the callback
        // can arrive while the client still reports a connection.
        boolean network = isOnline();
        boolean connected = mqttClient != null && mqttClient.isConnected();
        sIsConnected = connected;

        Log.e(TAG, "Connection lost. network: " + network + " connected: " + connected, throwable);

        if (!connected) {
            // Online means the loss was not caused by the network, so a connect is tried at once;
            // offline, a retry is scheduled and the network receiver can reconnect sooner.
            if (network) {
                connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
                Log.w(TAG, "Reconnecting when connection is lost and network is available.");
                connect("connection lost");
            } else {
                connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
                Log.w(TAG, "Schedule reconnecting when connection is lost and network is not available.");
                scheduleReconnect();
            }
        } else {
            Log.w(TAG, "Received connection lost event but client is connected.");
            // The client still reports a connection, so only a later check is scheduled, and
            // ReconnectReceiver connects only if the client has become disconnected by then.
            scheduleReconnect();
        }
    }

    /**
     * QoS 1 is used both for the subscription and for publishing received payloads back.
     */
    public static final int QOS_SUBSCRIBE = 1;
    public static final int QOS_PUBLISH = 1;

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
        // Decoded as UTF-8 for the broadcast, while publish below sends the original payload
        // bytes, so the echo is byte-for-byte identical even if the text decoding was lossy.
        String receivedMessage = new String(mqttMessage.getPayload(), CHARSET);
        Log.i(TAG, "Message arrived. topic: " + topic + " qos: " + mqttMessage.getQos() + " payload: " + receivedMessage);
        broadcastReceivedMessage(topic, receivedMessage);
        publish(SERVER_TOPIC_RECEIVE, mqttMessage.getPayload());
    }

    /**
     * Publish results are handled in the listeners that publish passes to the client, so nothing
     * is done here.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
    }

    private void defineConnectionToBroker(String hostName, int portNumber) {
        String mqttConnSpec = "tcp://" + hostName + ":" + portNumber;
        Log.i(TAG, "define connection : " + mqttConnSpec);

        try {
            // define a Client
            mqttClient = new MqttAsyncClient(mqttConnSpec, getClientId(), persistence, new AlarmPingSender(this));
            mqttClient.setCallback(this);
        } catch (Exception e) {
            // something went wrong!
            Log.e(TAG, "Initialize failed", e);
            mqttClient = null;
            connectionStatus = MQTTConnectionStatus.FAIL_CREATED;

            Log.d(TAG, "Unable to initialize client.");
        }
    }

    /**
     * Every connect except the first after install goes through this overload with a non-clean
     * session.
     */
    public synchronized void connect(final String when) {
        connect(when, false);
    }

    /**
     * The wake lock taken here is released by exactly one of the success listener, the failure
     * listener or the catch block. If mqttClient is null, the first dereference throws, and the
     * catch turns that into a scheduled retry.
     */
    public synchronized void connect(final String when, boolean cleanSession) {
        acquireWakeLock();

        isConnecting = true;
        try {
            Log.i(TAG, "Try to connect: " + mqttClient.getServerURI() +
                    " keepAliveSeconds: " + keepAliveSeconds);

            MqttConnectOptions options = new MqttConnectOptions();
            // if true, the broker may de-allocate resources assigned for
            // maintaining this session. It will also expect the client to do the same.
            options.setCleanSession(cleanSession);
            // The connection attempt times out after 40 seconds, and the keep-alive is the clamped
            // value.
            options.setConnectionTimeout(CONNECTION_TIMEOUT);
            options.setKeepAliveInterval(keepAliveSeconds);
            mqttClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.d(TAG, "Success to connect on " + when);
                    isConnecting = false;
                    sIsConnected = true;

                    connectionStatus = MQTTConnectionStatus.CONNECTED;

                    sConnectionFailCount = 0;

                    releaseWakeLock();

                    // Each successful connect subscribes to the stored topic again, and that
                    // subscribe takes its own hold on the wake lock.
                    subscribe(brokerTopicName);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.e(TAG, "Failed to connect on " + when, throwable);

                    isConnecting = false;
                    sIsConnected = false;
                    // Failures while offline do not increase the fail count, so only online
                    // failures can lead to a refresh broadcast.
                    if (isOnline()) {
                        connectionStatus = MQTTConnectionStatus.NOTCONNECTED_UNKNOWNREASON;
                        ++sConnectionFailCount;
                    } else {
                        connectionStatus = MQTTConnectionStatus.NOTCONNECTED_WAITINGFORINTERNET;
                    }

                    scheduleReconnect();

                    // Example: the fifth online failure happens 15 minutes after the last refresh;
                    // now minus 10 minutes is after that time, so the refresh is broadcast and the
                    // count resets to 0. If the last refresh was 4 minutes ago, nothing is sent
                    // and the count keeps rising, so every later failure checks again.
                    if (sConnectionFailCount >= MAX_CONNECTION_FAIL_COUNT) {
                        Calendar calRefresh = Calendar.getInstance();
                        calRefresh.add(Calendar.MINUTE, -LIMIT_CONNECTION_REFRESH_MINUTES);
                        if (sRefreshTime == null || calRefresh.after(sRefreshTime)) {
                            Log.e(TAG, "Broadcast refresh connection. connection fail count: " + sConnectionFailCount + " refresh time: " + sRefreshTime);
                            sRefreshTime = Calendar.getInstance();
                            sConnectionFailCount = 0;
                            broadcastRefreshConnection();
                        }
                    }

                    releaseWakeLock();
                }
            });
        } catch (Throwable t) {
            // A connect already in flight keeps running and its listener clears the flag.
            if (!(t instanceof MqttException) ||
                    ((MqttException) t).getReasonCode() != MqttException.REASON_CODE_CONNECT_IN_PROGRESS) {
                isConnecting = false;
            }
            releaseWakeLock();

            Log.e(TAG, "Error to connect on " + when, t);
            // A connect that throws before reaching the broker is retried on the same schedule as
            // a failed one.
            scheduleReconnect();
        }
    }

    /**
     * Synchronized like connect; the wake lock is held until the subscribe listener reports, or
     * until the call throws.
     */
    public synchronized void subscribe(String destinationName) {
        acquireWakeLock();
        try {
            Log.i(TAG, "Try to subscribe topic: " + destinationName + " qos: " + QOS_SUBSCRIBE);
            mqttClient.subscribe(destinationName, QOS_SUBSCRIBE, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    Log.d(TAG, "Success to subscribe.");

                    releaseWakeLock();
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    Log.e(TAG, "Failed to subscribe.", throwable);

                    releaseWakeLock();
                }
            });
        } catch (Throwable t) {
            releaseWakeLock();

            Log.e(TAG, "Error to subscribe.", t);
        }
    }

    /**
     * One lock is shared by connect and subscribe. Android wake locks count references by default,
     * so every acquire needs a matching release, and a connect followed by its subscribe holds the
     * lock twice.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * A separate lock for publish, so publish releases never unbalance the connect and subscribe
     * count.
     */
    private PowerManager.WakeLock wakeLockPublish;

    /**
     * Returns null when the client is missing or not connected, or when publish throws; otherwise
     * it returns the client's delivery token. Messages are sent with QoS 1 and without the
     * retained flag.
     */
    public IMqttDeliveryToken publish(String publishTopic, byte[] publishMessage) {
        IMqttDeliveryToken token = null;

        if (mqttClient == null || !mqttClient.isConnected()) {
            Log.e(TAG, "Unable to publish as we are not connected");
        } else {
            // Created once on first use and reused; onDestroy releases it and clears the field
            // only if it is held.
            if (wakeLockPublish == null) {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLockPublish = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "publish");
            }
            wakeLockPublish.acquire();
            try {
                Log.i(TAG, "Try to publish topic: " + publishTopic + " qos: " + QOS_PUBLISH);
                token = mqttClient.publish(publishTopic, publishMessage, QOS_PUBLISH, false, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        Log.d(TAG, "Success to publish.");
                        if (wakeLockPublish != null) {
                            if (wakeLockPublish.isHeld())
                                wakeLockPublish.release();
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        Log.e(TAG, "Failed to publish.", throwable);
                        if (wakeLockPublish != null) {
                            if (wakeLockPublish.isHeld())
                                wakeLockPublish.release();
                        }
                    }
                });
            } catch (Throwable t) {
                Log.e(TAG, "Error on publish.", t);
                if (wakeLockPublish != null) {
                    if (wakeLockPublish.isHeld())
                        wakeLockPublish.release();
                }
            }
        }
        return token;
    }

    /**
     * Publishes one payload on a separate short-lived client: it connects with the given URI and
     * client id, publishes to SERVER_TOPIC_RECEIVE, then closes that client whatever the outcome.
     */
    private static class PublishRunnable implements Runnable {
        static final int PUBLISH_QOS = 1;
        PowerManager.WakeLock wakelock;
        Context context;
        String serverURI;
        String clientID;
        String payload;
        MqttAsyncClient client;
        Handler mainHandler;

        public PublishRunnable(Context context, String serverURI, String clientID, String payload) {
            this.context = context;
            this.serverURI = serverURI;
            this.clientID = clientID;
            this.payload = payload;
        }

        @Override
        public void run() {
            markMessageReceived(payload);
        }

        /**
         * The callback is detached at once, but close is posted to the main looper, so the client
         * is not closed from inside its own listener.
         */
        private void closePublishClient() {
            client.setCallback(null);
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (client != null) {
                            Log.d(TAG, "Close publish connection.");
                            close(client);
                            mainHandler = null;
                        }
                    }
                });
            }
        }

        /**
         * The wake lock is acquired just before connect and released on every exit path: publish
         * success, publish failure, a publish that throws, connect failure and setup failure.
         */
        private void markMessageReceived(String body) {
            boolean started = false;
            Log.i(TAG, "Try mark message received");
            try {
                if (mainHandler == null) {
                    mainHandler = new Handler(context.getMainLooper());
                }

                final byte[] publishBytes = body.getBytes(CHARSET);

                client = new MqttAsyncClient(serverURI, clientID, null);
                client.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable throwable) {
                        Log.e(TAG, "Connection lost when publishing.");
                    }

                    @Override
                    public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {
                        Log.i(TAG, "Message arrived at publish client.");
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
                        Log.i(TAG, "Delivery completed.");
                    }
                });

                MqttConnectOptions connectOptions = new MqttConnectOptions();
                // This client connects with a non-clean session but no keep-alive setting, so the
                // library default applies.
                connectOptions.setCleanSession(false);
                connectOptions.setConnectionTimeout(CONNECTION_TIMEOUT);

                // Created once per runnable and reused if run executes again.
                if (wakelock == null) {
                    PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);
                    wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "publish");
                }
                wakelock.acquire();

                client.connect(connectOptions, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        try {
                            client.publish(SERVER_TOPIC_RECEIVE, publishBytes, PUBLISH_QOS, false, null, new IMqttActionListener() {
                                @Override
                                public void onSuccess(IMqttToken iMqttToken) {
                                    Log.d(TAG, "Success to mark message received.");
                                    closePublishClient();

                                    if (wakelock != null) {
                                        if (wakelock.isHeld()) wakelock.release();
                                    }
                                }

                                @Override
                                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                    Log.e(TAG, "Failed to mark message received(failure publish).", throwable);
                                    closePublishClient();
                                    if (wakelock != null) {
                                        if (wakelock.isHeld()) wakelock.release();
                                    }
                                }
                            });
                        } catch (Throwable t) {
                            Log.e(TAG, "Failed to mark message received(failure publish).", t);
                            closePublishClient();
                            if (wakelock != null) {
                                if (wakelock.isHeld()) wakelock.release();
                            }
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        Log.e(TAG, "Failed to mark message received(failure connect).", throwable);
                        closePublishClient();
                        if (wakelock != null) {
                            if (wakelock.isHeld()) wakelock.release();
                        }
                    }
                });
            } catch (Throwable t) {
                Log.e(TAG, "Failed to mark message received(failure init).", t);
                if (started) {
                    Log.d(TAG, "Close publish connection.");
                    closePublishClient();
                }
                if (wakelock != null) {
                    if (wakelock.isHeld()) wakelock.release();
                }
            }
        }
    }

    /**
     * Close the client without blocking.
     */
    public static void close(final IMqttAsyncClient client) {
        // Closes without blocking: a connected client is disconnected asynchronously and closed in
        // whichever listener fires, and a disconnected client is closed at once. If any step
        // throws, the client is closed directly.
        try {
            if (client.isConnected()) {
                client.disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        // The client is taken from the token, and close is still attempted when
                        // the disconnect fails.
                        IMqttAsyncClient c = iMqttToken.getClient();
                        if (c != null) {
                            Log.d(TAG, "Success to disconnect " + c.getServerURI());
                            try {
                                c.close();
                            } catch (Throwable t) {
                                Log.e(TAG, "Failed to close " + c.getServerURI(), t);
                            }
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        IMqttAsyncClient c = iMqttToken.getClient();
                        if (c != null) {
                            Log.e(TAG, "Failed to disconnect " + c.getServerURI(), throwable);
                            try {
                                c.close();
                            } catch (Throwable t) {
                                Log.e(TAG, "Failed to close " + c.getServerURI(), t);
                            }
                        }
                    }
                });
            } else {
                client.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Failed to disconnect.", t);
            if (client != null) {
                try {
                    client.close();
                } catch (Throwable t1) {
                    Log.e(TAG, "Failed to close.", t1);
                }
            }
        }
    }

    public static final int MIN_SCHEDULE_TIME = 120;
    public static final int MAX_SCHEDULE_TIME = 3600;

    /**
     * The alarm uses the same action, request code 0 and FLAG_UPDATE_CURRENT each time, so every
     * call yields an equal PendingIntent. AlarmManager.set replaces an alarm with an equal
     * PendingIntent, so retries never stack: calls at t and t+60s leave one alarm at t+180s.
     */
    private void scheduleReconnect() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(MQTT_RECONNECT_ACTION), PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.SECOND, reconnectSeconds);

        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time to deliver the broadcast.
        aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Runs on the main thread and calls the synchronized connect; it does nothing when there is no
     * client or the client is already connected.
     */
    public class ReconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reconnect
            if (mqttClient != null && !mqttClient.isConnected()) {
                connect("reconnect broadcast received");
            }
        }
    }

    /**
     * Client ids longer than this are cut, so a 36-character device id keeps only its first 22
     * characters.
     */
    public static final int MAX_MQTT_CLIENTID_LENGTH = 22;

    /**
     * Computed once per service instance and then cached, so every client built by this instance
     * uses the same id.
     */
    private String getClientId() {
        if (mqttClientId == null) {
            mqttClientId = PushManager.getInstance().getDeviceID(this);
            if (mqttClientId.length() > MAX_MQTT_CLIENTID_LENGTH) {
                mqttClientId = mqttClientId.substring(0, MAX_MQTT_CLIENTID_LENGTH);
            }
        }
        return mqttClientId;
    }

    /**
     * Check if we are online
     */
    private boolean isOnline() {
        // Online means an active network exists and reports itself as connected; no network at all
        // counts as offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        return false;
    }

    /**
     * A class-wide monitor that guards the lazy creation of the wake lock and the held check
     * before each release.
     */
    private final static Object LOCK = AgentService.class;

    private void acquireWakeLock() {
        synchronized (LOCK) {
            if(wakeLock == null){
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);
            }
        }
        // Acquired outside the monitor; since the lock counts references, each call must be paired
        // with one releaseWakeLock.
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        synchronized (LOCK) {
            // Releasing only while the lock is held avoids the exception an unheld release would
            // throw; the extra call is logged instead.
            if(wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }else{
                Log.e(TAG,  "Wakelock reference is null");
            }
        }
    }

    private class NetworkConnectionIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            // A reconnect starts only when the device is online, a client exists and is neither
            // connected nor connecting, and no network-triggered reconnect happened in the last 30
            // seconds.
            if (isOnline()) {
                final boolean connected = (mqttClient != null && mqttClient.isConnected());
                Log.w(TAG, "Network status changed - online" +
                        " (connected: " + connected + " connecting: " + isConnecting + ")");
                if (mqttClient != null && !mqttClient.isConnected() && !isConnecting) {
                    Calendar calCheck = Calendar.getInstance();
                    calCheck.add(Calendar.SECOND, -30);
                    // Example: a reconnect at t sets the check time to t; an event at t+20s finds
                    // now minus 30s before it and is ignored, while one at t+40s reconnects.
                    if (sNetworkCheckTime == null || calCheck.after(sNetworkCheckTime)) {
                        sNetworkCheckTime = Calendar.getInstance();
                        Log.w(TAG, "Reconnect when network changed.");
                        connect("network changed to online");
                    } else {
                        Log.d(TAG, "Ignore repeated network change event in 30 seconds.");
                    }
                }
            } else {
                Log.d(TAG, "Network status changed - offline");
            }
        }
    }

    /**
     * An explicit broadcast to PushRestartReceiver with request code 0 and no flags, so register
     * and unregister build equal PendingIntents and cancel matches the alarm that was set.
     */
    protected static PendingIntent getRestartPendingIntent(Context context) {
        Intent alarmIntent = new Intent(context, PushRestartReceiver.class);
        alarmIntent.setAction(ACTION_AGENT_RESTART);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        return sender;
    }

    /**
     * Fires first one minute from now and then every minute on elapsed-realtime time, which keeps
     * counting while the device sleeps and wakes it. Setting it again with an equal PendingIntent
     * replaces the earlier alarm.
     */
    public static void registerRestartAlarm(Context context) {
        Log.d(TAG, "registerRestartAlarm");
        try {
            long firstTime = SystemClock.elapsedRealtime();
            firstTime += 1 * 60 * 1000; // start 1 minute

            AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);

            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    firstTime, 1 * 60 * 1000, getRestartPendingIntent(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreate calls this, so a restarted service stops the minute-by-minute restarts until its
     * next onDestroy.
     */
    public static void unregisterRestartAlarm(Context context) {
        Log.d(TAG, "unregisterRestartAlarm");
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
            am.cancel(getRestartPendingIntent(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
