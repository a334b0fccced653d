/*
 * Static helpers for an Activity: one replaces its intent with an empty one, and the other asks
 * the package manager whether the activity's class is among those the package's launch intent
 * resolves to.
 */
package net.mivonor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Iterator;
import java.util.List;

public class ActivityUtil {
	/**
	 * 清除此activity的intent
	 */
	public static void clearIntent(Activity activity) {
		Intent intent = new Intent();
		activity.setIntent(intent);
	}
	
	/**
	 * 判斷此activity是否為此apk的launcher activity
	 */
	public static boolean isLauncherActivity(Activity activity) {
		String packageName = activity.getPackageName();
		String activityName = activity.getClass().getName();
		PackageManager packageManager = activity.getPackageManager();
		
		// Null when the package declares no launcher entry, which yields false.
		Intent mainIntent = packageManager.getLaunchIntentForPackage(packageName);
		if (mainIntent == null) {
			return false;
		}
		
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
		Iterator<ResolveInfo> iterator = resolveInfos.iterator();
		while (iterator.hasNext()) {
			ResolveInfo info = iterator.next();
			// Matched by fully qualified class name, so a subclass of the launcher activity does
			// not match.
			if (activityName.equals(info.activityInfo.name)) {
				return true;
			}
		}
		return false;
	}
}
