package net.mivonor.push.polling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.HashMap;

import net.mivonor.push.PushBroadcastReceiver;
import net.mivonor.push.PushManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

/**
 * Polling 알람을 처리하는 리시버.
 * <ul>
 * <li>Polling 체크시 실행되는 서버단 작업은 {@link net.mivonor.push.polling.PollingService#checkMessage}를 참고한다.</li>
 * <li>PollingBroadcastReceiver는 abstract class 이므로 상속받아 사용할 때 다음 메소드를 구현해야 함:
 *     <ul>
 *     <li>{@code getGatewayClass()}: 메시지 수신 시 호출할 activity를 반환</li>
 *     <li>{@code getSmallIcon()}: noti 이미지에 필요한 icon 반환</li>
 *     <li>{@code getLargeIcon()}: noti 이미지에 필요한 큰 icon 반환</li>
 *     <li>{@code getColor()}: noti에 사용할 색상 반환</li>
 *     </ul>
 * </ul>
 */
public abstract class PollingBroadcastReceiver extends WakefulBroadcastReceiver implements PushBroadcastReceiver {

    public static final String TAG            = "push";

    public static final String POLLING_ACTION = "net.mivonor.push.polling.PUSH_POLLING";
    /**
     * The PendingIntent is matched by action and request code, not extras. schedule,
     * resetSchedule, isScheduling and cancelSchedule must all use this code and POLLING_ACTION, or
     * they refer to different alarms.
     */
    public static final int    ALARM_REQUEST_CODE                    = 9001;
    public static final String POLLING_ALARM_INTERVAL                = "net.mivonor.push.polling.ALARM_INTERVAL";
    /**
     * 1 × 10 × 1000 = 10,000 ms. This delay applies only to the first alarm, whatever the
     * interval.
     */
    public static final long   ALARM_INITIAL_DELAY                   =   1 * 10 * 1000; // 1회차 동작: 10초 후 첫 동작
    public static final long   ALARM_INTERVAL_MIN_MILLIS             =   1 * 60 * 1000; // min: 1분
    public static final long   ALARM_INTERVAL_MAX_MILLIS             =   4 * 60 * 1000; // max: 4분
    public static final long   ALARM_INTERVAL_ADD_MILLIS             =   1 * 60 * 1000; // 입수 message無 -> 이전 간격에 1분 추가
    public static final long   ALARM_INTERVAL_DEFAULT_MILLIS         =   2 * 60 * 1000; // 기본 간격: 2분
    public static final String POLLING_MESSAGE_ACTION                 = "net.mivonor.push.polling.MESSAGE";
    public static final String POLLING_MESSAGE_BODY                   = "net.mivonor.push.polling.MESSAGE_BODY";

    /**
     * @see #schedule(Context, long)
     */
    public static void schedule(Context context) {
        // 기본 간격으로 polling을 스케줄링한다.
        schedule(context, ALARM_INTERVAL_DEFAULT_MILLIS);
    }

    /**
     * polling을 스케줄링한다.
     * @param context 컨텍스트
     * @param intervalMillis polling 간격(millisecond)
     */
    public static void schedule(Context context, long intervalMillis) {

        //check interval min, max
        if (intervalMillis > ALARM_INTERVAL_MAX_MILLIS) {
            // Clamp to 1–4 minutes. A 5-minute request becomes 4 minutes, and 30 seconds or a
            // negative value becomes 1 minute.
            intervalMillis = ALARM_INTERVAL_MAX_MILLIS;
        } else if (intervalMillis < ALARM_INTERVAL_MIN_MILLIS) {
            intervalMillis = ALARM_INTERVAL_MIN_MILLIS;
        }

        long triggerAtMillis = 0;
        // This must run before getBroadcast below. Once FLAG_UPDATE_CURRENT creates the
        // PendingIntent, the check would always return true.
        if (isScheduling(context)) {
            triggerAtMillis = SystemClock.elapsedRealtime() + intervalMillis;
            LogUtil.i(TAG, "Schedule next polling alarms. interval(millis): " + intervalMillis);
        } else {
            triggerAtMillis = SystemClock.elapsedRealtime() + ALARM_INITIAL_DELAY;
            LogUtil.i(TAG, "Schedule first polling alarms. first delay(ms): " + ALARM_INITIAL_DELAY + " interval(ms): "+ intervalMillis);
        }

        Intent intent = new Intent();
        intent.setAction(POLLING_ACTION);
        // The service reads this value to compute the next step. Extras are not part of
        // PendingIntent matching, so FLAG_UPDATE_CURRENT overwrites them on the existing
        // PendingIntent.
        intent.putExtra(POLLING_ALARM_INTERVAL, intervalMillis);

        PendingIntent pi = PendingIntent.getBroadcast(
                // context
                context,
                // request code
                ALARM_REQUEST_CODE,
                // intent
                intent,
                // flags
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Setting an alarm with an equal PendingIntent replaces the previous repeating alarm, so
        // only one polling schedule exists. Inexact timing lets the OS shift deliveries.
        am.setInexactRepeating(
                // type
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                // triggerAtMillis
                triggerAtMillis,
                // intervalMillis 간격으로 polling 요청
                intervalMillis,
                // operation
                pi
        );
    }

    /**
     * polling을 다시 예약한다.
     * <p>초기상태 설정 후 첫 polling은 ALARM_INITIAL_DELAY 후 실행된다.
     * @param context 컨텍스트
     */
    public static void resetSchedule(Context context) {

        // Unlike schedule, this ignores isScheduling. It always restarts with the 10-second delay
        // and the 2-minute interval.
        long intervalMillis = ALARM_INTERVAL_DEFAULT_MILLIS;
        long triggerAtMillis = 0;
        LogUtil.i(TAG, "Reset schedule. first delay(ms): " + ALARM_INITIAL_DELAY + " interval(ms): "+ intervalMillis);
        triggerAtMillis = SystemClock.elapsedRealtime() + ALARM_INITIAL_DELAY;

        Intent intent = new Intent();
        intent.setAction(POLLING_ACTION);
        intent.putExtra(POLLING_ALARM_INTERVAL, intervalMillis);

        PendingIntent pi = PendingIntent.getBroadcast(
                // context
                context,
                // request code
                ALARM_REQUEST_CODE,
                // intent
                intent,
                // flags
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.setInexactRepeating(
                // type
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                // triggerAtMillis
                triggerAtMillis,
                // intervalMillis 간격으로 polling 요청
                intervalMillis,
                // operation
                pi
        );
    }

    /**
     * 스케줄링 되어 있는지 여부 확인
     * @param context 컨텍스트
     * @return true: 스케줄 등록 되어있음, false: 스케줄 등록 되어있지 않음.
     */
    public static boolean isScheduling(Context context){
        Intent intent = new Intent();
        intent.setAction(POLLING_ACTION);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                ALARM_REQUEST_CODE,
                intent, PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns null instead of creating one, so this check has no side effect.
        return pendingIntent != null;
    }

    /**
     * 스케줄 제거.
     * @param context 컨텍스트
     */
    public static void cancelSchedule(Context context) {
        Intent intent = new Intent();
        intent.setAction(POLLING_ACTION);

        //pendingIntent가 이미 생성되어 있는지 체크한다. 없다면 null이 리턴된다.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                ALARM_REQUEST_CODE,
                intent, PendingIntent.FLAG_NO_CREATE);
        //pendingIntent가 이미 생성되어 있다면 스케줄을 cancel한다.
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            // Without cancelling the PendingIntent itself, it would still exist and isScheduling
            // would keep returning true.
            pendingIntent.cancel();
        }
    }

    /**
     * {@inheritDoc}
     * <p>polling service를 시작하거나 메시지를 보여주는 작업을 처리한다.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every error is swallowed so that a failed broadcast does not crash the process.
        try {
            String action = intent.getAction();
            if (POLLING_ACTION.equals(action)) {
                startMessageCheckService(context, intent);
            } else if (POLLING_MESSAGE_ACTION.equals(action)) {
                onReceiveMessage(context, intent);
            } else {
                // Any other action routed here starts the default 2-minute schedule. If an alarm
                // already exists, it is replaced and the 10-second first delay does not apply.
                schedule(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * POLLING_ACTION에 해당되는 broadcast를 수신했을 때 PollingService를 시작하는 작업을 담당한다.
     * @param context intent를 받는 context
     * @param intent context가 수신한 intent
     */
    public void startMessageCheckService(Context context, Intent intent) {
        LogUtil.i(TAG, "Start message check service.");
        try {
            Intent serviceIntent = new Intent(context, PollingService.class);
            //다음 polling 설정을 중간 값이 아닌 필요한 값으로 설정하기 위해서
            serviceIntent.putExtra(POLLING_ALARM_INTERVAL, intent.getLongExtra(POLLING_ALARM_INTERVAL, ALARM_INTERVAL_DEFAULT_MILLIS));
            // The wake lock taken here is released only by completeWakefulIntent in
            // PollingService.checkMessage.
            startWakefulService(context, serviceIntent);
        } catch (Throwable e) {
            LogUtil.i(TAG, "Error on start message check service.", e);
        }
    }

    /**
     * 받은 push message에 대해 처리한다.<br/>
     */
    public void onReceiveMessage(Context context, Intent intent) {
        // If parsing or handling throws, this stays null or holds the parsed map. onReceivePush
        // below still runs in both cases.
        HashMap<String, Object> messageData = null;
        try {
            String msgData = intent.getStringExtra(POLLING_MESSAGE_BODY);
            messageData = DataUtil.parseJSON(msgData);

            handlePushMessage(context, messageData);
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on handling received message from agent.", e);
        }
        // This is outside the try, so it runs even when handlePushMessage failed.
        PushManager.getInstance().onReceivePush(context, messageData);
    }

    /**
     * 받은 push message에 대해 알림 작업을 지시한다. <br/>
     * @see PushManager#handlePushMessage
     */
    public void handlePushMessage(Context context, HashMap pushData) {
        PushManager.getInstance().handlePushMessage(context, pushData, getGatewayClass(), getSmallIcon(), getLargeIcon(), getColor());
    }

}
