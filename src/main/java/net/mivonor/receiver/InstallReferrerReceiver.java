/*
 * Reads the referrer sent with an install referrer broadcast and passes it to ComponentManager. It
 * drops intents that are null, that carry another action or that have an empty referrer. When the
 * manager reports tracking as finished, installation tracking runs again so that it includes the
 * referrer. Any exception is caught and logged.
 */
package net.mivonor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.mivonor.manager.ComponentManager;
import net.mivonor.util.LogUtil;

/**
 * Install referrer 수신. 
 *
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
	
	private static final String TAG = "InstallReferrerReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent == null) {
				LogUtil.e(TAG, "Intent is null");
				return;
			}
			if (!ACTION_INSTALL_REFERRER.equals(intent.getAction())) {
				LogUtil.e(TAG, "Wrong action! "
								+ "Expected: " + ACTION_INSTALL_REFERRER
								+ " but was: " + intent.getAction());
				return;
			}
			String referrer = intent.getStringExtra(KEY_REFERRER);
			// TextUtils.isEmpty treats both a missing extra and an empty string as absent.
			if (TextUtils.isEmpty(referrer)) {
				LogUtil.e(TAG, "\'" + KEY_REFERRER + "\' is null");
				return;
			}
			LogUtil.i(TAG, "Save referrer: " + referrer);
			
			ComponentManager manager = ComponentManager.getInstance();
			manager.setTrackingReferrer(context.getApplicationContext(), referrer);
			
			// Installation tracking runs again only once tracking has finished, so the new
			// referrer is reported.
			if (manager.isTrackingFinished()) {
				LogUtil.i(TAG, "Track installation after application launched.");
				manager.trackInstallation(context.getApplicationContext());
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Error obtaining referrer", e);
		}
	}
	
	private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
	private static final String KEY_REFERRER = "referrer";
	
}
