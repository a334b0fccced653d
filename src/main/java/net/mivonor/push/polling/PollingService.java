/*
 * Fetches pending polling messages from the push server, enriches each one with its detail record,
 * and rebroadcasts it to the app's PollingBroadcastReceiver as JSON. Work arrives as intents that
 * the receiver starts with startWakefulService; checkMessage then asks for the message list,
 * passes each message through onReceiveMessage and broadcastReceivedMessage, and reschedules the
 * next alarm based on how many messages came back. A failure count kept in SharedPreferences is
 * shared between checkMessage and onFailMessageRetrieval; it stretches the retry interval after
 * consecutive failures and is cleared after any successful response.
 */
package net.mivonor.push.polling;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mivonor.net.ErrorCode;
import net.mivonor.push.PushManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

/**
 * 서버로부터 polling 메시지 데이터 리스트를 받는 서비스
 * 서버에 메시지 데이터를 요청한다. 수신한 데이트는
 * <ul>
 * <li>PollingBroadcastRevicer - notification을 제어한다.</li>
 * </ul>
 */
public class PollingService extends IntentService {

    public static final String TAG                      = "push";

    @SuppressWarnings("unused")
    public static final String DATA_KEY                 = "data";
    /**
     * The preferences file name and key under which the consecutive-failure count is stored, so
     * the count survives process restarts.
     */
    private static final String POLLING_FAIL_COUNT      = "POLLING";
    private static final String POLLING_FAIL_COUNT_KEY  = "FAIL_COUNT";
    /**
     * After this many consecutive failures, the backoff falls back to the default interval and the
     * count restarts.
     */
    private static final int    MAX_FAIL_COUNT          = 5;


    /**
     * Returns 0 when no count has been saved yet.
     */
    public static int getFailCount(Context context) {
        SharedPreferences pollingSharedPref = context.getSharedPreferences(POLLING_FAIL_COUNT, Context.MODE_PRIVATE);
        int saveFailCount = pollingSharedPref.getInt(POLLING_FAIL_COUNT_KEY, 0);
        return saveFailCount;
    }

    protected static void saveFailCount(Context context, int count){
        SharedPreferences pollingSharedPref = context.getSharedPreferences(POLLING_FAIL_COUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pollingSharedPref.edit();
        prefEditor.putInt(POLLING_FAIL_COUNT_KEY, count);
        // apply updates the in-memory preferences at once, so a later getFailCount in the same
        // process sees the new value even before the disk write finishes.
        prefEditor.apply();
    }

    /**
     * PollingService 생성자
     */
    public PollingService() {
        // IntentService uses this string as the name of its worker thread, and that thread handles
        // queued intents one at a time.
        super("PollingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        checkMessage(intent);
    }

    protected void checkMessage(Intent intent) {
        Log.d(TAG, "Request polling message check.");
        try {
            // The interval the alarm was registered with, copied into the service intent by
            // startMessageCheckService; it is the base for the no-message backoff below.
            long intervalMillis = intent.getLongExtra(PollingBroadcastReceiver.POLLING_ALARM_INTERVAL, PollingBroadcastReceiver.ALARM_INTERVAL_DEFAULT_MILLIS);

            PushManager manager = PushManager.getInstance();
            HashMap<String, Object> parameter = PushManager.getPushDefaultParams(this, manager.getPushAppID(this), manager.getPushType(this));
            String url = manager.getPushPollingMessageURL(this, manager.getPushAppID(this));
            PushManager.PushAPIResponse resultData = PushManager.requestPushAPI(this, url, parameter);

            // Returning here still runs the finally block, so the wake lock is released on this
            // path too.
            if(!ErrorCode.SUCCESS.equals(resultData.errorCode)){
                onFailMessageRetrieval("Error on check polling message. error code: "+resultData.errorCode+" response: "+resultData.response);
                return;
            }
            Object responseData = resultData.response.get(DATA_KEY);
            if (responseData instanceof List) {
                List<HashMap> messageDataList = (List<HashMap>) responseData;
                // Example: with a 2-minute interval and no messages, the next schedule asks for 3
                // minutes; from 4 minutes it asks for 5, which schedule clamps back to 4.
                int size = messageDataList.size();

                Log.v(TAG, "polling message size: " + size);

                for (HashMap messageData : messageDataList) {
                    onReceiveMessage(messageData);
                }

                //수신한 메시지가 있으면 최소 간격으로, 없으면 이전 간격에 1분을 추가해서 스케줄링한다.
                PollingBroadcastReceiver.schedule(getApplicationContext(), (size>0) ? PollingBroadcastReceiver.ALARM_INTERVAL_MIN_MILLIS : (intervalMillis + PollingBroadcastReceiver.ALARM_INTERVAL_ADD_MILLIS));
                // The count is cleared only once a well-formed response has been handled, so any
                // success ends the backoff.
                saveFailCount(getApplicationContext(), 0);
            } else if (responseData instanceof HashMap) {
                // A single message object is treated like a one-item list, so polling moves to the
                // minimum interval.
                HashMap messageData = (HashMap) responseData;
                Log.v(TAG, "polling message size: 1");
                onReceiveMessage(messageData);
                PollingBroadcastReceiver.schedule(getApplicationContext(), PollingBroadcastReceiver.ALARM_INTERVAL_MIN_MILLIS);
                saveFailCount(getApplicationContext(), 0);
            } else {
                // Covers a missing data key or any other type, and counts it as a failure.
                onFailMessageRetrieval("Not found polling message. response: "+resultData.response);
            }

        } catch (Throwable e) {
            // Any exception, including one thrown while handling messages after a good response,
            // goes through the same failure backoff.
            onFailMessageRetrieval("Error on check polling message.");
            e.printStackTrace();
        } finally {
            try {
                // Releases the wake lock taken by startWakefulService; if this call were skipped,
                // the device would stay awake.
                PollingBroadcastReceiver.completeWakefulIntent(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: failures 1 to 4 reschedule at 1, 2, 3 and 4 minutes; the fifth schedules the
     * 2-minute default and stores 1, so the next failure resumes at 2 minutes.
     */
    protected void onFailMessageRetrieval(String message) {
        try {
            Context context = getApplicationContext();
            int failCount = getFailCount(context);
            failCount++;

            LogUtil.e(TAG, message + " fail count: " + failCount);
            if (failCount >= MAX_FAIL_COUNT) {
                PollingBroadcastReceiver.schedule(context, PollingBroadcastReceiver.ALARM_INTERVAL_DEFAULT_MILLIS);
                saveFailCount(context, 1);
            } else {
                PollingBroadcastReceiver.schedule(context, PollingBroadcastReceiver.ALARM_INTERVAL_MIN_MILLIS * failCount);
                saveFailCount(context, failCount);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void onReceiveMessage(HashMap messageData) {
        try {
            //get push detail info
            PushManager manager = PushManager.getInstance();
            // The detail request reuses the default push parameters, extended with the message's
            // id and type.
            HashMap<String, Object> parameter = PushManager.getPushDefaultParams(this, manager.getPushAppID(this), manager.getPushType(this));

            String url = PushManager.getInstance().getPushDetailInfoURL(this, manager.getPushAppID(this));
            String msgID = DataUtil.getString(messageData, "msg_id");
            String msgType = DataUtil.getString(messageData, "msg_type");
            parameter.put("msg_id", msgID);
            parameter.put("msg_type", msgType);

            PushManager.PushAPIResponse resultData = PushManager.requestPushAPI(this, url, parameter, "result");
            if(ErrorCode.SUCCESS.equals(resultData.errorCode)){
                HashMap pushDetailInfo = resultData.response;
                // Detail fields are merged into the caller's map and replace existing keys with
                // the same name; has_detail marks a merge that succeeded.
                messageData.putAll(pushDetailInfo);
                messageData.put("has_detail", true);
            }else{
                Log.e(TAG, "Error on get push detail information. error code: "+resultData.errorCode+" response: "+resultData.response);
            }
        } catch (Throwable e) {
            Log.e(TAG, "Error on get push detail information.", e);
        } finally {
            //유저한테 메시지를 노티바 혹은 GCM 공지팝업으로 처리하지 않고 broadcast 처리만 한다.
            broadcastReceivedMessage(messageData);
        }
    }

    /**
     * The receiver handles this action in onReceiveMessage, which parses the JSON body back into a
     * map.
     */
    protected void broadcastReceivedMessage(Map messageData) {
        String msgData = DataUtil.toJSONString(messageData);
        Intent intent = new Intent();
        intent.setAction(PollingBroadcastReceiver.POLLING_MESSAGE_ACTION);
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra(PollingBroadcastReceiver.POLLING_MESSAGE_BODY, msgData);
        sendBroadcast(intent);
    }
}
