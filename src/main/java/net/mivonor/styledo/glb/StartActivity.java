/*
 * Launcher activity that shows a splash animation while the remote configuration loads, then moves
 * to MainActivity once both have finished. Splash and ComponentManager call back into it. The
 * splash start triggers loading, the parsed configuration rewrites endpoints for sandbox and beta
 * builds, and the finished load runs an update check. If the user does not take the update, URLs
 * and messages are set, the phone-state permission is requested on a first launch on Android 6.0
 * or later, and push is initialized. The flags mIsSplashFinished and mIsConfigLoaded let whichever
 * of the two paths ends last open the main screen.
 */
package net.mivonor.styledo.glb;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.Component;
import net.mivonor.manager.ComponentManager;
import net.mivonor.manager.ConfigLoaderTask;
import net.mivonor.net.ErrorCode;
import net.mivonor.push.PushManager;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.define.Define;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.styledo.glb.message.Message;
import net.mivonor.styledo.glb.otherApp.AppConstants;
import net.mivonor.styledo.glb.start.Splash;
import net.mivonor.styledo.glb.tracking.Tracker;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.PermissionUtil;
import net.mivonor.util.StorageUtil;
import net.mivonor.util.UpdateChecker;

public class StartActivity extends BaseActivity implements ComponentManager.ConfigLoadListener, Splash.SplashListener {
    /**
     * Preference key holding "true" or "false" as a string. A missing value reads as true, so a
     * fresh install counts as the first launch.
     */
    public static final String FIRST_APPLICATION_LAUNCH = "firstApplicationLaunch";
    /**
     * Read once in onCreate. handleConfigLoad asks for permissions only while this is true.
     */
    boolean firstApplicationLaunchState;
    private Splash mSplash;
    /**
     * Set by onFinishSplash. Together with mIsConfigLoaded, it decides which callback opens
     * MainActivity.
     */
    private boolean mIsSplashFinished;
    private boolean mIsConfigLoaded;
    public StartActivity(){
    }
    /**
     * Permissions checked and requested in handleConfigLoad. The only one is the phone-state
     * permission.
     */
    String[] permissions = new String[] {
            android.Manifest.permission.READ_PHONE_STATE
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Empties the application's life-cycle log so that each launch of this activity starts a
        // fresh record.
        StyleDoApplication mApplication = (StyleDoApplication) getApplicationContext();
        mApplication.clearLifeCycleLog();

        super.onCreate(savedInstanceState);

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        // Stored as a string, so it must be parsed. Any value other than "true" (ignoring case)
        // gives false.
        firstApplicationLaunchState = Boolean.parseBoolean((String) StorageUtil.getAppDataPreference(StartActivity.this, FIRST_APPLICATION_LAUNCH, "true"));

        // SNS 보안 설정에 필요한 값을 설정한다.(디버그 모드에서 테스트하기 위한 값으로 설정한다.)
        if (isDebugMode() == true) {
            LogUtil.DEBUG = true;

            AppConstants.WE_CHAT_APP_ID = AppConstants.WE_CHAT_APP_ID_DEBUG_MAGIC;
            AppConstants.WE_CHAT_SECRET_KEY = AppConstants.WE_CHAT_APP_ID_DEBUG_MAGIC;
        }

        initLayout();
    }

    /**
     * True when the installed package carries the debuggable flag, which does not depend on the
     * build type name used elsewhere in this class.
     */
    public boolean isDebugMode() {
        return ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    //서버에 프리로딩 요청하기
    public String getPreloadUrl(){
        return ConfigLoaderTask.getPreloadUrl(this);
    }

    public void changeDomainSetting() {
        try {
            // Only the sandbox and beta build types get their endpoints rewritten. Other builds
            // keep the values the server sent.
            if ("sandbox".equals(BuildConfig.BUILD_TYPE) == true || "beta".equals(BuildConfig.BUILD_TYPE)) {
                URL.BASE = "http://www.shop-one.example";

                ComponentManager manager = ComponentManager.getInstance();
                // The map is changed in place, so every later reader of getAppInfo, including
                // URL.setUrl in handleConfigLoad, sees the rewritten hosts.
                HashMap joAppInfo = manager.getAppInfo();

                joAppInfo.put("cookieDomain", ".shop-one.example");
                joAppInfo.put("baseUrl", "http://www.shop-one.example");
                joAppInfo.put("pushBaseUrl", "http://push-api.shop-two.example");
                joAppInfo.put("searchBaseUrl", "http://search.shop-three.example:7080");
                joAppInfo.put("pcacheBaseUrl", "http://pcache.shop-two.example/p/www");
                HashMap joSetting = manager.getTemplateProperty("@CSChat");
                String serviceId = manager.getServiceID(this.getApplicationContext());
                changeAgentsData(joSetting,serviceId);
            }
        } catch(Throwable tr) {
            LogUtil.e(TAG, "Fail to set url of beta/sandbox deploy phase.", tr);
        }
    }
    /**
     * Replaces the agent list of each entry in the chat settings' agentsData with one map per
     * agent id, each carrying the group id. For sandbox builds it also points the four back-office
     * links at the sandbox host. For example, serviceId "tw" gives group_id "20137", and any other
     * value keeps "13151".
     */
    public void changeAgentsData(HashMap joSetting,String serviceId){
        int i = 0;
        ArrayList<HashMap> agentsData = DataUtil.getArrayList(joSetting, "agentsData");
        ArrayList<HashMap> newAgentInfoArrayList = new ArrayList<HashMap>();
        HashMap newAgentInfo;

        String group_id = "13151";

        String[] agent_id;

        if ("tw".equals(serviceId)) {
            group_id = "20137";
            agent_id = new String[] {
                    ""
            };
        } else {
            agent_id = new String[] {
                    ""
            };
        }
        for (String id: agent_id) {
            newAgentInfo = new HashMap();
            newAgentInfo.put("group_id",group_id);
            newAgentInfo.put("agent_id",id);
            newAgentInfoArrayList.add(newAgentInfo);
        }
        // The same list instance is put into every entry, so a change to one entry's agent_info
        // shows in all of them.
        for (HashMap originAgentInfo : agentsData) {
            originAgentInfo.put("agent_info",newAgentInfoArrayList);
        }

        // String.replace swaps every occurrence of the old host string. Links that do not contain
        // it are stored back unchanged.
        if ("sandbox".equals(BuildConfig.BUILD_TYPE)) {
            joSetting.put("product_detail_link", DataUtil.getString(joSetting, "product_detail_link").replace("http://bo.shop-one.example", "https://bo-sandbox.vendor.example"));
            joSetting.put("order_detail_link", DataUtil.getString(joSetting, "order_detail_link").replace("http://bo.shop-one.example", "https://bo-sandbox.vendor.example"));
            joSetting.put("push_link", DataUtil.getString(joSetting, "push_link").replace("http://bo.shop-one.example", "https://bo-sandbox.vendor.example"));
            joSetting.put("default_link", DataUtil.getString(joSetting, "default_link").replace("http://bo.shop-one.example", "https://bo-sandbox.vendor.example"));
        }
    }
    /**
     * Called when the user confirms an update. It ends the whole process, not only this activity.
     */
    public void exit() {
        //프로세스가 죽으면서 누출이 나기 때문에 미리 메모리를 삭제한다.
        ComponentManager.getInstance().clearMemory();
        // Activity가 스택에 남아있다면 GC에서 정리되지 않는 경우가 있으므로 종료 시킨다.
        finish();

        Process.killProcess(Process.myPid());
    }
    /**
     * Initializes push with the endpoints and MQTT expiry from the loaded configuration, so it
     * must run after loading has finished. It then hands over to mainActivityStart.
     */
    public void pushSetting(){
        String push_id = Define.getPushAppId(getApplicationContext());
        PushManager pushMgr = PushManager.getInstance();
        PushManager.setMiPushEnvironment(getApplicationContext(),"YOUR_MIPUSH_APP_ID","YOUR_MIPUSH_APP_KEY");
        pushMgr.initialize(
                getApplicationContext(),
                push_id,
                ComponentManager.getInstance().getPushBaseUrl(),
                ComponentManager.getInstance().getPushDetailUrl(),
                ComponentManager.getInstance().getPushReadUrl(),
                ComponentManager.getInstance().getMqttExpiredSeconds()
        );

        // 메인 화면으로 넘어가기.
        mainActivityStart();
    }
    /**
     * Marks the configuration path as done. If the splash has already finished, this opens the
     * main screen now; otherwise onFinishSplash will.
     */
    public void mainActivityStart(){
        Tracker.init(this);
        mIsConfigLoaded = true;
        if(mIsSplashFinished) {
            goMainActivity();
        }
    }
    @Override
    public void finish() {
        super.finish();
    }
    /**
     * Builds a full-screen FrameLayout as the only content view and gives it to Splash. Splash
     * draws into it and reports back through onStartSplash and onFinishSplash.
     */
    void initLayout() {
        FrameLayout layoutRoot = new FrameLayout(this);
        layoutRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(layoutRoot);

        mSplash = new Splash();
        mSplash.startSplash(this, layoutRoot, this);
    }

   /***
     * Splash가 시작되면 설정 로딩을 시작한다.
     */
    @Override
    public void onStartSplash() {
        ComponentManager.getInstance().loadConfiguration(this, getPreloadUrl(), this);
    }

    /***
     * Splash 애니메이션 끝
     */
    @Override
    public void onFinishSplash() {
        mIsSplashFinished = true;
        if(mIsConfigLoaded) {
            goMainActivity();
        }
    }

    /**
     * Guarded by isFinishing, so once finish has run, a second call starts nothing.
     */
    void goMainActivity() {
        if(isFinishing() == false) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity in the task and
            // removes the activities above it, instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public void onParseConfig(HashMap joConfig) {
        changeDomainSetting();
    }

    @Override
    public void onFinishConfigLoad(HashMap joConfig) {
        LogUtil.i("Splash", "Finish loading preload.");
        // The launch continues only through onCancelUpdate. Confirming an update kills the
        // process, and showing the dialog does nothing further here.
        UpdateChecker.checkUpdate(this, ComponentManager.getInstance().getAppInfo(), "", new UpdateChecker.UpdateCheckerListener(){
            @Override
            public void onShowDialog() {
            }

            @Override
            public void onConfirmUpdate() {
                LogUtil.w(TAG, "Kill process when confirm update.");
                StartActivity.this.exit();
            }

            @Override
            public void onCancelUpdate() {
                handleConfigLoad();
            }
        });
    }

    /***
     * 설정 로딩이 끝나면 URL과 메시지를 설정하고, 필요한 경우 권한을 요청한 뒤 푸시를 설정한다.
     */
    void handleConfigLoad() {
        // The update dialog's callback can arrive after this activity has started finishing.
        // Without this check, push would still be set up and the main screen opened.
        if(isFinishing()) {
            LogUtil.e(TAG, "The launcher activity is finishing...");

            return;
        }

        ComponentManager manager = ComponentManager.getInstance();

        //URL 셋팅.
        URL.setUrl(manager.getAppInfo());
        Message.setMessage(manager.getAppInfo());

        //android version 확인 후 마쉬멜로 이상일때 permissionCheck를 작동하도록 한다.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && firstApplicationLaunchState == true) {
            if (PermissionUtil.check(this, permissions))
                pushSetting();
            else
                PermissionUtil.request(this, permissions, Component.PERMISSION_READ_PHONE_STATE);
        } else {
            pushSetting();
        }
    }
    @Override
    public void onErrorConfigLoad(ErrorCode errCode, String errMsg) {
    }
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        pushSetting();
    }
}
