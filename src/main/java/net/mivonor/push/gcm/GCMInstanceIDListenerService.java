/*
 * When the GCM token is refreshed, starts GCMRegistrationIntentService to fetch the new token and
 * register it again.
 */
package net.mivonor.push.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }
}
