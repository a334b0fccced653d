package net.mivonor.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.AuthManager;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.net.HttpRequest;
import net.mivonor.net.NetworkException;
import net.mivonor.net.RequestException;
import net.mivonor.net.ServerException;
import net.mivonor.net.TimeoutException;
import net.mivonor.push.gcm.GCMRegistrationIntentService;
import net.mivonor.push.mqtt.AgentService;
import net.mivonor.push.polling.PollingBroadcastReceiver;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StringUtil;

public class PushManager {
    public static final String TAG = "push";
    /**
     * Created on the first getInstance call and then reused, so every cached field below is shared
     * by all callers in the process.
     */
    private static PushManager instance;

    // keys
    public static final String PREF_NAME = "pref";
    public static final String PREF_GCM_TOKEN = "gcmToken";
    public static final String PREF_MESSAGE_EXPIRED_SECONDS = "messageExpiredSeconds";
    public static final String PREF_PUSH_BASE_URL = "pushBaseUrl";
    public static final String PREF_PUSH_DETAIL_URL = "pushDetailUrl";
    public static final String PREF_PUSH_READ_URL = "pushReadUrl";
    public static final String PREF_PUSH_POLLING_MESSAGE_URL = "pushPollingMessageUrl";
    public static final String PREF_PUSH_APP_ID = "pushAppId";
    public static final String PREF_PUSH_ENABLED = "pushEnabled";
    /**
     * Set to true only inside requestRegister's success callback and removed by clear; initialize
     * treats a missing or false value as a first run and always registers.
     */
    public static final String PREF_PUSH_INITIALIZED = "push_init_v2";
    /**
     * getEnvironmentPrefKey appends "_" and the app ID to this key, so each app ID keeps its own
     * stored environment string.
     */
    public static final String PREF_PUSH_REGISTERED_ENVIRONMENT = "pushRegisteredEnvironment";
    public static final String PREF_MIPUSH_APP_ID = "miPushAppID";
    public static final String PREF_MIPUSH_APP_KEY = "miPushAppKey";
    public static final String PREF_MIPUSH_REGISTRATION_ID = "miPushRegistrationID";

    // keys
    public static final String  ANDROID = "android";
    public static final String TOPIC = "topic";
    public static final String KEEP_ALIVE_SECONDS = "keepAliveSeconds";
    public static final String MODEL = "model";
    public static final String OS = "os";
    public static final String OS_VERSION = "os_version";
    public static final String APP_VERSION = "app_version";
    public static final String HOST_NAME = "hostname";
    public static final String PORT = "port";
    /**
     * Sent as user_token whenever the user is not authenticated or the auth manager returns an
     * empty API token, so the parameter is never null or empty.
     */
    public static final String USER_TOKEN_NOT_LOGIN = "1";
    public static final String DEVICE_ID = "device_id";
    public static final String USER_TOKEN = "user_token";
    public static final String APP_ID = "app_id";
    public static final String PUSH_TYPE = "push_type";
    public static final String PUSH_KEY = "push_key";

    // api result keys
    public static final String SUCCESS = "success";
    public static final String DATA = "data";

    // push api keys
    public static final String ON = "on";
    public static final String OFF = "off";

    /**
     * Sent as "on" or "off" by the register and setting tasks; updateRegister reads it back from
     * the "data" map of the setting info response.
     */
    public static final String PUSH_ALERT = "push_alert";
    /**
     * Looked up in ComponentManager app info by enableGCM; its string form is parsed with
     * Boolean.valueOf.
     */
    public static final String PUSH_ENABLE_GCM = "pushEnableGcm";
    /**
     * Looked up in ComponentManager app info by enablePolling; a missing value leaves polling off.
     */
    public static final String PUSH_ENABLE_POLLING = "pushEnablePolling";

    // push message result keys
    public static final String  MSG_TYPE = "msg_type";
    public static final String MSG_ID = "msg_id";
    public static final String SHORT_MSG = "short_msg";
    public static final String LINK_URL = "link_url";
    public static final String EPOCH_TIME = "epoch_time";
    public static final String HAS_DETAIL = "has_detail";
    public static final String TITLE = "title";
    public static final String PUSH_IMG = "push_img";
    public static final String PAYLOAD = "payload";

    public static final String MQTT_MESSAGE_ACTION = "net.mivonor.push.mqtt.MESSAGE";
    public static final String MQTT_MESSAGE_TOPIC = "net.mivonor.push.mqtt.MESSAGE_TOPIC";
    public static final String MQTT_MESSAGE_BODY = "net.mivonor.push.mqtt.MESSAGE_BODY";
    public static final String ACTION_AGENT_RESTART = "net.mivonor.push.mqtt.RESTART";
    public static final String ACTION_AGENT_REFRESH = "net.mivonor.push.mqtt.REFRESH";

    /**
     * getMessageExpiredSeconds does not clamp to this floor; any value below it is replaced by the
     * one-day default, so a stored 30 yields 86400, not 60.
     */
    public static final int MQTT_MIN_EXPIRED_SECONDS = 60;
    public static final int MQTT_DEFAULT_EXPIRED_SECONDS = 60 * 60 * 24; // one day

    /**
     * Both timeouts are 20 000 ms and are applied to every request made by requestPushAPI.
     */
    public static final int API_CONNECTION_TIMEOUT_MILL = 20 * 1000;
    public static final int API_READ_TIMEOUT_MILL = 20 * 1000;

    /**
     * Tells a shared listener which task produced a callback; each AsyncTask below passes a fixed
     * value.
     */
    public enum PushAPIType {
        REGISTER, DEREGISTER, CHANGE_SETTING, SETTING_INFO, MQTT_SUBSCRIBE_INFO, PUSH_READ, PUSH_DETAIL_INFO
    }

    /**
     * Both callbacks are called from an AsyncTask's onPostExecute, so they run on the main thread;
     * response can be null when the request failed before JSON was parsed or when the data root
     * key was absent.
     */
    public interface PushAPIListener {
        void onSuccessPushAPI(PushAPIType pushAPIType, PushType pushType, String url, HashMap response);
        void onErrorPushAPI(PushAPIType pushAPIType, PushType pushType, String url, ErrorCode errorCode,
                            HashMap response);
    }

    /**
     * Null until loadPushType, getPushType, initialize or a setter assigns it; register,
     * requestRegister, activate, deActivate and stopService read the field directly, so they
     * depend on one of those having run first.
     */
    private PushType pushType;
    /**
     * Empty or null means "not loaded yet": getPushBaseURL then reads PREF_PUSH_BASE_URL, and the
     * register, deregister, setting, info and subscribe URLs are built from it.
     */
    private String pushBaseURL;
    private String pushAppID;
    /**
     * Zero means not yet read from preferences; getMessageExpiredSeconds loads it lazily and
     * replaces values below the minimum.
     */
    private int expiredSeconds;
    private String pushRegisterURL;
    private String pushDeregisterURL;
    private String pushChangeSettingURL;
    private String pushSettingInfoURL;
    private String pushMQTTSubscribeURL;
    private String pushDetailInfoURL;
    private String pushPollingMessageURL;
    private String pushReadURL;
    /**
     * Built lazily by getPushPreference with whichever context is passed first.
     */
    private PushPreference pushPreference;

    /**
     * Lookup table for bytesToHex; index is a nibble value 0..15.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Lazy creation with no locking; the first caller creates the instance and later callers get
     * the same object.
     */
    public static PushManager getInstance() {
        if (instance == null)
            instance = new PushManager();
        return instance;
    }

    private PushManager() {

    }

    /**
     * Removing the initialized flag and this app ID's environment string makes the next initialize
     * take the first-run path and register again.
     */
    public void clear(final Context context) {
        removeInitialized(context);
        removePushRegisteredEnvironment(context, getPushAppID(context));
    }

    /**
     * Uses the cached pushType field; if it is still null, or is a type other than HTTP or MQTT,
     * nothing is stopped.
     */
    public void stopService(final Context context) {
        if (PushType.HTTP.equals(pushType)) {
            PollingBroadcastReceiver.cancelSchedule(context);
        }
        else if (PushType.MQTT.equals(pushType)) {
            // Checked first so stopService is only sent when the agent is reported as running.
            if (AgentService.isServiceRunning(context)) {
                Intent serviceIntent = new Intent(context, AgentService.class);
                context.stopService(serviceIntent);
            }
        }
    }

    /**
     * Delegates to DeviceUtil; loadDeviceID below calls a different DeviceUtil method.
     */
    public String getDeviceID(final Context context) {
        return DeviceUtil.getDeviceID(context);
    }

    public String loadDeviceID(final Context context) {
        return DeviceUtil.loadDeviceID(context);
    }

    /**
     * Only removes colons, so "AA:BB:CC" becomes "AABBCC"; no hashing is applied despite the name.
     */
    public static String getHash(String mac) {
        String hash = mac.replace(":", "");
        return hash;
    }

    /**
     * Produces two uppercase hex characters per byte, high nibble first, so the output is always
     * twice the input length and an empty array yields "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // The & 0xFF turns the signed byte into 0..255; without it a byte of -1 would give a
            // large value after >>> 4 and index outside hexArray. Example: byte -1 gives v = 255,
            // so "FF"; byte 10 gives "0A".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The returned object is cached, so later calls ignore their context argument.
     */
    public PushPreference getPushPreference(Context context) {
        if (pushPreference == null) {
            pushPreference = new PushPreference(context);
        }
        return pushPreference;
    }

    /**
     * Reads false when the key has never been written, so push counts as disabled until setEnabled
     * or setEnabledIfNotRegistered stores a value.
     */
    public static boolean isEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean enabled = pref.getBoolean(PREF_PUSH_ENABLED, false);
        return enabled;
    }

    /**
     * apply() writes asynchronously, but the in-memory SharedPreferences value is updated at once,
     * so an isEnabled call right after sees the new value.
     */
    protected static void setEnabled(Context context, boolean enable) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_PUSH_ENABLED, enable);
        editor.apply();
    }

    /**
     * Writes only when the key has never been stored, so a choice made earlier (true or false) is
     * kept; updateRegister uses this to default logged-out first runs to enabled.
     */
    protected static void setEnabledIfNotRegistered(Context context, boolean enable) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (!pref.contains(PREF_PUSH_ENABLED)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(PREF_PUSH_ENABLED, enable);
            editor.apply();
        }
    }

    /**
     * False when absent, which initialize and shouldReregister treat as "never registered".
     */
    public static boolean isInitialized(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        boolean enabled = pref.getBoolean(PREF_PUSH_INITIALIZED, false);
        return enabled;
    }

    protected static void setInitialized(Context context, boolean flag) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PREF_PUSH_INITIALIZED, flag);
        editor.apply();
    }

    /**
     * Removes the key rather than writing false; isInitialized reads both cases as false.
     */
    protected static void removeInitialized(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_PUSH_INITIALIZED);
        editor.apply();
    }

    /**
     * A stored type always wins; decidePushType runs only when nothing is stored, and its result
     * is saved so later calls return the same type until setPushType or initialize overwrites it.
     */
    public PushType loadPushType(final Context context) {
        PushType type = getPushPreference(context).getPushType(null);
        if (type == null) {
            pushType = decidePushType(context);
            getPushPreference(context).setPushType(pushType);
        }
        else {
            pushType = type;
        }
        return pushType;
    }

    /**
     * Checks run in a fixed order: MiPush when the device build matches, then GCM when Play
     * services are available and GCM is allowed, then HTTP polling when enabled by app info, else
     * DEFAULT_TYPE. No branch names MQTT, so MQTT comes only through DEFAULT_TYPE, a stored
     * preference or an explicit setPushType.
     */
    public PushType decidePushType(final Context context) {
        PushType type;
        if (availableMiPush(context))
            type = PushType.MIPUSH;
        else if (availableGoogleService(context) && enableGCM(context))
            type = PushType.GCM;
        else if (enablePolling(context))
            type = PushType.HTTP;
        else
            type = PushType.DEFAULT_TYPE;
        return type;
    }

    /**
     * Updates both the field and the stored preference; the single-argument setPushType further
     * down changes only the field.
     */
    public void setPushType(final Context context, PushType pushType) {
        this.pushType = pushType;
        getPushPreference(context).setPushType(pushType);
    }

    /**
     * Returns null when no GCM token has been stored, which initialize treats as a reason to
     * re-register.
     */
    public static String getPrefGCMToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(PREF_GCM_TOKEN, null);
        return token;
    }

    public static void setPrefGCMToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_GCM_TOKEN, token);
        editor.apply();
    }

    /**
     * Stores both values that register later reads to call MiPushClient.registerPush.
     */
    public static void setMiPushEnvironment(Context context, String appID, String appKey) {
        setPrefMiPushAppID(context, appID);
        setPrefMiPushAppKey(context, appKey);
    }

    public static String getPrefMiPushAppID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(PREF_MIPUSH_APP_ID, null);
    }

    public static void setPrefMiPushAppID(Context context, String appID) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_MIPUSH_APP_ID, appID);
        editor.apply();
    }

    public static String getPrefMiPushAppKey(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return pref.getString(PREF_MIPUSH_APP_KEY, null);
    }

    public static void setPrefMiPushAppKey(Context context, String appKey) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_MIPUSH_APP_KEY, appKey);
        editor.apply();
    }

    /**
     * Null until a registration ID has been saved; getPushKey returns it as the push key for
     * MiPush.
     */
    public static String getPrefMiPushRegistrationID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(PREF_MIPUSH_REGISTRATION_ID, null);
        return token;
    }

    public static void setPrefMiPushRegistrationID(Context context, String registrationID) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREF_MIPUSH_REGISTRATION_ID, registrationID);
        editor.apply();
    }

    /**
     * Generic string access to the same "pref" file used by every key above.
     */
    public String getPushServicePreference(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String value = pref.getString(key, null);
        return value;
    }

    public void setPushServicePreference(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void removePushServicePreference(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Joins eight values with "_" in a fixed order, for example
     * deviceID_pushKey_appID_userToken_osVersion_versionCode_true_GCM. A change in any of them,
     * such as logging in (new user token), an app update, toggling enabled or a new GCM token,
     * makes isPushEnvironmentChanged return true. The string is only compared for equality, so an
     * "_" inside a value does no harm.
     */
    public String generatePushEnvironment(final Context context, String appID, String token, PushType pushType) {
        String osVersion = DeviceUtil.getOSVersion();
        String appVersion = String.valueOf(DeviceUtil.getVersionCode(context));
        String deviceID = DeviceUtil.loadDeviceID(context);
        // Uses loadPushType rather than the pushType argument, so the key comes from the stored
        // type, and decidePushType runs and its result is stored if no type was saved yet.
        String pushKey = loadPushKey(context);
        boolean enabled = isEnabled(context);
        String environment = deviceID + "_" + pushKey + "_" + appID + "_" + token + "_" + osVersion
                + "_" + appVersion + "_" + enabled + "_" + pushType;
        return environment;
    }

    /**
     * Example: appID "a1" gives "pushRegisteredEnvironment_a1".
     */
    public String getEnvironmentPrefKey(String appID) {
        String key = PREF_PUSH_REGISTERED_ENVIRONMENT + "_" + appID;
        return key;
    }

    public String getPushRegisteredEnvironment(final Context context, String appID) {
        String preferenceKey = getEnvironmentPrefKey(appID);
        String environment = getPushServicePreference(context, preferenceKey);
        return environment;
    }

    /**
     * Called only after a successful register API response, so the stored string reflects what the
     * server last accepted.
     */
    public void setPushRegisteredEnvironment(final Context context, String appID, String token, PushType pushType) {
        String preferenceKey = getEnvironmentPrefKey(appID);
        String environment = generatePushEnvironment(context, appID, token, pushType);
        setPushServicePreference(context, preferenceKey, environment);
    }

    public void removePushRegisteredEnvironment(final Context context, String appID) {
        String preferenceKey = getEnvironmentPrefKey(appID);
        removePushServicePreference(context, preferenceKey);
    }

    /**
     * When nothing was stored, the existing value is null and equals returns false, so a missing
     * record always counts as changed.
     */
    public boolean isPushEnvironmentChanged(final Context context, String appID, String token, PushType pushType) {
        String currentEnvironment = generatePushEnvironment(context, appID, token, pushType);
        String existingEnvironment = getPushRegisteredEnvironment(context, appID);
        return !currentEnvironment.equals(existingEnvironment);
    }

    /**
     * Falls back to loadPushType, which may decide and store a type as a side effect.
     */
    public PushType getPushType(Context context) {
        if (pushType == null)
            pushType = loadPushType(context);
        return pushType;
    }

    /**
     * Changes only the in-memory field; after a process restart loadPushType returns the stored
     * preference again.
     */
    public void setPushType(PushType pushType) {
        this.pushType = pushType;
    }

    public String getPushTypeString(Context context) {
        PushType type = getPushType(context);
        return type.getTypeString();
    }

    /**
     * Resolves the key with the cached type; loadPushKey below reads the stored type instead.
     */
    public String getPushKey(Context context) {
        return getPushKey(context, getPushType(context));
    }

    public String loadPushKey(Context context) {
        return getPushKey(context, loadPushType(context));
    }

    /**
     * An empty or null field is refilled from preferences on each call; the result stays null if
     * no app ID was ever stored.
     */
    public String getPushAppID(Context context) {
        if (pushAppID == null || pushAppID.length() == 0)
            pushAppID = getPushServicePreference(context, PREF_PUSH_APP_ID);
        return pushAppID;
    }

    public void setPushAppID(Context context, String pushAppID) {
        this.pushAppID = pushAppID;
        setPushServicePreference(context, PREF_PUSH_APP_ID, pushAppID);
    }

    /**
     * Same lazy fill as getPushAppID; the endpoint getters below append fixed paths to this value.
     */
    public String getPushBaseURL(Context context) {
        if (pushBaseURL == null || pushBaseURL.length() == 0)
            pushBaseURL = getPushServicePreference(context, PREF_PUSH_BASE_URL);
        return pushBaseURL;
    }

    public void setPushBaseURL(Context context, String pushBaseURL) {
        this.pushBaseURL = pushBaseURL;
        setPushServicePreference(context, PREF_PUSH_BASE_URL, pushBaseURL);
    }

    /**
     * Uses pushRegisterURL when it is non-empty, otherwise the base URL plus "/user/register"; for
     * base B this gives B/user/register.
     */
    public String getPushRegisterURL(Context context) {
        return pushRegisterURL != null && pushRegisterURL.length() > 0 ? pushRegisterURL : getPushBaseURL(context) + "/user/register";
    }

    /**
     * Same fallback rule as the register URL, with the "/user/deregister" path.
     */
    public String getPushDeregisterURL(Context context) {
        return pushDeregisterURL != null && pushDeregisterURL.length() > 0 ? pushDeregisterURL : getPushBaseURL(context) + "/user/deregister";
    }

    /**
     * Both activate and deActivate send their on/off setting to this URL.
     */
    public String getPushChangeSettingURL(Context context) {
        return pushChangeSettingURL != null && pushChangeSettingURL.length() > 0 ? pushChangeSettingURL : getPushBaseURL(context) + "/user/push_alert";
    }

    /**
     * updateRegister reads the server's current push_alert setting from this URL.
     */
    public String getPushSettingInfoURL(Context context) {
        return pushSettingInfoURL != null && pushSettingInfoURL.length() > 0 ? pushSettingInfoURL : getPushBaseURL(context) + "/user/push_info";
    }

    public String getPushMQTTSubscribeURL(Context context) {
        return pushMQTTSubscribeURL != null && pushMQTTSubscribeURL.length() > 0 ? pushMQTTSubscribeURL : getPushBaseURL(context) + "/user/mqtt_subscribe";
    }

    /**
     * Looks at the field, then the stored preference, and only then falls back to the base URL
     * plus "/user/push_message".
     */
    public String getPushPollingMessageURL(Context context, String appID) {
        if (pushPollingMessageURL == null || pushPollingMessageURL.length() == 0)
            pushPollingMessageURL = getPushServicePreference(context, PREF_PUSH_POLLING_MESSAGE_URL);
        return pushPollingMessageURL != null && pushPollingMessageURL.length() > 0 ? pushPollingMessageURL
                : getPushBaseURL(context) + "/user/push_message";
    }

    public void setPushPollingMessageURL(Context context, String appID, String url) {
        this.pushPollingMessageURL = url;
        setPushServicePreference(context, PREF_PUSH_POLLING_MESSAGE_URL, url);
    }

    /**
     * Unlike the other endpoint getters there is no fallback path, so this returns null when no
     * read URL was ever configured.
     */
    public String getPushReadURL(Context context, String appID) {
        if (pushReadURL == null || pushReadURL.length() == 0)
            pushReadURL = getPushServicePreference(context, PREF_PUSH_READ_URL);
        return pushReadURL;
    }

    public void setPushReadURL(Context context, String appID, String pushReadURL) {
        this.pushReadURL = pushReadURL;
        setPushServicePreference(context, PREF_PUSH_READ_URL, pushReadURL);
    }

    /**
     * The fallback is built from ComponentManager's base URL, not the push base URL, so it stays
     * non-empty even when push settings are missing.
     */
    public String getPushDetailInfoURL(Context context, String appID) {
        if (pushDetailInfoURL == null || pushDetailInfoURL.length() == 0) {
            pushDetailInfoURL = getPushServicePreference(context, PREF_PUSH_DETAIL_URL);
        }
        return pushDetailInfoURL != null && pushDetailInfoURL.length() > 0 ? pushDetailInfoURL :
                ComponentManager.getInstance().getBaseUrl() + "/asia/api/push/getPushDetailInfo.do";
    }

    public void setPushDetailInfoURL(Context context, String appID, String pushDetailInfoURL) {
        this.pushDetailInfoURL = pushDetailInfoURL;
        setPushServicePreference(context, PREF_PUSH_DETAIL_URL, pushDetailInfoURL);
    }

    /**
     * Trace: field 0 and stored "3600" gives 3600; stored "abc" is skipped by the digit check,
     * leaves 0 and gives 86400; stored "30" is loaded, fails the minimum and gives 86400, which is
     * also cached in the field.
     */
    public int getMessageExpiredSeconds(Context context) {
        if (expiredSeconds <= 0) {
            String strExpiredSeconds = getPushServicePreference(context, PREF_MESSAGE_EXPIRED_SECONDS);
            if (strExpiredSeconds != null && StringUtil.isDigit(strExpiredSeconds))
                expiredSeconds = Integer.valueOf(strExpiredSeconds);
        }
        if (expiredSeconds < MQTT_MIN_EXPIRED_SECONDS)
            expiredSeconds = MQTT_DEFAULT_EXPIRED_SECONDS;
        return expiredSeconds;
    }

    /**
     * Stores the raw value even when it is below the minimum; the getter substitutes the default
     * when it reads it.
     */
    public void setMessageExpiredSeconds(Context context, int seconds) {
        this.expiredSeconds = seconds;
        setPushServicePreference(context, PREF_MESSAGE_EXPIRED_SECONDS, String.valueOf(seconds));
    }

    /**
     * Checks the build brand, then the manufacturer, then the build host, each lower-cased with
     * Locale.US so the match is independent of the device locale; the first match logs which field
     * triggered it.
     */
    public static boolean availableMiPush(Context context) {
        boolean available = false;
        if (Build.BRAND.toLowerCase(Locale.US).contains("xiaomi")) {
            available = true;
            LogUtil.i(TAG, "should use MiPush. BRAND: " + Build.BRAND);
        }
        else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("xiaomi")) {
            available = true;
            LogUtil.i(TAG, "should use MiPush. MANUFACTURER: " + Build.MANUFACTURER);
        }
        else if (Build.HOST.toLowerCase(Locale.US).contains("miui")) {
            available = true;
            LogUtil.i(TAG, "should use MiPush. HOST: " + Build.HOST);
        }
        return available;
    }

    /**
     * Only ConnectionResult.SUCCESS counts; a missing, disabled or outdated Play services install
     * all return false.
     */
    public static boolean availableGoogleService(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }
    
    /**
     * Devices whose country ISO is "cn" never use GCM. Elsewhere a missing app-info value means
     * allowed, while a present value is parsed case-insensitively, so "TRUE" enables GCM and "yes"
     * disables it.
     */
    public static boolean enableGCM(Context context) {
        boolean enabled = false;
        String country = DeviceUtil.getCountryIso(context);
        if ("cn".equals(country)) {
            enabled = false;
        }
        else {
            Object value = ComponentManager.getInstance().getAppInfo(PUSH_ENABLE_GCM);
            if (value != null) {
                enabled = Boolean.valueOf(value.toString());
            }
            else {
                enabled = true;
            }
        }
        return enabled;
    }
    
    /**
     * Opt-in, unlike GCM: a missing value leaves polling disabled, and only a string that parses
     * as true enables it.
     */
    public static boolean enablePolling(Context context) {
        boolean enabled = false;
        Object value = ComponentManager.getInstance().getAppInfo(PUSH_ENABLE_POLLING);
        if (value != null) {
            enabled = Boolean.valueOf(value.toString());
        }
        else {
            enabled = false;
        }
        return enabled;
    }
    
    /**
     * GCM uses the stored token and MiPush the stored registration ID, both null until the
     * matching registration stores them; every other type, including HTTP and MQTT, uses the
     * device ID.
     */
    public static String getPushKey(Context context, PushType pushType) {
        String pushKey;
        if (PushType.GCM.equals(pushType))
            pushKey = getPrefGCMToken(context);
        else if (PushType.MIPUSH.equals(pushType))
            pushKey = getPrefMiPushRegistrationID(context);
        else
            pushKey = PushManager.getInstance().getDeviceID(context);
        return pushKey;
    }

    /**
     * Requires a non-null context, app ID, base URL and detail URL, and returns after logging if
     * any is missing or empty; the read URL and expiry are optional, and an expiry of zero or less
     * keeps the stored one.
     */
    public void initialize(final Context context, String appID, String pushBaseURL, String pushDetailURL, String pushReadURL, int expiredSeconds) {
        LogUtil.i(TAG, "[Initialize push]");

        if (context == null) {
            LogUtil.e(TAG, "Fail to initialize push. Invalid parameter context");
            return;
        }

        if (appID == null || appID.length() == 0) {
            LogUtil.e(TAG, "Fail to initialize push. Invalid parameter appID");
            return;
        }

        if (pushBaseURL == null || pushBaseURL.length() == 0) {
            LogUtil.e(TAG, "Fail to initialize push. Invalid parameter pushBaseURL");
            return;
        }

        if (pushDetailURL == null || pushDetailURL.length() == 0) {
            LogUtil.e(TAG, "Fail to initialize push. Invalid parameter pushDetailURL");
            return;
        }

        // set push info
        pushType = decidePushType(context);
        getPushPreference(context).setPushType(pushType);
        // The returned ID is discarded here; the environment string and request parameters built
        // later read the device ID again through DeviceUtil.
        loadDeviceID(context);
        setPushAppID(context, appID);
        setPushBaseURL(context, pushBaseURL);
        // The detail and read URLs are first passed through ContentsMatcher.getMatchedString and
        // the result is what gets stored.
        setPushDetailInfoURL(context, appID, ContentsMatcher.getMatchedString(context, pushDetailURL, null, null));

        if (pushReadURL != null && pushReadURL.length() > 0) {
            setPushReadURL(context, appID, ContentsMatcher.getMatchedString(context, pushReadURL, null, null));
        }

        if (expiredSeconds > 0) {
            setMessageExpiredSeconds(context, expiredSeconds);
        }

        // The polling URL comes from ComponentManager rather than a parameter, and is only
        // overwritten when non-empty, so an earlier stored value survives an empty one.
        String pollingUrl = ComponentManager.getInstance().getPushPollingMessageUrl();
        if (pollingUrl != null && pollingUrl.length() > 0) {
            setPushPollingMessageURL(context, appID, pollingUrl);
        }

        // Clean up
        try {
            // 폴링이 실행중이나 새로 결정된 pushType 이 다를 경우 폴링 종료
            if (!PushType.HTTP.equals(pushType)) {
                // Runs only when the new type is not HTTP, so a polling schedule left from an
                // earlier HTTP decision does not keep running next to the new transport.
                boolean scheduled = PollingBroadcastReceiver.isScheduling(context);
                if (scheduled) {
                    PollingBroadcastReceiver.cancelSchedule(context);
                    LogUtil.w(TAG, "Cancel polling schedule because of push type is changed to " + pushType);
                }
            }

            // Agent Service가 실행중이나 새로 결정된 pushType이 다를 경우 Agent Service 종료
            if (!PushType.MQTT.equals(pushType)) {
                boolean running = AgentService.isServiceRunning(context);
                if (running) {
                    Intent intent = new Intent(context, AgentService.class);
                    context.stopService(intent);
                    LogUtil.w(TAG, "Stop agent because of push type is changed to " + pushType);
                }
            }
        }
        catch (Throwable t) {
            // Any failure while checking or stopping the old transport is printed and ignored so
            // that registration below still happens.
            t.printStackTrace();
        }

        // register
        if (isInitialized(context)) {
            if (LogUtil.DEBUG) {
                LogUtil.d(TAG, "Device ID: " + getDeviceID(context));
                if (PushType.GCM.equals(pushType))
                    LogUtil.d(TAG, "Current GCM Token: " + getPrefGCMToken(context));
                else if (PushType.MIPUSH.equals(pushType))
                    LogUtil.d(TAG, "Current MiPush registrationID: " + getPrefMiPushRegistrationID(context));
            }
            // Passes the user token from getPushUserToken as the token, matching what
            // requestRegister stores on success, so logging in or out alone counts as a change.
            boolean changed = isPushEnvironmentChanged(context, appID, getPushUserToken(context), pushType);
            if (changed) {
                LogUtil.w(TAG, "[Status: Changed] Re-register push. appID: " + appID + " pushType: " + pushType);
                // Update push api server
                updateRegister(context);
            }
            else {
                LogUtil.i(TAG, "[Status: No change] appID: " + appID + " pushType: " + pushType);
                // With no environment change, each transport gets its own health check: MQTT
                // re-registers only if the agent is not running, GCM only if no token is stored,
                // MiPush always re-registers to refresh its registration ID, HTTP re-registers
                // only when no schedule exists, and any other type always re-registers.
                if (PushType.MQTT.equals(pushType)) {
                    boolean running = AgentService.isServiceRunning(context);
                    if (!running) {
                        LogUtil.w(TAG, "Agent is not running. Re-register push.");
                        updateRegister(context);
                    }
                }
                else if (PushType.GCM.equals(pushType)) {
                    String token = getPrefGCMToken(context);
                    if (TextUtils.isEmpty(token)) {
                        LogUtil.w(TAG, "Not found GCM token. Re-register push.");
                        updateRegister(context);
                    }
                }
                else if (PushType.MIPUSH.equals(pushType)) {
                    LogUtil.w(TAG, "Update MiPush registrationID. Re-register push.");
                    updateRegister(context);
                }
                else if (PushType.HTTP.equals(pushType)) {
                    boolean scheduled = PollingBroadcastReceiver.isScheduling(context);
                    if (scheduled) {
                        // Already scheduled: schedule is called again without any call to the push
                        // server.
                        PollingBroadcastReceiver.schedule(context);
                    }
                    else {
                        LogUtil.w(TAG, "Polling service is not running. Re-register push.");
                        updateRegister(context);
                    }
                }
                else {
                    updateRegister(context);
                }
            }
        }
        else {
            LogUtil.w(TAG, "[Status: First run] Register push. appID: " + appID + " pushType: " + pushType);
            updateRegister(context);
        }
    }

    /**
     * When initialized, compares environments using the cached pushAppID and pushType fields
     * rather than reloading them; when not initialized, re-registration is wanted only for an
     * authenticated user.
     */
    public boolean shouldReregister(final Context context) {
        boolean should = false;
        if (isInitialized(context)) {
            String userToken = getPushUserToken(context);
            should = PushManager.getInstance().isPushEnvironmentChanged(
                    context, pushAppID, userToken, pushType);
        }
        else {
            final AuthManager authManager = AuthManager.getInstance();
            should = authManager.isAuthenticated(context);
        }
        return should;
    }

    /**
     * Only the HTTP branch and the fallback branch call the server register API directly here;
     * MiPush hands registration to MiPushClient and GCM starts GCMRegistrationIntentService.
     */
    public void register(final Context context) {
        if (PushType.MIPUSH.equals(pushType)) {
            LogUtil.i(TAG, "Start register MiPush.");
            // Routes the MiPush SDK's own logging to Android Log under this class's tag: entries
            // with a throwable at error level, plain messages at debug level, and tag changes are
            // ignored.
            LoggerInterface newLogger = new LoggerInterface() {
                @Override
                public void setTag(String tag) {
                    // ignore
                }

                @Override
                public void log(String content, Throwable t) {
                    Log.e(TAG, content, t);
                }

                @Override
                public void log(String content) {
                    Log.d(TAG, content);
                }
            };
            Logger.setLogger(context, newLogger);

            // Read from the values saved by setMiPushEnvironment; both are null if that was never
            // called.
            String appID = getPrefMiPushAppID(context);
            String appKey = getPrefMiPushAppKey(context);
            LogUtil.d(TAG, "MiPush appID: " + appID);
            MiPushClient.registerPush(context, appID, appKey);
        }
        else if (PushType.GCM.equals(pushType)) {
            Intent intent = new Intent(context, GCMRegistrationIntentService.class);
            context.startService(intent);
        }
        else if (PushType.HTTP.equals(pushType)) {
            requestRegister(context);
        }
        else {
            requestRegister(context);
        }
    }

    /**
     * The success callback sets the initialized flag and saves the environment before restarting
     * any transport, so a later initialize sees "no change"; a failed call stores nothing, so the
     * next initialize retries. It then runs the optional "onRegisterPush" environment handler with
     * the server response.
     */
    public void requestRegister(final Context context) {
        PushAPIListener listener = new PushAPIListener() {
            @Override
            public void onSuccessPushAPI(PushAPIType pushAPIType, PushType pushType, String url, HashMap response) {
                setInitialized(context, true);
                // Uses the pushType reported by the task, which PushRegisterTask fills in via
                // loadPushType when the field was null, so the saved environment matches the type
                // actually sent.
                setPushRegisteredEnvironment(context, getPushAppID(context), getPushUserToken(context), pushType);
                if (PushType.MQTT.equals(pushType)) {
                    Log.i(TAG, "Restart agent after call register API.");
                    // The register response's "data" map carries the broker host, topic, port and
                    // keep-alive that addAgentInfoToIntent copies into the agent intent.
                    startAgentService(context, response);
                }
                else if (PushType.HTTP.equals(pushType)) {
                    Log.i(TAG, "Restart polling scheduler after call register API.");
                    PollingBroadcastReceiver.resetSchedule(context);
                }
                Object value = ComponentManager.getInstance().getEnvironmentProperty("onRegisterPush");
                if (value != null) {
                    LogUtil.i(PushManager.TAG, "onRegisterPush execute: " + value + " response: " + response);
                    ComponentManager.getInstance().execute(context, null, value, response);
                }
            }

            @Override
            public void onErrorPushAPI(PushAPIType pushAPIType, PushType pushType, String url, ErrorCode errorCode,
                                       HashMap response) {
                LogUtil.e(PushManager.TAG, "Fail to register push. error: " + errorCode + " response: " + response);
                Object value = ComponentManager.getInstance().getEnvironmentProperty("onFailRegisterPush");
                if (value != null) {
                    LogUtil.i(PushManager.TAG, "onFailRegisterPush execute: " + value + " response: " + response);
                    ComponentManager.getInstance().execute(context, null, value, response);
                }
            }
        };
        // The local enabled flag decides whether push_alert is sent as "on" or "off".
        boolean pushUse = isEnabled(context);
        requestRegister(listener, context, pushType,
                this.pushAppID, getPushRegisterURL(context), pushUse);
    }

    /**
     * Neither callback changes the initialized flag or the saved environment; both only log and
     * run the optional deregister handler scripts.
     */
    public void requestDeRegister(final Context context) {
        PushAPIListener listener = new PushAPIListener() {
            @Override
            public void onSuccessPushAPI(PushAPIType pushAPIType, PushType pushType, String url, HashMap response) {
                LogUtil.i(PushManager.TAG, "Success to deregister push. response: " + response);
                Object value = ComponentManager.getInstance().getEnvironmentProperty("onDeregisterPush");
                if (value != null) {
                    LogUtil.i(PushManager.TAG, "onDeregisterPush execute: " + value + " response: " + response);
                    ComponentManager.getInstance().execute(context, null, value, response);
                }
            }

            @Override
            public void onErrorPushAPI(PushAPIType pushAPIType, PushType pushType, String url, ErrorCode errorCode,
                                       HashMap response) {
                LogUtil.e(PushManager.TAG, "Fail to deregister push. error: " + errorCode + " response: " + response);
                Object value = ComponentManager.getInstance().getEnvironmentProperty("onFailDeregisterPush");
                if (value != null) {
                    LogUtil.i(PushManager.TAG, "onFailDeregisterPush execute: " + value + " response: " + response);
                    ComponentManager.getInstance().execute(context, null, value, response);
                }
            }
        };
        requestDeregister(listener, context, pushType, this.pushAppID, getPushDeregisterURL(context));
    }

    /**
     * The flag is set before anything else so that, if push was never initialized, the initialize
     * call below registers with push_alert "on". If no app ID was ever stored, initialize logs an
     * error and returns without registering.
     */
    public void activate(final Context context) {
        setEnabled(context, true);
        final boolean initialized = isInitialized(context);
        if (!initialized) {
            String appID = PushManager.getInstance().getPushAppID(context);
            initialize(context, appID, PushManager.getInstance().getPushBaseURL(context), PushManager.getInstance().getPushDetailInfoURL(context, appID),
                    PushManager.getInstance().getPushReadURL(context, appID), PushManager.getInstance().getMessageExpiredSeconds(context));
            return;
        }
        // Both callbacks restart the local transport, so an MQTT agent that is not connected is
        // re-registered and polling is rescheduled even when the setting call to the server
        // failed.
        PushAPIListener listener = new PushAPIListener() {
            @Override
            public void onSuccessPushAPI(PushAPIType pushAPIType, PushType pushType, String url, HashMap joResponse) {
                LogUtil.d(PushManager.TAG, "Success to enable push");
                setEnabled(context, true);
                if (PushType.MQTT.equals(pushType)) {
                    boolean agentConnected = AgentService.isAgentConnected(context);
                    if (!agentConnected)
                        register(context);
                }
                else if (PushType.HTTP.equals(pushType)) {
                    PollingBroadcastReceiver.schedule(context);
                }
            }
            @Override
            public void onErrorPushAPI(PushAPIType pushAPIType, PushType pushType, String url, ErrorCode errorCode,
                                       HashMap joResponse) {
                LogUtil.e(PushManager.TAG, "Fail to enable push");
                if (PushType.MQTT.equals(pushType)) {
                    boolean agentConnected = AgentService.isAgentConnected(context);
                    if (!agentConnected)
                        register(context);
                }
                else if (PushType.HTTP.equals(pushType)) {
                    PollingBroadcastReceiver.schedule(context);
                }
            }
        };
        requestEnable(listener, context, pushType,
                getPushAppID(context), getPushChangeSettingURL(context));
    }

    /**
     * The flag is cleared before the request so the app treats push as off immediately even if the
     * server call fails; this method does not stop the polling schedule or the agent.
     */
    public void deActivate(final Context context) {
        setEnabled(context, false);
        PushAPIListener listener = new PushAPIListener() {
            @Override
            public void onSuccessPushAPI(PushAPIType pushAPIType, PushType pushType, String url, HashMap joResponse) {
                LogUtil.d(TAG, "Success to disable push");
                setEnabled(context, false);
            }
            @Override
            public void onErrorPushAPI(PushAPIType pushAPIType, PushType pushType, String url, ErrorCode errorCode,
                                       HashMap joResponse) {
                LogUtil.e(TAG, "Fail to disable push");
            }
        };
        requestDisable(listener, context, pushType,
                getPushAppID(context), getPushChangeSettingURL(context));
    }

    /**
     * Logged-in users first fetch the server's setting so the local enabled flag follows the
     * account; logged-out users register directly, defaulting to enabled only on a first run.
     */
    public void updateRegister(final Context context) {
        AuthManager authManager = AuthManager.getInstance();
        boolean logged = authManager.isAuthenticated(context);
        if (logged) {
            PushAPIListener listener = new PushAPIListener() {
                @Override
                public void onSuccessPushAPI(PushAPIType pushAPIType, PushType pushType, String url, HashMap joResponse) {
                    if (joResponse != null) {
                        // Trace: a response with data.push_alert "off" sets enabled false and then
                        // calls register, so requestRegister sends push_alert "off". If "data" is
                        // absent register is not called; an empty push_alert is tested at the next
                        // step.
                        HashMap joData = (HashMap)joResponse.get(DATA);
                        if (joData != null) {
                            String pushAlert = DataUtil.getString(joData, PUSH_ALERT);
                            // Any non-empty value other than "on" counts as off; an empty value
                            // skips both the flag update and register.
                            if (pushAlert.length() > 0) {
                                setEnabled(context, ON.equals(pushAlert) ? true : false);
                                register(context);
                            }
                        }
                    }
                }
                @Override
                public void onErrorPushAPI(PushAPIType pushAPIType, PushType pushType, String url, ErrorCode errorCode,
                                           HashMap joResponse) {
                    // A response whose success flag is false turns push on locally; register then
                    // runs whatever the error, so a failed info call does not block registration.
                    if (joResponse != null) {
                        boolean success = DataUtil.getBoolean(joResponse, SUCCESS);
                        if (!success)
                            setEnabled(context, true);
                    }
                    register(context);
                }
            };
            requestInfo(listener, context, pushType,
                    getPushAppID(context), getPushSettingInfoURL(context));
        }
        else {
            boolean initialized = isInitialized(context);
            if (!initialized)
                PushManager.setEnabledIfNotRegistered(context, true);
            register(context); // re-register
        }
    }

    /**
     * Both callbacks are empty, so the outcome of marking a message read is only visible in the
     * task's log output.
     */
    public void requestRead(final Context context, String msgID, String msgType) {
        PushAPIListener listener = new PushAPIListener() {
            @Override
            public void onSuccessPushAPI(PushAPIType pushAPIType, PushType pushType, String url, HashMap joResponse) {
                // pass
            }
            @Override
            public void onErrorPushAPI(PushAPIType pushAPIType, PushType pushType, String url, ErrorCode errorCode,
                                       HashMap joResponse) {

            }
        };
        requestPushRead(listener, context, pushType,
                getPushAppID(context), getPushReadURL(context, pushAppID), msgID, msgType);
    }

    /**
     * All three of host, topic and port must be present and valid, otherwise nothing is added and
     * the intent is returned unchanged after logging. Example: host "h", topic "t", port 1883 and
     * keep-alive 0 add host, topic and port extras but no keep-alive extra.
     */
    public static Intent addAgentInfoToIntent(Intent agentIntent, HashMap joData) {
        String strHostName = DataUtil.getString(joData, HOST_NAME);
        String strTopic = DataUtil.getString(joData, TOPIC);
        int port = DataUtil.getInt(joData, PORT);
        int keepAlivePeriod = DataUtil.getInt(joData, KEEP_ALIVE_SECONDS);
        if (strHostName.length() > 0 && strTopic.length() > 0 && port > 0) {
            agentIntent.putExtra("BROKER_HOST_NAME", strHostName);
            agentIntent.putExtra("BROKER_TOPIC", strTopic);
            if (port > 0)
                agentIntent.putExtra("BROKER_PORT", port);
            if (keepAlivePeriod > 0)
                agentIntent.putExtra("KEEP_ALIVE_SECONDS", keepAlivePeriod);
        }
        else {
            LogUtil.e(TAG, "Fail to parse connection information of agent. Invalid response"
                    + " hostName: " + strHostName
                    + " topic: " + strTopic
                    + " port: " + port);
        }
        return agentIntent;
    }

    /**
     * A null context does nothing; a null response or a missing "data" map still starts the agent,
     * just without broker extras. Any Throwable from startService is logged and not passed on.
     */
    public static void startAgentService(final Context context, HashMap joPushAPIResponse) {
        if (context != null) {
            Intent agentIntent = new Intent(context, AgentService.class);
            if (joPushAPIResponse != null) {
                HashMap joData = (HashMap)joPushAPIResponse.get(DATA);
                if (joData != null)
                    addAgentInfoToIntent(agentIntent, joData);
            }
            try {
                context.startService(agentIntent);
            } catch (Throwable t) {
                LogUtil.e(PushManager.TAG, "Fail to start push agent service.", t);
            }
        }
    }

    public static void startAgentService(final Context context) {
        startAgentService(context, null);
    }

    /**
     * The epoch time is read as milliseconds, then the expiry seconds are added. Example: a
     * message sent 25 hours ago with the default 86400 seconds expires at 24 hours, which is
     * before now, so it is expired. A null or non-digit time is never treated as expired.
     */
    public boolean isExpired(Context context, String epochTime) {
        if (epochTime != null && StringUtil.isDigit(epochTime)) {
            long ts = Long.valueOf(epochTime);
            Calendar expiredDate = Calendar.getInstance();
            expiredDate.setTimeInMillis(ts);
            expiredDate.add(Calendar.SECOND, getMessageExpiredSeconds(context));
            Calendar now = Calendar.getInstance();
            if (expiredDate.before(now))
                return true;
        }
        return false;
    }

    /**
     * Same path as handlePushMessage but with showNotification false, so the gateway activity is
     * opened directly instead of posting a notification.
     */
    public void onClickPushMessage(final Context context, final HashMap payload,
                              final Class<?> gatewayClass, int icon, int largeIconID, int accentColor) {
        handlePushMessage(context, payload, gatewayClass, icon,
                BitmapFactory.decodeResource(context.getResources(), largeIconID), accentColor, false);
    }

    /**
     * Decodes the large icon from a resource ID and asks for a notification to be posted.
     */
    public void handlePushMessage(final Context context, final HashMap payload,
                              final Class<?> gatewayClass, int smallIcon, int largeIconID, int accentColor) {
        handlePushMessage(context, payload, gatewayClass, smallIcon,
                BitmapFactory.decodeResource(context.getResources(), largeIconID), accentColor, true);
    }

    /**
     * Reads the message ID and type, takes the app ID from the payload when present, and uses the
     * app label as the default title. Expired MQTT messages are dropped. Payloads that already
     * carry a link and have_detail true are shown directly; otherwise the server's detail response
     * replaces the payload. Any Throwable, including a failed package lookup, is logged and the
     * message is dropped.
     */
    protected void handlePushMessage(final Context context, final HashMap payload,
                              final Class<?> gatewayClass, int smallIcon, Bitmap largeIcon, int accentColor, final boolean showNotification) {
        try {
            final String msgID = DataUtil.getString(payload, MSG_ID);
            final String msgType = DataUtil.getString(payload, MSG_TYPE);
            final String appID = payload.containsKey(APP_ID) ? DataUtil.getString(payload, APP_ID)
                    : PushManager.getInstance().getPushAppID(context);
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getApplicationContext().getPackageName(), 0);
            final String appName = context.getPackageManager().getApplicationLabel(appInfo).toString();
            final PushType pushType = PushManager.getInstance().getPushType(context);
            LogUtil.i(TAG, "onReceive msgId: " + msgID + " msgType: " + msgType
                    + " pushType: " + pushType + " appID: " + appID);

            // Only MQTT messages are age-checked; messages from other transports are shown
            // regardless of their epoch time.
            if (PushType.MQTT.equals(pushType) && payload.containsKey(EPOCH_TIME)) {
                String time = DataUtil.getString(payload, EPOCH_TIME);
                if (isExpired(context, time)) {
                    String when = new Date(Long.valueOf(DataUtil.getString(payload, EPOCH_TIME))).toString();
                    LogUtil.w(TAG, "Ignore expired message id: " + msgID
                            + " type: " + msgType + " time: " + when);
                    return;
                }
            }

            if (payload.containsKey(LINK_URL) && DataUtil.getBoolean(payload, HAS_DETAIL)) {
                onReceivePushDetail(context, payload, appName, msgID, msgType, smallIcon, largeIcon, accentColor, gatewayClass, showNotification);
            }
            else {
                String url = PushManager.getInstance().getPushDetailInfoURL(context, appID);
                // The success callback passes the server response, already narrowed to the data
                // root by PushDetailInfoTask, as the payload, so title, message, link and image
                // come from the server rather than the push.
                PushAPIListener listener = new PushAPIListener() {
                    @Override
                    public void onSuccessPushAPI(PushAPIType pushAPIType, PushType pushType, String url,
                                                 HashMap response) {
                        onReceivePushDetail(context, response, appName, msgID, msgType, smallIcon, largeIcon, accentColor, gatewayClass, showNotification);
                    }

                    @Override
                    public void onErrorPushAPI(PushAPIType pushAPIType, PushType pushType,
                                               String url, ErrorCode errorCode, HashMap joResponse) {
                        LogUtil.e(TAG, "Fail to get push detail info. error: " + errorCode.getErrorMessage());
                    }
                };
                requestPushDetailInfo(listener, context, pushType, appID, url, msgID, msgType);
            }
        }
        catch (Throwable t) {
            LogUtil.e(TAG, "Error on onReceive.", t);
        }
    }

    /**
     * The payload's title falls back to the app name when empty. When showNotification is true, a
     * message without an image is shown at once, while one with an image URL loads it through
     * Glide with memory and disk caching turned off and passes it to NotificationPictureTarget
     * along with the config. When false, the gateway activity is started with the link as its data
     * URI.
     */
    public void onReceivePushDetail(final Context context, final HashMap payload,
                              String appName, String msgId, String msgType,
                              int icon, Bitmap largeIcon, int accentColor, final Class<?> gatewayClass, final boolean showNotification) {
        try {
            String title = DataUtil.getString(payload, TITLE);
            if (title.length() == 0)
                title = appName;
            String message = DataUtil.getString(payload, SHORT_MSG);
            String link = DataUtil.getString(payload, LINK_URL);
            String imageUrl = DataUtil.getString(payload, PUSH_IMG);
            NotificationConfig config = new NotificationConfig();
            config.msgID = msgId;
            config.msgType = msgType;
            config.title = title;
            config.message = message;
            config.link = link;
            config.payload = payload;
            config.smallIcon = icon;
            config.largeIcon = largeIcon;
            config.color = accentColor;
            config.gatewayClass = gatewayClass;

            if (showNotification) {
                if (TextUtils.isEmpty(imageUrl)) {
                    PushManager.getInstance().showNotification(context, config);
                }
                else {
                    Glide.with(context)
                            .load(imageUrl)
                            .asBitmap()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new NotificationPictureTarget(context, config));
                }
            }
            else {
                // This direct launch carries only the link; unlike showNotification it adds no
                // message ID, type or payload extras.
                Intent resultIntent = new Intent(context, gatewayClass);
                resultIntent.setData(Uri.parse(link));
                // FLAG_ACTIVITY_NEW_TASK is needed for Android to start an activity from a context
                // that is not an Activity, such as a service or receiver.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                context.startActivity(resultIntent);
            }
        }
        catch (Throwable t) {
            LogUtil.e(TAG, "Error on parse push detail.", t);
        }
    }

    /**
     * Builds the tap intent from the gateway class with the link as data plus message ID, type and
     * the payload as JSON. It then posts the notification under the message ID as tag and its hash
     * as ID, so a second message with the same ID replaces the first instead of adding a new
     * entry.
     */
    public void showNotification(Context context, NotificationConfig config) {
        Intent resultIntent = new Intent(context, config.gatewayClass);
        resultIntent.setData(Uri.parse(config.link));
        resultIntent.putExtra(PushManager.MSG_ID, config.msgID);
        resultIntent.putExtra(PushManager.MSG_TYPE, config.msgType);
        if (config.payload != null)
            resultIntent.putExtra(PushManager.PAYLOAD, DataUtil.toJSONString(config.payload));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

        // PendingIntent identity ignores extras, so each message's own request code (its
        // notification ID) keeps its msg ID and payload extras apart from another with the same link.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context, config.msgID.hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // PRIORITY_MAX and DEFAULT_ALL make the notification as prominent as the support builder
        // allows on older releases; auto-cancel removes it once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(config.smallIcon)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(config.title)
                .setContentText(config.message)
                .setWhen(new Date().getTime())
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setTicker(config.message)
                .setDefaults(Notification.DEFAULT_ALL); // default set vibrate, lights and sound

        if (config.largeIcon != null) {
            builder.setLargeIcon(config.largeIcon);
        }

        // The big-picture style is used only for a usable bitmap (non-null, positive height, not
        // recycled); otherwise big-text style lets a long message expand in full.
        if (config.bigPicture != null
                && config.bigPicture.getHeight() > 0
                && !config.bigPicture.isRecycled()) {
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
            style.setBigContentTitle(config.title);
            style.setSummaryText(config.message);
            style.bigPicture(config.bigPicture);
            builder.setStyle(style);
        }
        else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
            style.setBigContentTitle(config.title);
            style.bigText(config.message);
            builder.setStyle(style);
        }

        // setColor is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(config.color);
        }

        Notification notification = builder.build();
        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(config.msgID, config.msgID.hashCode(), notification);
    }

    /**
     * Runs the optional "onReceivePush" handler, preferring the current activity and its main
     * component as the execution context when one exists; failures are printed and not passed on.
     */
    public void onReceivePush(Context context, HashMap joPayload) {
        Object value = ComponentManager.getInstance().getEnvironmentProperty("onReceivePush");
        if (value != null) {
            Context c = context;
            ComponentView component = null;
            try {
                if (ComponentManager.getInstance().getCurrentActivity() != null) {
                    c = ComponentManager.getInstance().getCurrentActivity();
                    component = ComponentManager.getInstance().getCurrentActivity().getMainComponent();
                }
                LogUtil.v(PushManager.TAG, "onReceivePush execute: " + value + " payload: " + joPayload);
                ComponentManager.getInstance().execute(c, component, value, joPayload);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Same as onReceivePush but for the "onClickPush" handler, run when a push is tapped.
     */
    public void onClickPush(Context context, HashMap joPayload) {
        Object value = ComponentManager.getInstance().getEnvironmentProperty("onClickPush");
        if (value != null) {
            Context c = context;
            ComponentView component = null;
            try {
                if (ComponentManager.getInstance().getCurrentActivity() != null) {
                    c = ComponentManager.getInstance().getCurrentActivity();
                    component = ComponentManager.getInstance().getCurrentActivity().getMainComponent();
                }
                LogUtil.v(PushManager.TAG, "onClickPush execute: " + value + " payload: " + joPayload);
                ComponentManager.getInstance().execute(c, component, value, joPayload);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Each request builds a fresh task, since an AsyncTask instance can execute only once;
     * parameters are gathered in the task constructor on the calling thread, and execute must be
     * called from the main thread.
     */
    public void requestRegister(PushAPIListener listener, Context context, PushType pushType,
                                String appID, String registerURL, boolean pushUse) {
        PushRegisterTask task = new PushRegisterTask(listener, context, pushType, appID, registerURL, pushUse);
        task.execute();
    }


    public void requestDeregister(PushAPIListener listener, Context context, PushType pushType,
                                           String appID, String deregisterURL) {
        PushDeregisterTask task = new PushDeregisterTask(listener, context, pushType, appID, deregisterURL);
        task.execute();
    }

    /**
     * Enable and disable share PushSettingTask and differ only in sending push_alert "on" or
     * "off".
     */
    public void requestEnable(PushAPIListener listener, Context context, PushType pushType,
                                   String appID, String changeSettingURL) {
        requestSet(listener, context, pushType, appID, changeSettingURL, true);
    }

    public void requestDisable(PushAPIListener listener, Context context, PushType pushType,
                                  String appID, String changeSettingURL) {
        requestSet(listener, context, pushType, appID, changeSettingURL, false);
    }

    public void requestSet(PushAPIListener listener, Context context, PushType pushType,
                           String appID, String changeSettingURL, boolean pushUse) {
        PushSettingTask task = new PushSettingTask(listener, context, pushType, appID, changeSettingURL, pushUse);
        task.execute();
    }



    /**
     * Reports as SETTING_INFO with the full response, so updateRegister reads the "data" map
     * itself.
     */
    public void requestInfo(PushAPIListener listener, Context context, PushType pushType,
                          String appID, String infoURL) {
        PushInfoTask task = new PushInfoTask(listener, context, pushType, appID, infoURL);
        task.execute();
    }

    /**
     * Not a data-root task: the listener gets the full parsed response.
     */
    public void requestMQTTSubscribeInfo(PushAPIListener listener, Context context, PushType pushType,
                            String appID, String infoURL) {
        PushMQTTSubcribeInfoTask task = new PushMQTTSubcribeInfoTask(listener, context, pushType, appID, infoURL);
        task.execute();
    }

    public void requestPushDetailInfo(PushAPIListener listener, Context context, PushType pushType,
                                         String appID, String pushDetailInfoURL, String msgID, String msgType) {
        PushDetailInfoTask task = new PushDetailInfoTask(listener, context, pushType,
                appID, pushDetailInfoURL, msgID, msgType);
        task.execute();
    }

    public void requestPushRead(PushAPIListener listener, Context context, PushType pushType,
                                      String appID, String pushReadURL, String msgID, String msgType) {
        PushReadTask task = new PushReadTask(listener, context, pushType,
                appID, pushReadURL, msgID, msgType);
        task.execute();
    }

    /**
     * Returns the auth manager's API token only for an authenticated user with a non-empty token;
     * every other case yields "1".
     */
    public static String getPushUserToken(final Context context)
    {
        String pushUserToken = null;

        final AuthManager authManager = AuthManager.getInstance();
        final boolean logged = authManager.isAuthenticated(context);
        if (logged)
            pushUserToken = AuthManager.getInstance().getAPIToken(context);

        if (pushUserToken == null || pushUserToken.length() == 0)
            pushUserToken = USER_TOKEN_NOT_LOGIN;

        return pushUserToken;
    }

    /**
     * Returns a new map that callers add their own keys to; a null pushType is resolved with
     * getPushType, which may decide and store one. Note that app_version here is the version name,
     * while the environment string uses the version code.
     */
    public static HashMap<String, Object> getPushDefaultParams(final Context context, String appID, PushType pushType)
    {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        if (pushType == null)
            pushType = PushManager.getInstance().getPushType(context);

        parameters.put(USER_TOKEN, getPushUserToken(context));
        parameters.put(APP_ID, appID);
        parameters.put(DEVICE_ID, PushManager.getInstance().getDeviceID(context));
        parameters.put(OS, ANDROID);
        parameters.put(OS_VERSION, DeviceUtil.getOSVersion());
        parameters.put(APP_VERSION, DeviceUtil.getVersionName(context));
        parameters.put(MODEL, DeviceUtil.getModel());
        parameters.put("mid", ComponentManager.getInstance().getMID(context));
        parameters.put(PUSH_KEY, getPushKey(context, pushType));
        parameters.put(PUSH_TYPE, pushType.getTypeString());

        return parameters;
    }

    /**
     * errorCode is always set by requestPushAPI; response can be null on transport errors or a
     * missing data root, and can be non-null on failure when the server answered with success
     * false.
     */
    public static class PushAPIResponse {
        public ErrorCode errorCode;
        public HashMap response;
    }

    public static PushAPIResponse requestPushAPI(final Context context, String url, HashMap<String, Object> parameters) {
        return requestPushAPI(context, url, parameters, null);
    }

    /**
     * Blocking call that POSTs the parameters with 20-second timeouts, then parses the text as
     * JSON; it is run from doInBackground, not the main thread. With a data root key the result is
     * narrowed to that nested map. Example: {"result":{"success":true}} with root "result" gives
     * SUCCESS; {"success":true} with the same root gives a null response and NOT_DEFINED_ERROR.
     */
    public static PushAPIResponse requestPushAPI(final Context context, String url,
                                                 HashMap<String, Object> parameters, String dataRootKey) {
        PushAPIResponse result = new PushAPIResponse();

        ErrorCode errorCode = ErrorCode.NOT_DEFINED_ERROR;
        HashMap response;
        String textResponse = null;
        try {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setTimeoutConnection(API_CONNECTION_TIMEOUT_MILL);
            httpRequest.setTimeoutRead(API_READ_TIMEOUT_MILL);
            httpRequest.setPostMethod(true);
            // Cookie sync is skipped for a null context, so the request still goes out without
            // shared cookies.
            if (context != null)
                httpRequest.enableCookieSync(context);
            if (LogUtil.DEBUG)
                LogUtil.v(PushManager.TAG, "start request push api: " + url);
            textResponse = httpRequest.request(context, url, parameters);
            response = DataUtil.parseJSON(textResponse);
            if (dataRootKey != null && dataRootKey.length() > 0)
                response = (HashMap)response.get(dataRootKey);
            result.response = response;
            // A null response leaves errorCode at NOT_DEFINED_ERROR; only a parsed map decides
            // between SUCCESS and RECEIVED_FAILURE_MESSAGE.
            if (response != null) {
                boolean success = DataUtil.getBoolean(response, SUCCESS);
                errorCode = success ? ErrorCode.SUCCESS : ErrorCode.RECEIVED_FAILURE_MESSAGE;
            }
        } catch (TimeoutException e) {
            errorCode = ErrorCode.TIMEOUT;
            LogUtil.e(PushManager.TAG, "Error on push api.", e);
        } catch (NetworkException e) {
            errorCode = ErrorCode.NOT_CONNECTED;
            LogUtil.e(PushManager.TAG, "Error on push api.", e);
        } catch (ServerException e) {
            errorCode = ErrorCode.INTERNAL_SERVER_ERROR;
            LogUtil.e(PushManager.TAG, "Error on push api.", e);
        } catch (RequestException e) {
            errorCode = ErrorCode.RESPONSE_FAILURE;
            LogUtil.e(PushManager.TAG, "Error on push api.", e);
        } catch (IOException e) {
            errorCode = ErrorCode.BAD_RESPONSE;
            LogUtil.e(PushManager.TAG, "Error on push api.", e);
        } catch (Throwable e) {
            errorCode = ErrorCode.BAD_RESPONSE;
            LogUtil.e(PushManager.TAG, "Error on push api.", e);
        }
        if (LogUtil.DEBUG) {
            // the user token is an API credential and is kept out of the log
            HashMap<String, Object> loggedParameters = parameters != null ? new HashMap<String, Object>(parameters) : null;
            if (loggedParameters != null)
                loggedParameters.remove(USER_TOKEN);
            LogUtil.v(TAG, "finish request push api: " + url
                    + "\n parameters: " + loggedParameters
                    + "\n error code: " + errorCode
                    + "\n response: " + textResponse);
        }
        result.errorCode = errorCode;
        return result;
    }

    /**
     * Marks a message read with the default parameters plus msg_id and msg_type; the response is
     * narrowed to the data root key, and the result is reported as PUSH_READ on the main thread.
     */
    private static class PushReadTask extends AsyncTask<Object, Integer, PushAPIResponse> {
        PushAPIListener listener;
        Context context;
        PushType pushType;
        String appID, url, msgID, msgType, dataRoot;
        HashMap<String, Object> parameters;

        public PushReadTask(PushAPIListener listener, Context context, PushType pushType,
                                 String appID, String url, String msgID, String msgType) {
            this.listener = listener;
            this.context = context;
            this.pushType = pushType;
            this.appID = appID;
            this.url = url;
            this.msgID = msgID;
            this.msgType = msgType;
            // Falls back to "result" when ComponentManager gives no data root key, so success is
            // read from that nested map.
            this.dataRoot = ComponentManager.getInstance().getDataRootKey();
            if (TextUtils.isEmpty(this.dataRoot))
                this.dataRoot = "result";
            parameters = PushManager.getPushDefaultParams(context, appID, pushType);
            this.parameters.put(PushManager.MSG_ID, this.msgID);
            this.parameters.put(PushManager.MSG_TYPE, this.msgType);
        }

        @Override
        protected PushAPIResponse doInBackground(Object... params) {
            PushAPIResponse result = PushManager.requestPushAPI(context, url, parameters, dataRoot);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(PushManager.TAG, "Start to request push read.");
        }

        /**
         * Runs on the main thread; result is never null because requestPushAPI always returns an
         * object, and a null listener just skips the callback.
         */
        @Override
        protected void onPostExecute(PushAPIResponse result) {
            if (ErrorCode.SUCCESS.equals(result.errorCode)) {
                LogUtil.i(PushManager.TAG, "Success to request push read.");
                if (listener != null)
                    listener.onSuccessPushAPI(PushAPIType.PUSH_READ, pushType, url, result.response);
            }
            else {
                LogUtil.e(PushManager.TAG, "Fail to request push read."
                        + " error message: " + result.errorCode.getLocalizedMessage(context)
                        + " response: " + result.response
                        + " appID: " + appID
                        + " pushType: " + pushType);
                if (listener != null)
                    listener.onErrorPushAPI(PushAPIType.PUSH_READ, pushType, url, result.errorCode, result.response);
            }
        }
    }

    /**
     * Fetches message detail with msg_id and msg_type added; the response is narrowed to the data
     * root so the listener gets the map holding title, short_msg, link_url and push_img.
     */
    private static class PushDetailInfoTask extends AsyncTask<Object, Integer, PushAPIResponse> {
        PushAPIListener listener;
        Context context;
        PushType pushType;
        String appID, url, msgID, msgType, dataRoot;
        HashMap<String, Object> parameters;

        public PushDetailInfoTask(PushAPIListener listener, Context context, PushType pushType,
                                         String appID, String url, String msgID, String msgType) {
            this.listener = listener;
            this.context = context;
            this.pushType = pushType;
            this.appID = appID;
            this.url = url;
            this.msgID = msgID;
            this.msgType = msgType;

            // Same data root rule as PushReadTask: an empty key from ComponentManager becomes
            // "result".
            this.dataRoot = ComponentManager.getInstance().getDataRootKey();
            if (TextUtils.isEmpty(this.dataRoot))
                this.dataRoot = "result";

            parameters = PushManager.getPushDefaultParams(context, appID, pushType);
            parameters.put(PushManager.MSG_ID, this.msgID);
            parameters.put(PushManager.MSG_TYPE, this.msgType);
        }

        @Override
        protected PushAPIResponse doInBackground(Object... params) {
            PushAPIResponse result = PushManager.requestPushAPI(context, url, parameters, dataRoot);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.i(PushManager.TAG, "Start to request push detail info.");
        }

        @Override
        protected void onPostExecute(PushAPIResponse result) {
            if (ErrorCode.SUCCESS.equals(result.errorCode)) {
                LogUtil.i(PushManager.TAG, "Success to request push detail info.");
                if (listener != null)
                    listener.onSuccessPushAPI(PushAPIType.PUSH_DETAIL_INFO, pushType, url, result.response);
            }
            else {
                LogUtil.e(PushManager.TAG, "Fail to request push detail info."
                        + " error message: " + result.errorCode.getLocalizedMessage(context)
                        + " response: " + result.response
                        + " appID: " + appID
                        + " pushType: " + pushType);
                if (listener != null)
                    listener.onErrorPushAPI(PushAPIType.PUSH_DETAIL_INFO, pushType, url, result.errorCode, result.response);
            }
        }
    }

    /**
     * Sends only the default parameters and reports the whole parsed response as
     * MQTT_SUBSCRIBE_INFO.
     */
    private static class PushMQTTSubcribeInfoTask extends AsyncTask<Object, Integer, PushAPIResponse> {
        PushAPIListener listener;
        Context context;
        PushType pushType;
        String appID, url;
        HashMap<String, Object> parameters;

        public PushMQTTSubcribeInfoTask(PushAPIListener listener, Context context, PushType pushType,
                                 String appID, String url) {
            this.listener = listener;
            this.context = context;
            this.pushType = pushType;
            this.appID = appID;
            this.url = url;

            parameters = PushManager.getPushDefaultParams(context, appID, pushType);
        }

        @Override
        protected PushAPIResponse doInBackground(Object... params) {
            PushAPIResponse result = PushManager.requestPushAPI(context, url, parameters);
            return result;
        }

        @Override
        protected void onPostExecute(PushAPIResponse result) {
            if (ErrorCode.SUCCESS.equals(result.errorCode)) {
                LogUtil.i(PushManager.TAG, "Success to request MQTT subscribe info.");
                if (listener != null)
                    listener.onSuccessPushAPI(PushAPIType.MQTT_SUBSCRIBE_INFO, pushType, url, result.response);
            }
            else {
                LogUtil.e(PushManager.TAG, "Fail to request MQTT subscribe info."
                        + " error message: " + result.errorCode.getLocalizedMessage(context)
                        + " response: " + result.response
                        + " appID: " + appID
                        + " pushType: " + pushType);
                if (listener != null)
                    listener.onErrorPushAPI(PushAPIType.MQTT_SUBSCRIBE_INFO, pushType, url, result.errorCode, result.response);
            }
        }
    }

    /**
     * Sends only the default parameters and reports the whole response as SETTING_INFO, which
     * updateRegister then reads for push_alert.
     */
    private static class PushInfoTask extends AsyncTask<Object, Integer, PushAPIResponse> {
        PushAPIListener listener;
        Context context;
        PushType pushType;
        String appID, url;
        HashMap<String, Object> parameters;

        public PushInfoTask(PushAPIListener listener, Context context, PushType pushType,
                                 String appID, String url) {
            this.listener = listener;
            this.context = context;
            this.pushType = pushType;
            this.appID = appID;
            this.url = url;

            parameters = PushManager.getPushDefaultParams(context, appID, pushType);
        }

        @Override
        protected PushAPIResponse doInBackground(Object... params) {
            PushAPIResponse result = PushManager.requestPushAPI(context, url, parameters);
            return result;
        }

        @Override
        protected void onPostExecute(PushAPIResponse result) {
            if (ErrorCode.SUCCESS.equals(result.errorCode)) {
                LogUtil.i(PushManager.TAG, "Success to request push info.");
                if (listener != null)
                    listener.onSuccessPushAPI(PushAPIType.SETTING_INFO, pushType, url, result.response);
            }
            else {
                LogUtil.e(PushManager.TAG, "Fail to request push info."
                        + " error message: " + result.errorCode.getLocalizedMessage(context)
                        + " response: " + result.response
                        + " appID: " + appID
                        + " pushType: " + pushType);
                if (listener != null)
                    listener.onErrorPushAPI(PushAPIType.SETTING_INFO, pushType, url, result.errorCode, result.response);
            }
        }
    }

    /**
     * Adds push_alert "on" or "off" to the default parameters and reports as CHANGE_SETTING;
     * activate and deActivate react to the outcome.
     */
    private static class PushSettingTask extends AsyncTask<Object, Integer, PushAPIResponse> {
        PushAPIListener listener;
        Context context;
        PushType pushType;
        String appID, url;
        boolean pushUse;
        HashMap<String, Object> parameters;

        public PushSettingTask(PushAPIListener listener, Context context, PushType pushType,
                                 String appID, String url, boolean pushUse) {
            this.listener = listener;
            this.context = context;
            this.pushType = pushType;
            this.appID = appID;
            this.url = url;
            this.pushUse = pushUse;

            parameters = PushManager.getPushDefaultParams(context, appID, pushType);
            parameters.put(PUSH_ALERT, pushUse ? ON : OFF);
        }

        @Override
        protected PushAPIResponse doInBackground(Object... params) {
            PushAPIResponse result = PushManager.requestPushAPI(context, url, parameters);
            return result;
        }

        @Override
        protected void onPostExecute(PushAPIResponse result) {
            if (ErrorCode.SUCCESS.equals(result.errorCode)) {
                LogUtil.i(PushManager.TAG, "Success to request push setting.");
                if (listener != null)
                    listener.onSuccessPushAPI(PushAPIType.CHANGE_SETTING, pushType, url, result.response);
            }
            else {
                LogUtil.e(PushManager.TAG, "Fail to request push setting."
                        + " error message: " + result.errorCode.getLocalizedMessage(context)
                        + " response: " + result.response
                        + " appID: " + appID
                        + " pushType: " + pushType);
                if (listener != null)
                    listener.onErrorPushAPI(PushAPIType.CHANGE_SETTING, pushType, url, result.errorCode, result.response);
            }
        }
    }

    /**
     * Sends only the default parameters; callers get DEREGISTER and nothing local is changed here.
     */
    private static class PushDeregisterTask extends AsyncTask<Object, Integer, PushAPIResponse> {
        PushAPIListener listener;
        Context context;
        PushType pushType;
        String appID, url;
        HashMap<String, Object> parameters;

        public PushDeregisterTask(PushAPIListener listener, Context context, PushType pushType,
                           String appID, String url) {
            this.listener = listener;
            this.context = context;
            this.pushType = pushType;
            this.appID = appID;
            this.url = url;

            parameters = PushManager.getPushDefaultParams(context, appID, pushType);
        }

        @Override
        protected PushAPIResponse doInBackground(Object... params) {
            PushAPIResponse result = PushManager.requestPushAPI(context, url, parameters);
            return result;
        }

        @Override
        protected void onPostExecute(PushAPIResponse result) {
            if (ErrorCode.SUCCESS.equals(result.errorCode)) {
                LogUtil.i(PushManager.TAG, "Success to request deregister push.");
                if (listener != null)
                    listener.onSuccessPushAPI(PushAPIType.DEREGISTER, pushType, url, result.response);
            }
            else {
                LogUtil.e(PushManager.TAG, "Fail to request deregister push."
                        + " error message: " + result.errorCode.getLocalizedMessage(context)
                        + " response: " + result.response
                        + " appID: " + appID
                        + " pushType: " + pushType);
                if (listener != null)
                    listener.onErrorPushAPI(PushAPIType.DEREGISTER, pushType, url, result.errorCode, result.response);
            }
        }
    }

    /**
     * Adds push_alert to the default parameters and reports as REGISTER; requestRegister's success
     * callback is what marks push as initialized.
     */
    private static class PushRegisterTask extends AsyncTask<Object, Integer, PushAPIResponse> {
        PushAPIListener listener;
        Context context;
        String appID, url;
        boolean pushUse;
        PushType pushType;
        HashMap<String, Object> parameters;

        public PushRegisterTask(PushAPIListener listener, Context context, PushType pushType, String appID, String url, boolean pushUse) {
            // A null type is resolved before the parameters are built, so push_type and push_key
            // are never based on a null type, and the same resolved type is later handed to the
            // listener.
            if (pushType == null)
                pushType = PushManager.getInstance().loadPushType(context);
            this.listener = listener;
            this.context = context;
            this.appID = appID;
            this.url = url;
            this.pushUse = pushUse;
            this.pushType = pushType;

            parameters = PushManager.getPushDefaultParams(context, appID, pushType);
            parameters.put(PUSH_ALERT, pushUse ? ON : OFF);
        }

        @Override
        protected PushAPIResponse doInBackground(Object... params) {
            PushAPIResponse result = PushManager.requestPushAPI(context, url, parameters);
            return result;
        }

        /**
         * The pushType passed to the listener is the resolved value stored on the task, which
         * requestRegister then saves into the registered environment.
         */
        @Override
        protected void onPostExecute(PushAPIResponse result) {
            if (ErrorCode.SUCCESS.equals(result.errorCode)) {
                LogUtil.i(PushManager.TAG, "Success to register push.");
                if (listener != null)
                    listener.onSuccessPushAPI(PushAPIType.REGISTER, pushType, url, result.response);
            }
            else {
                LogUtil.e(PushManager.TAG, "Fail to request register push."
                        + " error message: " + result.errorCode.getLocalizedMessage(context)
                        + " response: " + result.response
                        + " appID: " + appID
                        + " pushType: " + pushType);
                if (listener != null)
                    listener.onErrorPushAPI(PushAPIType.REGISTER, pushType, url, result.errorCode, result.response);
            }
        }
    }
}
