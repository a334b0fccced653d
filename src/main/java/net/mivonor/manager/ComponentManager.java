/*
 * Runs a configuration-driven UI framework as a lazily created singleton. It loads a remote
 * configuration through ConfigLoaderTask, keeps its templates, components, environments and app
 * info in memory, and builds ComponentView widgets from those property maps. Declarative execute
 * values (maps, strings or lists) flow through execute, which dispatches to order, executeData,
 * dialogs, storage, push and navigation helpers; order in turn opens activities, fragments or
 * templates, or forwards commands to target components. A weak-reference registry and stack of
 * activities, kept by pushActivity and popActivity, plus mCurrentActivity set separately, anchor
 * most lookups; configuration must be parsed before templates can be opened.
 */
package net.mivonor.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import net.mivonor.R;
import net.mivonor.activity.CommonWebViewActivity;
import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.CButton;
import net.mivonor.components.CEditText;
import net.mivonor.components.CFlowLayout;
import net.mivonor.components.CFragment;
import net.mivonor.components.CGridLayout;
import net.mivonor.components.CHorizontalScrollView;
import net.mivonor.components.CImageView;
import net.mivonor.components.CImageZoomView;
import net.mivonor.components.CLayout;
import net.mivonor.components.CListView;
import net.mivonor.components.CProgressBar;
import net.mivonor.components.CRatingBar;
import net.mivonor.components.CRecyclerView;
import net.mivonor.components.CRelativeLayout;
import net.mivonor.components.CScrollView;
import net.mivonor.components.CSortableLayout;
import net.mivonor.components.CTextView;
import net.mivonor.components.CViewPager;
import net.mivonor.components.CWebView;
import net.mivonor.components.CirclePageIndicator;
import net.mivonor.components.Component;
import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.DownloadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.images.ImageLoadManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.net.HttpRequest;
import net.mivonor.net.NetworkUtil;
import net.mivonor.net.RequestHeaderManager;
import net.mivonor.push.PushManager;
import net.mivonor.util.CustomDialogUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.FileUtil;
import net.mivonor.util.FragmentUtil;
import net.mivonor.util.ImageUtil;
import net.mivonor.util.IntentUtil;
import net.mivonor.util.KeyboardUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.MessageUtil;
import net.mivonor.util.ProcessUtil;
import net.mivonor.util.StorageUtil;
import net.mivonor.util.StringUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.util.URLUtil;
import net.mivonor.webview.CommonWebViewClient;
import net.mivonor.webview.WebViewSettingManager;

import org.json.JSONException;

public class ComponentManager {

    public final static String TAG = "ComponentManager";
    /**
     * Suffix stripped from activity class simple names to form controller names. String.replace
     * removes every occurrence, so "MainActivity" becomes "Main" and "ActivityListActivity"
     * becomes "List".
     */
    public static final String SUFFIX_ACTIVITY = "Activity";

    /**
     * SharedPreferences file holding the "isInstalled" flag and the "sid" service id; the tracking
     * URLs and referrer live in the separate "channel" preferences file instead.
     */
    public static final String PREF_NAME = "PREF_COMPONENT";

    /**
     * Assigned once by getInstance on its first call and never replaced afterwards, so every
     * caller shares the same maps and activity registry.
     */
    private static ComponentManager instance;

    /**
     * Upper bounds for full-screen image size. loadConfiguration only lowers the instance values
     * toward the visible window size and never raises them past these.
     */
    public static final int MAX_IMAGE_WIDTH = 720;
    public static final int MAX_IMAGE_HEIGHT = 1280;
    /**
     * Device pixels per HTML viewport pixel, recomputed by updateViewportRatio each time
     * configuration is parsed; it starts at 1.0 so reads before parsing get an identity ratio.
     */
    public static float sViewportRatio = 1.0f;

    /**
     * Shared empty map that order uses when the option is not a HashMap, so reads of joOption such
     * as get("completed") need no null check.
     */
    private static final HashMap EMPTY_MAP = new HashMap<>(0);

    /**
     * Start at the maxima; loadConfiguration may lower them once the visible window frame is
     * known.
     */
    private int mFullImageWidth  = MAX_IMAGE_WIDTH;
    private int mFullImageHeight = MAX_IMAGE_HEIGHT;

    /**
     * Cached CHANNEL_ID manifest meta-data, filled by getMID on its first successful read.
     */
    private String channelID;
    /**
     * Cached "sid" preference; null until getServiceID reads a stored value or setServiceID writes
     * one.
     */
    private String serviceID;
    /**
     * Resources built for a locale chosen from the service id; cached by getServiceLocalizedText
     * and dropped only by clearMemory.
     */
    private Resources serviceResources;
    /**
     * Set to true by trackInstallation after a non-empty channel request URL has been sent.
     */
    private boolean mTrackingFinished;
    /**
     * Holds the latest tracking request; trackChannelRequest and trackChannelResponse each
     * overwrite it with a new task.
     */
    private RequestLoadTask mTrackingTask;

    /**
     * Activities keyed by controller name. Only one entry exists per name, so a second live
     * instance of the same class replaces the first in this map.
     */
    private HashMap<String, WeakReference<Activity>> mActivities;
    /**
     * Activities in push order: index 0 is the root, the last entry the newest. popActivity only
     * ever removes the last entry.
     */
    private ArrayList<WeakReference<Activity>> mActivityStack;

    /**
     * Static "@"-prefixed system values, filled on the first getSystemProperty call and emptied by
     * clearMemory so they are rebuilt on the next call.
     */
    private HashMap<String, String> mSystemInfo;

    /**
     * Component and template property maps from the configuration, keyed by each entry's "name"
     * or, when that is missing, its "id".
     */
    private HashMap<String, HashMap> mComponentsData;
    private HashMap<String, HashMap> mTemplatesData;
    /**
     * Replaced wholesale by parseConfigData when the matching section is present. mEnvironments
     * feeds response keys, fonts, tracking and viewport; mAppInfo feeds URLs and launch/terminate
     * hooks.
     */
    private HashMap mEnvironments;
    private HashMap mAppInfo;
    /**
     * Holds commands from "appExecute"; the configuration callback runs its "preload" entry after
     * parsing.
     */
    private HashMap mAppExecute;
    /**
     * List of maps with "compare", "url" and "replace" keys that replaceWebUrlIfNeeded scans in
     * order.
     */
    private ArrayList mWebUrl;
    /**
     * Loaded typefaces keyed by configured font name; loadFont fills it either at once or later
     * from an asynchronous download.
     */
    private HashMap<String, Typeface> mFonts;
    private Typeface mDefaultFont;


    public static SimpleDateFormat mTimeStampDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * Caller's listener for the running load; it is nulled after onFinishConfigLoad or
     * onErrorConfigLoad so each load reports only once.
     */
    private ConfigLoadListener mConfigLoadListener;
    private ConfigLoaderTask.ConfigLoaderTaskListener mConfigLoaderTaskListener;
    /**
     * The in-flight loader; a new loadConfiguration detaches and cancels it, and its own callbacks
     * null it when they fire.
     */
    private ConfigLoaderTask mConfigLoaderTask;

    /**
     * Backing map for "$global" data paths in executeData and the find helpers; clearMemory swaps
     * in a new map, so code still holding the old one keeps its entries.
     */
    private HashMap mCacheData;
    private Object mSharedData;

    /**
     * Set by activities through setCurrentActivity; "#", "$root", "$focused" lookups, order and
     * the dialog helpers all rely on it.
     */
    private ComponentActivity mCurrentActivity;
    /**
     * Single off-screen CWebView created on demand and used to preload the "cacheUrl" page.
     */
    private CWebView mCacheWebView;

    /**
     * Names of response fields read from environments ("dataRoot", "dataSuccess", "errMsg",
     * "errCode", "errAuthNeeded"); null until configuration is parsed and again after clearMemory.
     */
    private String mDataRoot;
    private String mDataSuccess;
    private String mErrMsg;
    private String mErrCode;
    private String mErrAuthNeeded;
    /**
     * Read from the "animatedNavigation" environment key, defaulting to true when absent.
     */
    private boolean mAnimatedNavigation;
    /**
     * Stored by the "webViewResumeUrl" execute command and returned unchanged by
     * getWebViewResumeUrl.
     */
    private String mWebViewResumeUrl;

    /**
     * Private so the only instance comes from getInstance. Every collection starts empty, so
     * getters return empty maps rather than null before any configuration arrives.
     */
    private ComponentManager() {
        mActivities  = new HashMap<>();
        mActivityStack  = new ArrayList<>();
        mSystemInfo  = new HashMap<>();
        mComponentsData = new HashMap<>();
        mTemplatesData  = new HashMap<>();
        mEnvironments = new HashMap();
        mAppInfo = new HashMap();
        mAppExecute = new HashMap();
        mWebUrl = new ArrayList();
        mFonts = new HashMap<>();
        mCacheData = new HashMap();
    }

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static ComponentManager getInstance() {
        if (instance == null) {
            instance = new ComponentManager();
        }
        return instance;
    }


    /**
     * Uses the full display width rather than any laid-out page, so the ratio is known before a
     * page loads. Example: a 1080 pixel wide display with viewport 360 gives 1080 / 360 = 3.0.
     * Float division means a viewport of 0 yields Infinity rather than an exception.
     */
    public static void updateViewportRatio(Context context, int viewportWidth) {
        // the ratio of real screen size per real viewport size in html page (real is not css pixel)
        // not reference viewport but device with, because of applying when loading html in advance
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // The stored static is read through getViewportRatio by any component that scales HTML
        // coordinates.
        sViewportRatio = displayMetrics.widthPixels / (float) viewportWidth;
    }

    public static float getViewportRatio() {
        return sViewportRatio;
    }

    /**
     * Builds an execute map in the shape the "load" branch of executeJSONWithoutDelay reads:
     * "load" holds the action URL, while "complete" and "fail" are added only when non-null, so
     * absent handlers leave no keys at all.
     */
    public static HashMap createCustomLoadExecutor(String actionUrl, Object completeExecutor, Object failExecutor) {
        HashMap joActionExecutor = new HashMap();
        try {
            joActionExecutor.put("load", actionUrl);
            if (completeExecutor != null) {
                joActionExecutor.put("complete", completeExecutor);
            }
            if (failExecutor != null) {
                joActionExecutor.put("fail", failExecutor);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on create custom load executor.", e);
        }

        return joActionExecutor;
    }


    /**
     * Reads the "isInstalled" flag, which stays false until setInstalled runs at the end of the
     * first successful configuration load.
     */
    public boolean isInstalled(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean("isInstalled", false);
    }

    /**
     * SharedPreferences.apply writes to disk asynchronously but updates the in-memory value at
     * once, so a following isInstalled already sees true.
     */
    public void setInstalled(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isInstalled", true);
        editor.apply();
    }

    /**
     * True only when at least one template was parsed; templates are what openComponent and
     * validateFramework depend on.
     */
    public boolean isInitialized() {
        boolean initialized = false;
        if (mTemplatesData != null && mTemplatesData.size() > 0) {
            initialized = true;
        }
        return initialized;
    }


    /**
     * Clears memory before files; clearFiles returns before its background deletions finish, so
     * disk caches may still exist when this method returns.
     */
    public void clear(Context context) {

        clearMemory();
        clearFiles(context);
    }

    /**
     * Resets configuration, activity tracking, response keys and caches so the app must reload
     * configuration. mFonts, mDefaultFont, mCacheWebView, mCurrentActivity, channelID and
     * serviceID are left as they are.
     */
    public void clearMemory() {

        // remove activity
        mActivities.clear();
        // Clears the registry and stack without finishing any activity; the activities keep
        // running but can no longer be found by name.
        mActivityStack.clear();
        mSystemInfo.clear();

        // remove components data
        mComponentsData.clear();
        mTemplatesData.clear();
        if (mEnvironments != null) {
            mEnvironments.clear();
        }
        if (mAppInfo != null) {
            mAppInfo.clear();
        }
        if (mAppExecute != null) {
            mAppExecute.clear();
        }
        if (mWebUrl != null) {
            mWebUrl.clear();
        }

        // Dropping the cached Resources makes the next getServiceLocalizedText rebuild it for the
        // then-current service id.
        serviceResources = null;

        // remove data cache
        mCacheData = new HashMap();
        mSharedData = null;

        mDataRoot = null;
        mDataSuccess = null;
        mErrMsg = null;
        mErrCode = null;
        mErrAuthNeeded = null;
        mWebViewResumeUrl = null;

        // Also drops decoded images held by ImageLoadManager, so images reload on next display.
        ImageLoadManager.getInstance().clearMemoryCache();

        LogUtil.i(TAG, "Memory is clean.");
    }

    /**
     * Deletes preferences and data files on the calling thread, then removes the Glide disk cache,
     * the cache directory and an external folder on a background thread. Any error in either part
     * is printed and not rethrown.
     */
    public void clearFiles(Context context) {
        try {
            StorageUtil.clearPreference(context);
            FileUtil.deleteDataFiles(context);

            final Context clearContext = context;
            // Glide requires clearDiskCache to run off the main thread, so these deletions happen
            // on a separate thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(clearContext).clearDiskCache();
                        FileUtil.deleteCacheDirectory(clearContext);
                        LogUtil.i(TAG, "Internal cache is clean.");

                        // The external folder is deleted only when external storage is writable
                        // and the folder exists; otherwise only internal caches are removed.
                        if (StorageUtil.isExternalStorageWritable()) {
                            // The external folder name comes from ApplicationInfo.name of this
                            // package and is resolved under the external storage root.
                            String appName = clearContext.getPackageManager().getApplicationInfo(clearContext.getApplicationContext().getPackageName(), 0).name;
                            File externalDirectory = new File(Environment.getExternalStorageDirectory(), appName);
                            if (externalDirectory != null && externalDirectory.exists()) {
                                FileUtil.deleteRecursive(externalDirectory);
                            }
                        }
                        LogUtil.i(TAG, "External cache is clean.");
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // Logged as soon as the thread is started, before the background deletions have
            // finished.
            LogUtil.i(TAG, "Files is clean.");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Object getSharedData() {
        return mSharedData;
    }

    public void setSharedData(Object data) {
        mSharedData = data;
    }

    /**
     * Returns the live map, so callers writing into it change "$global" data directly.
     */
    public HashMap getCacheDatas() {
        return mCacheData;
    }

    /**
     * Keys here are the first path segment after "$global" in executeData and the find helpers.
     */
    public Object getCacheData(String key) {
        return mCacheData.get(key);
    }

    public void putCacheData(String key, Object data) {
        mCacheData.put(key, data);
    }

    public Object removeCacheData(String key) {
        return mCacheData.remove(key);
    }


    /**
     * Returns the first pushed activity if it is still reachable, or null when the stack is empty
     * or that activity has been garbage collected.
     */
    public Activity getRootActivity() {
        Activity rootActivity = null;
        WeakReference<Activity> refActivity;
        int numActivity = mActivityStack.size();
        if (numActivity > 0) {
            refActivity = mActivityStack.get(0);
            rootActivity = refActivity.get();
        }
        return rootActivity;
    }

    /**
     * Registers the activity under its controller name and appends it to the stack; two separate
     * WeakReferences are made, so clearing the map's reference leaves the stack entry intact.
     */
    public void pushActivity(Activity activity) {
        WeakReference<Activity> activityReference = new WeakReference<Activity>(activity);

        // Example: NewsActivity is registered as "News", the same name order later looks up for
        // "@News".
        String controllerName = activity.getClass().getSimpleName().replace(SUFFIX_ACTIVITY, "");
        mActivities.put(controllerName, activityReference);

        mActivityStack.add(new WeakReference<Activity>(activity));
    }

    /**
     * Always removes the name entry, even if it now refers to a newer instance of the same class.
     * The stack loses an entry only when its top is this exact activity; one popped out of order
     * stays until clearActivityHistory.
     */
    public void popActivity(Activity activity) {
        String controllerName = activity.getClass().getSimpleName().replace(SUFFIX_ACTIVITY, "");
        WeakReference<Activity> removed = mActivities.remove(controllerName);
        if (removed != null) {
            removed.clear();
        }

        int idx;
        int numActivity = mActivityStack.size();
        if (numActivity > 0) {
            idx = numActivity - 1;
            WeakReference<Activity> refActivity = mActivityStack.get(idx);
            // Compares by identity, so a different instance of the same class on top leaves the
            // stack unchanged.
            if (refActivity.get() == activity) {
                mActivityStack.remove(idx);
            }
        }
    }

    /**
     * Finishes the registered activity but keeps its map entry, which popActivity removes later.
     * Returns false when nothing is registered or the reference was collected.
     */
    public boolean finishActivity(String simpleName) {
        boolean success = false;
        // Accepts either "Main" or "MainActivity", because the suffix is stripped before the
        // lookup.
        String controllerName = simpleName.replace(SUFFIX_ACTIVITY, "");
        WeakReference<Activity> activityReference = mActivities.get(controllerName);
        if (activityReference != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                activity.finish();
                success = true;
            }
        }

        return success;
    }


    /**
     * Returns null when no activity is registered under the name or it has been collected.
     */
    public Activity getActivity(String simpleName) {
        Activity activity = null;
        String controllerName = simpleName.replace(SUFFIX_ACTIVITY, "");
        WeakReference<Activity> activityReference = mActivities.get(controllerName);
        if (activityReference != null) {
            activity = activityReference.get();
        }
        return activity;
    }

    /**
     * Like finishActivity but also drops the map entry, so a following open of the same controller
     * no longer finds it and falls back to FLAG_ACTIVITY_SINGLE_TOP instead of
     * FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    public boolean removeActivity(String simpleName) {
        boolean success = false;
        String controllerName = simpleName.replace(SUFFIX_ACTIVITY, "");
        WeakReference<Activity> activityReference = mActivities.get(controllerName);
        if (activityReference != null) {
            Activity activity = activityReference.get();
            if (activity != null) {
                activity.finish();
                success = true;
            }

            // The entry is removed even when the activity was already collected, which cleans up a
            // stale name.
            WeakReference<Activity> removed = mActivities.remove(controllerName);
            if (removed != null) {
                removed.clear();
            }
        }

        return success;
    }

    /**
     * Finishes every live registered activity and empties the name registry; the stack is left
     * untouched.
     */
    public void removeActivities() {
        // Keys are copied into an array first because entries are removed inside the loop, which
        // would break an iterator over the live key set.
        String[] arrActivityNames = mActivities.keySet().toArray(new String[mActivities.keySet().size()]);
        int numActivityName = arrActivityNames.length;
        for (int i = 0; i < numActivityName; ++i) {
            WeakReference<Activity> removed = mActivities.remove(arrActivityNames[i]);
            if (removed != null) {
                Activity activity = removed.get();
                if (activity != null) {
                    activity.finish();
                }
                removed.clear();
            }
        }
    }

    /**
     * Forgets all activities without finishing them, unlike removeActivities.
     */
    public void clearActivityHistory() {
        mActivities.clear();
        mActivityStack.clear();
    }

    /**
     * Callbacks from one configuration load: onParseConfig after data is parsed and before preload
     * runs, onFinishConfigLoad after setup completes, and onErrorConfigLoad on missing meta-data,
     * no network, parse failure or load failure.
     */
    public interface ConfigLoadListener {
        void onParseConfig(HashMap config);
        void onFinishConfigLoad(HashMap config);
        void onErrorConfigLoad(ErrorCode errCode, String errMessage);
    }

    public final ConfigLoadListener getConfigLoadListener() {
        return mConfigLoadListener;
    }

    public final void setConfigLoadListener(ConfigLoadListener configLoadListener) {
        mConfigLoadListener = configLoadListener;
    }

    /**
     * Never larger than MAX_IMAGE_WIDTH; lowered to the visible width by loadConfiguration when
     * that is smaller.
     */
    public int getFullImageWidth() {
        return mFullImageWidth;
    }

    public int getFullImageHeight() {
        return mFullImageHeight;
    }


    /**
     * Called by activities themselves; the manager never sets or clears this field elsewhere, and
     * clearMemory keeps it.
     */
    public void setCurrentActivity(ComponentActivity activity) {
        mCurrentActivity = activity;
    }

    public ComponentActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Reads the second-to-last stack entry. With three entries it returns index 1; with fewer than
     * two entries, or a collected reference, it returns null.
     */
    public Activity getPreviousActivity() {
        Activity previousActivity = null;
        WeakReference<Activity> ref;
        int idx = mActivityStack.size() - 2;
        if (idx >= 0) {
            ref = mActivityStack.get(idx);
            previousActivity = ref.get();
        }
        return previousActivity;
    }

    /**
     * Returns the fully qualified class name, or "" when there is no previous activity.
     */
    public String getPreviousActivityName() {
        String name = "";
        Activity previousActivity = getPreviousActivity();
        if (previousActivity != null) {
            // class name with package name
            name = previousActivity.getClass().getName();
        }
        return name;
    }

    /**
     * Returns the fully qualified class name of the current activity, or "" when none is set.
     */
    public String getCurrentActivityName() {
        String name = "";
        ComponentActivity activity = getCurrentActivity();
        if (activity != null) {
            // class name with package name
            name = activity.getClass().getName();
        }
        return name;
    }

    /**
     * Null when no current activity is set; otherwise whatever root component the activity
     * reports.
     */
    public ComponentView getCurrentRootComponent() {
        ComponentView rootComponent = null;
        ComponentActivity activity = getCurrentActivity();
        if (activity != null) {
            rootComponent = activity.getRootComponent();
        }
        return rootComponent;
    }
    public ComponentView getCurrentMainComponent() {
        ComponentView mainComponent = null;
        ComponentActivity activity = getCurrentActivity();
        if (activity != null) {
            mainComponent = activity.getMainComponent();
        }
        return mainComponent;
    }

    /**
     * Returns the root component only when it is also a ViewGroup; openComponent uses this as the
     * last-resort parent.
     */
    public ViewGroup getCurrentRootView() {
        ViewGroup rootView = null;
        ComponentActivity activity = getCurrentActivity();
        if (activity != null) {
            ComponentView rootComponent = activity.getRootComponent();
            if (rootComponent instanceof ViewGroup) {
                rootView = (ViewGroup) rootComponent;
            }
        }
        return rootView;
    }

    /**
     * The WebView is created with the first context passed and reused afterwards, whatever context
     * later callers supply.
     */
    public CWebView getCacheWebView(Context context) {
        if (mCacheWebView == null) {
            mCacheWebView = new CWebView(context);
            // Configured through WebViewSettingManager with the boolean flag set and a
            // CommonWebViewClient, matching the other WebViews the framework creates.
            WebViewSettingManager.getInstance().setWebSettings(mCacheWebView, true);
            mCacheWebView.setWebViewClient(new CommonWebViewClient());
        }
        return mCacheWebView;
    }

    /**
     * Null when no current activity is set; callers such as executeDialog and order pass the
     * result straight on.
     */
    public FragmentManager getSupportFragmentManager() {
        FragmentManager fragmentManager = null;
        ComponentActivity activity = getCurrentActivity();
        if (activity != null) {
            fragmentManager = activity.getSupportFragmentManager();
        }
        return fragmentManager;
    }

    public ViewGroup getSideMenuView() {
        ViewGroup sideView = null;
        return sideView;
    }
    
    /**
     * Returns the live map; writes through it change what openComponent and order can find.
     */
    public HashMap<String, HashMap> getTemplates() {
        return mTemplatesData;
    }
    
    /**
     * Keyed by template name; per-controller settings such as "clear" and "duplication" are looked
     * up under "@" followed by the controller name.
     */
    public HashMap getTemplateProperty(String name) {    
        return mTemplatesData.get(name);
    }

    public HashMap<String, HashMap> getComponents() {
        return mComponentsData;
    }

    /**
     * Keyed by the component's "name", or its "id" when it has no name.
     */
    public HashMap getComponentProperty(String name) {
        return mComponentsData.get(name);
    }


    /**
     * Returns null for unknown names or before configuration is parsed.
     */
    public Object getEnvironmentProperty(String name) {
        return mEnvironments.get(name);
    }

    /**
     * Returns the live "appInfo" map from the last parsed configuration.
     */
    public HashMap getAppInfo() {
        return mAppInfo;
    }

    public Object getAppInfo(String name) {
        return mAppInfo.get(name);
    }

    /**
     * Unlike getAppInfo(name), the value is converted to a string and passed through
     * ContentsMatcher.getMergedEnvironmentProperty; the URL getters below all go through here.
     */
    public String getAppInfoString(String name) {
        return ContentsMatcher.getMergedEnvironmentProperty(DataUtil.getString(mAppInfo, name));
    }


    /**
     * The cast assumes "appID" holds a string; any other type would throw ClassCastException here.
     */
    public String getAppID() {
        return (String) mAppInfo.get("appID");
    }

    public String getBaseUrl() {
        return (String) mAppInfo.get("baseUrl");
    }

    /**
     * Falls back to the given default when "pushAppId" is missing or an empty string.
     */
    public String getPushAppId(String defaultPushAppId) {
        String pushAppId = (String) mAppInfo.get("pushAppId");
        if (pushAppId == null || pushAppId.length() == 0) {
            pushAppId = defaultPushAppId;
        }
        return pushAppId;
    }

    public Object getCookieDomain() {
        return mAppInfo.get("cookieDomain");
    }

    public String getPushBaseUrl() {
        return getAppInfoString("pushBaseUrl");
    }

    public String getPushDetailUrl() {
        return getAppInfoString("pushDetailUrl");
    }

    public String getPushReadUrl() {
        return getAppInfoString("pushReadUrl");
    }

    public String getPushPollingMessageUrl() {
        return getAppInfoString("pushPollingMessageUrl");
    }

    /**
     * Returns 86400 unless the configured value passes StringUtil.isDigit. Example: "3600" gives
     * 3600, while "1h" keeps 86400.
     */
    public int getMqttExpiredSeconds() {
        int mqttExpiredSeconds = 86400;
        String strExpiredSeconds = getAppInfoString("mqttExpiredSeconds");
        if (StringUtil.isDigit(strExpiredSeconds)) {
            mqttExpiredSeconds = Integer.valueOf(strExpiredSeconds);
        }
        return mqttExpiredSeconds;
    }


    public String getHotItemUrl() {
        return getAppInfoString("hotItemUrl");
    }

    public String getFileUploadUrl() {
        return getAppInfoString("fileUploadUrl");
    }

    public String getFileUploadedPrefix() {
        return getAppInfoString("fileUploadedPrefix");
    }

    public String getFacebookImageUploadUrl() {
        return getAppInfoString("facebookImageUploadUrl");
    }

    public String getLoginUrl() {
        return getAppInfoString("loginUrl");
    }

    public String getMemberCheckUrl() {
        return getAppInfoString("memberCheckUrl");
    }

    /**
     * Value last stored by the "webViewResumeUrl" command; clearMemory resets it to null.
     */
    public String getWebViewResumeUrl() {
        return mWebViewResumeUrl;
    }

    public void setWebViewResumeUrl(String webViewResumeUrl) {
        mWebViewResumeUrl = webViewResumeUrl;
    }

    /**
     * Environments take priority; appInfo is consulted only when the environment value is null,
     * whether missing or explicitly null.
     */
    public Object getEnvironmentAndAppInfoProperty(String name) {
        Object value = mEnvironments.get(name);
        if (value == null) {
            value = mAppInfo.get(name);
        }
        return value;
    }

    /**
     * Reads CHANNEL_ID once from manifest meta-data and caches it. When the meta-data bundle is
     * missing, the NullPointerException is caught, channelID stays null and the next call tries
     * again.
     */
    public String getMID(Context context) {

        if (channelID == null) {
            // from manifest
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channelID = ai.metaData.getString("CHANNEL_ID");
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                LogUtil.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            }
        }
        return channelID;
    }


    /**
     * Read lazily from preferences; while no value is stored it stays null and is re-read on every
     * call.
     */
    public String getServiceID(Context context) {

        if (serviceID == null) {
            // from cache
            serviceID = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("sid", null);
        }
        return serviceID;
    }

    /**
     * Updates the preference and the cached field together. serviceResources is not rebuilt, so
     * localized text keeps its earlier locale until clearMemory.
     */
    public void setServiceID(Context context, String serviceID) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sid", serviceID);
        editor.apply();

        this.serviceID = serviceID;
    }


    /**
     * Builds Resources for a locale chosen by service id, defaulting to "asia" when unset: "tw"
     * gives Traditional Chinese, "lnf" Korean, "cn" and "asia" Simplified Chinese, anything else
     * English. The Resources object is built once and reused for every later string.
     */
    public String getServiceLocalizedText(Context context, int resourceId) {

        if (serviceResources == null) {
            Context configContext = context.getApplicationContext();
            Configuration configuration = configContext.getResources().getConfiguration();
            String currentServiceId = getServiceID(context);
            if (currentServiceId == null) {
                currentServiceId = "asia";
            }
            switch (currentServiceId) {
                case "tw":
                    configuration.locale = Locale.TRADITIONAL_CHINESE;
                    break;
                case "lnf":
                    configuration.locale = Locale.KOREAN;
                    break;
                case "cn":
                case "asia":
                    configuration.locale = Locale.SIMPLIFIED_CHINESE;
                    break;
                default:
                    configuration.locale = Locale.ENGLISH;
                    break;
            }

            // Shares the application's assets and display metrics, so only the locale differs from
            // the app's normal resources.
            serviceResources = new Resources(configContext.getAssets(), configContext.getResources().getDisplayMetrics(), configuration);
        }

        return serviceResources.getString(resourceId);
    }


    /**
     * Answers "@"-prefixed keys. Static device and app values are filled on the first call; time,
     * push, auth, network, telephony, screen and WebView keys are computed on each call; unknown
     * keys fall through to the static map and yield null when absent.
     */
    public Object getSystemProperty(Context context, String name) {
        // Filled only while the map is empty; clearMemory empties it so the values are collected
        // again on the next call.
        if (mSystemInfo.size() == 0) {
            mSystemInfo.put("@os", "android");
            mSystemInfo.put("@sdkVersion", String.valueOf(DeviceUtil.getSDKVersion()));
            mSystemInfo.put("@osVersion", DeviceUtil.getOSVersion());
            mSystemInfo.put("@appVersion", DeviceUtil.getVersionName(context));
            mSystemInfo.put("@appVersionCode", String.valueOf(DeviceUtil.getVersionCode(context)));
            mSystemInfo.put("@mid", getMID(context));
        }

        Object value = null;
        switch (name) {
            case "@timestamp":
                // Shares the static SimpleDateFormat, so the stamp uses the default time zone at
                // call time.
                value = mTimeStampDateFormat.format(new Date());
                break;
            case "@timezoneOffset":
                value = RequestHeaderManager.getTimeZoneOffset();
                break;
            case "@timezone":
                value = TimeZone.getDefault().getID();
                break;
            case "@epochTime":
                // Milliseconds since the epoch as a Long.
                value = new Date().getTime();
                break;
            case "@date":
                value = DeviceUtil.getNowDateString();
                break;
            case "@previousActivityName":
                value = getPreviousActivityName();
                break;
            case "@currentActivityName":
                value = getCurrentActivityName();
                break;
            case "@cacheDisplaySize":
                value = FileUtil.getUsingCacheDisplaySize(context);
                break;
            case "@deviceId":
                value = PushManager.getInstance().getDeviceID(context);
                break;
            case "@pushKey":
                value = PushManager.getInstance().getPushKey(context);
                break;
            case "@pushType":
                value = PushManager.getInstance().getPushTypeString(context);
                break;
            case "@pushEnabled":
                value = PushManager.getInstance().isEnabled(context);
                break;
            case "@pushToken":
                value = PushManager.getInstance().getPushUserToken(context);
                break;
            case "@authChanged":
                // Uses the singleton's current activity rather than the passed context; false when
                // none is set.
                ComponentActivity activity = ComponentManager.getInstance().getCurrentActivity();
                value = (activity != null) ? activity.isAuthChanged() : false;
                break;
            case "@networkConnected":
                value = NetworkUtil.isConnected(context);
                break;
            case "@wifiConnected":
                value = NetworkUtil.isWiFiConnected(context);
                break;
            case "@line1Number":
                value = DeviceUtil.getLine1Number(context);
                break;
            case "@phoneNumber":
                value = DeviceUtil.getPhoneNumber(context);
                break;
            case "@simCountryIso":
                value = DeviceUtil.getSimCountryIso(context);
                break;
            case "@simCountryCode":
                value = DeviceUtil.getSimCountryCode(context);
                break;
            case "@networkCountryIso":
                value = DeviceUtil.getNetworkCountryIso(context);
                break;
            case "@screenWidth":
                value = UIUtil.getDeviceWidth(context);
                break;
            case "@screenHeight":
                value = UIUtil.getDeviceHeight(context);
                break;
            case "@apiToken":
                value = AuthManager.getInstance().getAPIToken(context);
                break;
            case "@apiTokenHash":
                value = AuthManager.getInstance().getAuthHashCode(context);
                break;
            case "@authenticated":
                value = AuthManager.getInstance().isAuthenticated(context);
                break;
            case "@sid":
                value = getServiceID(context);
                break;
            case "@gid":
                value = RequestHeaderManager.getCookie(context, "GRPID");
                break;
            case "@currentUrl":
                // The three WebView keys only answer when the context is a CommonWebViewActivity;
                // for any other context the value stays null.
                if (context instanceof CommonWebViewActivity) {
                    CWebView webView = ((CommonWebViewActivity) context).getWebView();
                    value = webView.getUrl();
                }
                break;
            case "@canGoBack":
                if (context instanceof CommonWebViewActivity) {
                    CWebView webView = ((CommonWebViewActivity) context).getWebView();
                    value = webView.canGoBack();
                }
                break;
            case "@canGoForward":
                if (context instanceof CommonWebViewActivity) {
                    CWebView webView = ((CommonWebViewActivity) context).getWebView();
                    value = webView.canGoForward();
                }
                break;
            default:
                // Static keys such as "@os", "@appVersion" and "@mid" are answered from the cached
                // map.
                value = mSystemInfo.get(name);
                break;
        }

        return value;
    }


    /**
     * Reads PRELOAD_URL from manifest meta-data and starts the load only when it is set and the
     * network is connected. Otherwise it shows a toast, unless the activity is finishing, and
     * reports onErrorConfigLoad with BAD_REQUEST.
     */
    public void loadConfiguration(Activity activity, ConfigLoadListener listener) {
        String preloadUrl = null;
        try {
            // A missing meta-data bundle throws NullPointerException on getString, which the catch
            // below turns into a null preloadUrl.
            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            preloadUrl = ai.metaData.getString("PRELOAD_URL");
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "Failed to load 'PRELOAD_URL' in meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            LogUtil.e(TAG, "Failed to load 'PRELOAD_URL' in meta-data, NullPointer: " + e.getMessage());
        }

        if (preloadUrl != null && preloadUrl.length() != 0) {
            if (!NetworkUtil.isConnected(activity)) {
                // network is not connected. (error message is formatted for toast message.)
                String message = ErrorCode.NOT_CONNECTED.getLocalizedMessage(activity);
                if (activity != null && !activity.isFinishing()) {
                    MessageUtil.showAlertToast(activity, message, Toast.LENGTH_LONG);
                }
                if (listener != null) {
                    // A disconnected network is reported with the BAD_REQUEST code but the
                    // NOT_CONNECTED message text.
                    listener.onErrorConfigLoad(ErrorCode.BAD_REQUEST, message);
                }
            } else {
                loadConfiguration(activity, preloadUrl, listener);
            }


        } else {
            // Reached for both a missing and an empty PRELOAD_URL.
            LogUtil.e(TAG, "Failed to load 'PRELOAD_URL' in meta-data.");
            // error message is formatted for toast message.
            String message = ComponentManager.getInstance().getServiceLocalizedText(activity, R.string.preload_err_init) + "\n" + ErrorCode.BAD_REQUEST.getLocalizedMessage(activity);
            if (activity != null && !activity.isFinishing()) {
                MessageUtil.showAlertToast(activity, message, Toast.LENGTH_LONG);
            }
            if (listener != null) {
                listener.onErrorConfigLoad(ErrorCode.BAD_REQUEST, message);
            }
        }
    }


    /**
     * Prepares request state, namely the user agent, a default "asia" service id and image bounds
     * from the visible window, then starts a fresh ConfigLoaderTask whose callbacks continue the
     * setup.
     */
    public void loadConfiguration(Activity activity, String preloadURI, final ConfigLoadListener listener) {

        LogUtil.w(TAG, "load configuration. channel id: " + ComponentManager.getInstance().getMID(activity) + " version: " + DeviceUtil.getVersionName(activity) + " density: " + UIUtil.getDensity(activity));

        // generate user agent
        RequestHeaderManager.getInstance().generateUserAgentIfneeded(activity);

        // set default service id
        if (TextUtils.isEmpty(ComponentManager.getInstance().getServiceID(activity))) {
            // The default is written only when no service id is stored, so a previously chosen
            // area survives reloads.
            ComponentManager.getInstance().setServiceID(activity, "asia");
        }

        // get screen size
        Rect rectgle = new Rect();
        Window window= activity.getWindow();
        // Uses the decor view's visible frame, which excludes system bars, rather than the full
        // display size.
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

        // set full screen image size
        final int deviceWidth = rectgle.width();
        final int deviceHeight = rectgle.height();
        // Example: a visible 600 x 1000 frame lowers the bounds to 600 x 1000, while 1080 x 1920
        // keeps 720 x 1280. A zero-size frame before layout keeps whatever the bounds were.
        if (deviceWidth > 0 && deviceWidth < MAX_IMAGE_WIDTH) {
            mFullImageWidth  = deviceWidth;
        }
        if (deviceHeight > 0 && deviceHeight < MAX_IMAGE_HEIGHT) {
            mFullImageHeight = deviceHeight;
        }

        // The listener is stored on the instance because the callbacks below read it there rather
        // than capturing the parameter.
        mConfigLoadListener = listener;

        // The previous task's listener is detached before cancel, so its callbacks cannot run
        // against the new load's state.
        if (mConfigLoaderTask != null) {
            mConfigLoaderTask.setListener(null);
            mConfigLoaderTask.cancel(true);
            mConfigLoaderTask = null;
        }


        mConfigLoaderTaskListener = new ConfigLoaderTask.ConfigLoaderTaskListener() {
            @Override
            public void onSuccessConfigLoad(Context context, HashMap config) {

                // Both callbacks detach and null the task first, so a later loadConfiguration
                // starts with no task to cancel.
                ComponentManager.this.mConfigLoaderTask.setListener(null);
                ComponentManager.this.mConfigLoaderTask = null;

                // Success path order: parse, onParseConfig, "preload" execute, save base URL,
                // default cookies, fonts, install tracking, install flag, cache URL preload, and
                // finally onFinishConfigLoad. Fonts and tracking read mEnvironments, so they must
                // follow parsing.
                if (ComponentManager.this.parseConfigData(context, config)) {
                    // set configuration and request preload

                    if (ComponentManager.this.mConfigLoadListener != null) {
                        ComponentManager.this.mConfigLoadListener.onParseConfig(config);
                    }

                    // execute preload command
                    if (ComponentManager.this.mAppExecute.containsKey("preload")) {
                        Object preloadExecute = ComponentManager.this.mAppExecute.get("preload");
                        // Runs with a null componentView, so a "load" command inside falls back to
                        // the current activity's main component.
                        ComponentManager.this.execute(context, null, preloadExecute, null);
                    }
                    AuthManager.getInstance().saveBaseUrl(context, ComponentManager.this.getBaseUrl());
                    RequestHeaderManager.setDefaultAppCookies(context);

                    ComponentManager.this.loadFonts(context);
                    // trackInstallation runs on every successful load, and before setInstalled
                    // marks the app as installed.
                    ComponentManager.this.trackInstallation(context);
                    ComponentManager.this.setInstalled(context);
                    ComponentManager.this.loadCacheUrlWithWebView(context);

                    // The listener is nulled right after notifying, so a late callback cannot
                    // report the same load twice.
                    if (ComponentManager.this.mConfigLoadListener != null) {
                        ComponentManager.this.mConfigLoadListener.onFinishConfigLoad(config);
                        ComponentManager.this.mConfigLoadListener = null;
                    }

                } else {
                    // error on json parse
                    // set message in context load listener.
                    String message = ComponentManager.this.getServiceLocalizedText(context, R.string.preload_err_init);
                    // A parse failure shows the localized init error without any detail from the
                    // parser.
                    MessageUtil.showAlertToast(context, message, Toast.LENGTH_LONG);
                    if (ComponentManager.this.mConfigLoadListener != null) {
                        ComponentManager.this.mConfigLoadListener.onErrorConfigLoad(ErrorCode.BAD_RESPONSE, message);
                        ComponentManager.this.mConfigLoadListener = null;
                    }
                }
            }

            @Override
            public void onFailConfigLoad(Context context, ErrorCode errCode, String errMsg) {
                // Same detach-and-null order as the success path, so the failed task is no longer
                // referenced.
                ComponentManager.this.mConfigLoaderTask.setListener(null);
                ComponentManager.this.mConfigLoaderTask = null;

                // Combines the localized init error with the loader's own message on a second
                // line.
                String message = ComponentManager.this.getServiceLocalizedText(context, R.string.preload_err_init) + "\n" + errMsg;
                MessageUtil.showAlertToast(context, message, Toast.LENGTH_LONG);
                if (ComponentManager.this.mConfigLoadListener != null) {
                    ComponentManager.this.mConfigLoadListener.onErrorConfigLoad(errCode, message);
                    ComponentManager.this.mConfigLoadListener = null;
                }
            }

        };
        // Each load gets a new listener object and task; the activity is the task's context.
        mConfigLoaderTask = new ConfigLoaderTask(activity, preloadURI, mConfigLoaderTaskListener);
        mConfigLoaderTask.execute();

    }


    /**
     * Copies channel "response", "root" and "request" values from environments into the "channel"
     * preferences, then sends the request when its URL is non-empty. Keys missing from "channel"
     * leave previously stored values in place.
     */
    public void trackInstallation(Context context) {

        if (mEnvironments.containsKey("channel")) {
            HashMap channel = DataUtil.getHashMap(mEnvironments, "channel");
            // Only present keys are written, so a configuration that drops a key keeps the old
            // stored URL.
            if (channel.containsKey("response")) {
                setTrackingResponseUrl(context, DataUtil.getString(channel, "response", null));
            }
            if (channel.containsKey("root")) {
                setTrackingResponseRoot(context, DataUtil.getString(channel, "root", null));
            }

            if (channel.containsKey("request")) {
                String requestUrl = DataUtil.getString(channel, "request", null);
                setTrackingRequestUrl(context, requestUrl);

                if (!TextUtils.isEmpty(requestUrl)) {
                    // Success of this request triggers trackChannelResponse, so one install
                    // produces a request followed by a response call.
                    trackChannelRequest(context);
                    setTrackingFinished(true);
                }
            }
        }
    }

    /**
     * Passes the text after the first "?" as extra parameters. Example: "x?a=1&b=2" sends
     * "a=1&b=2"; a string with no "?" or starting with "?" sends no query string.
     */
    public void trackRunning(Context context, String scheme) {

        int idxQuestion = scheme.indexOf("?");
        String queryString = "";
        if (idxQuestion > 0) {
            queryString = scheme.substring(idxQuestion+1);
        }

        trackChannelResponse(context, queryString);
    }

    /**
     * Builds the URL from the stored request URL, the app parameters and the URL-decoded referrer,
     * then passes it through RequestLoadTask.getRequestURL; the response body is ignored apart
     * from triggering the response call.
     */
    private void trackChannelRequest(Context context) {
        final Context appContext = context.getApplicationContext();
        String requestUrl = getTrackingRequestUrl(context);
        if (!TextUtils.isEmpty(requestUrl)) {
            // add app parameters
            requestUrl = URLUtil.addParamsToURL(requestUrl, RequestLoadTask.getAppParameters(context));
            String referrer = getTrackingReferrer(context);
            if (!TextUtils.isEmpty(referrer)) {
                try {
                    // The referrer is stored encoded and decoded before being appended; if
                    // decoding fails, the raw string is appended instead.
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // add referrer
                requestUrl = URLUtil.addParamsToURL(requestUrl, referrer);
            }

            requestUrl = RequestLoadTask.getRequestURL(context, requestUrl, null);

            // The application context serves as both context and caller, so the task holds no
            // activity.
            mTrackingTask = new RequestLoadTask(appContext, requestUrl, appContext, new DataLoadTask.RequestListener() {
                @Override
                public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
                    // Called with a null query string, so the response URL carries only app
                    // parameters and referrer.
                    trackChannelResponse(appContext, null);
                }

                @Override
                public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {

                }

                @Override
                public void onCancelledLoadData(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option) {

                }
            });
            // URL encoding is switched on before execute so the assembled parameters are encoded
            // when sent.
            mTrackingTask.setUrlEncoding(true);
            mTrackingTask.execute();
        }
    }


    /**
     * Same URL assembly as the request, with the scheme query string appended last; response data
     * may set cookies.
     */
    private void trackChannelResponse(Context context, String queryString) {
        final Context appContext = context.getApplicationContext();
        String responseUrl;
        responseUrl = getTrackingResponseUrl(context);
        // No stored response URL means nothing is sent and mTrackingTask is left unchanged.
        if (!TextUtils.isEmpty(responseUrl)) {

            // add app parameters
            responseUrl = URLUtil.addParamsToURL(responseUrl, RequestLoadTask.getAppParameters(context));

            String referrer = getTrackingReferrer(context);
            if (!TextUtils.isEmpty(referrer)) {
                try {
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // add referrer
                responseUrl = URLUtil.addParamsToURL(responseUrl, referrer);
            }

            // add queryString from scheme
            if (!TextUtils.isEmpty(queryString)) {
                responseUrl = URLUtil.addParamsToURL(responseUrl, queryString);
            }

            // Applied after all parameters are added, so the final request URL includes them.
            responseUrl = RequestLoadTask.getRequestURL(context, responseUrl, null);

            String responseRoot = getTrackingResponseRoot(context);
            mTrackingTask = new RequestLoadTask(appContext, responseUrl, appContext, new DataLoadTask.RequestListener() {
                @Override
                public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
                    // An ArrayList of key/value entries, or a single map having both "key" and
                    // "value", is passed to setCookies; any other response shape is ignored.
                    if (data instanceof ArrayList) {
                        // array of key - value
                        RequestHeaderManager.setCookies(appContext, data);
                    } else if (data instanceof HashMap) {
                        HashMap mapData = (HashMap)data;
                        if (mapData.containsKey("key") && mapData.containsKey("value")) {
                            RequestHeaderManager.setCookies(appContext, data);
                        }
                    }
                }

                @Override
                public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {

                }

                @Override
                public void onCancelledLoadData(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option) {

                }
            });
            // When a root key is configured the task reads data under that key of the response.
            if (responseRoot != null) {
                mTrackingTask.setDataRootKey(responseRoot);
            }
            mTrackingTask.setUrlEncoding(true);
            mTrackingTask.execute();
        }
    }

    /**
     * True once trackInstallation has sent a request during this process; it is not persisted.
     */
    public boolean isTrackingFinished() {
        return mTrackingFinished;
    }

    public void setTrackingFinished(boolean trackingFinished) {
        mTrackingFinished = trackingFinished;
    }

    /**
     * Stored in the "channel" preferences; clearMemory does not touch these values.
     */
    public String getTrackingReferrer(Context context) {
        return context.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("referrer", null);
    }

    public void setTrackingReferrer(Context context, String referrer) {
        SharedPreferences pref = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("referrer", referrer);
        editor.apply();
    }

    /**
     * Written by trackInstallation and read by trackChannelRequest.
     */
    public String getTrackingRequestUrl(Context context) {
        return context.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("request", null);
    }

    public void setTrackingRequestUrl(Context context, String requestUrl) {
        SharedPreferences pref = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("request", requestUrl);
        editor.apply();
    }

    /**
     * Written by trackInstallation and read by trackChannelResponse; an empty value disables
     * response tracking.
     */
    public String getTrackingResponseUrl(Context context) {
        return context.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("response", null);
    }

    public void setTrackingResponseUrl(Context context, String responseUrl) {
        SharedPreferences pref = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("response", responseUrl);
        editor.apply();
    }

    /**
     * Optional data-root key applied to the tracking response.
     */
    public String getTrackingResponseRoot(Context context) {
        return context.getSharedPreferences("channel", Context.MODE_PRIVATE).getString("root", null);
    }


    public void setTrackingResponseRoot(Context context, String responseRoot) {
        SharedPreferences pref = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("root", responseRoot);
        editor.apply();
    }


    /**
     * Preloads the appInfo "cacheUrl" page in the shared cache WebView after "cacheUrlDelay"
     * seconds, 4000 milliseconds by default. Example: "2" gives 2000 milliseconds, while "1.5"
     * fails isDigitsOnly and keeps 4000.
     */
    public void loadCacheUrlWithWebView(Context context) {

        if (!TextUtils.isEmpty(getAppInfoString("cacheUrl"))) {

            String delay = getAppInfoString("cacheUrlDelay");
            int i = 4000;
            if (!TextUtils.isEmpty(delay) && TextUtils.isDigitsOnly(delay)) {
                i = Integer.valueOf(delay) * 1000;
            }

            // Handler() with no arguments binds to the calling thread's Looper, so this must run
            // on a thread that has one, such as the main thread during the configuration callback.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uses the current activity when it is its task's root, otherwise the
                        // first activity in the stack; nothing loads when neither exists.
                        Activity activity = ComponentManager.getInstance().getCurrentActivity();
                        if (activity != null && !activity.isTaskRoot()) {
                            activity = ComponentManager.getInstance().getRootActivity();
                        }

                        String cacheUrl;
                        CWebView cacheWebView;
                        if (activity != null) {
                            cacheUrl = ComponentManager.getInstance().getAppInfoString("cacheUrl");
                            cacheWebView = ComponentManager.getInstance().getCacheWebView(activity);
                            // The four-argument getRequestURL is used here, unlike the
                            // three-argument form used for tracking.
                            cacheUrl = RequestLoadTask.getRequestURL(activity, cacheUrl, null, null);
                            HashMap<String, String> additionalHeaders = RequestHeaderManager.getInstance().getDefaultWebKitHeader(activity);
                            // Loads with the framework's default WebKit headers so the cached page
                            // is requested like other framework pages.
                            cacheWebView.loadUrl(cacheUrl, additionalHeaders);
                        }
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "Error on loading cacheUrl with WebView.", e);
                    }
                }
            }, i);
        }
    }

    /**
     * Names of response keys configured in environments; null until parsed or after clearMemory.
     */
    public final String getDataRootKey() {
        return mDataRoot;
    }

    public final String getDataSuccessKey() {
        return mDataSuccess;
    }

    public String getErrMsg() {
        return mErrMsg;
    }

    public String getErrCode() {
        return mErrCode;
    }

    public String getErrAuthNeeded() {
        return mErrAuthNeeded;
    }

    /**
     * Returns false for a null config or any exception, such as a section with an unexpected type;
     * sections already applied before the failure stay applied. Present sections replace their
     * fields, absent ones keep previous values, and templates and components are added into the
     * existing maps.
     */
    public boolean parseConfigData(Context context, HashMap config) {

        boolean success = false;
        if (config == null) {
            return success;
        }

        try {
            // A section of the wrong type throws ClassCastException, which the catch below turns
            // into a false result.
            HashMap appInfo = (HashMap)config.get("appInfo");
            if (appInfo != null) {
                mAppInfo = appInfo;
            }

            HashMap appExecute = (HashMap)config.get("appExecute");
            if (appExecute != null) {
                mAppExecute = appExecute;
            }

            // initialize scheme manager with appScheme
            SchemeManager.getInstance().init(context, config);

            // Rules used later by replaceWebUrlIfNeeded.
            ArrayList arrWebUrl = (ArrayList) config.get("webUrl");
            if (arrWebUrl != null) {
                mWebUrl = arrWebUrl;
            }

            HashMap appComponent = (HashMap) config.get("appComponent");
            if (appComponent != null) {

                HashMap environments = (HashMap) appComponent.get("environments");
                if (environments != null) {

                    // Response key names are refreshed from the new environments; a missing key
                    // becomes whatever DataUtil.getString returns for absent entries.
                    mEnvironments = environments;
                    mDataRoot = DataUtil.getString(mEnvironments, "dataRoot");
                    mDataSuccess = DataUtil.getString(mEnvironments, "dataSuccess");
                    mErrMsg = DataUtil.getString(mEnvironments, "errMsg");
                    mErrCode = DataUtil.getString(mEnvironments, "errCode");
                    mErrAuthNeeded = DataUtil.getString(mEnvironments, "errAuthNeeded");
                    mAnimatedNavigation = DataUtil.getBoolean(mEnvironments, "animatedNavigation", true);

                    // The Accept-Language header changes only for a non-empty string value;
                    // otherwise the previous header stays.
                    if (mEnvironments.containsKey("acceptLanguage")) {
                        String acceptLanguage = (String) mEnvironments.get("acceptLanguage");
                        if (acceptLanguage != null && acceptLanguage.length() > 0) {
                            RequestHeaderManager.getInstance().setAcceptLanguage(acceptLanguage);
                        }
                    }
                }

                ArrayList arrTemplates = (ArrayList) appComponent.get("templates");
                if (arrTemplates != null) {
                    String key;
                    HashMap template;
                    // Templates are added to the existing map, so reparsing overwrites entries
                    // with the same key and keeps all others.
                    int numTemplate = arrTemplates.size();
                    for (int i = 0; i < numTemplate; ++i) {
                        // save template
                        template = (HashMap) arrTemplates.get(i);
                        if (template != null) {
                            key = (String) template.get("name");
                            // Falls back to "id"; when both are missing the template is stored
                            // under a null key, which HashMap allows.
                            if (key == null) {
                                key = (String) template.get("id");
                            }
                            mTemplatesData.put(key, template);
                        }
                    }
                }

                ArrayList arrComponents = (ArrayList) appComponent.get("components");
                if (arrComponents != null) {
                    String key;
                    HashMap component;
                    int numComponent = arrComponents.size();
                    for (int i = 0; i < numComponent; ++i) {
                        // save component
                        component = (HashMap) arrComponents.get(i);
                        if (component != null) {
                            key = (String) component.get("name");
                            if (key == null) {
                                key = (String) component.get("id");
                            }
                            // Same name-or-id keying as templates.
                            mComponentsData.put(key, component);
                        }
                    }
                }
            }

            // Uses the environment "viewport" value, or Component.DEFAULT_VIEWPORT when
            // environments are null or lack it.
            updateViewportRatio(context, (mEnvironments != null) ? DataUtil.getInt(mEnvironments, "viewport", Component.DEFAULT_VIEWPORT) : Component.DEFAULT_VIEWPORT);

            success = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on: parse config data", e);
        }
        return success;
    }

    /**
     * Loads each "fonts" entry after resolving its URI through ContentsMatcher, then selects
     * "defaultFont" if it is already loaded. Fonts still downloading set the default themselves
     * when they finish in loadFont.
     */
    public void loadFonts(Context context) {

        // font uri
        Object objFonts = getEnvironmentProperty("fonts");
        // A non-map "fonts" value is ignored and no fonts are loaded.
        if (objFonts instanceof HashMap) {
            HashMap joFonts = (HashMap) objFonts;
            Iterator<String> keys = joFonts.keySet().iterator();
            String key;
            String value;
            while (keys.hasNext()) {
                key = keys.next();
                value = ContentsMatcher.getMatchedString(context, (String) joFonts.get(key), null);
                loadFont(context, key, value);
            }
        }

        // default font
        if (mEnvironments.containsKey("defaultFont")) {
            String defaultFont = (String) mEnvironments.get("defaultFont");
            // Only a font loaded synchronously above can become the default here; others are
            // picked up in onPostExecute.
            if (mFonts.containsKey(defaultFont)) {
                mDefaultFont = mFonts.get(defaultFont);
            }
        }

    }

    /**
     * Three sources: an http URI with a cached file of more than one byte is read from storage, an
     * http URI without one is downloaded only on Wi-Fi, and any other URI is read from assets.
     */
    public void loadFont(final Context context, final String fontName, String fontUri) {
        if (fontUri.startsWith("http")) {
            String filePath = UIUtil.getFontFilePath(fontName);
            Typeface tf;

            File fontFile = new File(filePath);
            // A cached file that fails to load is deleted below, so the next launch downloads it
            // again.
            if (fontFile.exists() && fontFile.length() > 1) {
                tf = UIUtil.getFontFromFile(context, fontName);
                if (tf != null) {
                    mFonts.put(fontName, tf);
                    LogUtil.i(TAG, "Success to load font " + fontName + " from storage: " + filePath);
                } else {
                    fontFile.delete();
                    LogUtil.e(TAG, "Error on load font " + fontName + " from storage: " + filePath);
                }
            } else {
                // only download font from server if wifi is connected
                if (NetworkUtil.isWiFiConnected(context)) {

                    // Downloads only on Wi-Fi; otherwise the font stays absent for this run. The
                    // result is stored into mFonts on the main thread.
                    new AsyncTask<String, Integer, Typeface>() {
                        @Override
                        protected Typeface doInBackground(String... params) {

                            // Runs on the AsyncTask background thread; the bytes are saved to the
                            // font file before the typeface is read back from it, so the next
                            // launch finds it cached.
                            HttpRequest httpRequest = new HttpRequest();
                            String url = params[0];
                            byte[] fontBytes;
                            Typeface tf;
                            try {
                                // Any download or save failure is caught below and yields a null
                                // result, leaving mFonts unchanged.
                                fontBytes = httpRequest.downloadBytes(context, url);

                                // save font file
                                if (UIUtil.saveFontFile(context, fontName, fontBytes)) {
                                    tf = UIUtil.getFontFromFile(context, fontName);
                                    if (tf != null) {
                                        LogUtil.i(TAG, "Success to load font " + fontName + " from url: " + url);
                                        return tf;
                                    }
                                }
                            } catch (Throwable e) {
                                LogUtil.e(TAG, "Error on get font from url: " + url, e);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Typeface tf) {
                            // onPostExecute runs on the main thread, so mFonts and mDefaultFont
                            // are only written there.
                            if (tf != null) {
                                mFonts.put(fontName, tf);

                                if (mEnvironments.containsKey("defaultFont")) {
                                    Object defaultFont = mEnvironments.get("defaultFont");
                                    // Matches the configured default by name, so a late download
                                    // still becomes the default font.
                                    if (fontName.equals(defaultFont)) {
                                        mDefaultFont = tf;
                                    }
                                }
                            }
                        }
                    }.execute(fontUri);
                } else {
                    // Without Wi-Fi the font stays absent for this run and is retried on the next
                    // loadFonts.
                    LogUtil.i(TAG, "If WiFi is not available, skip to download font " + fontName);
                }

            }
        } else {
            // Non-http URIs are treated as asset paths.
            Typeface tf = UIUtil.getFontFromAsset(context, fontUri);
            if (tf != null) {
                mFonts.put(fontName, tf);
                LogUtil.i(TAG, "Success to load font " + fontName + " from asset: " + fontUri);
            } else {
                LogUtil.e(TAG, "Error on load font " + fontName + " from asset: " + fontUri);
            }
        }
    }

    /**
     * True only for fonts that have finished loading.
     */
    public boolean hasFont(String fontName) {
        return mFonts.containsKey(fontName);
    }

    public Typeface getFont(String fontName) {
        return mFonts.get(fontName);
    }

    /**
     * Null until the configured default has loaded, and never reset by clearMemory.
     */
    public boolean hasDefaultFont() {
        return (mDefaultFont != null);
    }

    public Typeface getDefaultFont() {
        return mDefaultFont;
    }

    /**
     *
     * @param type
     * @param properties
     * @return new created view
     */
    protected ComponentView createViewMatchingComponent(Context context, String type, HashMap properties) {


        // Maps the "component" type string to a widget class; a null or unrecognised type returns
        // null.
        ComponentView newView = null;
        if (type == null) {
            return newView;
        }

        int scrollType;

        // create element of component
        switch (type) {
            // A "view" with a "scroll" key becomes a scrolling container; without one, its "sort"
            // map chooses a flow, relative, grid or sortable layout, and with neither it is a
            // plain CLayout.
            case "view":

                // scroll view or table
                if (properties.containsKey("scroll")) {

                    // -1 marks an unrecognised scroll name, which the second switch sends to the
                    // default.
                    scrollType = -1;
                    String scroll = DataUtil.getString(properties, "scroll");

                    switch (scroll) {
                        case "scroll-horizontal":
                            scrollType = 0;
                            break;
                        case "scroll-vertical":
                            scrollType = 1;
                            break;
                        case "swipe-horizontal":
                            scrollType = 2;
                            break;
                        case "swipe-vertical":
                            scrollType = 3;
                            break;
                    }

                    // 0 gives CHorizontalScrollView and 2 gives CViewPager; 1, 3 and unrecognised
                    // names all give CScrollView.
                    switch (scrollType) {
                        case 0:
                            newView = new CHorizontalScrollView(context);
                            break;
                        case 1:
                            newView = new CScrollView(context);
                            break;
                        case 2:
                            newView = new CViewPager(context);
                            break;
                        case 3:
                            newView = new CScrollView(context);
                            break;
                        default :
                            newView = new CScrollView(context);
                            break;
                    }

                } else {
                    // Checked in order: type "flow", type "relative", then any "column" key for a
                    // grid, else CSortableLayout.
                    HashMap joSort = (HashMap)properties.get("sort");
                    if (joSort != null) {
                        if ("flow".equals(joSort.get("type"))) {
                            newView = new CFlowLayout(context);
                        } else if ("relative".equals(joSort.get("type"))) {
                            newView = new CRelativeLayout(context);
                        } else if (joSort.containsKey("column")) {
                            newView = new CGridLayout(context);
                        } else {
                            newView = new CSortableLayout(context);
                        }
                    } else {
                        newView = new CLayout(context);
                    }
                }

                break;


            case "image":
                // The mere presence of "zoom" selects the zoom view, whatever its value.
                if (properties.containsKey("zoom")) {
                    newView = new CImageZoomView(context);
                } else {
                    newView = new CImageView(context);
                }
                break;

            case "text":
                newView = new CTextView(context);
                break;

            case "button":
                newView = new CButton(context);
                break;

            case "input":
                newView = new CEditText(context);
                break;

            case "table":
                newView = new CListView(context);
                break;

            case "grid":
                newView = new CRecyclerView(context);
                break;

            case "webview":
                newView = new CWebView(context);
                break;

            case "circlePageIndicator":
                newView = new CirclePageIndicator(context);
                break;

            case "progressbar":
                // -1 marks an unrecognised style, which falls to the horizontal style default.
                int i = -1;
                String style = DataUtil.getString(properties, "style");
                switch (style) {
                    case "progressBarStyleHorizontal":
                        i=0;
                        break;
                    case "progressBarStyleInverse":
                        i=1;
                        break;
                    case "progressBarStyleLargeInverse":
                        i=2;
                        break;
                    case "progressBarStyleLarge":
                        i=3;
                        break;
                    case "progressBarStyleSmallInverse":
                        i=4;
                        break;
                    case "progressBarStyleSmall":
                        i=5;
                        break;
                }

                // Each number maps to the matching platform progress bar style attribute passed as
                // the defStyleAttr.
                switch (i) {
                    case 0:
                        newView = new CProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                        break;
                    case 1:
                        newView = new CProgressBar(context, null, android.R.attr.progressBarStyleInverse);
                        break;
                    case 2:
                        newView = new CProgressBar(context, null, android.R.attr.progressBarStyleLargeInverse);
                        break;
                    case 3:
                        newView = new CProgressBar(context, null, android.R.attr.progressBarStyleLarge);
                        break;
                    case 4:
                        newView = new CProgressBar(context, null, android.R.attr.progressBarStyleSmallInverse);
                        break;
                    case 5:
                        newView = new CProgressBar(context, null, android.R.attr.progressBarStyleSmall);
                        break;
                    default:
                        newView = new CProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                }
                break;

            case "rating":
                newView = new CRatingBar(context);
                break;

        }

        return newView;
    }


    /**
     * When no templates are loaded, the task is restarted through ProcessUtil and an Activity
     * context is finished.
     */
    public void validateFramework(Context context) {
        if (mTemplatesData == null || mTemplatesData.size() == 0) {
            LogUtil.e(TAG, "Start launcher activity because of component configuration is empty.");
            ProcessUtil.restartTask(context);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * leave properties that is not exist in properties by template
     * @param properties properties for make component
     * @return merged properties
     */
    public HashMap integrateProperties(HashMap properties, String templateName) {

        // Looks up the named template; when found, "template" is removed from properties and the
        // template's keys that properties lack are merged in. An unknown template returns
        // properties unchanged, with "template" kept.
        HashMap<String, Object> baseTemplate = mTemplatesData.get(templateName);
        if (baseTemplate != null) {
            // Removing "template" from the caller's map changes that map in place, so a second
            // call does not merge again.
            properties.remove("template");

            properties = DataUtil.mergeToOriginIfNotExist(properties, baseTemplate);
        }

        return properties;
    }


    /**
     * make component
     * @param properties     properties for make component (include child)
     */
    public ComponentView createComponent(Context context, ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {

        // Builds a widget in fixed order: merge the template, create the view, initialize it,
        // optionally load data, run "onCreated", then notify the listener. Any exception is logged
        // and the view created so far, possibly null, is returned.
        ComponentView componentView = null;
        String componentType;
        // Empty properties trigger validateFramework, which restarts the task when templates are
        // also missing.
        if (properties == null || properties.size() == 0) {
            LogUtil.e(TAG, "Can't make component of empty properties.\n template data size is " + ((mTemplatesData != null) ? mTemplatesData.size() : 0) );
            validateFramework(context);
            return null;
        }

        try {
            if (properties.containsKey("template")) {
                properties = integrateProperties(properties, DataUtil.getString(properties, "template"));
            }

            // An unknown type makes createViewMatchingComponent return null; the initialize call
            // then throws, which is caught below and the method returns null.
            componentType = (String) properties.get("component");

            // create
            componentView = createViewMatchingComponent(context, componentType, properties);

            // initialize
            componentView.initialize(parentView, properties, contents, listener);

            // load data
            if (properties.containsKey("dataUrl") && !DataUtil.getBoolean(properties, "omitInitLoad")) {
                // Data loads only when "dataUrl" is present and "omitInitLoad" is not true.
                componentView.loadData();
            }

            // "onCreated" runs on the new component itself, after initialization and any data load
            // has been started.
            if (properties.containsKey("onCreated")) {
                componentView.execute(properties.get("onCreated"));
            }

            // The listener receives the component's own properties and contents after
            // initialization.
            if (listener != null) {
                listener.onCreatedComponent(context, parentView, componentView.getProperties(), componentView.getContents(), componentView);
            }

        } catch (Throwable e) {
            LogUtil.e(TAG, "Fail to create component view."
                    + "\n error message: " + e.getMessage() + "\n properties: " + properties, e);
        }

        return componentView;
    }


    /**
     * Resolves placeholders against componentView and contents first; maps then run as commands,
     * strings as URIs or links, and lists run each element in order. Other types are logged and
     * ignored.
     */
    public void execute(Context context, ComponentView componentView, Object execute, Object contents) {

        // parse contents of execute
        Object parsedExecute = ContentsMatcher.getParsedProperty(context, componentView, execute, contents);

        if (parsedExecute instanceof HashMap) {
            executeJSON(context, componentView, (HashMap)parsedExecute, contents);
        } else if (parsedExecute instanceof String) {
            executeString(context, componentView, (String)parsedExecute, contents);
        } else if (parsedExecute instanceof ArrayList) {
            executeArrayList(context, componentView, (ArrayList)parsedExecute, contents);
        } else {
            LogUtil.e(TAG, "Not supported data type of execute. execute: " + parsedExecute);
        }
    }

    /**
     * Elements run as given, without a second ContentsMatcher pass; nested lists recurse.
     */
    private void executeArrayList(Context context, ComponentView componentView, ArrayList jarrExecute, Object contents) {
        int numExecute = jarrExecute.size();
        Object execute;

       for (int i=0; i<numExecute; ++i) {
           execute = jarrExecute.get(i);

           if (execute instanceof HashMap) {
               executeJSON(context, componentView, (HashMap)execute, contents);
           } else if (execute instanceof String) {
               executeString(context, componentView, (String)execute, contents);
           } else if (execute instanceof ArrayList) {
               executeArrayList(context, componentView, (ArrayList)execute, contents);
           } else {
               LogUtil.e(TAG, "Not supported data type of execute. execute: " + execute);
           }
       }
    }

    /**
     * An empty map does nothing. A "delay" in seconds is converted to milliseconds and the command
     * posted on the calling thread's Looper; for example 1.5 gives 1500.
     */
    private void executeJSON(final Context context, final ComponentView componentView, final HashMap joExecute, final Object contents) {

        if (joExecute.size() != 0) {
            if (joExecute.containsKey("delay")) {

                // The fraction is truncated by the int cast, so 0.0004 seconds gives 0
                // milliseconds.
                final int delayMillis = (int)(DataUtil.getDouble(joExecute, "delay", 0) * 1000);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        LogUtil.d(TAG, "run execute json after delay milliseconds " + delayMillis + "\n execute: " + joExecute);
                        try {
                            // The delayed run catches its own errors, since the caller's stack is
                            // gone by then.
                            executeJSONWithoutDelay(context, componentView, joExecute, contents);
                        } catch (Throwable e) {
                            LogUtil.e(TAG, "Error on run execute json after delay milliseconds " + delayMillis + "\n execute: " + joExecute, e);
                        }
                    }
                }, delayMillis);

            } else {
                // without delay
                executeJSONWithoutDelay(context, componentView, joExecute, contents);
            }
        }
    }

    /**
     * Checks the listener first, then "condition", then the first matching command key in the
     * order below. Only one command key runs per map, even when several are present, and "next"
     * runs afterwards.
     */
    @SuppressWarnings("unchecked")
    private void executeJSONWithoutDelay(Context context, ComponentView componentView, HashMap joExecute, Object contents) {

        try {

            // 리스너에서 이벤트 실행을 소비처리한 경우. 하위 명령 실행을 막기 위해서.
            if (componentView != null && componentView.getListener() != null && componentView.getListener().onExecute(componentView, joExecute, contents)) {
                LogUtil.i(TAG, "'execute' is consumed in listener.");
            // condition (if false do else execute)
            } else if (joExecute.containsKey("condition")
                    && !Component.isEnabled(context, componentView, DataUtil.getString(joExecute, "condition"), contents)) {

                // With a false condition, "else" is run through execute, so it is parsed again,
                // and "next" is skipped.
                if (joExecute.containsKey("else")) {
                    LogUtil.d(TAG, "Run else execute. condition: " + joExecute.get("condition"));
                    execute(context, componentView, joExecute.get("else"), contents);
                } else {

                    if (LogUtil.DEBUG) {
                        if (componentView != null) {
                            LogUtil.d(TAG, "The condition is false. execute(id:" + componentView.getID() + ",name:" + componentView.getName() + "): " + joExecute);
                        } else {
                            LogUtil.d(TAG, "The condition is false. execute: " + joExecute);
                        }
                    }
                }

            } else {

                if (LogUtil.DEBUG) {
                    if (componentView != null) {
                        LogUtil.v(TAG, "execute(id:" + componentView.getID() + ",name:" + componentView.getName() + "): " + joExecute);
                    } else {
                        LogUtil.v(TAG, "execute: " + joExecute);
                    }
                }

                // order
                if (joExecute.containsKey("order")) {

                    // A list target applies the same order and option to each entry in turn.
                    String order = DataUtil.getString(joExecute, "order");
                    Object target = joExecute.get("target");
                    Object option = joExecute.get("option");

                    if (target instanceof ArrayList) {
                        ArrayList<String> arrTarget = (ArrayList<String>)target;
                        for (String targetUnit : arrTarget) {
                            order(context, componentView, order, targetUnit, option, contents);
                        }
                    } else {
                        order(context, componentView, order, (String) target, option, contents);
                    }

                // load action (from screen or application)
                } else if (joExecute.containsKey("load")) {

                    // Without a component, the main component of the context activity or of the
                    // current activity performs the load; if none exists nothing happens.
                    String actionUrl = (String) joExecute.get("load");

                    if (componentView != null) {

                        componentView.loadAction(actionUrl, joExecute, contents);

                    } else {

                        if (context instanceof ComponentActivity) {
                            ComponentActivity activity = (ComponentActivity) context;
                            componentView = activity.getMainComponent();
                        } else {
                            ComponentActivity activity = getInstance().getCurrentActivity();
                            if (activity != null) {
                                componentView = activity.getMainComponent();
                            }
                        }
                        if (componentView != null) {
                            componentView.loadAction(actionUrl, joExecute, contents);
                        }
                    }

                // show alert
                } else if (joExecute.containsKey("alert")) {
                    executeAlert(context, componentView, joExecute, contents, (componentView != null) ? componentView.getComponentHandler() : null);

                // show toast
                } else if (joExecute.containsKey("toast")) {
                    executeToast(context, componentView, joExecute, contents);

                // show picker
                } else if (joExecute.containsKey("picker")) {
                    executePicker(context, componentView, joExecute, contents, (componentView != null) ? componentView.getComponentHandler() : null);

                // show date picker
                } else if (joExecute.containsKey("datePicker")) {
                    executeDatePicker(context, componentView, joExecute, contents, (componentView != null) ? componentView.getComponentHandler() : null);

                // manipulate data
                } else if (joExecute.containsKey("data")) {
                    executeData(context, componentView, joExecute, contents);

                // memory save (target: $global, $controller or componentName)
                } else if (joExecute.containsKey("save")) {

                    // Saved contents default to the caller's contents when the command has none.
                    Object saveContents = joExecute.get("contents");
                    if (saveContents == null) {
                        saveContents = contents;
                    }
                    String key = (String) joExecute.get("save");

                    String target = DataUtil.getString(joExecute, "target");

                    // (기존 호환을 위해 처리) permanent 값이 있는 경우 global 설정
                    if (joExecute.containsKey("permanent")) {
                        if (DataUtil.getBoolean(joExecute, "permanent", false)) {
                            target = "$permanent";
                        } else {
                            target = "$global";
                        }
                    } else if (target.length() == 0) {
                        target = "$global";
                    }

                    if (target.equals("$permanent")) {

                        StorageUtil.putDataToPreference(context, key, saveContents);

                    } else {

                        if (target.equals("$global")) {
                            // (permanent가 명시되지 않은 경우 global로 설정)

                            StorageUtil.putDataToMemory(context, key, saveContents);

                        } else if (target.equals("$controller")) {
                            // save to controller

                            HashMap joSaveContents = new HashMap();
                            joSaveContents.put(key, saveContents);

                            // Merges a one-key map into the current activity's controller
                            // contents; this requires a current activity to be set.
                            ComponentActivity currentActivity = getCurrentActivity();
                            currentActivity.setControllerContents(joSaveContents);

                        } else {
                            // find component and save with applyContents
                            // (when name include ">" use setContentsByDataName method)
                            ComponentView targetComponent = findComponent(componentView, target);
                            if (targetComponent != null) {
                                Object targetContents = targetComponent.getContents();

                                // A key containing ">" writes at that nested path inside the
                                // target's contents; a plain key goes through applyContents with a
                                // one-key map.
                                if (key.contains(">")) {
                                    String[] arrKeys = Component.sPatternHeirarchy.split(key);
                                    Component.setContentsByDataName(context, targetContents, arrKeys, saveContents);
                                } else {
                                    HashMap joSaveContents = new HashMap();
                                    joSaveContents.put(key, saveContents);
                                    targetComponent.applyContents(joSaveContents);
                                }

                            } else {
                                LogUtil.e(TAG, "Can't find target component for save. execute: " + joExecute);
                            }
                        }
                    }

                // file save
                } else if (joExecute.containsKey("file")) {
                    // Same contents defaulting as "save", but written to a file asynchronously.
                    Object saveContents = joExecute.get("contents");
                    if (saveContents == null) {
                        saveContents = contents;
                    }
                    String key = (String) joExecute.get("file");

                    // save data with async task
                    StorageUtil.putDataToFileAsync(context, key, saveContents);

                } else if (joExecute.containsKey("download")) {
                    executeDownload(context, componentView, joExecute, contents);

                // auth
                } else if (joExecute.containsKey("auth")) {

                    // Only "logout" is handled; any other "auth" value does nothing.
                    if ("logout".equals(joExecute.get("auth"))) {
                        AuthManager.getInstance().logout(context, componentView, contents);
                    }

                // set push enabled or diabled
                } else if (joExecute.containsKey("push")) {
                    // Unrecognised push commands are ignored.
                    String command = DataUtil.getString(joExecute, "push");
                    switch (command) {
                        case "enable":
                            PushManager.getInstance().activate(context);
                            break;
                        case "disable":
                            PushManager.getInstance().deActivate(context);
                            break;
                        case "deregister":
                            PushManager.getInstance().requestDeRegister(context);
                            break;
                        case "clear":
                            PushManager.getInstance().clear(context);
                            break;
                        case "stop":
                            PushManager.getInstance().stopService(context);
                            break;
                    }

                // dialog
                } else if (joExecute.containsKey("dialog")) {
                    ComponentEventListener listener = null;
                    if (componentView != null) {
                        listener = componentView.getListener();
                    }
                    executeDialog(context, componentView, joExecute, contents, listener);

                // copy
                } else if (joExecute.containsKey("copy")) {
                    String copyText = (String) joExecute.get("copy");
                    StringUtil.copyToclipboard(context, copyText);

                // sending user event with local broadcast manager
                } else if (joExecute.containsKey("event")) {
                    // An empty name sends nothing; "info", when present, travels as JSON in the
                    // broadcast.
                    String broadcastName = (String) joExecute.get("event");
                    if (broadcastName.length() > 0) {
                        HashMap broadcastInfo = (HashMap) joExecute.get("info");
                        sendLocalBroadcast(context, broadcastName, broadcastInfo);
                    }
                } else if (joExecute.containsKey("cookie")) {
                    RequestHeaderManager.setCookies(context, joExecute.get("cookie"));

                } else if (joExecute.containsKey("logging")) {
                    Component.logging(context, joExecute.get("logging"), componentView);

                } else if (joExecute.containsKey("runaway")) {
                    ComponentEventListener listener = null;
                    if (componentView != null) {
                        listener = componentView.getListener();
                    }
                    openOutLink(context, (String) joExecute.get("runaway"), listener);

                } else if (joExecute.containsKey("scheme")) {
                    ComponentEventListener listener = null;
                    if (componentView != null) {
                        listener = componentView.getListener();
                    }
                    openAppScheme(context, componentView, (String) joExecute.get("scheme"), listener);

                } else if (joExecute.containsKey("loadScript")) {
                    // Runs the script on the calling WebView, or else on a "target" WebView found
                    // through findComponent.
                    String script = (String) joExecute.get("loadScript");
                    if (componentView instanceof CWebView) {
                        ((CWebView) componentView).loadScript(script, contents);
                    } else {
                        // caution: null componentView when launch activity
                        String target = DataUtil.getString(joExecute, "target");
                        ComponentView targetComponent = findComponent(componentView, target);
                        if (targetComponent instanceof CWebView) {
                            targetComponent = (CWebView)targetComponent;
                            ((CWebView) targetComponent).loadScript(script, contents);
                        }
                    }
                } else if (joExecute.containsKey("app")) {
                    // "reset" restarts the process and "restart" restarts the task; each clears
                    // data first only when "clear" is true.
                    String command = DataUtil.getString(joExecute, "app");
                    if ("reset".equals(command)) {

                        // clear cache
                        if (DataUtil.getBoolean(joExecute, "clear", false)) {
                            clear(context);
                        }

                        // restart process
                        ProcessUtil.restartProcess(context);

                    } else if ("restart".equals(command)) {
                        // clear cache
                        if (DataUtil.getBoolean(joExecute, "clear", false)) {
                            clear(context);
                        }

                        // restart task
                        ProcessUtil.restartTask(context);
                    }

                } else if (joExecute.containsKey("clear") && !"true".equals(joExecute.get("clear"))) {

                    // Reached only when "clear" is a string other than "true". "cache" clears
                    // memory then disk, "diskCache" and "memoryCache" one each, "preload" removes
                    // the stored preload, "framework" calls clear and "cookies" clears all
                    // cookies.
                    String target = DataUtil.getString(joExecute, "clear");
                    switch (target) {
                        case "cache":
                            clearMemoryCache(context);
                            clearDiskCache(context, componentView, joExecute, contents);
                            break;
                        case "diskCache":
                            clearDiskCache(context, componentView, joExecute, contents);
                            break;
                        case "memoryCache":
                            clearMemoryCache(context);
                            break;
                        case "preload":
                            // remove preload cache for initialize.
                            ConfigLoaderTask.removePreload(context);
                            break;
                        case "framework":
                            clear(context);
                            break;
                        case "cookies":
                            AuthManager.getInstance().clearAllCookies(context);
                            break;
                    }
                } else if (joExecute.containsKey("changeServiceId")) {

                    // Stores the id only; nothing is cleared and the cached localized Resources
                    // stays as it was.
                    String changeServiceId = DataUtil.getString(joExecute, "changeServiceId");
                    setServiceID(context, changeServiceId);

                } else if (joExecute.containsKey("changeServiceArea")) {

                    // remove preload
                    ConfigLoaderTask.removePreload(context);

                    // remove cookie
                    AuthManager.getInstance().clearAllCookies(context);

                    // clear framework
                    clear(context);

                    // remove push
                    PushManager.getInstance().clear(context);

                    // set serviceId
                    String changeServiceId = DataUtil.getString(joExecute, "changeServiceArea");
                    // The area change first removes the stored preload, clears cookies, framework
                    // data and push state, then writes the new id just before restarting the task.
                    setServiceID(context, changeServiceId);

                    ProcessUtil.restartTask(context);

                } else if (joExecute.containsKey("windowSoftInputMode")) {
                    KeyboardUtil.setWindowSoftInputMode(getCurrentActivity(), joExecute.get("windowSoftInputMode"), contents);
                } else if (joExecute.containsKey("webViewResumeUrl")) {
                    String webViewResumeUrl = (String) joExecute.get("webViewResumeUrl");
                    setWebViewResumeUrl(webViewResumeUrl);
                } else if (joExecute.containsKey("clearFlags")) {
                    // An empty flags value becomes "0", so the named mask bit is cleared; the
                    // context must be an Activity for the cast below.
                    String conditionValue = DataUtil.getString(joExecute, "clearFlags");
                    if (Component.isEnabled(context, componentView, conditionValue, contents)) {
                        HashMap option = DataUtil.getHashMap(joExecute, "option");

                        String flags = DataUtil.getString(option, "flags");
                        String mask = DataUtil.getString(option, "mask");

                        if (flags == null || flags.equals("")) {
                            flags = "0";
                        }
                        if (mask != null) {
                            ((Activity) context).getWindow().setFlags(Integer.parseInt(flags),
                                    getClearFlag(mask));
                        }
                    }
                }

                // execute next (다음에 연이어 실행할 명령 cascading execute)
                if (joExecute.containsKey("next")) {
                    // "next" reuses the same component and contents; it starts once this branch
                    // returns, even if that branch only scheduled asynchronous work.
                    Object nextExecutor = joExecute.get("next");
                    execute(context, componentView, nextExecutor, contents);
                }
            }
        } catch (Throwable e) {
            // All exceptions are logged here; a failing command also skips its "next".
            if (componentView != null) {
                LogUtil.e(TAG, "Error on execute(id:" + componentView.getID() + ",name:" + componentView.getName() + "): " + joExecute, e);
            } else {
                LogUtil.e(TAG, "Error on execute: " + joExecute, e);
            }
        }
    }

    /**
     * Listener consumption first, then SchemeManager URIs, then http URLs, then "^" external
     * links, then "@" activity names; strings matching none of these are ignored.
     */
    private void executeString(Context context, ComponentView componentView, String strExecute, Object contents) {

        if (LogUtil.DEBUG) {
            if (componentView != null) {
                LogUtil.v(TAG, "execute(id:" + componentView.getID() + ",name:" + componentView.getName() + "): " + strExecute);
            } else {
                LogUtil.v(TAG, "execute: " + strExecute);
            }
        }

        try {
            // 리스너에서 이벤트 실행을 소비처리한 경우. 하위 명령 실행을 막기 위해서.
            if (componentView != null && componentView.getListener() != null && componentView.getListener().onExecute(componentView, strExecute, contents)) {
                LogUtil.d(TAG, "'Execute' is consumed in listener.");
            } else {
                // Scheme URIs are checked before the http prefix, so SchemeManager can claim http
                // URLs too.
                SchemeManager schemeManager = SchemeManager.getInstance();
                if (schemeManager.canOpenUri(strExecute)) {
                    schemeManager.openUri(context, strExecute, componentView);
                } else if (strExecute.startsWith("http")) {
                    // web page or component
                    if (componentView != null) {
                        // A WebView loads http URLs itself; other components use loadAction. With
                        // no component the URL is ignored.
                        if (componentView instanceof CWebView) {
                            ((CWebView) componentView).loadUrl(strExecute, null, contents);
                        } else {
                            componentView.loadAction(strExecute, null, contents);
                        }
                    }
                } else if (strExecute.startsWith("^")) {
                    // Strips the leading "^" and tries SchemeManager first, falling back to an
                    // external browser.
                    String link = strExecute.substring("^".length());

                    // 외부 URI 에서 scheme 이 있는 경우 실행
                    if (schemeManager.canOpenUri(link)) {
                        schemeManager.openUri(context, link, componentView);
                    } else {
                        ComponentEventListener listener = null;
                        if (componentView != null) {
                            listener = componentView.getListener();
                        }
                        openOutLink(context, link, listener);
                    }
                } else if (strExecute.startsWith("@")) {
                    // go to activity (use order open with name contains @)
                    order(context, componentView, "open", strExecute, null, contents);
                }
            }
        } catch (Throwable e) {
            if (componentView != null) {
                LogUtil.e(TAG, "Error on execute(id:" + componentView.getID() + ",name:" + componentView.getName() + "): " + strExecute, e);
            } else {
                LogUtil.e(TAG, "Error on execute: " + strExecute, e);
            }
        }
    }

    /**
     * 특수 값을 안드로이드 intent 로 변환 처리합니다.
     * @param context
     * @param uri
     * @param listener
     * @return
     */
    public boolean openAppScheme(Context context, ComponentView componentView, String uri, ComponentEventListener listener) {

        // Tries SchemeManager, then openOutLink for "^http" or "http", then a plain ACTION_VIEW
        // intent. Returns whether an open call completed without an exception.
        boolean isOpened = false;

        if (SchemeManager.getInstance().canOpenUri(uri)) {

            isOpened = SchemeManager.getInstance().openUri(context, uri, componentView);

        } else if (uri.startsWith("^http") || uri.startsWith("http")) {
            // openOutLink strips the "^" itself.
            isOpened = openOutLink(context, uri, listener);
        } else {

            try {
                // The new-task flags let this start from a non-Activity context; NO_HISTORY keeps
                // the target out of the back stack.
                Uri dataURI = Uri.parse(uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, dataURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
                isOpened = true;

            } catch (Throwable e) {
                LogUtil.e(TAG, "Error on open app scheme.", e);
            }
        }
        return isOpened;
    }


    /**
     * run browser (use real activity. can't run like service. )
     * @param context
     * @param url
     * @param listener
     * @return
     */
    public boolean openOutLink(Context context, String url, ComponentEventListener listener) {
        // Tries three launch intents in turn and stops at the first that starts; if all fail, a
        // toast shows the localized error and the URL.
        boolean isOpened = false;
        // url = ^http://...
        if (url.startsWith("^")) {
            url = url.substring("^".length());
        }

        // open uri with browser
        Uri dataURI = Uri.parse(url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, dataURI);
            // First attempt targets the stock platform browser component explicitly; on devices
            // without it startActivity throws and the catch moves on.
            intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
            isOpened = true;
        } catch (Throwable e) {
            LogUtil.w(TAG, "Error on open outlink URI with default browser." + e.getMessage());
        }

        // try open with chrome browser
        if (!isOpened) {
            try {
                // Second attempt launches the named browser package as a launcher intent with the
                // URI attached.
                Intent intent = new Intent(Intent.ACTION_MAIN, dataURI);
                intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
                isOpened = true;
            } catch (Throwable e) {
                LogUtil.w(TAG, "Error on open outlink URI with chrome browser." + e.getMessage());
            }
        }

        // try open with any application that handles the uri
        if (!isOpened) {
            try {
                // Last attempt lets the system choose any activity that handles the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, dataURI);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(intent);
                isOpened = true;
            } catch (Throwable e) {
                LogUtil.e(TAG, "Error on open outlink URI with intent.", e);
            }
        }

        // Only shown when all three attempts failed.
        if (!isOpened) {
            String message = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.fail_to_open_uri) + "\n" + url;
            MessageUtil.showAlertToast(context, message, Toast.LENGTH_LONG);
        }

        return isOpened;
    }

    /**
     * emitter for order
     * @param order
     * @param target
     * @param option
     * @param contents
     */
    public void order(Context context, ComponentView componentView, final String order, final String target, final Object option, Object contents) {

        // Flow: a listener may consume the order; otherwise the target is parsed and resolved,
        // then "open", "close" or a component order runs. An option "completed" executes in
        // finally against the target component, unless open passed it to a new activity.
        LogUtil.d(TAG, "order: " + order + " target: " + target + " option: " + option);

        // A consuming listener ends the order at once, and "completed" is not executed.
        if (componentView != null && componentView.getListener() != null && componentView.getListener().onOrder(componentView, order, target, option, contents)) {
            // 리스너에서 order 실행을 소비처리한 경우. (이벤트 보냄으로 바로 종료)
            LogUtil.d(TAG, "'Order' is consumed in listener.");
            return;
        }

        HashMap joOption;
        if (option instanceof HashMap) {
            joOption = (HashMap) option;
        } else {
            joOption = EMPTY_MAP;
        }
        // Read before any branch runs, so the finally block sees it even after an early return.
        Object executeCompleted = joOption.get("completed");
        HashMap joContents;
        if (contents instanceof HashMap) {
            joContents = (HashMap)contents;
        } else {
            joContents = null;
        }

        String controllerName = "";
        String templateName = "";
        String targetName;

        String queryString = "";

        // Example: "@Main#Home?id=${id}" gives targetName "@Main#Home" and a query string matched
        // against the contents; the "@" parsing then yields controllerName "Main" and templateName
        // "Home".
        int questionMarkIndex = target.indexOf("?");
        if (questionMarkIndex != -1) {

            targetName = target.substring(0, questionMarkIndex);
            String targetVariables = target.substring(questionMarkIndex + 1);
            queryString = ContentsMatcher.getMatchedString(context, componentView, targetVariables, joContents);
        } else {
            targetName = target;
        }

        if (targetName.startsWith("@")) {
            // start with '@' name for activity control
            controllerName = (targetName.length() > 1) ? targetName.substring(1).trim() : "@";
            // "@" alone keeps controllerName "@"; a name without "#" after the first character has
            // no template.
            if (controllerName.length() > 0) {
                // ex) Component#Default : Component is controllerName, Default is templateName
                int idxSharp = controllerName.indexOf("#");
                // The index must be above 0, so a "#" as the first character keeps the whole text
                // as the controller name.
                if (idxSharp > 0) {
                    templateName = controllerName.substring(idxSharp + 1);
                    controllerName = controllerName.substring(0, idxSharp);
                }
            }
        }

        // find ComponentView from targetName
        ComponentView targetComponent = findComponent(componentView, targetName);

        // 포커스된 EditText 가져오기
        if (targetComponent == null && "${@focused}".equals(target)) {
            // Only the exact unparsed text "${@focused}" selects the focused EditText, and only
            // when normal lookup found nothing.
            ComponentActivity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                targetComponent = currentActivity.getFocusedEditText();
            }
        }

        try {
            if ("open".equals(order)) {
                // A controller name opens a fragment (option "fragment") or an activity; without
                // one the template opens in the current activity.
                if (controllerName.length() > 0) {
                    // have controller name (open template in activity)

                    if (DataUtil.getBoolean(joOption, "fragment")) {
                        // handling fragment
                        FragmentManager fragmentManager = getSupportFragmentManager();

                        // The whole target, including any query text, is the fragment tag.
                        String tag = target;
                        // The class name is the controller name plus "Fragment", resolved by
                        // ProcessUtil and cast to CFragment.
                        String fragmentName = ProcessUtil.getFullFragmentName(context, controllerName + "Fragment");
                        CFragment fragment = (CFragment) Fragment.instantiate(context, fragmentName);

                        fragment.setFragmentName(target);

                        // set bundle argument for create component
                        Bundle bundle = new Bundle();
                        // The bundle mirrors the activity extras: template, queryString (never
                        // null), parsed contents as JSON, and url.
                        try {
                            bundle.putString("template", templateName);
                            if (queryString == null) {
                                queryString = "";
                            }
                            bundle.putString("queryString", queryString);

                            if (joOption.containsKey("contents")) {
                                bundle.putString("contents", DataUtil.toJSONString(ContentsMatcher.getParsedProperty(context, componentView, joOption.get("contents"), contents, "")));
                            }
                            if (joOption.containsKey("url")) {
                                bundle.putString("url", DataUtil.getString(joOption, "url"));
                            }

                            fragment.setArguments(bundle);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        FragmentTransaction ft = fragmentManager.beginTransaction();

                        // Replaces when a fragment with this tag is already attached, otherwise
                        // adds under the tag; the replacement is added without a tag.
                        if (FragmentUtil.alreadyAttachFragment(getCurrentActivity(), tag)) {
                            ft.replace(android.R.id.content, fragment);
                        } else {
                            ft.add(android.R.id.content, fragment, tag);
                        }

                        // addToBackStack
                        if (DataUtil.getBoolean(joOption, "backStack")) {
                            // Back stack entries make a later "close" of "@" pop the fragment
                            // instead of finishing the activity.
                            ft.addToBackStack(null);
                        }

                        ft.commit();

                    } else {
                        // handling activity

                        String activityFullName = ProcessUtil.getFullActivityName(context, controllerName + SUFFIX_ACTIVITY);
                        // The class name is the controller name plus "Activity"; an unknown class
                        // throws and is logged by the outer catch.
                        Class<?> controllerClass = Class.forName(activityFullName);
                        Activity currentActivity = getCurrentActivity();

                        // Falls back to the context when no current activity is registered and the
                        // context is an Activity.
                        if (currentActivity == null && context instanceof Activity) {
                            currentActivity = (Activity) context;
                        }

                        // status
                        boolean duplication = false;
                        boolean clear = true;
                        if (joOption.containsKey("duplication")) {
                            duplication = Component.isEnabled(context, componentView, joOption.get("duplication").toString(), contents);
                        } else {
                            HashMap joControllerProperties = getTemplateProperty("@" + controllerName);

                            // 기존 설정을 그대로 유지하기 위해서;
                            if (joControllerProperties != null && joControllerProperties.containsKey("duplication")) {
                                duplication = Component.isEnabled(context, componentView, joControllerProperties.get("duplication").toString(), contents);
                            }
                        }

                        if (joOption.containsKey("clear")) {
                            clear = Component.isEnabled(context, componentView, joOption.get("clear").toString(), contents);
                        } else {
                            HashMap joControllerProperties = getTemplateProperty("@" + controllerName);

                            // 기존 설정을 그대로 유지하기 위해서;
                            if (joControllerProperties != null && joControllerProperties.containsKey("clear")) {
                                clear = Component.isEnabled(context, componentView, joControllerProperties.get("clear").toString(), contents);
                            }
                        }

                        // check same activity
                        if (currentActivity != null
                                && currentActivity.getClass().getName().equals(controllerClass.getName())
                                && !clear
                                && !duplication) {

                            // current activity
                            if (templateName.length() > 0) {
                                // Reached when the target class is already current and both clear
                                // and duplication are false; the template then opens inside the
                                // current activity. Without a template name nothing opens, but
                                // "completed" still runs in finally.
                                if (queryString != null && queryString.length() > 0) {

                                    // 이 경우에 contents 에 우선해서 queryString 의 값을 적용.
                                    joContents = DataUtil.mergeQueryString(joContents, queryString);
                                }

                                openComponent(context, componentView, templateName, joOption, joContents);
                            }

                            // completed is executed in finally
                            return;

                        } else {

                            // Extras carry the template name, query string, optional parsed
                            // contents, url and the previous activity's class name.
                            Intent newIntent = new Intent(context, controllerClass);

                            // pass templateName, queryString, contents, url
                            newIntent.putExtra("template", templateName);
                            if (queryString == null) {
                                queryString = "";
                            }
                            newIntent.putExtra("queryString", queryString);

                            if (joOption.containsKey("contents")) {
                                newIntent.putExtra("contents", DataUtil.toJSONString(ContentsMatcher.getParsedProperty(context, componentView, joOption.get("contents"), contents, "")));
                            }
                            if (joOption.containsKey("url")) {
                                newIntent.putExtra("url", DataUtil.getString(joOption, "url"));
                            }

                            // "intentFlags" replaces the clear and duplication flag logic
                            // entirely; flags come only from that string.
                            if (joOption.containsKey("intentFlags")) {
                                // sample: FLAG_ACTIVITY_CLEAR_TOP,FLAG_ACTIVITY_SINGLE_TOP
                                newIntent = IntentUtil.addFlags(newIntent, (String) joOption.get("intentFlags"));

                            } else {
                                // With clear (the default) the registered instance is finished and
                                // its entry removed, so the check below falls to
                                // FLAG_ACTIVITY_SINGLE_TOP. REORDER_TO_FRONT is used only when
                                // clear is false and an instance is registered.
                                if (clear) {
                                    removeActivity(controllerName);
                                }

                                if (!duplication) {
                                    if (mActivities.containsKey(controllerName)) {
                                        newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    } else {
                                        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    }
                                }
                            }

                            // put current activity with controller name
                            String previousClassName;
                            if (currentActivity != null) {
                                previousClassName = currentActivity.getClass().getName();
                            } else {
                                previousClassName = "";
                            }
                            // "previous" holds the launching activity's class name, or "" when
                            // none.
                            newIntent.putExtra("previous", previousClassName);

                            // completed - 없으면 startActivity 후 명령실행.
                            // executeCompleted 있으면 Activity 실행하고 intent 에서 명령 처리
                            if (executeCompleted != null) {

                                // "completed" travels to the new activity as JSON and is nulled
                                // here so the finally block does not also run it.
                                String strExecuteCompleted = DataUtil.toJSONString(executeCompleted);
                                newIntent.putExtra("intentOpenCompleted", strExecuteCompleted);
                                executeCompleted = null;
                            }

                            // An Activity, or a ContextWrapper around one, starts with
                            // REQUEST_CODE_COMPONENT so a result can come back; any other context
                            // uses plain startActivity and gets no result.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(newIntent, Component.REQUEST_CODE_COMPONENT);

                            } else if (context instanceof ContextWrapper && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
                                Activity activity = (Activity) ((ContextWrapper) context).getBaseContext();
                                activity.startActivityForResult(newIntent, Component.REQUEST_CODE_COMPONENT);
                            } else {
                                context.startActivity(newIntent);
                            }
                        }
                    }
                } else {
                    // not have controller name (open template in current activity)
                    if (DataUtil.getBoolean(joOption, "useOnlyOptionContents", false)) {
                        // "useOnlyOptionContents" drops the caller's contents before the query
                        // string and option contents are merged.
                        joContents = null;
                    }

                    // 이 경우에 contents 에 우선해서 queryString 의 값을 적용.
                    if (queryString != null && queryString.length() > 0) {
                        joContents = DataUtil.mergeQueryString(joContents, queryString);
                    }

                    openComponent(context, componentView, targetName, joOption, joContents);
                }


            // order :> close
            } else if ("close".equals(order)) {
                // For "@" targets the fragment back stack is popped first; only with an empty back
                // stack is an activity finished: the current one for "@", or the registered one
                // for "@Name".
                if (target.startsWith("@")) {
                    // activity
                    ComponentActivity currentActivity;

                    if (context instanceof ComponentActivity) {
                        // activity
                        currentActivity = (ComponentActivity) context;
                    } else {
                        // custom activity has dialog caller context
                        currentActivity = getCurrentActivity();
                    }

                    FragmentManager fm = currentActivity.getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    } else {
                        // pop activity
                        Activity targetActivity = null;
                        if ("@".equals(target)) {
                            targetActivity = getCurrentActivity();
                        } else if (controllerName.length() > 0) {
                            targetActivity = getActivity(controllerName);
                        }

                        if (targetActivity != null) {
                            if (joOption.containsKey("closed")) {

                                // A "closed" execute is sent back as JSON in the "execute" extra
                                // of a result with code 2003 for the opener to run.
                                String strClosed = DataUtil.toJSONString(joOption.get("closed"));
                                Intent intent = new Intent();
                                intent.putExtra("execute", strClosed);

                                targetActivity.setResult(2003, intent);
                            }

                            // finish
                            targetActivity.finish();
                        }
                    }
                } else {
                    if (targetComponent != null) {

                        // A target ending in ">" removes every child, iterating from the last so
                        // indices stay valid; otherwise the target itself is removed from its
                        // parent.
                        if (targetName.endsWith(">")) {
                            // all child

                            if (targetComponent instanceof ViewGroup) {
                                ViewGroup targetViewGroup = (ViewGroup) targetComponent;
                                for (int i = targetViewGroup.getChildCount() - 1; i >= 0; --i) {
                                    View childView = targetViewGroup.getChildAt(i);
                                    if (childView != null) {
                                        UIUtil.removeFromParent(childView);
                                    }
                                }
                            }
                        } else {
                            // self
                            UIUtil.removeFromParent((View) targetComponent);
                        }
                    } else {
                        LogUtil.e(TAG, "Not found target component of " + target + " for order " + order);
                    }
                }


            } else {
                // 다른 order 는 target 을 찾아 명령 입력
                if (targetComponent != null) {

                    // 자식 원소에 명령 적용
                    // ex) @ : >, #home :> ...
                    if (targetName.endsWith(">")) {
                        // Other orders go to the target, or with ">" to each direct child that is
                        // a ComponentView; children of other types are skipped.
                        if (targetComponent instanceof ViewGroup) {
                            ViewGroup targetViewGroup = (ViewGroup) targetComponent;

                            int numChild = targetViewGroup.getChildCount();
                            View childView;
                            for (int i = 0; i < numChild; ++i) {
                                childView = targetViewGroup.getChildAt(i);
                                if (childView instanceof ComponentView) {
                                    ((ComponentView) childView).order(order, option, contents);
                                }
                            }
                        }
                    } else {
                        targetComponent.order(order, option, contents);
                    }

                } else {
                    LogUtil.e(TAG, "Not found target component of " + target + " for order " + order);
                }
            }


        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on order: " + order + " target: " + target + " option: " + option, e);

        } finally {

            // Runs after normal completion, after the early return for the reused activity, and
            // after a caught exception alike.
            if (executeCompleted != null) {
                LogUtil.i(TAG, "Execute completed");
                execute(context, targetComponent, executeCompleted, contents);
            }
        }
    }

    /**
     *
     * @param context
     * @param componentView
     * @param targetName is constant, because of using existed targetname
     * @param mapOption
     * @param mapContents
     */
    public void openComponent(Context context, ComponentView componentView, String targetName, HashMap mapOption, HashMap mapContents) {

        // The calling component's listener is both passed to the new component and used to find an
        // older component with the same name.
        ComponentEventListener listener;
        if (componentView != null) {
            listener = componentView.getListener();
        } else {
            listener = null;
        }

        // Looks up the template by name; its "parent" is resolved as a keyword, then as a
        // component, and finally falls back to the current root view.
        HashMap joTemplate = getTemplateProperty(targetName);

        if (joTemplate != null) {

            ViewGroup parentView = null;
            if (joTemplate.containsKey("parent")) {
                String parentName = (String) joTemplate.get("parent");
                // find keyword of parent ($root, $controller, $side, $window)
                parentView = findParentViewByKeyword(parentName);
                if (parentView == null) {
                    // find ID or other Component
                    ComponentView parentComponent = findComponent(componentView, parentName);
                    if (parentComponent instanceof ViewGroup) {
                        parentView = (ViewGroup) parentComponent;
                    }
                }
            }

            if (parentView == null) {
                parentView = getCurrentRootView();
            }

            // (option 에 duplication 이 명시된 경우 우선함)
            boolean duplication = false;
            // An option "duplication" overrides the template's, and both are evaluated against the
            // caller's contents.
            if (mapOption != null && mapOption.containsKey("duplication")) {
                duplication = Component.isEnabled(context, componentView, mapOption.get("duplication").toString(), mapContents);
            } else if (joTemplate.containsKey("duplication")) {
                duplication = Component.isEnabled(context, componentView, joTemplate.get("duplication").toString(), mapContents);
            }
            // Without duplication, an existing component with this name is removed first, so
            // opening twice replaces it rather than stacking a second copy.
            if (!duplication) {

                ComponentView oldComponent = null;
                // The listener activity is preferred over the current activity so a dialog or
                // background activity searches its own components.
                if (listener instanceof ComponentActivity) {
                    // get component from 'listener' or activity
                    oldComponent = ((ComponentActivity) listener).getNamedComponent(targetName);
                } else {
                    ComponentActivity currentActivity = getInstance().getCurrentActivity();
                    if (currentActivity != null) {
                        oldComponent = currentActivity.getNamedComponent(targetName);
                    }
                }

                if (oldComponent != null) {
                    // remove old one if exist
                    UIUtil.removeFromParent((View) oldComponent);
                }
            }

            // contents in properties of open order
            if (mapOption != null) {
                // Option contents are parsed against the caller's contents, then merged into them,
                // or used alone when the caller passed none.
                HashMap mapOptionContents = (HashMap) mapOption.get("contents");
                if (mapOptionContents != null) {
                    mapOptionContents = (HashMap) ContentsMatcher.getParsedProperty(context, componentView, mapOptionContents, mapContents, "");
                    if (mapContents == null) {
                        mapContents = mapOptionContents;
                    } else {
                        mapContents = DataUtil.mergeToOrigin(mapContents, mapOptionContents);
                    }
                }
            }

            // The template map itself is passed as properties to createComponent.
            createComponent(context, parentView, joTemplate, mapContents, listener);
        } else {
            LogUtil.e(TAG, "Not found template of " + targetName + " for order open");
        }
    }

    public static final void combineData(Object origin, Object added) throws JSONException {

        if (origin instanceof HashMap) {

            if (added instanceof HashMap) {
                DataUtil.mergeToOrigin(((HashMap) origin), ((HashMap) added));

            } else {
                ((HashMap) origin).put("@item", added);
            }

        } else if (origin instanceof ArrayList) {

            if (added instanceof ArrayList) {
                DataUtil.mergeToOrigin(((ArrayList) origin), ((ArrayList) added));
            } else {
                ((ArrayList) origin).add(added);
            }
        }
    }


    /**
     * 컴포넌트 contents 를 원소 추가, 삭제, 변경할 경우 사용
     *
     * insert / delete / update
     * "option": {
     * "action": "insert",
     * "contents": {
     * "items": []
     * },
     * "position": 0
     * },
     *
     * @param joExecute
     */
    public void executeData(Context context, ComponentView componentView, HashMap joExecute, Object contents) throws Exception {

        // Without an "option", the command only sets or clears the shared data; with one, it
        // locates data by path and applies an action to it.
        Object foundData = null;
        HashMap mapOption = (HashMap) joExecute.get("option");
        if (mapOption == null) {
            // no option and data, clear data

            String targetString = DataUtil.getString(joExecute, "data");
            // An empty value or "clear" resets the shared data to null.
            if (targetString.length() == 0 || "clear".equals(targetString)) {
                // clear shared data
                setSharedData(null);
            } else {
                // set shared data for control by outside ("data": "viewName/fieldName")
                foundData = findComponentDataForShare(context, componentView, targetString);

                // set shared data
                setSharedData(foundData);
            }

        } else {

            ComponentView foundComponent = null;
            String action;
            boolean isCollection;
            Object optionContents;
            Object position;
            // The first path segment chooses the source: "$global" cache, "@contents" caller
            // contents, "@share" shared data, or a component name; the rest (split limit 2) is a
            // data path. Example: "list/items" reads path "items" of component "list".
            String targetString = (String) joExecute.get("data");

            action = (String) (mapOption.get("action"));
            isCollection = "collection".equals(joExecute.get("type"));
            optionContents = mapOption.get("contents");
            position = mapOption.get("position");

            // target name / data name (ex: $global/searchkey/keyword, componentName/dataName)
            String[] targetSegments = Component.sPatternSlash.split(targetString, 2);

            if ("$global".equals(targetSegments[0])) {
                HashMap globalContents = getInstance().getCacheDatas();
                if (targetSegments.length > 1) {
                    foundData = Component.getContentsByDataName(context, globalContents, targetSegments[1]);
                } else {
                    foundData = globalContents;
                }
            } else if ("@contents".equals(targetSegments[0])) {
                foundData = contents;
            } else if ("@share".equals(targetSegments[0])) {
                foundData = getSharedData();
            } else {
                foundComponent = findComponent(componentView, targetSegments[0]);
                if (foundComponent != null) {

                    // For "collection" type, list and grid components supply their section items
                    // instead of their contents.
                    if (isCollection) {
                        if (foundComponent instanceof CRecyclerView) {
                            foundData = ((CRecyclerView) foundComponent).getSectionItems();
                        } else if (foundComponent instanceof CListView) {
                            foundData = ((CListView) foundComponent).getSectionItems();
                        } else {
                            foundData = foundComponent.getContents();
                        }
                    } else {
                        foundData = foundComponent.getContents();
                    }

                    if (targetSegments.length > 1) {
                        foundData = Component.getContentsByDataName(context, foundData, targetSegments[1]);
                    }
                } else {
                    LogUtil.e(TAG, "Not found component. Need component expression like 'componentName/dataName' in data field.");
                }
            }

            // "create" builds a new list or map from "keys" paths of the found data plus option
            // contents, then stores it under "name" in a map result, or replaces the component's
            // contents when no data path was given.
            if ("create".equals(action)) {
                // create hashmap or arraylist from foundData

                Object newData;
                String type = (String) mapOption.get("type");
                String name = (String) mapOption.get("name");


                // A component with no contents receives a new empty map, so the "name" store below
                // has a map to write into.
                if (foundData == null && foundComponent != null) {
                    // when foundData is null, always foundData is component data
                    foundData = new HashMap();
                    foundComponent.applyContents((HashMap) foundData);
                }

                if ("list".equals(type) || "array".equals(type)) {
                    newData = new ArrayList();
                } else {
                    newData = new HashMap();
                }

                // Each key's value is combined into the new data through combineData: maps merge,
                // lists extend, and other values go under "@item" or are appended.
                if (mapOption.containsKey("keys")) {
                    Object optionKeys = mapOption.get("keys");
                    if (optionKeys instanceof ArrayList) {

                        ArrayList jarrOptionKeys = (ArrayList) optionKeys;
                        int keyLength = jarrOptionKeys.size();
                        String key;
                        for (int keyIndex = 0; keyIndex < keyLength; ++keyIndex) {
                            key = (String) jarrOptionKeys.get(keyIndex);

                            combineData(newData, Component.getContentsByDataName(context, foundData, key));
                        }
                    } else if (optionKeys instanceof String) {
                        combineData(newData, Component.getContentsByDataName(context, foundData, (String) optionKeys));
                    }
                }

                if (optionContents != null) {
                    combineData(newData, optionContents);
                }

                if (mapOption.containsKey("name")) {
                    if (foundData instanceof HashMap) {
                        ((HashMap) foundData).put(name, newData);
                    }
                } else if (targetSegments.length == 1 && foundComponent != null) {
                    // Only a bare component name, with no data path, replaces the component's
                    // contents.
                    foundComponent.applyContents(newData);
                }

            } else if (foundData instanceof HashMap) {
                // insertion, update, deletion for hashmap (not arraylist)
                HashMap joFoundData = (HashMap) foundData;

                // Map data delegates insert, update and delete to DataUtil; "select" returns the
                // map, or null when "condition" fails, wrapped under "name" when given.
                if (action.equals("insert")) {
                    DataUtil.insertItems(joFoundData, (HashMap) optionContents);

                } else if (action.equals("update")) {
                    DataUtil.updateItems(joFoundData, (HashMap) optionContents);

                } else if (action.equals("delete")) {
                    DataUtil.deleteItems(joFoundData, (HashMap) optionContents);

                } else if (action.equals("select")) {

                    if (mapOption.containsKey("condition")) {
                        if (!ContentsMatcher.isValidWithQuery(context, componentView, DataUtil.getString(mapOption, "condition"), foundData)) {
                            joFoundData = null;
                        }
                    }

                    if (mapOption.containsKey("name")) {
                        HashMap mapResult = new HashMap();
                        mapResult.put(DataUtil.getString(mapOption, "name"), joFoundData);
                        foundData = mapResult;
                    } else {
                        foundData = joFoundData;
                    }
                }


            } else if (foundData instanceof ArrayList) {

                // List actions: merge, delete, insert, update and select; any other action leaves
                // the list unchanged.
                ArrayList jarrFoundData = (ArrayList) foundData;

                // miscellaneous operation for arraylist (merge, insert, update, delete, select)
                if (action.equals("merge")) {
                    // An absent position defaults to "0" for merge.
                    if (mapOption.containsKey("position")) {
                        position = mapOption.get("position");
                    } else {
                        position = "0"; // default merge to first
                    }
                    String direction = (String) mapOption.get("direction");
                    String type = (String) mapOption.get("type");
                    String matchKey = (String) mapOption.get("matchKey");

                    // "update" merges items matched by "matchKey" using the "updateData" format; a
                    // single map is wrapped in a one-item list first.
                    if ("update".equals(type)) {
                        HashMap joUpdateDataFormat = (HashMap) mapOption.get("updateData");

                        if (optionContents instanceof ArrayList) {
                            DataUtil.mergeItems(context, jarrFoundData, (ArrayList) optionContents, matchKey, joUpdateDataFormat);

                        } else if (optionContents instanceof HashMap) {
                            ArrayList<HashMap> arr = new ArrayList<>();
                            arr.add((HashMap) optionContents);
                            DataUtil.mergeItems(context, jarrFoundData, arr, matchKey, joUpdateDataFormat);
                        }
                    } else {
                        ArrayList arr;
                        ArrayList eachData;

                        // Interleaves items at every "each" index. Example: [a,b,c,d], each 3,
                        // sourcePosition 0, items [X,Y] gives [X,a,b,Y,c,d]; inserted items count
                        // toward the stride.
                        if (mapOption.containsKey("each")) {
                            int eachCount = DataUtil.getInt(mapOption, "each");
                            int startPosition = DataUtil.getInt(mapOption, "sourcePosition");

                            int insertCount = 0;
                            eachData = (ArrayList) optionContents;

                            // The loop bound reads the growing size each pass, so later insertions
                            // can still land near the new end.
                            for (int i = startPosition; i < jarrFoundData.size(); ++i) {
                                if ((i % eachCount) == startPosition) {
                                    if (insertCount < eachData.size()) {
                                        jarrFoundData.add(i, eachData.get(insertCount++));
                                    }
                                }
                            }

                            int cnt = jarrFoundData.size();
                        } else if (optionContents instanceof ArrayList) {
                            arr = (ArrayList) optionContents;
                            // Other merges place the option list at the position with the given
                            // direction.
                            DataUtil.mergeToOrigin(jarrFoundData, arr, DataUtil.toString(position), direction);
                        }
                    }

                } else if (action.equals("delete")) {
                    // Without a position, a string condition removes every row it matches,
                    // scanning from the end so removals do not shift rows not yet checked.
                    if (position == null) {
                        if (optionContents instanceof String) {

                            // find element to compare with optionContents
                            String deleteCondition = (String) optionContents;
                            for (int i = jarrFoundData.size() - 1; i >= 0; i--) {

                                if (ContentsMatcher.isValidWithQuery(context, foundComponent, deleteCondition, jarrFoundData.get(i))) {
                                    jarrFoundData.remove(i);
                                }
                            }
                        }
                    } else {
                        if (position instanceof String) {
                            String optionString = (String) position;
                            // "{location,length}" removes a range clamped to the list end.
                            // Example: size 4 with "{2,3}" gives length 2, removing index 2 twice.
                            if (optionString.startsWith("{") && optionString.endsWith("}")) {
                                String[] range = Component.sPatternComma.split(optionString.substring(1, optionString.length() - 1), 2);
                                int location = Integer.valueOf(range[0]);
                                int length = Integer.valueOf(range[1]);
                                if ((location + length) > jarrFoundData.size()) {
                                    length = jarrFoundData.size() - location;
                                }

                                for (int times = 0; times < length; times++) {
                                    jarrFoundData.remove(location);
                                }

                            } else if (optionString.startsWith("[") && optionString.endsWith("]")) {
                                String[] splited = Component.sPatternComma.split(optionString.substring(1, optionString.length() - 1));
                                int numSplited = splited.length;
                                ArrayList<Integer> indexes = new ArrayList<>(numSplited);
                                for (int i = 0; i < numSplited; i++) {
                                    indexes.add(Integer.valueOf(splited[i]));
                                }
                                // Indices are removed in descending order; "[1,3]" removes 3 then
                                // 1, so the first removal does not shift the second.
                                Collections.sort(indexes, Collections.reverseOrder());
                                for (Integer removeIndex : indexes) {
                                    // remove by index, not by element
                                    jarrFoundData.remove(removeIndex.intValue());
                                }
                            } else {
                                // A plain number string removes that single index.
                                jarrFoundData.remove(Integer.parseInt(optionString));
                            }
                        } else if (position instanceof Integer) {
                            // remove(int) removes by index, not by element.
                            jarrFoundData.remove(((Integer) position).intValue());
                        }
                    }

                } else if (action.equals("insert")) {
                    // Without a position, a list is appended and a map is inserted into every map
                    // row; with a digit string position the contents go at that index.
                    if (position == null) {
                        if (optionContents instanceof ArrayList) {
                            DataUtil.mergeToOrigin(jarrFoundData, (ArrayList) optionContents);
                        } else if (optionContents instanceof HashMap) {

                            HashMap mapOptionContents = (HashMap) optionContents;
                            int length = jarrFoundData.size();

                            for (int i = 0; i < length; ++i) {
                                HashMap joFoundData = (HashMap) jarrFoundData.get(i);
                                if (joFoundData != null) {
                                    DataUtil.insertItems(joFoundData, mapOptionContents);
                                }
                            }
                        }
                    } else {
                        if (position instanceof String) {
                            // Non-digit positions are ignored, so nothing is inserted.
                            if (StringUtil.isDigit((String) position)) {
                                if (optionContents instanceof ArrayList) {
                                    jarrFoundData.addAll(Integer.valueOf((String) position), (ArrayList) optionContents);
                                } else {
                                    jarrFoundData.add(Integer.valueOf((String) position), optionContents);
                                }
                            }
                        }
                    }

                } else if (action.equals("update")) {


                    // Without a position, a list replaces all rows, a map updates every map row,
                    // and any other non-null value is appended.
                    if (position == null) {
                        if (optionContents instanceof ArrayList) {
                            jarrFoundData.clear();
                            DataUtil.mergeToOrigin(jarrFoundData, (ArrayList) optionContents);

                        } else if (optionContents instanceof HashMap) {

                            HashMap mapOptionContents = (HashMap) optionContents;
                            HashMap joFoundData;
                            int length = jarrFoundData.size();

                            for (int i = 0; i < length; ++i) {
                                joFoundData = (HashMap) jarrFoundData.get(i);
                                if (joFoundData != null) {

                                    DataUtil.updateItems(joFoundData, mapOptionContents);
                                }
                            }
                        } else if (optionContents != null) {
                            // 새로운 원소 추가
                            jarrFoundData.add(optionContents);
                        }

                    } else {

                        if (position instanceof String) {
                            String optionString = (String) position;
                            // "{1,2}" with contents [x,y] sets indexes 1 and 2; the length is
                            // clamped to the list size and the contents are read in order.
                            if (optionString.startsWith("{") && optionString.endsWith("}") && optionContents instanceof ArrayList) {
                                ArrayList jarrOptionContents = (ArrayList) optionContents;
                                String[] range = Component.sPatternComma.split(optionString.substring(1, optionString.length() - 1), 2);
                                int location = Integer.valueOf(range[0]);
                                int length = Integer.valueOf(range[1]);
                                if ((location + length) > jarrFoundData.size()) {
                                    length = jarrFoundData.size() - location;
                                }

                                for (int times = 0; times < length; times++) {
                                    int updateIndex = location++;
                                    if (jarrFoundData.size() > updateIndex) {
                                        jarrFoundData.set(updateIndex, jarrOptionContents.get(times));
                                    }
                                }
                            } else if (optionString.startsWith("[") && optionString.endsWith("]") && optionContents instanceof ArrayList) {
                                // "[i,j]" sets each listed index from the contents in matching
                                // order, skipping indexes past the end.
                                ArrayList jarrOptionContents = (ArrayList) optionContents;
                                String[] indexes = Component.sPatternComma.split(optionString.substring(1, optionString.length() - 1));
                                int length = indexes.length;
                                for (int times = 0; times < length; times++) {
                                    int updateIndex = Integer.valueOf(indexes[times]);
                                    if (jarrFoundData.size() > updateIndex) {
                                        jarrFoundData.set(updateIndex, jarrOptionContents.get(times));
                                    }
                                }
                            } else {
                                // A single digit position replaces that row with the contents.
                                if (StringUtil.isDigit(optionString)) {
                                    jarrFoundData.set(Integer.parseInt(optionString), optionContents);
                                }
                            }
                        }
                    }
                } else if (action.equals("select")) {

                    // Filters by "condition", then applies "limit" and "random", and wraps the
                    // result under "name" when given.
                    ArrayList arrResult;
                    if (mapOption.containsKey("condition")) {
                        arrResult = new ArrayList();
                        String condition = DataUtil.getString(mapOption, "condition");
                        for (Object foundRow : jarrFoundData) {
                            if (ContentsMatcher.isValidWithQuery(context, componentView, condition, foundRow)) {
                                arrResult.add(foundRow);
                            }
                        }
                    } else {
                        arrResult = jarrFoundData;
                    }

                    if (mapOption.containsKey("limit")) {
                        arrResult = DataUtil.limitList(arrResult, DataUtil.getInt(mapOption, "limit"));
                    }

                    if (mapOption.containsKey("random")) {
                        arrResult = DataUtil.shuffle(arrResult);
                    }

                    if (mapOption.containsKey("name")) {
                        HashMap mapResult = new HashMap();
                        mapResult.put(DataUtil.getString(mapOption, "name"), arrResult);
                        foundData = mapResult;
                    } else {
                        foundData = arrResult;
                    }
                }
            }
        }

        // "completed" gets the found or modified data as its contents; "failed" runs with null
        // contents when nothing was found.
        if (foundData != null) {
            if (joExecute.containsKey("completed")) {
                Object executeCompleted = joExecute.get("completed");
                execute(context, componentView, executeCompleted, foundData);
            }
        } else {
            if (joExecute.containsKey("failed")) {
                Object executeFailed = joExecute.get("failed");
                execute(context, componentView, executeFailed, null);
            }
        }
    }


    /**
     * Resolves the download URL through ImageUtil.getMatchedImageUrl, using the execute map as
     * size properties when it has "imageWidth" or "imageHeight", and otherwise the component's
     * properties.
     */
    public void executeDownload(Context context, ComponentView componentView, HashMap joExecute, Object contents) {

        String url = DataUtil.getString(joExecute, "download");

        View view;
        HashMap properties;

        if (componentView instanceof View) {
            view = (View) componentView;
        } else {
            view = null;
        }

        if (joExecute.containsKey("imageWidth") || joExecute.containsKey("imageHeight")) {
            properties = joExecute;
        } else {
            if (componentView != null) {
                properties = componentView.getProperties();
            } else {
                properties = null;
            }
        }
        String imageUrl = ImageUtil.getMatchedImageUrl(url, view, properties);
        // Needs both a non-empty resolved URL and a "name"; otherwise only a debug log is written.
        if (imageUrl.length() > 0 && joExecute.containsKey("name")) {

            File directory;
            // "cache" true stores into the cache directory, otherwise into the files directory.
            if (DataUtil.getBoolean(joExecute, "cache")) {
                directory = context.getCacheDir();
            } else {
                directory = context.getFilesDir();
            }
            String fileName = DataUtil.getString(joExecute, "name");
            File file = new File(directory, fileName);

            // Names resolving outside the chosen directory are rejected and nothing is downloaded.
            if (!isInsideDirectory(directory, file)) {
                LogUtil.e(TAG, "Invalid download file name: " + fileName + " for url: " + imageUrl);
            // 이미 다운로드 받은 경우
            } else if (DataUtil.getBoolean(joExecute, "reuse") && file.exists() && file.length() > 0) {
                if (LogUtil.DEBUG) LogUtil.d(TAG, "Already exist download file: " + file.getAbsolutePath() + " for url: " + url);
                // With "reuse" and a non-empty existing file, "complete" runs at once with the
                // caller's contents and no download starts.
                if (joExecute.containsKey("complete")) {
                    Object completeExecute = joExecute.get("complete");
                    getInstance().execute(context, componentView, completeExecute, contents);
                }
            } else {
                // Otherwise the DownloadTask runs on the shared thread pool, so several downloads
                // can proceed in parallel.
                new DownloadTask(context, componentView, imageUrl, file, joExecute, contents).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            LogUtil.d(TAG, "Invalid download url: " + imageUrl + " name: " + joExecute.get("name"));
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. A name like "../x", or one
     * that resolves to the directory itself, gives false, as does an IOException.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String basePath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The separator suffix stops a sibling like "files2" from matching a base of "files".
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            LogUtil.e(TAG, "Error on resolve download file path.", e);
            return false;
        }
    }

    /**
     * Shows a custom dialog fragment when the "dialog" condition holds and "option" names a
     * template; option "contents" become the dialog's contents.
     */
    public void executeDialog(Context context, ComponentView componentView, HashMap joExecute, Object contents, ComponentEventListener listener) {

        String value = DataUtil.getString(joExecute, "dialog");
        if (Component.isEnabled(context, componentView, value, contents)) {
            CustomDialogUtil.CustomDialogFragment fragment;
            HashMap option = (HashMap) joExecute.get("option");
            if (option != null) {
                String templateName = (String) option.get("template");
                HashMap mapContents = (HashMap) option.get("contents");
                if (templateName.length() > 0) {
                    fragment = CustomDialogUtil.buildCustomDialog(componentView, templateName, mapContents, listener);
                    // Shown through the current activity's fragment manager under the tag
                    // "dialog".
                    fragment.show(getSupportFragmentManager(), "dialog");
                }
            }
        }
    }

    /**
     * Only "length" "long" gives a long toast; anything else is short.
     */
    public void executeToast(Context context, ComponentView componentView, HashMap joExecute, Object contents) {

        String value = DataUtil.getString(joExecute, "toast");
        if (Component.isEnabled(context, componentView, value, contents)) {

            String message = DataUtil.getString(joExecute, "message");
            int duration;
            if ("long".equals(joExecute.get("length"))) {
                duration = Toast.LENGTH_LONG;
            } else {
                duration = Toast.LENGTH_SHORT;
            }

            // A non-empty message shows a plain toast; otherwise a map "template" shows a custom
            // toast rendered with the contents.
            if (message.length() > 0) {
                MessageUtil.showAlertToast(context, message, duration);

            } else {
                if (joExecute.containsKey("template")) {
                    Object template = joExecute.get("template");
                    if (template instanceof HashMap) {
                        ComponentEventListener listener = null;
                        if (componentView != null) {
                            listener = componentView.getListener();
                        }
                        MessageUtil.showCustomToast(context, (HashMap) template, contents, listener, duration);
                    }
                }
            }
        }

    }


    /**
     * Builds the alert fragment with the raw message, sets title and button texts and their
     * execute data, then shows it on the context activity or the current activity.
     */
    public void executeAlert(Context context, ComponentView componentView, HashMap joExecute, Object contents, DialogUtil.AlertDialogListener listener) {

        String alertValue = DataUtil.getString(joExecute, "alert");

        if (Component.isEnabled(context, componentView, alertValue, contents)) {

            // alertMessage is variable text, so not have to use getMatchedString
            String alertMessage = (String) joExecute.get("message");

            DialogUtil.AlertDialogFragment fragment = DialogUtil.buildAlertDialog(componentView, listener, alertMessage);
            // Example: "title" with "none" sets no title, "title" alone sets it, and no "title"
            // uses the localized alert string.
            if (joExecute.containsKey("title")) {
                if (!joExecute.containsKey("none")) {
                    String title = (String) joExecute.get("title");
                    fragment.setTitle(title);
                }
            } else {
                String alert = ComponentManager.getInstance().getServiceLocalizedText(context, R.string.alert);
                fragment.setTitle(alert);
            }

            if (joExecute.containsKey("confirmTitle")) {
                String confirmText = (String) joExecute.get("confirmTitle");
                fragment.setConfirmText(confirmText);
            }
            // Confirm and cancel data are the execute values that the dialog runs for each button.
            if (joExecute.containsKey("confirm")) {
                // confirm 텍스트 지정 및 실행명령 구분하기 위해서 추가.
                fragment.setConfirmData(joExecute.get("confirm"));
            }

            if (joExecute.containsKey("cancelTitle")) {
                String cancelText = (String) joExecute.get("cancelTitle");
                fragment.setCancelText(cancelText);
            }
            if (joExecute.containsKey("cancel")) {
                // cancel 텍스트 지정 및 실행명령 구분하기 위해서 추가.
                fragment.setCancelData(joExecute.get("cancel"));
            }

            // The tag defaults to "alert", unless "tag" is given.
            String tag = "alert";
            if (joExecute.containsKey("tag")) {
                tag = DataUtil.getString(joExecute, "tag");
            }
            // showAllowingStateLoss lets the dialog appear even after the activity has saved its
            // state.
            fragment.showAllowingStateLoss((context instanceof ComponentActivity) ? (ComponentActivity) context : getCurrentActivity(), tag);
        }

    }


    /**
     * Builds the date picker with the "title" as its message, applies age bounds and type, presets
     * the date from the contents' birth fields, then shows it.
     */
    public void executeDatePicker(Context context, ComponentView componentView, HashMap joExecute, Object contents, DialogUtil.DatePickerDialogListener listener) {

        String pickerValue = DataUtil.getString(joExecute, "datePicker");
        if (Component.isEnabled(context, componentView, pickerValue, contents)) {

            // datePickerMessage is variable text, so not have to use getMatchedString
            String datePickerMessage = (String) joExecute.get("title");
            DialogUtil.DatePickerFragment fragment = DialogUtil.buildDatePickerDialog(componentView, listener, datePickerMessage);

            // settings
            if (joExecute.containsKey("confirm")) {
                // confirm 텍스트 지정 및 실행명령 구분하기 위해서 추가.
                fragment.setDateSetExecutor(joExecute.get("confirm"));
            }
            // Age values set the selectable range: "minAge" sets the latest date and "maxAge" the
            // earliest.
            if (joExecute.containsKey("minAge")) {
                fragment.setMaxDateByMinAge(DataUtil.getInt(joExecute, "minAge"));
            }
            if (joExecute.containsKey("maxAge")) {
                fragment.setMinDateByMaxAge(DataUtil.getInt(joExecute, "maxAge"));
            }
            if (joExecute.containsKey("currentAge")) {
                fragment.setCurrentDateByAge(DataUtil.getInt(joExecute, "currentAge"));
            }
            fragment.setDateType((String) joExecute.get("type"));

            // Birth fields preset the date only when contents is a map; a bad value is logged and
            // the picker still shows.
            if (contents instanceof HashMap) {
                HashMap joContent = (HashMap) contents;

                try {
                    if (joContent.containsKey("birth_year")) {
                        fragment.setYear(DataUtil.getInt(joContent, "birth_year"));
                    }
                    if (joContent.containsKey("birth_month")) {
                        fragment.setMonth(DataUtil.getInt(joContent, "birth_month"));
                    }
                    if (joContent.containsKey("birth_day")) {
                        fragment.setDay(DataUtil.getInt(joContent, "birth_day"));
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, "Error on set date to picker.", e);
                }
            }

            String tag = "datePicker";
            if (joExecute.containsKey("tag")) {
                tag = (String) joExecute.get("tag");
            }
            fragment.showAllowingStateLoss((context instanceof ComponentActivity) ? (ComponentActivity) context : getCurrentActivity(), tag);
        }

    }


    /**
     *
     * @param context
     * @param componentView
     * @param joExecute
     * @param contents
     * @param listener
     */
    public void executePicker(Context context, ComponentView componentView, HashMap joExecute, Object contents, DialogUtil.SinglePickerDialogListener listener) {

        String pickerValue = DataUtil.getString(joExecute, "picker");
        if (Component.isEnabled(context, componentView, pickerValue, contents)) {

                // Items come from the execute's "contents" list, then the contents' "dataName"
                // list or the contents list itself; a "range" string is the fallback. Null
                // contents show nothing.
                ArrayList pickerItems = null;
                String pickerRangeItems = null;

                if (contents != null) {
                    // 디폴트 contents 가 null 이 아닌 경우에만 아래 조건문 실행하도록 하기 위해서.
                    if (joExecute.containsKey("contents")) {
                        Object objDefaultContents = joExecute.get("contents");
                        if (objDefaultContents instanceof ArrayList) {
                            pickerItems = (ArrayList) objDefaultContents;
                        }
                    }
                    if (joExecute.containsKey("range")) {
                        pickerRangeItems = DataUtil.getString(joExecute, "range");
                    }


                    // get data from contents
                    if (joExecute.containsKey("dataName")) {
                        String pickerDataName = DataUtil.getString(joExecute, "dataName");

                        if (contents instanceof HashMap) {
                            // The "dataName" list is merged after any default items from the
                            // execute.
                            ArrayList arrContents = (ArrayList) ((HashMap) contents).get(pickerDataName);

                            if (pickerItems != null) {
                                pickerItems = DataUtil.mergeToOrigin(pickerItems, arrContents);
                            } else {
                                pickerItems = arrContents;
                            }
                        }

                    } else {

                        if (contents instanceof ArrayList) {
                            if (pickerItems != null) {
                                pickerItems = DataUtil.mergeToOrigin(pickerItems, (ArrayList) contents);

                            } else {
                                pickerItems = (ArrayList) contents;
                            }
                        }
                    }

                    // With neither items nor range, the picker is not shown.
                    if (pickerItems == null && pickerRangeItems == null) {
                        LogUtil.e(TAG, "Empty data for picker of execute: " + joExecute);
                        return;
                    }


                    DialogUtil.SinglePickerFragment fragment;
                    // A list picker uses "keyName" to label its items; otherwise the picker is
                    // built from the range string.
                    if (pickerItems != null) {
                        fragment = DialogUtil.buildSinglePickerDialog(componentView, listener, (String) joExecute.get("message"), (String) joExecute.get("keyName"), pickerItems);
                    } else {
                        fragment = DialogUtil.buildSinglePickerDialog(componentView, listener, (String) joExecute.get("message"), pickerRangeItems);
                    }

                    // settings
                    if (joExecute.containsKey("title")) {
                        String title = (String) joExecute.get("title");
                        fragment.setTitle(title);
                    }
                    if (joExecute.containsKey("confirm")) {
                        // confirm 텍스트유무 따지지 않도록 하기 위해서 추가.
                        fragment.setItemSelectExecutor(joExecute.get("confirm"));
                    }
                    if (joExecute.containsKey("blankText")) {
                        String blankText = (String) joExecute.get("blankText");
                        fragment.setBlankText(blankText);
                    }

                    String tag = "picker";
                    if (joExecute.containsKey("tag")) {
                        tag = (String) joExecute.get("tag");
                    }
                    // Shown on the context activity if it is a ComponentActivity, otherwise on the
                    // current activity, under tag "picker" unless "tag" is given.
                    fragment.showAllowingStateLoss((context instanceof ComponentActivity) ? (ComponentActivity) context : getCurrentActivity(), tag);
                }
        }
    }

    /**
     * Resolves "$controller", "$root", "$side" and "$window" to a parent ViewGroup; any other
     * keyword gives null, so openComponent then tries a component lookup.
     */
    public ViewGroup findParentViewByKeyword(String keyword) {
        ViewGroup parentView = null;

        try {

            // "$controller" returns the root component only when it is a ViewGroup.
            if ("$controller".equals(keyword)) {
                parentView = getCurrentRootView();

            } else if ("$root".equals(keyword)) {
                // "$root" casts the root component directly; a non-ViewGroup root throws
                // ClassCastException, which the catch below logs.
                ComponentActivity currentActivity = getCurrentActivity();
                if (currentActivity != null) {
                    ComponentView rootComponent = currentActivity.getRootComponent();
                    if (rootComponent != null) {
                        parentView = (ViewGroup) rootComponent;
                    }
                }

            } else if ("$side".equals(keyword)) {
                // 사이드 메뉴
                parentView = getSideMenuView();

            } else if ("$window".equals(keyword)) {

                Activity currentActivity = getCurrentActivity();
                if (currentActivity != null) {
                    // "$window" uses the root view above the content frame, covering the whole
                    // window.
                    parentView = (ViewGroup)currentActivity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
                }
            }
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "Error on find parentView by keyword " + keyword, e);
        }

        return parentView;
    }

    /**
     * A "$global" key reads the cache map or a path inside it; any other key reads a component,
     * where a bare list component gives its items instead of its contents.
     */
    public static Object findComponentDataForShare(Context context, ComponentView componentView, String key) {

        Object found = null;
        ComponentView target;
        String[] segments = Component.sPatternSlash.split(key, 2);

        if ("$global".equals(segments[0])) {
            HashMap globalContents = getInstance().getCacheDatas();
            if (segments.length > 1) {
                found = Component.getContentsByDataName(context, globalContents, segments[1]);
            } else {
                found = globalContents;
            }

        } else {
            target = findComponent(componentView, segments[0]);
            if (target != null) {
                if (segments.length > 1) {
                    found = Component.getContentsByDataName(context, target.getContents(), segments[1]);
                } else {
                    if (target instanceof CListView) {
                        found = ((CListView) target).getItems();
                    } else {
                        found = target.getContents();
                    }

                }
            }
        }
        return found;
    }



    /**
     * Like findComponentDataForShare, but a collection lookup on a list reads its section items,
     * and a path is applied to whichever data was chosen.
     */
    public static Object findComponentData(Context context, ComponentView componentView, String key, boolean isCollection) {
        Object o = null;

        ComponentView target;
        Object componentContents;
        String[] segments = Component.sPatternSlash.split(key, 2);

        if ("$global".equals(segments[0])) {
            HashMap globalContents = getInstance().getCacheDatas();
            o = (segments.length > 1) ? Component.getContentsByDataName(context, globalContents, segments[1]) : globalContents;

        } else {
            target = findComponent(componentView, segments[0]);
            if (target != null) {
                if (isCollection && target instanceof CListView) {
                    componentContents = ((CListView) target).getSectionItems();
                } else {
                    componentContents = target.getContents();
                }

                o = (segments.length > 1) ? Component.getContentsByDataName(context, componentContents, segments[1]) : componentContents;
            }
        }

        return o;
    }

    /**
     * Null or empty names give null. Names containing ">" are split into a hierarchy after one
     * trailing ">" is stripped; callers treat that trailing ">" as meaning the children of the
     * found component.
     */
    public static final ComponentView findComponent(ComponentView componentView, String source) {
        ComponentView view = null;
        if (source != null && source.length() != 0) {

            int idxGT = source.indexOf(">");
            if (idxGT != -1) {
                if (source.endsWith(">")) {
                    source = source.substring(0, source.length() - 1);
                }

                String[] hierarchies = Component.sPatternHeirarchy.split(source);
                view = findComponentByKeywords(componentView, hierarchies);

            } else {
                view = findComponentByKeyword(componentView, source);
            }
        }
        return view;
    }


    /**
     * Each keyword is resolved relative to the previous match, the first against componentView;
     * the first miss ends the search and null is returned.
     */
    public static final ComponentView findComponentByKeywords(ComponentView componentView, String[] hierarchies) {

        ComponentView found = null;
        int numKey = hierarchies.length;
        String key;
        for (int i=0; i<numKey; ++i) {
            key = hierarchies[i];
            found = findComponentByKeyword((found == null) ? componentView : found, key);
            if (found == null) {
                break;
            }
        }
        return found;
    }


    /**
     * The first character chooses the search: "-" sibling or self, "+" child, "#" id in the
     * current activity, "$" special keyword, otherwise a named component.
     */
    public static final ComponentView findComponentByKeyword(ComponentView componentView, String name) {
        ComponentView view = null;
        if (name == null || name.length() == 0) {

        } else {

            switch (name.charAt(0)) {

                case '-':
                    // "-" alone returns the caller itself; "-id" asks the parent component for a
                    // child with that id, which finds a sibling.
                    if (name.length() == 1) {
                        view = componentView;
                    } else if (componentView != null) {
                        ViewParent parentView = componentView.getParent();
                        if (parentView instanceof ComponentView) {
                            // 부모를 이용해 자식을 찾아옴
                            view = ((ComponentView)parentView).findChildComponentWithID(name.substring(1));
                        }
                    }
                    break;

                // "+id" searches the caller's own children.
                case '+':
                    if (componentView != null) {
                        // 자식을 찾아옴
                        view = componentView.findChildComponentWithID(name.substring(1));
                    }
                    break;

                // "#id" searches the whole current activity regardless of the caller.
                case '#':
                    // 현재 activity 에서 ID 로 검색
                    ComponentActivity currentActivity = getInstance().getCurrentActivity();
                    if (currentActivity != null) {
                        view = currentActivity.getComponentWithID(name.substring(1));
                    }
                    break;

                case '$':
                    switch (name) {
                        case "$root":
                            // getRootComponent() 는 항상 이전 activity 리턴하는 문제 해결 위해 variable 사용 않음
                            currentActivity = getInstance().getCurrentActivity();
                            if (currentActivity != null) {
                                view = currentActivity.getRootComponent();
                            }
                            break;
                        // "$parent" returns the direct parent only when it is a ComponentView.
                        case "$parent":
                            if (componentView != null) {
                                ViewParent parentView = componentView.getParent();
                                if (parentView instanceof ComponentView) {
                                    view = (ComponentView) parentView;
                                }
                            }
                            break;

                        // "$webview" only resolves inside a CommonWebViewActivity, using the
                        // caller's context or else the current activity.
                        case "$webview":
                            Context context;
                            if (componentView != null) {
                                context = componentView.getContext();
                            } else {
                                context = getInstance().getCurrentActivity();
                            }
                            if (context instanceof CommonWebViewActivity) {
                                view = ((CommonWebViewActivity) context).getWebView();
                            }
                            break;
                        // "$cacheWebView" creates the shared cache WebView on first use.
                        case "$cacheWebView":
                            if (componentView != null) {
                                context = componentView.getContext();
                            } else {
                                context = getInstance().getCurrentActivity();
                            }

                            if (context != null) {
                                view = getInstance().getCacheWebView(context);
                            }
                            break;

                        // Uses the caller's activity when it is a ComponentActivity, otherwise the
                        // current activity.
                        case "$dialogCaller":
                            if (componentView != null && componentView.getContext() instanceof ComponentActivity) {
                                currentActivity = (ComponentActivity) componentView.getContext();
                            } else {
                                currentActivity = getInstance().getCurrentActivity();
                            }

                            if (currentActivity != null) {
                                view = currentActivity.getDialogCaller();
                            }
                            break;

                        case "$focused":
                            currentActivity = getInstance().getCurrentActivity();
                            if (currentActivity != null) {
                                view = currentActivity.getFocusedEditText();
                            }
                            break;
                    }

                    break;

                // Plain names search the listener activity's named components, else those of the
                // current activity.
                default:
                    if (componentView != null && componentView.getListener() instanceof ComponentActivity) {
                        ComponentActivity activity = (ComponentActivity) componentView.getListener();
                        view = activity.getNamedComponent(name);
                    } else {
                        currentActivity = getInstance().getCurrentActivity();
                        if (currentActivity != null) {
                            view = currentActivity.getNamedComponent(name);
                        }
                    }
                    break;

            }
        }

        return view;
    }


    /**
     * Registration is delegated to the current activity; with none set, the receiver is not
     * registered.
     */
    public void registerLocalBroadcastReceiver(ComponentView componentView, String broadcastName, BroadcastReceiver receiver) {
        ComponentActivity activity = getCurrentActivity();
        if (activity != null) {
            activity.registerBroadcastReceiver(componentView, broadcastName, receiver);
        }
    }


    /**
     * 주변에 이벤트를 보내는 명령 with local broadcast receiver
     * @param context
     * @param broadcastName
     */
    public void sendLocalBroadcast(Context context, String broadcastName) {
        // Sends the broadcast without an "info" extra.
        sendLocalBroadcast(context, broadcastName, null);
    }

    /**
     * Delivered through LocalBroadcastManager, so only receivers in this process get it; "info"
     * travels as a JSON string.
     */
    public void sendLocalBroadcast(Context context, String broadcastName, HashMap broadcastInfo) {
        Intent intent = new Intent(broadcastName);
        if (broadcastInfo != null) {
            intent.putExtra("info", DataUtil.toJSONString(broadcastInfo));
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * Runs appInfo "launch" with a null component and the activity's initial contents when it is a
     * ComponentActivity.
     */
    public void executeLaunchIfNeeded(Activity activity) {

        if (activity != null && mAppInfo != null && mAppInfo.containsKey("launch")) {
            LogUtil.i("task", "execute launch");
            Object launch = mAppInfo.get("launch");
            execute(activity, null, launch, (activity instanceof ComponentActivity) ? ((ComponentActivity)activity).getInitialContents() : null);
        }
    }

    /**
     * Same as launch, but for appInfo "terminate".
     */
    public void executeTerminateIfNeeded(Activity activity) {

        if (activity != null && mAppInfo != null && mAppInfo.containsKey("terminate")) {
            LogUtil.i("task", "execute terminate");
            Object terminate = mAppInfo.get("terminate");
            execute(activity, null, terminate, (activity instanceof ComponentActivity) ? ((ComponentActivity)activity).getInitialContents() : null);
        }
    }


    /**
     * Clears the disk cache of the current app and executes 'completed' on the UI thread.
     *
     * @param componentView
     * @param joExecute
     * @param contents
     */

    public void clearDiskCache(final Context context, final ComponentView componentView, final HashMap joExecute, final Object contents) {

        // Disk clearing runs on a new thread, since Glide requires clearDiskCache off the main
        // thread; "completed" is then posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(context).clearDiskCache();
                    FileUtil.deleteCacheDirectory(context);
                    LogUtil.i(TAG, "Cache is clean.");

                    // "completed" needs an activity for runOnUiThread; with neither an Activity
                    // context nor a current activity it is skipped.
                    if (joExecute != null && joExecute.containsKey("completed")) {
                        Activity activity;
                        if (context instanceof Activity) {
                            activity = (Activity) context;
                        } else {
                            activity = getCurrentActivity();
                        }

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        execute(context, componentView, joExecute.get("completed"), contents);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Glide requires clearMemory to run on the main thread, so callers must be on it.
     */
    public void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }


    /**
     * Replace url for loading if it matches an entry of webUrl configuration
     *
     * @return the url, replaced or is origin
     */
    public String replaceWebUrlIfNeeded(String url) {
        // The first matching rule wins. Only the query string of the original URL is kept;
        // example: with compare "start", url "/p" and replace "/q", "/p/x?k=1" becomes "/q?k=1".
        String result = url;

        int length = mWebUrl.size();
        for (int i = 0; i < length; ++i) {
            HashMap joComparer = (HashMap) mWebUrl.get(i);
            if (joComparer != null) {

                String compare = (String) joComparer.get("compare");
                String segment = (String) joComparer.get("url");
                String replaceUrl = (String) joComparer.get("replace");

                boolean found = false;

                // Unknown compare values never match.
                if ("equal".equals(compare)) {
                    if (url.equals(segment)) {
                        found = true;
                    }
                } else if ("start".equals(compare)) {
                    if (url.startsWith(segment)) {
                        found = true;
                    }
                } else if ("end".equals(compare)) {
                    if (url.endsWith(segment)) {
                        found = true;
                    }
                }

                if (found) {
                    // A "?" at index 0 is not treated as a delimiter, so no query string is
                    // carried over.
                    int idxQuestion = url.indexOf("?");
                    if (idxQuestion > 0) {
                        // delimiter is '?'
                        replaceUrl = replaceUrl + url.substring(idxQuestion);
                    }
                    result = replaceUrl;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Maps three layout flag names to WindowManager constants; any other name gives
     * FLAG_ALLOW_LOCK_WHILE_SCREEN_ON.
     */
    private int getClearFlag(String flag) {
        if ("FLAG_LAYOUT_IN_SCREEN".equals(flag)) {
            return WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        } else if ("FLAG_LAYOUT_NO_LIMITS".equals(flag)) {
            return WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else if ("FLAG_LAYOUT_INSET_DECOR".equals(flag)) {
            return WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        } else {
            return WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        }
    }


}
