package com.tendcloud.appcpa;

import android.content.Context;

/**
 * Stand-in for the TalkingData ad-tracking SDK: accepts the deep-link, account and commerce
 * calls and sends nothing.
 */
public class TalkingDataAppCpa {
    public static void init(Context context, String appKey, String channelId) {
    }

    public static void onReceiveDeepLink(String link) {
    }

    public static void onRegister(String accountId) {
    }

    public static void onLogin(String accountId) {
    }

    public static void onViewItem(String itemId, String category, String name, int unitPrice) {
    }

    public static void onAddItemToShoppingCart(String itemId, String category, String name, int unitPrice, int amount) {
    }

    public static void onPlaceOrder(String accountId, Order order) {
    }

    public static void onPay(String accountId, String orderId, int amount, String currencyType, String payType, Order order) {
    }

    public static void onOrderPaySucc(String accountId, String orderId, int amount, String currencyType, String payType) {
    }
}
