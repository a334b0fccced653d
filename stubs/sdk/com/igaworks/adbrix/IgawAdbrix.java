package com.igaworks.adbrix;

import android.content.Context;

import com.igaworks.commerce.IgawCommerceItemModel;

import java.util.ArrayList;

/**
 * Stand-in for the Igaworks Adbrix analytics SDK: accepts the retention, user and purchase
 * calls and sends nothing.
 */
public class IgawAdbrix {
    public static void retention(String activityName) {
    }

    public static void retention(String activityName, String subActivityName) {
    }

    public static void setUserId(String userId) {
    }

    public static void firstTimeExperience(String activityName) {
    }

    public static void purchase(Context context, ArrayList<IgawCommerceItemModel> purchaseList) {
    }
}
