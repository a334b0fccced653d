/*
 * Defines the contract each analytics backend implements, so Tracker can forward to whichever one
 * init selected. Tracker calls init right after creating the provider, then sends page, event,
 * account, product, cart and order calls.
 */
package net.mivonor.styledo.glb.tracking;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public interface TrackingProvider {
    void init(Context activity);

    void trackOnResume(Context activity);
    void trackOnPause(Context activity);
    void trackDeepLink(Context activity, String codes);
    void trackInstallReferrer(Context activity, Intent intent);
    void trackPageBegin(Context activity, String pageID);
    void trackPageEnd(Context activity, String pageID);
    void trackEvent(Context activity, String category, String label, HashMap parameter);

    void trackRegister(Context activity, String userID);
    void trackLogin(Context activity, String userID);
    void trackViewProduct(Context activity, String id, String category, String name, int price);
    void trackAddCart(Context activity, String id, String category, String name, int price, int amount);
    /**
     * These order methods receive the whole tracking map, not just the order; TalkingDataTracker
     * reads the order from its 'order' entry.
     */
    void trackOrder(Context activity, HashMap data);
    void trackPay(Context activity, HashMap data);
    void trackOrderPaySuccess(Context activity, HashMap data);
}
