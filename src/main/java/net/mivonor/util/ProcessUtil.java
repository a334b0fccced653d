/*
 * Queries the app's running process, its own classes and its activities, and restarts the app.
 * Process checks search ActivityManager's running processes for one whose name equals the package
 * name. Class lookups enumerate class names in the app's dex file, and activity lookup reads the
 * manifest's activities from PackageManager. A restart either schedules the launcher activity with
 * an alarm and kills the process, or relaunches the launcher activity in a cleared task.
 */
package net.mivonor.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import dalvik.system.DexFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ProcessUtil {

    private static final String TAG = "ProcessUtil";

    public static boolean isForeground(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package counts, so a separately named process
            // such as "pkg:remote" is never seen as foreground.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && packageName.equals(process.processName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isRunningProcess(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        // Matching on both pid and name confirms that the caller is the package's main process;
        // called from a secondary process, this returns false.
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == myPid && packageName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    public static ArrayList<String> getClassesOfPackage(Context context) {
        return getClassesOfPackage(context, context.getPackageName());
    }

    /**
     * Scans class names in the app's dex file. The prefix test is plain text, so "net.mivonor"
     * also matches "net.wishlinkx.A". On any error this returns an empty list, not null.
     */
    public static ArrayList<String> getClassesOfPackage(Context context, String packageName) {
        ArrayList<String> classes = new ArrayList<String>();
        try {
            String packageCodePath = context.getPackageCodePath();
            DexFile df = new DexFile(packageCodePath);
            try {
                for (Enumeration<String> it = df.entries(); it.hasMoreElements();) {
                    String className = it.nextElement();
                    if (className.startsWith(packageName)) {
                        classes.add(className);
                    }
                }
            }
            finally {
                // Closing in finally releases the dex file even when the scan throws.
                df.close();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return classes;
    }

    public static String getClassNameOfPackage(Context context, String simpleName) {
        return getClassNameOfPackage(context, context.getPackageName(), simpleName);
    }

    /**
     * Returns the first dex entry that has the package prefix and ends with simpleName as plain
     * text, so "Fragment" matches "pkg.MainFragment"; ties are resolved by the dex's enumeration
     * order. Returns null when nothing matches or on error.
     */
    public static String getClassNameOfPackage(Context context, String packageName, String simpleName) {
        try {
            String packageCodePath = context.getPackageCodePath();
            DexFile df = new DexFile(packageCodePath);
            try {
                for (Enumeration<String> it = df.entries(); it.hasMoreElements();) {
                    String s = it.nextElement();
                    if (s.startsWith(packageName)) {
                        if (s.endsWith(simpleName)) {
                            // Returning inside the try still runs the finally that closes df.
                            return s;
                        }
                    }
                }
            }
            finally {
                df.close();
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks for a manifest activity whose name starts with the package and ends with "." plus
     * simpleName, so "Main" matches "pkg.ui.Main" but not "pkg.ui.MyMain". Returns an empty
     * string, not null, when nothing matches or the package lookup fails.
     */
    public static String getFullActivityName(Context context, String simpleName) {
        String activityName = "";
        PackageManager pm = context.getPackageManager();
        try {
            String packageName = context.getApplicationContext().getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] arrActivityInfos = packageInfo.activities;
            String searchName = "." + simpleName;

            int size = arrActivityInfos.length;
            for (int i=0; i<size; i++) {
                ActivityInfo info = arrActivityInfos[i];
                if (info.name.startsWith(packageName) && info.name.endsWith(searchName)) {
                    activityName = info.name;
                    break;
                }
            }
        }
        catch (PackageManager.NameNotFoundException nfe) {
            LogUtil.e(TAG, "Error on find activity with name " + simpleName, nfe);
        }
        return activityName;
    }

    /**
     * Fragments are not listed in the manifest, so this uses the dex scan and can return null.
     */
    public static String getFullFragmentName(Context context, String simpleName) {
        return getClassNameOfPackage(context, simpleName);
    }

    /**
     * Schedules the launcher intent 1000 ms ahead with an RTC alarm and then kills the current
     * process. The system holds the alarm and brings the app back, and the flags start a fresh
     * task and clear any existing one. Nothing after this call runs in this process.
     */
    public static void restartProcess(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Context applicationContext = context.getApplicationContext();
        Intent launcherIntent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Relaunches the launcher activity in a cleared task without killing the process, so static
     * state survives. NEW_TASK is required because startActivity is called on the application
     * context.
     */
    public static void restartTask(Context context) {
        Context applicationContext = context.getApplicationContext();
        Intent launcherIntent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        applicationContext.startActivity(launcherIntent);
    }

}
