package com.igaworks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Igaworks (Adbrix) install-referrer receiver: accepts the broadcast and sends
 * nothing.
 */
public class IgawReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
