/*
 * Base screen that builds its content from a template looked up by the activity's class name,
 * feeding it contents parsed from the launching intent. Each lifecycle callback marks this
 * activity as current in ComponentManager and runs the matching handler, such as onViewLoad or
 * onViewWillAppear, taken from the main component's properties through ComponentManager.execute.
 * Alongside it keeps weak-referenced registries of named and '#ID' components, a view-ID table,
 * local broadcast receivers, tracked page names and a stack of fragment back-press listeners, all
 * emptied in onDestroy. onCreate runs initialize, which chains initializeTemplate and
 * onInitializeWithIntent, before onViewLoad, because every handler lookup needs mMainComponent.
 * Results from started activities and permission grants are routed either to execute or to the
 * camera helpers.
 */
package net.mivonor.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;

import net.mivonor.components.CEditText;
import net.mivonor.components.CFragment;
import net.mivonor.components.CLayout;
import net.mivonor.components.Component;
import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.components.Pageable;
import net.mivonor.manager.AuthManager;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.RequestHeaderManager;
import net.mivonor.util.ActivityUtil;
import net.mivonor.util.CameraUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.FragmentUtil;
import net.mivonor.util.KeyboardUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

/**
 * The ComponentEventListener-style hooks near the bottom do nothing or return false, so a subclass
 * overrides only the ones it needs.
 */
public class ComponentActivity extends FragmentActivity implements ComponentEventListener, CameraUtil.PictureChooserListener {

    public static final String TAG_ACTIVITY_STACK = "ActivityStack";

    /**
     * Instance field evaluated per object, so a subclass logs under its own simple name, not under
     * ComponentActivity.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Created in initialize as a full-width, full-height layout and set as the content view;
     * global components and the main component are attached under it. onDestroy detaches, destroys
     * and nulls it.
     */
    protected CLayout mRootLayout;

    /**
     * Built from this activity's own template in initializeTemplate; it stays null when no
     * template matches, and then every lifecycle handler lookup is skipped.
     */
    protected ComponentView mMainComponent;

    /**
     * Replaced or merged by setControllerContents depending on the types of the old and new
     * values.
     */
    private Object mControllerContents;

    /**
     * Weak references let views be collected with their screen; the getters return null once that
     * happens.
     */
    private WeakReference<CEditText> mFocusedEditText;
    private WeakReference<Pageable> mPageableReference;

    // Camera 옵션 정보를 전달하여 이후에 콜백에서 다시 사용한다.
    protected CameraUtil.CameraOptions mCameraOptions;

    // 현재 Activity 처음 생성될 때 사용된 전달 파라메터 콘텐츠이다.
    private HashMap mInitialContents;



    /**
     * Maps a name to a weak component reference; a lookup yields null both for an unknown name and
     * for a collected component.
     */
    private HashMap<String, WeakReference<ComponentView>> mNamedComponents = new HashMap<>();

    /**
     * 최상위 '#ID' 로 지정한 컴포넌트 객체들을 이름으로 관리한다.
     */
    private HashMap<String, WeakReference<ComponentView>> mIdentifiedComponents = new HashMap<>();

    /**
     * '#' 으로 유일한 ID를 부여한 컴포넌트에 대한 View ID를 관리한다.
     * Map의 Key는 컴포넌트의 ID이고, Value는 View Id이다. 예를 들어 '#header' 에 대해서 '1' 이 View Id로 할당되었다면, ('header','1') 쌍의 데이터가
     * 들어간다.
     */
    private HashMap<String, Integer> mViewIDs = new HashMap<>();

    /**
     * Activity에 등록된 브로드캐스트 수신기 목록
     *
     * Activity 종료시 수신기 해제를 위해서
     */
    private HashMap<String, BroadcastReceiver> mBroadcastReceivers = new HashMap<>();

    /**
     * dialog를 요청한 컴포넌트를 보관한다.
     */
    private WeakReference<ComponentView> mDialogCaller;


    /**
     * 이전 인증 해쉬 코드와 현재의 해쉬 코드를 비교하여 인증 상태가 바뀌었는지 확인할 때 사용된다.
     */
    private int mCurrentAuthHash;
    /**
     * Set equal to mCurrentAuthHash in onCreate and shifted from it in onRestart; isAuthChanged
     * compares the two.
     */
    private int mPreviousAuthHash;

    /**
     * Keyed by getTrackingIdentifier with the page name as value, so the pages still on screen can
     * be ended in onStop and begun again in onRestart.
     */
    private HashMap<String, String> mTrackings = new HashMap<>();

    /**
     * Newest listener sits at the end; consumeOnBackPressed walks it from the end, so the most
     * recently added fragment handles back first.
     */
    private Stack<BackPressListenerOnFragment> backPressListeners = new Stack<>();

    /**
     * Returning true from onBackPressed claims the back press, and the fragment returned by
     * getCurrentFragment is then removed.
     */
    public interface BackPressListenerOnFragment {
        boolean onBackPressed();

        CFragment getCurrentFragment();
    }

    /**
     * 현재 Intent에 "openUri" 가 남아 있으면 새로 시작하는 Intent로 넘기고 현재 Intent에서는 제거한다.
     */
    @Override
    public void startActivity(Intent intent) {
        // Passes a pending "openUri" on only once: if the caller intent holds "x", the new intent
        // gets "x" and the caller loses it, so a second startActivity forwards nothing. loadURI
        // also goes through this path.
        Intent callerIntent = getIntent();
        if (callerIntent.hasExtra("openUri")) {
            String openUri = callerIntent.getStringExtra("openUri");
            if (openUri != null && openUri.length() > 0) {
                intent.putExtra("openUri", openUri);
                callerIntent.removeExtra("openUri");
            }
        }
        super.startActivity(intent);
    }

    /**
     * True only after an onRestart in which the auth hash differs from the value it had before;
     * right after onCreate the two are equal.
     */
    public boolean isAuthChanged() {
        return (mCurrentAuthHash != mPreviousAuthHash);
    }

    /**
     * Serialises contents to JSON under "contents" with an empty "queryString", and sets
     * SINGLE_TOP so an instance already on top receives onNewIntent instead of being created
     * again. Any error is logged and swallowed.
     */
    public static void startComponentActivity(Context context, Class<?> cls, HashMap contents) {
        try {
            Intent intent = new Intent(context, cls);
            intent.putExtra("queryString", "");
            intent.putExtra("contents", DataUtil.toJSONString(contents));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Falls back to the passed context when the manager has no current activity;
            // "previous" becomes "" when neither is an activity.
            Activity currentActivity = ComponentManager.getInstance().getCurrentActivity();
            if (currentActivity == null && context instanceof Activity) {
                currentActivity = (Activity) context;
            }

            String activityName = "";

            if (currentActivity != null) {
                activityName = currentActivity.getClass().getName();
            }

            intent.putExtra("previous", activityName);
            // A result is requested when the context is an Activity or a ContextWrapper directly
            // wrapping one, so onActivityResult can receive RESULT_CODE_EXECUTE; only one level of
            // wrapping is unwrapped.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, Component.REQUEST_CODE_COMPONENT);
            } else if (context instanceof ContextWrapper
                    && ((ContextWrapper) context).getBaseContext() instanceof Activity) {
                ((Activity) (((ContextWrapper) context).getBaseContext())).startActivityForResult(intent, Component.REQUEST_CODE_COMPONENT);
            } else {
                // With no reachable activity the intent is started plainly, and no result comes
                // back to any caller.
                context.startActivity(intent);
            }
        } catch (Throwable t) {
            LogUtil.e("ComponentActivity", "Error on start activity " + cls, t);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pushed onto the manager's activity stack before the framework's onCreate; finish pops it
        // again.
        ComponentManager.getInstance().pushActivity(this);

        super.onCreate(savedInstanceState);

        LogUtil.d(TAG_ACTIVITY_STACK, "onCreate " + this);
        ComponentManager.getInstance().setCurrentActivity(this);

        // LauncherActivity에서는 validateFramework를 호출하지 않는다.
        if(!ActivityUtil.isLauncherActivity(this)) {
            // The launcher activity is skipped here, whereas onRestart validates for every
            // activity.
            ComponentManager.getInstance().validateFramework(this);
        }

        // 사용자 에이전트를 생성한다.
        RequestHeaderManager.getInstance().generateUserAgentIfneeded(this);

        // Builds the root layout, the main component, any sub template and the intentOpenCompleted
        // task; the handler lookup below depends on mMainComponent set here.
        initialize();

        // 처음 생성 후에 현재 인증 해쉬 코드는 이전 해쉬코드와 같다.
        mCurrentAuthHash = AuthManager.getInstance().getAuthHashCode(this);
        // Equal hashes keep isAuthChanged false until the first restart.
        mPreviousAuthHash = mCurrentAuthHash;

        // onViewLoad runs once per creation, after the template and intent-driven work above have
        // finished.
        if (mMainComponent != null) {
            Object onViewLoad = mMainComponent.getProperties().get("onViewLoad");
            if (onViewLoad != null) {
                ComponentManager.getInstance().execute(this, mMainComponent, onViewLoad, mMainComponent.getContents());
            }
        }
    }

    @Override
    public void finish() {
        // The keyboard is closed through the last focused field; nothing is done if it was never
        // set or has been collected.
        if(mFocusedEditText != null) {
            CEditText focusedEditText = mFocusedEditText.get();
            if(focusedEditText != null) {
                // 종료되는 모든 경우에 키보드를 닫는다.
                KeyboardUtil.closeKeyboard(focusedEditText);
            }
        }

        ComponentManager.getInstance().popActivity(this);

        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.i(TAG_ACTIVITY_STACK, "onNewIntent " + this);
        // The activity is being reused, for example through SINGLE_TOP; setIntent must precede the
        // parse because parseInitialContentsFromIntent reads getIntent().
        ComponentManager.getInstance().setCurrentActivity(this);//update Instance

        this.setIntent(intent);
        parseInitialContentsFromIntent();

        // Re-runs sub template opening and intentOpenCompleted for the new intent, then
        // onViewReuse is dispatched to the main component.
        onInitializeWithIntent();

        if (mMainComponent != null) {
            Object onViewReuse = mMainComponent.getProperties().get("onViewReuse");
            if (onViewReuse != null) {
                ComponentManager.getInstance().execute(this, mMainComponent, onViewReuse, mMainComponent.getContents());
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        LogUtil.v(TAG_ACTIVITY_STACK, "onRestart " + this);

        ComponentManager.getInstance().setCurrentActivity(this);

        ComponentManager.getInstance().validateFramework(this);

        // Example: hash 10 before stopping, the user logs in meanwhile and the hash becomes 25;
        // previous becomes 10, current 25, and isAuthChanged stays true until the next restart.
        mPreviousAuthHash = mCurrentAuthHash;
        mCurrentAuthHash = AuthManager.getInstance().getAuthHashCode(this);

        if (mMainComponent != null) {
            Object onViewReloadto = mMainComponent.getProperties().get("onViewRestart");
            if (onViewReloadto != null) {
                Object mainComponentContents = mMainComponent.getContents();
                ComponentManager.getInstance().execute(this, mMainComponent, onViewReloadto, mainComponentContents);
            }
        }

        // Replays onTrackingBegin for pages that onStop ended, then scans the visible component
        // tree for logging.
        trackingBeginAll();
        searchingLogData(getMainComponent());
    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtil.v(TAG_ACTIVITY_STACK, "onStart " + this);

        ComponentManager.getInstance().setCurrentActivity(this);

        if (mMainComponent != null) {
            Object onViewStart = mMainComponent.getProperties().get("onViewStart");
            if (onViewStart != null) {
                ComponentManager.getInstance().execute(this, mMainComponent, onViewStart, mMainComponent.getContents());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.v(TAG_ACTIVITY_STACK, "onResume " + this);

        ComponentManager.getInstance().setCurrentActivity(this);

        if (mMainComponent != null) {
            Object onViewWillAppear = mMainComponent.getProperties().get("onViewWillAppear");
            if (onViewWillAppear != null) {
                ComponentManager.getInstance().execute(this, mMainComponent, onViewWillAppear, mMainComponent.getContents());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtil.v(TAG_ACTIVITY_STACK, "onPause " + this);

        if (mMainComponent != null) {
            Object onViewWillDisappear = mMainComponent.getProperties().get("onViewWillDisappear");
            if (onViewWillDisappear != null) {
                ComponentManager.getInstance().execute(this, mMainComponent, onViewWillDisappear, mMainComponent.getContents());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtil.v(TAG_ACTIVITY_STACK, "onStop " + this);

        if (mMainComponent != null) {
            Object onViewDisappear = mMainComponent.getProperties().get("onViewDidDisappear");
            if (onViewDisappear != null) {
                ComponentManager.getInstance().execute(this, mMainComponent, onViewDisappear, mMainComponent.getContents());
            }
        }

        // Pages are ended here only when the activity is merely stopping; while finishing,
        // trackingEndAll is not called from here.
        if (!isFinishing()) {
            trackingEndAll();
        }

    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG_ACTIVITY_STACK, "onDestroy " + this);

        // Receivers are unregistered before super.onDestroy, and the manager's current reference
        // is cleared only when it still points at this instance.
        clearCurrentActivityReference();
        clearBroadcastReceivers();

        super.onDestroy();

        // onViewUnload still reaches the main component because the root layout is destroyed only
        // after it.
        if (mMainComponent != null) {
            Object onViewUnload = mMainComponent.getProperties().get("onViewUnload");
            if (onViewUnload != null) {
                ComponentManager.getInstance().execute(this, mMainComponent, onViewUnload, mMainComponent.getContents());
            }
        }

        if (mRootLayout != null) {
            UIUtil.removeFromParent(mRootLayout);
            mRootLayout.destroy();
            mRootLayout = null;
        }

        if (mMainComponent != null) {
            mMainComponent = null;
        }

        if(mFocusedEditText != null) {
            mFocusedEditText = null;
        }

        mInitialContents = null;
        mControllerContents = null;

        mCameraOptions = null;

        // Emptying the registries drops every remaining weak reference, receiver entry and
        // back-press listener held by this instance.
        mNamedComponents.clear();
        mIdentifiedComponents.clear();
        mViewIDs.clear();
        mBroadcastReceivers.clear();
        mTrackings.clear();
        backPressListeners.clear();
    }

    /**
     * mInitialContents is also assigned inside parseInitialContentsFromIntent; the root layout
     * receives those contents before setContentView and before any template component is created
     * under it.
     */
    public void initialize() {
        // 콘텐츠를 생성하고, 최상위 View를 생성한다.
        mInitialContents = parseInitialContentsFromIntent();

        mRootLayout = new CLayout(this);
        HashMap newProp = new HashMap();
        newProp.put("width", "full");
        newProp.put("height", "full");
        mRootLayout.setProperties(newProp,null);
        mRootLayout.setContents(mInitialContents);

        setContentView(mRootLayout);

        // 액티비티에 일치하는 템플릿이 존재하면 이를 이용하여 초기화해 넣는다.
        initializeTemplate();
    }

    /**
     * Global components are created first under the root with null contents; the main template
     * follows, then intent-driven work.
     */
    public void initializeTemplate() {
        initializeComponents();

        // Every "Activity" in the simple name is removed: "OrderDetailActivity" gives
        // "@OrderDetail", and "ActivityListActivity" gives "@List".
        String templateName = "@" + getClass().getSimpleName().replace("Activity", "");
        HashMap prop = ComponentManager.getInstance().getTemplateProperty(templateName);
        if (prop != null) {

            if (prop.containsKey("windowSoftInputMode")) {
                KeyboardUtil.setWindowSoftInputMode(ComponentActivity.this, prop.get("windowSoftInputMode"), mInitialContents);
            }

            mMainComponent = ComponentManager.getInstance().createComponent(this, mRootLayout, prop, mInitialContents, this);
        } else {
            // With no template, mMainComponent keeps its earlier value, null on a fresh create,
            // and the lifecycle handlers are skipped.
            LogUtil.w(TAG, "Can't find controller template of " + templateName);
        }

        // Sub Template이 존재한다면, 이를 추가하여 Controller를 초기화 하고,
        // intentOpenCompleted 가 전달되었다면 이를 실행한다.
        // 1) onViewLoad - Activity의 모든 객체가 생성된 이후에 호출되는 함수
        // 2) onInitializeWithIntent - Intent에 의해서 재활용된 경우 새 intent에 의해 activity가
        // 다시 initialize되었음을 알리는 데에 쓰임
        // 3) intentOpenCompleted - activity간 이동에서 작업이 완료된후, 화면 전환이후에 인자를 넘겨주어서 후속작업을 하고
        // 싶을때 쓰임
        onInitializeWithIntent();

    }

    /**
     * Called both at creation and from onNewIntent; any exception is printed and swallowed so the
     * screen still opens.
     */
    public void onInitializeWithIntent() {
        Intent intent = this.getIntent();
        try {
            openSubTemplate(intent, mInitialContents);

            // task from previous activity
            String codeString = intent.getStringExtra("intentOpenCompleted");
            if (!TextUtils.isEmpty(codeString)) {
                Object code = DataUtil.parse(codeString);

                if (code != null) {
                    LogUtil.i(TAG, "Execute completed with intent");
                    ComponentManager.getInstance().execute(this, null, code, getInitialContents());
                }

                // Removed even when parsing yields null, so a later reuse of the same intent does
                // not run the task again.
                intent.removeExtra("intentOpenCompleted");
                this.setIntent(intent);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * The JSON "contents" is parsed first and the query string is merged onto it; with only a
     * query string present, null is passed as the base.
     */
    public HashMap parseInitialContentsFromIntent() {
        HashMap contents = null;
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                if (intent.hasExtra("contents")) {
                    String strContents = intent.getStringExtra("contents");
                    if (strContents != null) {
                        contents = DataUtil.parseJSON(strContents);
                    }
                }

                String queryString = intent.getStringExtra("queryString");
                if (queryString != null) {
                    contents = DataUtil.mergeQueryString(contents, queryString);
                }
            }
        } catch (Throwable t) {
            // On failure the result is whatever was parsed before the throw: null if the JSON
            // parse failed, the parsed map if the merge failed.
            LogUtil.e(TAG, "Error on parse contents from intent", t);
        }

        // Overwritten even with null, so a reused activity never keeps contents from its previous
        // intent.
        mInitialContents = contents;

        LogUtil.d(TAG, "Initial contents of Activity is\n" + mInitialContents);

        return mInitialContents;
    }

    /**
     * The sub template is created with a null parent and the given contents; when the manager is
     * not initialized the "template" extra is left in the intent.
     */
    public void openSubTemplate(Intent intent, HashMap initialContents) {
        // sub template open flag 를 확인해서 Template 을 열기
        String subTemplateName = intent.getStringExtra("template");
        if (!TextUtils.isEmpty(subTemplateName) && ComponentManager.getInstance().isInitialized()) {
            HashMap subTemplateProperty = ComponentManager.getInstance().getTemplateProperty(subTemplateName);

            if (subTemplateProperty != null && subTemplateProperty.size() > 0) {
                ComponentManager.getInstance().createComponent(this, null, subTemplateProperty, initialContents, this);
            }

            intent.removeExtra("template");
            this.setIntent(intent);
        }
    }

    public HashMap getInitialContents() {
        return mInitialContents;
    }

    public Object getControllerContents() {
        return mControllerContents;
    }

    /**
     * Only a HashMap arriving onto an existing HashMap is merged through mergeToOrigin; every
     * other case, null included, replaces the stored value, so an earlier list is dropped when a
     * map arrives.
     */
    public void setControllerContents(Object contents) {
        if (contents instanceof HashMap) {
            if (mControllerContents instanceof HashMap) {
                mControllerContents = DataUtil.mergeToOrigin((HashMap) mControllerContents, (HashMap) contents);
            } else {
                mControllerContents = contents;
            }
        } else if (contents instanceof ArrayList) {
            mControllerContents = contents;
        } else {
            mControllerContents = contents;
        }
    }

    /**
     * 현재 액티비티 인스턴스가 직전에 실행된 액티비티인 경우에 대해서 그 참조를 해제한다.
     */
    private void clearCurrentActivityReference() {
        // Compares identity so that a newer activity already marked as current is not cleared by
        // this one's destruction.
        ComponentActivity currentActivity = ComponentManager.getInstance().getCurrentActivity();
        if (this == currentActivity) {
            ComponentManager.getInstance().setCurrentActivity(null);
        }
    }

    public void initializeComponents() {
        // Each global component is created under the root with null contents, in HashMap iteration
        // order, which is not defined.
        HashMap<String, HashMap> components = ComponentManager.getInstance().getComponents();
        Collection<HashMap> items = components.values();
        for (HashMap entryValue : items) {
            ComponentManager.getInstance().createComponent(this, mRootLayout, entryValue, null, this);
        }
    }

    /**
     * Returns the same object as getRootView, typed as a ComponentView.
     */
    public ComponentView getRootComponent() {
        return mRootLayout;
    }

    public CLayout getRootView() {
        return mRootLayout;
    }

    public ComponentView getMainComponent() {
        return mMainComponent;
    }

    public HashMap getMainComponentProperties() {
        HashMap property = null;
        if (mMainComponent != null) {
            property = mMainComponent.getProperties();
        }
        return property;
    }

    public Object getMainComponentContents() {
        Object contents = null;
        if (mMainComponent != null) {
            contents = mMainComponent.getContents();
        }
        return contents;
    }

    public CEditText getFocusedEditText () {
        return (mFocusedEditText != null) ? mFocusedEditText.get() : null;
    }

    public void setFocusedEditText(CEditText focusedEditText) {
        mFocusedEditText = new WeakReference<>(focusedEditText);
    }

    public Pageable getPageableView() {
        return (mPageableReference != null) ? mPageableReference.get() : null;
    }

    public void setPageableView(Pageable pageableComponentView) {
        mPageableReference = new WeakReference<>(pageableComponentView);
    }

    public CameraUtil.CameraOptions getCameraOptions() {
        return mCameraOptions;
    }

    public void setCameraOptions(CameraUtil.CameraOptions cameraOptions) {
        this.mCameraOptions = cameraOptions;
    }

    public void putNamedComponent(String name, ComponentView componentView) {
        WeakReference<ComponentView> componentRef = new WeakReference<>(componentView);
        mNamedComponents.put(name, componentRef);
    }

    /**
     * Returns null when the name is unknown or its component has been collected.
     */
    public ComponentView getNamedComponent(String name) {
        ComponentView view = null;
        if (mNamedComponents.containsKey(name)) {
            view = mNamedComponents.get(name).get();
        }
        return view;
    }

    /**
     * 최상위 '#ID' 로 지정한 컴포넌트에 대해서 이를 관리한다.
     *
     * @param componentID   템플릿에 정의되어 있는 componentID
     * @param componentView 유일하게 이 componetID 로 생성된 컴포넌트 객체
     */
    public void putComponentWithID(String componentID, ComponentView componentView) {
        WeakReference<ComponentView> componentRef = new WeakReference<>(componentView);
        mIdentifiedComponents.put(componentID, componentRef);
    }

    /**
     * Component ID에 해당하는 유일한 Component view를 반환한다.
     * 만일 해당하는 유일한 component 가 없다면 null이 반환된다.
     *
     * @param componentID 찾을 유일한 컴포넌트의 ID
     * @return componetID 에 해당하는 유일한 컴포넌트
     */
    public ComponentView getComponentWithID(String componentID) {
        ComponentView view = null;
        if (mIdentifiedComponents.containsKey(componentID)) {
            view = mIdentifiedComponents.get(componentID).get();
        }
        return view;
    }

    /**
     * Exposes the live map of weak references, not a copy; callers must dereference each value.
     */
    public HashMap getIdentifiedComponent() {
        return mIdentifiedComponents;
    }

    /**
     * {@code componentID} 에 할당된 View Id를 반환한다. 할당된 것이 없으면 0을 반환한다.
     */
    public synchronized int getViewId(String componentID) {
        // Returns 0 for an unknown ID, which acts as "no ID assigned".
        return mViewIDs.containsKey(componentID) ? mViewIDs.get(componentID) : 0;
    }

    /**
     * View에 지정된 {@code componentID} 로 부터 View Id 를 생성한다.
     *
     * 이미 할당된 View Id가 있으면 이를 다시 사용하고, 없으면 새로 할당한다.
     *
     * @param componentView view ID를 부여받을 유일한 컴포넌트 객체이다.
     */
    public synchronized int updateViewId(String componentID, ComponentView componentView) {
        // IDs are handed out as size plus one: "header" gets 1, then "footer" 2, and "header"
        // again reuses 1. Entries are removed only by onDestroy's clear, so each new ID is unique.
        int viewId;
        if (mViewIDs.containsKey(componentID)) {
            viewId = mViewIDs.get(componentID);
        } else {
            viewId = mViewIDs.size() + 1;
            mViewIDs.put(componentID, viewId);
        }
        componentView.setId(viewId);
        return viewId;
    }

    public ComponentView getDialogCaller() {
        return (mDialogCaller != null) ? mDialogCaller.get() : null;
    }

    /**
     * Passing null clears the caller, and getDialogCaller then returns null.
     */
    public void setDialogCaller(ComponentView componentView) {
        if (componentView != null) {
            mDialogCaller = new WeakReference<>(componentView);
        } else {
            mDialogCaller = null;
        }
    }

    /**
     * Parses with flags 0 and starts through the overridden startActivity, so a pending openUri is
     * forwarded; any failure, including no matching activity, is logged and yields false.
     */
    public boolean loadURI(String url) {
        boolean result = false;

        try {
            Intent intent = Intent.parseUri(url, 0);
            startActivity(intent);
            result = true;
        } catch (Throwable t) {
            LogUtil.e(TAG, "Error on start URI: " + url);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CODE_EXECUTE with a non-empty "execute" extra runs code; a web view activity
        // targets its web view, others the main component, and targetContents is null when there
        // is no target.
        if (resultCode == Component.RESULT_CODE_EXECUTE && data != null) {
            String strExecute = data.getStringExtra("execute");
            if (strExecute != null && strExecute.length() > 0) {
                Object objExecute = DataUtil.parse(strExecute);
                ComponentView targetView;
                if (this instanceof CommonWebViewActivity) {
                    targetView = ((CommonWebViewActivity) this).getWebView();
                } else {
                    targetView = getMainComponent();
                }
                Object targetContents = (targetView != null) ? targetView.getContents() : null;
                ComponentManager.getInstance().execute(this, targetView, objExecute, targetContents);
            }
        }

        // Runs for every result, after any execute handling, so camera and album requests are
        // handled whatever the result code.
        CameraUtil.handleCameraActivityResult(this, requestCode, resultCode, data, this);
    }

    /**
     * Empty default; subclasses override it to receive the chosen image.
     */
    @Override
    public void onChoosePicture(Bitmap bitmapImage, File imageFile) {

    }

    /**
     * 특정 브로드캐스트 수신기를 등록하고 현재 Activity에서 관리한다.
     *
     * 같은 컴포넌트와 브로드캐스트명으로 이미 등록된 수신기가 있으면 이를 해제한다.
     *
     * @param componentView 브로드캐스트를 등록한 컴포넌트
     * @param broadcastName 등록할 브로드캐스트명
     * @param receiver      등록할 브로드캐스트 수신기
     */
    public void registerBroadcastReceiver(ComponentView componentView, String broadcastName, BroadcastReceiver receiver) {
        // Key joins the component's hash code and the name: hash 12345 with "refresh" gives
        // "12345refresh", so one component keeps at most one receiver per broadcast name.
        String receiverKey = componentView.hashCode() + broadcastName;

        LocalBroadcastManager.getInstance(this.getApplicationContext()).registerReceiver(receiver, new IntentFilter(broadcastName));
        // The new receiver is registered first, and a receiver previously stored under the same
        // key is unregistered afterwards.
        BroadcastReceiver previousReceiver = mBroadcastReceivers.put(receiverKey, receiver);
        if (previousReceiver != null) {
            LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(previousReceiver);
        }
    }

    /**
     * 모든 등록된 브로드캐스트 수신기를 해제한다.
     *
     * registerBroadcastReceiver() 함수를 이용하여 등록한 수신기는 onDestroy() 단계에서 이 함수를 통해서
     * 자동으로 해제된다.
     */
    public void clearBroadcastReceivers() {
        // Only receivers recorded through registerBroadcastReceiver are unregistered here, and the
        // map is emptied afterwards.
        Collection<BroadcastReceiver> receivers = mBroadcastReceivers.values();
        for (BroadcastReceiver receiver : receivers) {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(receiver);
            }
        }
        mBroadcastReceivers.clear();
    }

    /**
     * Default no-op listener hooks; subclasses override them to react to component creation and
     * data loading.
     */
    public void onCreatedComponent(Context context, ViewGroup parent, HashMap property, Object contents, ComponentView createdComponent) {

    }

    public void onStartDataLoading(ComponentView componentView, String step) {

    }

    public void onFinishDataLoading(ComponentView componentView, String step, Object data) {

    }

    /**
     * Returning false from these hooks leaves execution and content setting to the normal path.
     */
    public boolean onInterceptExecute(ComponentView componentView, Object execute, Object contents) {
        return false;
    }

    public boolean onExecute(ComponentView componentView, Object execute, Object contents) {
        return false;
    }

    public boolean onOrder(ComponentView componentView, String command, String componentID, Object params1, Object params2) {
        return false;
    }

    public boolean onInterceptSetContents(ComponentView componentView, Object contents) {
        return false;
    }

    /**
     * Pushes onto the end of the stack; removal matches by equals.
     */
    public void addBackPressListenerOnFragment(BackPressListenerOnFragment backPressListenerOnFragment) {
        backPressListeners.add(backPressListenerOnFragment);
    }

    public void removeBackPressListenerOnFragment(BackPressListenerOnFragment backPressListenerOnFragment) {
        backPressListeners.remove(backPressListenerOnFragment);
    }

    @Override
    public void onBackPressed() {
        if (!consumeOnBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Walks listeners newest first; the first returning true has its fragment removed and ends the
     * walk. Example: listeners A then B, B returns false and A true, so A's fragment is removed
     * and true is returned. Otherwise an onBackPressed handler on the main component claims it,
     * and only with neither does false let the default back behaviour run.
     */
    public boolean consumeOnBackPressed() {
        boolean consumed = true;
        ListIterator<BackPressListenerOnFragment> iterator = backPressListeners.listIterator(backPressListeners.size());
        while (iterator.hasPrevious()) {
            BackPressListenerOnFragment listener = iterator.previous();

            if (listener.onBackPressed()) {
                FragmentUtil.removeFragment(this, listener.getCurrentFragment());
                return consumed;
            }
        }
        if (mMainComponent != null) {
            Object onBackPressed = mMainComponent.getProperties().get("onBackPressed");
            if (onBackPressed != null) {
                ComponentManager.getInstance().execute(this, mMainComponent, onBackPressed, mMainComponent.getContents());
                return consumed;
            }
        }

        return !consumed;
    }

    /**
     * 화면이 처음 보여질때의 트래킹 처리을 위해서 사용된다.
     */
    public void onTrackingBegin(String pageName) {

    }

    /**
     * 화면이 끝났을때 트래킹 처리을 위해서 사용된다.
     */
    public void onTrackingEnd(String pageName) {

    }

    /**
     * Begins every page still recorded in mTrackings; iteration order follows the HashMap.
     */
    public void trackingBeginAll() {
        for (Map.Entry<String, String> entry : mTrackings.entrySet()) {
            onTrackingBegin(entry.getValue());
        }
    }

    public void trackingEndAll() {
        for (Map.Entry<String, String> entry : mTrackings.entrySet()) {
            onTrackingEnd(entry.getValue());
        }
    }

    /**
     * Tracking 시에 컴포넌트를 유일하게 식별하기 위해서 사용되는 문자열을 반환한다.
     */
    public String getTrackingIdentifier(ComponentView componentView) {
        // Example: a CButton whose hash code is 123456 gives "CButton123456".
        return componentView.getClass().getSimpleName() + String.valueOf(componentView.hashCode());
    }

    /**
     * 컴포넌트가 트리에 붙을 때 가장 가까운 최상위 Activity에 트래킹 정보를 전달한다.
     */
    public void onAttachedTracking(ComponentView componentView, String pageName) {
        // Begins tracking at once and records the page so onStop and onRestart can end and replay
        // it; attaching the same component again overwrites its page name.
        onTrackingBegin(pageName);
        mTrackings.put(getTrackingIdentifier(componentView), pageName);
    }

    /**
     * 컴포넌트가 트리에서 떨어질 때 가장 가까운 최상위 Activity에 트래킹 정보를 전달한다.
     */
    public void onDetachedTracking(ComponentView componentView, String pageName) {
        // Ends tracking and forgets the page, so later restarts no longer replay it.
        onTrackingEnd(pageName);
        mTrackings.remove(getTrackingIdentifier(componentView));
    }

    /**
     * 화면상의 컴포넌트와 그 하위 컴포넌트들을 탐색하여 로깅 처리를 한다.
     *
     * logging 속성값이 있고 화면에 보이는 컴포넌트에 대해서 로깅을 수행한다.
     * {@code searchingLogData} 속성값이 지정되어 있다면 그 값이 true인 경우에만 로깅을 수행한다.
     */
    public void searchingLogData(ComponentView componentView) {
        // A component logs when it has "logging" and is VISIBLE, and, if it also has
        // "searchingLogData", only when that value is true. Children are visited even under an
        // invisible parent, but only direct children that are ComponentViews are descended into.
        if (componentView != null) {
            HashMap prop = componentView.getProperties();
            if (prop.containsKey("logging")) {
                if (!prop.containsKey("searchingLogData")
                        && componentView.getVisibility() == View.VISIBLE) {
                    Component.logging(getBaseContext(), prop.get("logging"), componentView);
                } else if (prop.containsKey("searchingLogData")
                        && componentView.getVisibility() == View.VISIBLE
                        && DataUtil.getBoolean(prop, "searchingLogData")) {
                    Component.logging(getBaseContext(), prop.get("logging"), componentView);
                }
            }

            if (componentView instanceof ViewGroup) {
                ViewGroup aggregation = (ViewGroup) componentView;
                int count = aggregation.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = aggregation.getChildAt(i);
                    if (child instanceof ComponentView) {
                        searchingLogData((ComponentView) child);
                    }
                }
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permmsionAgreeState = true;
        // Any negative grant result, as PERMISSION_DENIED is, cancels the follow-up; an empty
        // array leaves the flag true.
        for (int result : grantResults) {
            if (result < 0) {
                permmsionAgreeState = false;
                break;
            }
        }

        if (permmsionAgreeState) {
            switch (requestCode) {
                case Component.PERMISSION_CAMERA: {
                    // Uses the options stored before the permission request, or fresh default
                    // options when none were stored.
                    CameraUtil.startCameraActivity(this, mCameraOptions != null ? mCameraOptions : new CameraUtil.CameraOptions());
                    break;
                }
                case Component.PERMISSION_ALBUM: {
                    CameraUtil.startAlbumActivity(this, mCameraOptions != null ? mCameraOptions : new CameraUtil.CameraOptions());
                    break;
                }
            }
        }
    }
}
