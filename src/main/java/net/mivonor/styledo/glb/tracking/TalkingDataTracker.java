/*
 * Forwards app analytics to the TalkingData SDKs. TCAgent handles page views, events and uncaught
 * crashes, and TalkingDataAppCpa handles deep links, sign-ups, logins, product views, cart adds,
 * orders and payments. init must run first: it sets up both SDKs with one channel ID and with app
 * keys read from the component manager's app info. Tracker holds one instance and forwards its
 * calls here. The order-related methods unpack an 'order' map from the tracking data and use
 * createTalkingDataOrder to turn it into a TalkingData Order with line items.
 */
package net.mivonor.styledo.glb.tracking;

import android.content.Context;
import android.content.Intent;

import com.tendcloud.appcpa.Order;
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;

public class TalkingDataTracker implements TrackingProvider {

    @Override
    public void init(Context activity) {
        TCAgent.LOG_ON = true;
        String channelID = ComponentManager.getInstance().getMID(activity);
        // The channel sent to both SDKs is the component manager's MID, except that 'playstore' is
        // sent as 'play.google.com'; any other value passes through unchanged.
        if ("playstore".equals(channelID)) {
            channelID = "play.google.com";
        }

        // Page Tracking
        {
            // Crash reporting is switched on before TCAgent.init, so it is already set when the
            // agent starts.
            TCAgent.setReportUncaughtExceptions(true);
            // The key comes from the 'talkingDataPageTrackingAppKey' entry of the app info, with
            // the given default when that entry yields none.
            TCAgent.init(activity,
                    DataUtil.getString(ComponentManager.getInstance().getAppInfo(), "talkingDataPageTrackingAppKey", "YOUR_TALKINGDATA_PAGE_TRACKING_APP_KEY"),
                    channelID);
        }

        // Ad Tracking
        {
            // The ad SDK reads its own key entry, 'talkingDataAdTrackingAppKey', but reuses the
            // channel ID computed above.
            TalkingDataAppCpa.init(activity,
                    DataUtil.getString(ComponentManager.getInstance().getAppInfo(), "talkingDataAdTrackingAppKey", "YOUR_TALKINGDATA_AD_TRACKING_APP_KEY"),
                    channelID);
        }
    }

    /**
     * The resume, pause and install-referrer hooks do nothing for this provider, so Tracker's
     * calls to them end here.
     */
    @Override
    public void trackOnResume(Context activity) {

    }

    @Override
    public void trackOnPause(Context activity) {

    }

    @Override
    public void trackDeepLink(Context activity, String codes) {
        // Ad Tracking
        TalkingDataAppCpa.onReceiveDeepLink(codes);
    }

    @Override
    public void trackInstallReferrer(Context activity, Intent intent) {

    }

    @Override
    public void trackPageBegin(Context activity, String pageID) {
        // Page Tracking
        TCAgent.onPageStart(activity, pageID);
    }

    @Override
    public void trackPageEnd(Context activity, String pageID) {
        // Page Tracking
        TCAgent.onPageEnd(activity, pageID);
    }

    @Override
    public void trackEvent(Context activity, String category, String label, HashMap parameter) {
        // Page Tracking
        TCAgent.onEvent(activity, category, label, parameter);
    }

    @Override
    public void trackRegister(Context activity, String userID) {
        // Ad Tracking
        TalkingDataAppCpa.onRegister(userID);
    }

    @Override
    public void trackLogin(Context activity, String userID) {
        // Ad Tracking
        TalkingDataAppCpa.onLogin(userID);
    }

    @Override
    public void trackViewProduct(Context activity, String id, String category, String name, int price) {
        // Ad Tracking
        TalkingDataAppCpa.onViewItem(id, category, name, price);
    }

    @Override
    public void trackAddCart(Context activity, String id, String category, String name, int price, int amount) {
        // Ad Tracking
        TalkingDataAppCpa.onAddItemToShoppingCart(id, category, name, price, amount);
    }

    @Override
    public void trackOrder(Context activity, HashMap tracking) {
        // The order details sit under the 'order' key of the tracking map, and an empty order_id
        // means nothing is reported.
        HashMap order = DataUtil.getHashMap(tracking, "order");
        String orderID = DataUtil.getString(order, "order_id");
        if (orderID.length() > 0) {
            TalkingDataAppCpa.onPlaceOrder(orderID, createTalkingDataOrder(order));
        }
    }

    @Override
    public void trackPay(Context activity, HashMap tracking) {
        HashMap order = DataUtil.getHashMap(tracking, "order");

        String orderID = DataUtil.getString(order, "order_id");
        String userID = DataUtil.getString(order, "user_id");
        int total = DataUtil.getInt(order, "total");
        String currencyType = DataUtil.getString(order, "currency_type");
        String payType = DataUtil.getString(order, "pay_type");

        if (orderID.length() > 0) {
            // onPay gets the flat payment fields plus the Order built from the same map, so total
            // and currency are read twice from one source.
            TalkingDataAppCpa.onPay(userID, orderID, total, currencyType, payType, createTalkingDataOrder(order));
        }
    }

    @Override
    public void trackOrderPaySuccess(Context activity, HashMap tracking) {
        HashMap order = DataUtil.getHashMap(tracking, "order");

        String orderID = DataUtil.getString(order, "order_id");
        String userID = DataUtil.getString(order, "user_id");
        int total = DataUtil.getInt(order, "total");
        String currencyType = DataUtil.getString(order, "currency_type");
        String payType = DataUtil.getString(order, "pay_type");

        if (orderID.length() > 0) {
            // Unlike trackPay, no Order with line items is sent here, only the flat payment
            // fields.
            TalkingDataAppCpa.onOrderPaySucc(userID, orderID, total, currencyType, payType);
        }
    }

    /**
     * Builds a TalkingData Order from an order map. order_id, total and currency_type make the
     * header, and each map in 'items' adds one line from prd_no, cate_nm, prd_nm, unit_price and
     * amount. order_id is not checked here; both callers skip an empty one before calling.
     */
    public static Order createTalkingDataOrder(HashMap order) {
        String orderID = DataUtil.getString(order, "order_id");
        int total = DataUtil.getInt(order, "total");
        String currencyType = DataUtil.getString(order, "currency_type");
        ArrayList<HashMap> orderItems = DataUtil.getArrayList(order, "items");
        Order talkingDataOrder = null;

        // 구매 순번
        talkingDataOrder = Order.createOrder(orderID, total, currencyType);

        // 구매 상품정보 모음
        for (HashMap orderItem : orderItems) {
            String itemID = DataUtil.getString(orderItem, "prd_no");
            String category = DataUtil.getString(orderItem, "cate_nm");
            String name = DataUtil.getString(orderItem, "prd_nm");
            int unitPrice = DataUtil.getInt(orderItem, "unit_price");
            int amount = DataUtil.getInt(orderItem, "amount");

            // Items are added in list order, with price and amount read as ints straight from each
            // item map.
            talkingDataOrder.addItem(itemID, category, name, unitPrice, amount);
        }

        return talkingDataOrder;
    }
}
