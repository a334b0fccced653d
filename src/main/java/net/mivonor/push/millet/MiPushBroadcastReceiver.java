/*
 * Turns MiPush callbacks into PushManager calls. A successful register command saves the first
 * returned argument as the registration ID and then asks PushManager to register, while every
 * other result is only logged. Received and clicked messages are parsed from JSON and passed on
 * with the gateway class, icons and color that the concrete subclass supplies. The matching
 * onReceivePush or onClickPush call follows whether or not that handling failed.
 */
package net.mivonor.push.millet;

import android.content.Context;

import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;

import net.mivonor.push.PushBroadcastReceiver;
import net.mivonor.push.PushManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

/**
 * Handler for MiPush: stores the registration ID and registers it with the push API, and hands
 * received and clicked messages to PushManager.
 */
public abstract class MiPushBroadcastReceiver extends PushMessageReceiver implements PushBroadcastReceiver {
    public static String TAG = "push";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // All three checks must hold; a different command, an error code or an empty argument list
        // falls to the log below, which shows only the result code.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
                && message.getResultCode() == ErrorCode.SUCCESS
                && arguments != null && arguments.size() > 0) {
            PushManager.setPrefMiPushRegistrationID(context, arguments.get(0));
            PushManager.getInstance().requestRegister(context);
        }
        else {
            LogUtil.e(TAG, "Failed to register MiPush. resultCode: " + message.getResultCode());
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        HashMap payload = null;
        try {
            payload = DataUtil.parseJSON(message.getContent());
            PushManager.getInstance().handlePushMessage(context, payload, getGatewayClass(), getSmallIcon(), getLargeIcon(), getColor());
        }
        catch (Throwable err) {
            LogUtil.e(TAG, "Error on handling received message from MiPush.", err);
        }

        // This call sits outside the try, so it runs even when parsing or handling threw; a parse
        // failure leaves payload null here.
        PushManager.getInstance().onReceivePush(context, payload);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        HashMap payload = null;
        try {
            payload = DataUtil.parseJSON(message.getContent());
            PushManager.getInstance().onClickPushMessage(context, payload, getGatewayClass(), getSmallIcon(), getLargeIcon(), getColor());
        }
        catch (Throwable err) {
            LogUtil.e(TAG, "Error on handling clicked message from MiPush.", err);
        }

        PushManager.getInstance().onClickPush(context, payload);
    }
}
