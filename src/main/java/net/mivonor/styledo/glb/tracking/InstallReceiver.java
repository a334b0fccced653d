/*
 * Runs the parent's install-referrer handling first, then passes the same context and intent to
 * Tracker.trackInstallReferrer.
 */
package net.mivonor.styledo.glb.tracking;

import android.content.Context;
import android.content.Intent;

import net.mivonor.receiver.InstallReferrerReceiver;

public class InstallReceiver extends InstallReferrerReceiver {

	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Tracker.trackInstallReferrer(context, intent);
	}
}
