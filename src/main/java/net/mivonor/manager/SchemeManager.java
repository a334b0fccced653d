/*
 * Routes a URI string to whichever handler claims it. App-scheme URIs are looked up in a
 * configured table and the matching action is run by ComponentManager. Outlinks, exe:, intent:,
 * tel:, mailto: and http video links each go to their own opener. The routing table comes from the
 * appUrl section of the config passed to init, which also writes it to a file under the app's
 * files directory; openAppScheme reloads it through loadFromStorage when the in-memory table is
 * null. When ComponentManager is not initialized, the URI is remembered in mPendingOpenUri and the
 * launcher activity is restarted with it as an extra, and openUriFromIntentIfNeeded replays it
 * once that extra arrives.
 */
package net.mivonor.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.mivonor.R;
import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.ComponentView;
import net.mivonor.payment.alipay.AlipayManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.FileUtil;
import net.mivonor.util.LogUtil;

/**
 * All routing state lives on the single shared instance returned by getInstance, so every caller
 * sees the same tables and the same pending URI.
 */
public class SchemeManager {
    public static final String TAG = "SchemeManager";

    /**
     * Appended to Context.getFilesDir() to form the path used by both saveToStorage and
     * loadFromStorage.
     */
    public static final String SCHEME_CACHE_PATH = "/appUrl.json";
    public static final String SCHEME_INTENT = "intent:";
    public static final String SCHEME_TELEPHONE = "tel:";
    public static final String SCHEME_MAIL = "mailto:";

    /**
     * Intent extra key that carries a URI from restartApplicationWithOpenUri to
     * openUriFromIntentIfNeeded.
     */
    public static final String OPEN_URI = "openUri";

    private static SchemeManager instance = null;
    Handler delayHandler = new Handler();
    /**
     * Maps an app-scheme path to the action handed to ComponentManager.execute. The path is the
     * URI up to '?', after extra schemes are rewritten to mAppScheme. Stays null until parse fills
     * it.
     */
    private HashMap<String, Object> mAppUrlItems;
    /**
     * Alternative prefixes accepted as the app scheme; convertToPublicSchemeIfNeeded rewrites them
     * to mAppScheme before lookup.
     */
    private ArrayList<String> mExtraSchemes;
    /**
     * Its keys are prefixes that also count as app scheme. When a path starts with a key and has
     * no table entry, the key's value becomes the execute key in openAppScheme.
     */
    private HashMap<String, Object> mExceptAppScheme;
    /**
     * Extensions are stored without the dot and in lowercase, and contains() is case-sensitive, so
     * "MP4" does not match.
     */
    private Set<String> mVideoExtension;
    /**
     * Set from the "prefix" entry by parse; while it is null or empty, canOpenAppScheme rejects
     * every URI.
     */
    private String mAppScheme = "";
    /**
     * Optional action from appExecute.scheme that openAppScheme runs before every table-matched
     * action, with the same view and contents.
     */
    private Object mSchemeExeucte;
    /**
     * The last URI sent through a restart. openUriFromIntentIfNeeded only replays an intent extra
     * equal to it, then clears it, so the same URI is not opened twice.
     */
    private String mPendingOpenUri;

    private SchemeManager() {

        initVideo();
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static SchemeManager getInstance() {
        if (instance == null) {
            instance = new SchemeManager();
        }
        return instance;
    }

    private void initVideo() {
        mVideoExtension = new HashSet<>();
        mVideoExtension.add("mp4");
        mVideoExtension.add("m3u8");
        mVideoExtension.add("3gp");
        mVideoExtension.add("ts");
        mVideoExtension.add("webm");
        mVideoExtension.add("mkv");
    }

    /**
     * Both config sections are optional. A missing appUrl leaves the current routing and the
     * cached file as they were, and a missing appExecute keeps the previous mSchemeExeucte.
     */
    public void init(Context context, HashMap config) {
        HashMap joAppUrl = DataUtil.getHashMap(config, "appUrl", null);
        if (joAppUrl != null) {
            parse(joAppUrl);
            saveToStorage(context, joAppUrl);
        }

        HashMap appExecute = DataUtil.getHashMap(config, "appExecute", null);
        if (appExecute != null) {
            mSchemeExeucte = appExecute.get("scheme");
        }
    }

    /**
     * Replaces all four routing fields at once, so a key missing from joAppUrl resets its
     * collection field to null rather than keeping the old value.
     */
    public void parse(HashMap joAppUrl) {
        mAppScheme = DataUtil.getString(joAppUrl, "prefix");
        mAppUrlItems = DataUtil.getHashMap(joAppUrl, "url", null);
        mExtraSchemes = DataUtil.getArrayList(joAppUrl, "scheme", null);
        mExceptAppScheme = DataUtil.getHashMap(joAppUrl, "exceptPrefix", null);
    }

    public static String getSchemeCachePath(Context context) {
        String dirPath = context.getFilesDir() + SCHEME_CACHE_PATH;
        return dirPath;
    }

    public void saveToStorage(Context context, HashMap joAppUrl) {
        String path = getSchemeCachePath(context);
        FileUtil.writeSerializedObject(context, joAppUrl, path);
    }

    /**
     * Restores routing from the file written by saveToStorage; a null or empty map is ignored and
     * the current fields are left as they are.
     */
    public void loadFromStorage(Context context) {
        String path = getSchemeCachePath(context);
        HashMap joAppUrl = (HashMap<String, Object>) FileUtil.readSerializedObject(context, path);
        if (joAppUrl != null && joAppUrl.size() > 0) {
            parse(joAppUrl);
        }
    }

    public String getAppScheme() {
        return mAppScheme;
    }

    public void setAppScheme(String _mAppScheme) {
        mAppScheme = _mAppScheme;
    }

    /**
     * Runs the same prefix checks as openUri, but without openUri's check on whether
     * ComponentManager is initialized.
     */
    public boolean canOpenUri(String uri) {
        return canOpenAppScheme(uri) || canOpenOutlink(uri) || canOpenExeScheme(uri) || canOpenIntent(uri) ||
                canOpenPhoneCall(uri) || canOpenMail(uri) || canOpenVideoPlayer(uri);
    }

    public boolean canOpenAppScheme(String uri) {
        boolean canOpen = false;
        // No match is possible while the prefix is unset, including through extra and except
        // prefixes.
        if (mAppScheme != null && mAppScheme.length() > 0) {
            if (uri.startsWith(mAppScheme)) {
                canOpen = true;
            } else if (mExtraSchemes != null) {
                for (String extraScheme : mExtraSchemes) {
                    if (uri.startsWith(extraScheme)) {
                        canOpen = true;
                        break;
                    }
                }
            }

            // 예외 처리
            if (!canOpen && mExceptAppScheme != null) {
                for (String key : mExceptAppScheme.keySet()) {
                    if (uri.startsWith(key)) {
                        canOpen = true;
                        break;
                    }
                }
            }
        }
        return canOpen;
    }

    public boolean canOpenExeScheme(String uri) {
        return uri.startsWith("exe:");
    }

    /**
     * The whole URI, caret included, is passed on to openOutLink by openUri.
     */
    public boolean canOpenOutlink(String uri) {
        return uri.startsWith("^");
    }

    public boolean canOpenPhoneCall(String uri) {
        return uri.startsWith(SCHEME_TELEPHONE);
    }

    public boolean canOpenMail(String uri) {
        return uri.startsWith(SCHEME_MAIL);
    }

    public boolean canOpenIntent(String uri) {
        return uri.startsWith(SCHEME_INTENT);
    }

    public boolean canOpenVideoPlayer(String uri) {
        boolean canOpen = false;
        // This test also accepts "https" URIs.
        if (uri.startsWith("http")) {
            int idxDot = uri.lastIndexOf(".");
            // The upper bound rejects a trailing dot, which would give an empty extension.
            if (idxDot > 0 && idxDot < uri.length() - 1) {
                // extensions are stored without the leading dot
                String extension = uri.substring(idxDot + 1);
                if (mVideoExtension.contains(extension)) {
                    canOpen = true;
                }
            }
        }
        return canOpen;
    }

    /**
     * Parses an intent: URI into an Intent and starts it. Clearing the component and selector and
     * adding CATEGORY_BROWSABLE means only activities that declare that category can receive it,
     * not an explicit component named in the URI.
     */
    public boolean openIntentScheme(Context context, String uri) {
        boolean ret = false;
        Intent itt = null;
        try {
            itt = Intent.parseUri(uri, 0);
            itt.addCategory(Intent.CATEGORY_BROWSABLE);
            itt.setComponent(null);
            itt.setSelector(null);
            context.startActivity(itt);
            ret = true;
        } catch (URISyntaxException e) {
            LogUtil.e(TAG, "Fail to open intent uri: " + uri + " " + e.toString());
        } catch (ActivityNotFoundException e) {
            if (itt != null && uri.startsWith("intent://")) {
                LogUtil.e(TAG, "Go market with intent uri: " + uri + " " + e.toString());
                String appPackageName = itt.getPackage();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    ret = true;
                } catch (android.content.ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                    ret = true;
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }
            } else {
                LogUtil.e(TAG, "Fail to open intent uri: " + uri + " " + e.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * MailTo.parse splits the mailto: URI into recipient, cc, subject and body. These become
     * ACTION_SEND extras with type message/rfc822. Any failure, including having no handler,
     * returns false.
     */
    public boolean openMail(Context context, String uri) {
        boolean ret = false;
        try {
            MailTo mt = MailTo.parse(uri);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            // The CC extra is null when the URI has no cc.
            intent.putExtra(Intent.EXTRA_CC, mt.getCc() != null ? new String[]{mt.getCc()} : null);
            intent.setType("message/rfc822");
            context.startActivity(intent);
            ret = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to send mail. uri: " + uri, e);
        }
        return ret;
    }

    public boolean openVideoPlayer(Context context, String uri) {
        boolean ret = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(uri), "video/*");
            context.startActivity(intent);
            ret = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to play video. uri: " + uri, e);
        }
        return ret;
    }

    /**
     * Uses ACTION_DIAL, which opens the dialer without placing a call, and only if some activity
     * resolves it; otherwise it returns false silently. Devices reporting PHONE_TYPE_NONE get a
     * localized toast and false.
     */
    public boolean openTelephone(Context context, String uri) {
        boolean ret = false;
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            Toast.makeText(context, ComponentManager.getInstance().getServiceLocalizedText(context, R.string.not_support_call), Toast.LENGTH_SHORT).show();
        } else {
            try {
                uri = uri.trim();
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse(uri));
                if (i.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(i);
                    ret = true;
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "Fail to start phone call. uri: " + uri, e);
                Toast.makeText(context, ComponentManager.getInstance().getServiceLocalizedText(context, R.string.not_support_call), Toast.LENGTH_SHORT).show();
            }
        }
        return ret;
    }

    /**
     * Records the URI with trackRunning and then always restarts, even when ComponentManager is
     * already initialized.
     */
    public boolean openUriFromGateWay(Activity activity, String uri) {
        ComponentManager.getInstance().trackRunning(activity, uri);

        restartApplicationWithOpenUri(activity, uri);
        return true;
    }

    /**
     * The checks run in this order and the first match wins, so an app or extra prefix that
     * overlaps another scheme, such as an http prefix, is handled as app scheme. Any URI seen
     * while ComponentManager is uninitialized is deferred through a restart and reported as true.
     */
    public boolean openUri(@NonNull Context context, @NonNull String uri, @Nullable Object extras) {
        LogUtil.i(TAG, "open uri " + uri);

        boolean ret = false;
        if (!ComponentManager.getInstance().isInitialized()) {
            LogUtil.d(TAG, "restart app with uri " + uri);
            restartApplicationWithOpenUri(context, uri);
            ret = true;
        } else if (canOpenAppScheme(uri)) {
            LogUtil.d(TAG, "open App scheme " + uri);
            ret = openAppScheme(context, uri, extras);
        } else if (canOpenOutlink(uri)) {
            LogUtil.d(TAG, "open out link " + uri);
            ret = ComponentManager.getInstance().openOutLink(context, uri, null);
        } else if (canOpenExeScheme(uri)) {
            LogUtil.d(TAG, "open exe scheme " + uri);
            ret = openExeScheme(context, uri, extras);
        } else if (canOpenIntent(uri)) {
            LogUtil.d(TAG, "open intent scheme " + uri);
            ret = openIntentScheme(context, uri);
        } else if (canOpenPhoneCall(uri)) {
            LogUtil.d(TAG, "open telephone " + uri);
            ret = openTelephone(context, uri);
        } else if (canOpenMail(uri)) {
            LogUtil.d(TAG, "open email " + uri);
            ret = openMail(context, uri);
        } else if (canOpenVideoPlayer(uri)) {
            LogUtil.d(TAG, "open video player " + uri);
            ret = openVideoPlayer(context, uri);
        } else {
            LogUtil.e(TAG, "Can't open uri " + uri);
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true when a table action ran or a payment or close scheme was handled. Returns false
     * for payment schemes other than alipay and for the fallback execute path.
     */
    public boolean openAppScheme(Context context, String uri, Object extras) {
        if (mAppUrlItems == null) {
            // Lazily restores routing from the cached file when the in-memory table has not been
            // parsed in this process.
            loadFromStorage(context);
        }
        String convertedUri = convertToPublicSchemeIfNeeded(uri);
        LogUtil.d(TAG, "open app scheme. origin: " + uri + " target: " + convertedUri);

        ComponentView componentView = null;
        if (extras instanceof ComponentView) {
            componentView = (ComponentView) extras;
        }
        String path;
        String queryString = null;
        int index = convertedUri.indexOf('?');
        if (index > 0) {
            path = convertedUri.substring(0, index);
            if (convertedUri.length() > index + 1) {
                queryString = convertedUri.substring(index + 1);
            }
        } else {
            path = convertedUri;
        }

        Object execute = null;
        if (mAppUrlItems != null) {
            execute = mAppUrlItems.get(path);
        }
        if (execute != null) {
            // Repeats the initialization check for direct callers. The original uri, not the
            // converted one, is carried through the restart.
            if (!ComponentManager.getInstance().isInitialized()) {
                LogUtil.d(TAG, "restart app with uri");
                restartApplicationWithOpenUri(context, uri);
                return true;
            } else {
                LogUtil.d(TAG, "execute with uri");
                HashMap contents = null;
                if (queryString != null) {
                    contents = DataUtil.parseQueryString(queryString);
                }
                if (mSchemeExeucte != null) {
                    ComponentManager.getInstance().execute(context, componentView, mSchemeExeucte, contents);
                }
                ComponentManager.getInstance().execute(context, componentView, execute, contents);
            }
        } else {

            String scheme = path.startsWith(mAppScheme) ? path.substring(mAppScheme.length()) : "";
            if (scheme.startsWith("payment")) {
                if (scheme.endsWith("alipay")) {
                    // Payment runs only when the context is an Activity that also implements
                    // AlipayListener; otherwise it is skipped, but true is still returned.
                    if (context instanceof AlipayManager.AlipayListener && context instanceof Activity) {
                        AlipayManager.getInstance().pay((Activity) context, (AlipayManager.AlipayListener) context, queryString);
                    }
                    return true;
                }
                return false;
            } else if ("close".equals(scheme)) {
                // Closes the current activity through closeActivityIfNotRoot and falls through to
                // return true.
                closeActivityIfNotRoot(context);
            } else {
                LogUtil.d(TAG, "execute not defined scheme with uri");
                try {
                    HashMap contents = null;
                    if (queryString != null) {
                        contents = DataUtil.parseQueryString(queryString);
                    }
                    Object executeKey = convertedUri.startsWith(mAppScheme) ? convertedUri.substring(mAppScheme.length()) : convertedUri; //include path and new query string
                    if (mExceptAppScheme != null) {
                        for (Map.Entry<String, Object> obj : mExceptAppScheme.entrySet()) {
                            if (path.startsWith(obj.getKey())) {
                                executeKey = obj.getValue();
                                break;
                            }
                        }
                    }

                    ComponentManager.getInstance().execute(context, componentView, executeKey, contents);
                } catch (Throwable t) {
                    LogUtil.e(TAG, "Can't find applicable execute with uri " + uri);
                }
                // This path reports false whether or not execute threw.
                return false;
            }
        }
        return true;
    }

    /**
     * Resolves the text after "exe:" to an action in stages. First it is looked up as a key in the
     * current activity's main-component "executes" map, then parsed as an inline JSON object or
     * array (raw or percent-encoded), then treated as "key?query" with the query merged into the
     * contents. Contents come from the passed ComponentView or start as an empty map. Any failure,
     * including a missing current activity, is logged and returns false.
     */
    public boolean openExeScheme(Context context, String uri, Object extras) {
        try {
            // Drops the four characters of "exe:".
            String key = uri.substring(4);
            ComponentManager componentManager = ComponentManager.getInstance();
            ComponentView componentView = null;
            Object contents = null;
            if (extras instanceof ComponentView) {
                componentView = (ComponentView) extras;
            }

            if (componentView != null) {
                contents = componentView.getContents();
            } else {
                contents = new HashMap();
            }

            HashMap executes = DataUtil.getHashMap(componentManager.getCurrentActivity().getMainComponentProperties(), "executes");
            Object execute = executes.get(key);
            if (execute != null) {
                componentManager.execute(context, componentView, execute, contents);
            } else {
                if (key.startsWith("{") && key.endsWith("}")) {
                    //json data
                    execute = DataUtil.parseJSON(key);
                    componentManager.execute(context, componentView, execute, contents);
                } else if (key.startsWith("[") && key.endsWith("]")) {
                    //json array
                    execute = DataUtil.parseJSONArray(key);
                    componentManager.execute(context, componentView, execute, contents);
                } else if (key.startsWith("%7B") && key.endsWith("%7D")) {
                    execute = DataUtil.parseJSON(URLDecoder.decode(key, "UTF-8"));
                    componentManager.execute(context, componentView, execute, contents);
                } else if (key.startsWith("%5B") && key.endsWith("%5D")) {
                    execute = DataUtil.parseJSONArray(URLDecoder.decode(key, "UTF-8"));
                    componentManager.execute(context, componentView, execute, contents);
                } else {
                    if (key.contains("?")) {
                        // Only the part before the first '?' is looked up, and only the text
                        // between the first and second '?' is merged: "save?id=7" looks up "save"
                        // and merges id=7. "save?" splits into one element, so reading keyGroup[1]
                        // throws and the call returns false.
                        String[] keyGroup = key.split("\\?");
                        key = keyGroup[0];
                        execute = executes.get(key);
                        if (execute != null) {
                            // Contents that are not a HashMap are replaced by an empty map before
                            // the query is merged in.
                            HashMap extra = contents instanceof HashMap ? (HashMap) contents : new HashMap();
                            extra = DataUtil.mergeQueryString(extra, keyGroup[1]);
                            componentManager.execute(context, componentView, execute, extra);
                        } else {
                            throw new Exception("Not found executes with " + uri);
                        }
                    } else {
                        throw new Exception("Not found executes with " + uri);
                    }
                }
            }
        } catch (Throwable t) {
            LogUtil.e(TAG, "Can't run 'exe:' scheme: " + uri);
            return false;
        }
        return true;
    }

    /**
     * Relaunches the app's launcher activity with CLEAR_TOP and SINGLE_TOP, so an existing
     * instance is brought forward and receives the intent instead of a new copy being stacked. The
     * URI travels as the OPEN_URI extra and is also kept in mPendingOpenUri for the equality
     * check.
     */
    public void restartApplicationWithOpenUri(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = pm.getLaunchIntentForPackage(context.getApplicationContext().getPackageName()).getComponent();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.setComponent(componentName);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.putExtra(OPEN_URI, uri);
        mPendingOpenUri = uri;
        context.startActivity(mainIntent);
    }

    /**
     * The task root is left open so the task is not emptied; nothing happens when there is no
     * current activity.
     */
    public void closeActivityIfNotRoot(Context context) {
        Activity activity = ComponentManager.getInstance().getCurrentActivity();
        if (activity != null) {
            if (activity.isTaskRoot()) {
                LogUtil.d(TAG, "Do not close if activity is task root");
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Meant to be called from the relaunched activity. The extra is removed and the intent reset
     * before openUri runs, so a later call with the same intent does nothing. The activity's main
     * component is passed along as extras.
     */
    public void openUriFromIntentIfNeeded(ComponentActivity currentActivity) {
        if (!currentActivity.isFinishing()) {
            Intent intent = currentActivity.getIntent();
            if (intent != null && intent.hasExtra(OPEN_URI)) {
                String uri = intent.getStringExtra(OPEN_URI);
                if (uri != null && uri.length() > 0 && uri.equals(mPendingOpenUri)) {
                    mPendingOpenUri = null;
                    intent.removeExtra(OPEN_URI);
                    currentActivity.setIntent(intent);

                    openUri(currentActivity, uri, currentActivity.getMainComponent());
                }
            }
        }
    }

    public String convertToPublicSchemeIfNeeded(String uri) {
        if (!uri.startsWith(mAppScheme) && mExtraSchemes != null) {
            for (String extraScheme : mExtraSchemes) {
                if (uri.startsWith(extraScheme)) {
                    uri = mAppScheme + uri.substring(extraScheme.length());
                    break;
                }
            }
        }
        return uri;
    }
}
