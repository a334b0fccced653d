/*
 * Application class that sets up crash reporting and tags reports with the market id and time
 * zone. It also starts tracking and keeps a running activity life-cycle log that is attached to
 * crash reports.
 */
package net.mivonor.styledo.glb;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

import java.util.TimeZone;

import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.tracking.Tracker;

public class StyleDoApplication
        extends Application {
    /**
     * Deploy phases, named as BuildConfig.BUILD_TYPE names them.
     */
    public static final class DOMAIN {
        public static final String SANDBOX = "sandbox";
    }
    /**
     * Deploy phase of this build.
     */
    public static String domain = BuildConfig.BUILD_TYPE;
    /**
     * Newest entries come first, and the string grows with each call until clearLifeCycleLog
     * empties it.
     */
    public static String logLifeCycle = "";
    public void logLifeCycle(String appendString){
        try {
            // Prepending keeps the latest event at the front: logging "pause;" after "create;"
            // gives "pause;create;".
            logLifeCycle = appendString + logLifeCycle;
            Crashlytics.setString("activity life cycle (Newest)",logLifeCycle);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }
    public void clearLifeCycleLog(){
        logLifeCycle = "";
    }
    @Override public void onCreate() {
        super.onCreate();
        // True for the sandbox and beta builds, so crash reporting is disabled there and stays on
        // for every other build type.
        final boolean onlyRelease = ("sandbox".equals(BuildConfig.BUILD_TYPE) == true || "beta".equals(BuildConfig.BUILD_TYPE) == true);
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(onlyRelease).build();
        // release에서만 로그를 남기도록 하기 위해 disabled를 onlyRelease에 따라 설정함.
        final Crashlytics crashlytics = new Crashlytics.Builder().core(core).build();
        Fabric.with(this, crashlytics, new CrashlyticsNdk(), new Crashlytics());
        ComponentManager componentManager = ComponentManager.getInstance();
        // 유저 정보는 MID로 대체
        Crashlytics.setString("Market ID", componentManager.getMID(this));
        Crashlytics.setString("Time Zone", TimeZone.getDefault().getID());
        Tracker.init(this.getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before any class in them is loaded, which is why this
        // runs in attachBaseContext rather than onCreate.
        MultiDex.install(base);
    }
}
