/*
 * Provides one static entry point for analytics. init picks a TrackingProvider by service ID and
 * keeps it in the shared trackingProvider field, and each track method forwards to it when it is
 * set. Tracking data arrives as a map or a list of maps, and track(Context, HashMap) reads each
 * map's 'type' entry to pick a handler. The handler pulls out the fields it needs and calls the
 * provider. Provider calls are wrapped so any Throwable is printed rather than thrown. Register,
 * cart add and order-pay success also report to FacebookTracker, separately from the provider.
 */
package net.mivonor.styledo.glb.tracking;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

public class Tracker {

    public static final String TAG = "Tracker";
    public static final String TRACKING = "tracking";
    /**
     * Shared by every static method. It stays null until init selects a provider and is replaced
     * only when init picks a different provider class; being public, it can also be set from
     * outside.
     */
    public static TrackingProvider trackingProvider;


    /**
     * Chooses the provider from the component manager's service ID. With no service ID, the device
     * language decides: Korean gives 'lnf' and anything else gives 'asia'.
     */
    public static void init(Context context) {
        try {
            String serviceID = ComponentManager.getInstance().getServiceID(context);
            if (TextUtils.isEmpty(serviceID)) {
                if ("ko".equals(Locale.getDefault().getLanguage())) {
                    serviceID = "lnf";
                }
                else {
                    serviceID = "asia";
                }
            }

            // 'lnf' selects AdbrixTracker, 'tw' selects nothing and keeps whatever provider is
            // already set, and every other ID, including 'asia', selects TalkingDataTracker. A
            // provider is created and initialised only when the current one has a different class,
            // so repeating init with the same service ID does not run the SDK setup again.
            switch (serviceID) {
                case "lnf":
                    if (!(trackingProvider instanceof AdbrixTracker)) {
                        trackingProvider = new AdbrixTracker();
                        trackingProvider.init(context);
                    }
                    break;
                case "tw":
                    break;
                default:
                    if (!(trackingProvider instanceof TalkingDataTracker)) {
                        trackingProvider = new TalkingDataTracker();
                        trackingProvider.init(context);
                    }
                    break;
            }

            // String concatenation prints the provider as 'null' when none is set.
            LogUtil.i(TAG, "init serviceId: " + serviceID + " provider: " + trackingProvider);
        }
        catch (Throwable e) {
            // Any failure, including one in a provider's init, is printed and swallowed, so init
            // never throws. The field is assigned before init runs, so it can still hold a new
            // provider whose init failed.
            e.printStackTrace();
        }
    }

    public static void trackOnResume(Context context) {
        try {
            // Calls made before init, or after init chose 'tw' with no earlier provider, are
            // dropped here. The lifecycle, deep-link and referrer forwarders below follow the same
            // skip-and-print pattern.
            if (trackingProvider != null) {
                trackingProvider.trackOnResume(context);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static void trackOnPause(Context context) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackOnPause(context);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static void trackDeepLink(Context context, String deepLink) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackDeepLink(context, deepLink);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static void trackInstallReferrer(Context context, Intent intent) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackInstallReferrer(context, intent);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /* ===================================================================================================
     * Utility
     * =================================================================================================== */
    public static void track(Context context, Object tracking) {
        // Accepts a single map or a list of maps; non-map list elements and any other input type
        // are ignored. Nothing is dispatched while no provider is set, so in that case the
        // FacebookTracker calls made by the register, cart and pay handlers are skipped too. Each
        // map's dispatch catches its own errors, so one bad entry does not stop the rest of a
        // list.
        if (trackingProvider != null) {
            if (tracking != null) {
                if (tracking instanceof HashMap) {
                    track(context, (HashMap) tracking);
                }
                else if (tracking instanceof ArrayList) {
                    for (Object obj : (ArrayList) tracking) {
                        if (obj instanceof HashMap) {
                            track(context, (HashMap) obj);
                        }
                    }
                }
            }
        }
    }
    public static void track(Context context, HashMap data) {
        try {
            // Types not listed here, and 'cancel', do nothing. register and login read user_id and
            // registration_method from the top level of the map. order, pay and orderPaySuccess
            // pass the whole map on for the provider to unpack. Every handler runs inside this
            // try, so cast or number-parsing errors from a handler are printed here.
            String type = DataUtil.getString(data, "type");
            switch (type) {
                case "page":
                    trackPage(context, data);
                    break;
                case "event":
                    trackEvent(context, data);
                    break;
                case "register":
                    trackRegister(context, DataUtil.getString(data, "user_id"), DataUtil.getString(data, "registration_method"));
                    break;
                case "login":
                    trackLogin(context, DataUtil.getString(data, "user_id"), DataUtil.getString(data, "registration_method"));
                    break;
                case "product":
                    trackViewProduct(context, data);
                    break;
                case "cart":
                    trackCart(context, data);
                    break;
                case "order":
                    trackOrder(context, data);
                    break;
                case "pay":
                    trackPay(context, data);
                    break;
                case "orderPaySuccess":
                    trackOrderPaySuccess(context, data);
                    break;
                case "cancel":
                    break;
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /* ===================================================================================================
     * Page Tracking
     * =================================================================================================== */
    public static void trackPage(Context activity, HashMap data) {
        // 'name' may be the marker '$all', one page ID string, or a list of page ID strings.
        // 'action' must be 'begin' or 'end', and any other action is ignored.
        Object name = data.get("name");
        String action = DataUtil.getString(data, "action");

        if ("$all".equals(name)) {
            // For '$all', the work goes to a ComponentActivity: the given context when it is one,
            // otherwise the component manager's current activity. Nothing happens if neither
            // exists.
            ComponentActivity componentActivity = null;
            if (activity instanceof ComponentActivity) {
                componentActivity = (ComponentActivity)activity;
            }
            else {
                componentActivity = ComponentManager.getInstance().getCurrentActivity();
            }

            if (componentActivity != null) {
                if ("begin".equals(action)) {
                    componentActivity.trackingBeginAll();
                }
                else if ("end".equals(action)) {
                    componentActivity.trackingEndAll();
                }
            }
        }
        else {
            if ("begin".equals(action)) {
                if (name instanceof ArrayList) {
                    // The list is walked in order with one call per ID, and each element is cast
                    // to String.
                    for (String id : (ArrayList<String>) name) {
                        trackPageBegin(activity, id);
                    }
                } else if (name instanceof String) {
                    trackPageBegin(activity, (String) name);
                }
            }
            else if ("end".equals(action)) {
                if (name instanceof ArrayList) {
                    for (String id : (ArrayList<String>) name) {
                        trackPageEnd(activity, id);
                    }
                } else if (name instanceof String) {
                    trackPageEnd(activity, (String) name);
                }
            }
        }
    }
    public static void trackPageBegin(Context activity, String pageID) {
        try {
            if (trackingProvider != null) {
                // The page ID goes to the provider unchanged; the matching end for the same ID
                // must come separately through trackPageEnd.
                trackingProvider.trackPageBegin(activity, pageID);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
    public static void trackPageEnd(Context activity, String pageID) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackPageEnd(activity, pageID);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /* ===================================================================================================
	 * Event Tracking
	 * =================================================================================================== */
    public static void trackEvent(Context activity, HashMap data) {
        // The event's 'name' is passed as the provider's category argument, while 'label' and the
        // nested 'parameter' map pass through as they are.
        String name = DataUtil.getString(data, "name");
        String label = DataUtil.getString(data, "label");
        HashMap parameter = DataUtil.getHashMap(data, "parameter");

        trackEvent(activity, name, label, parameter);
    }
    public static void trackEvent(Context activity, String category, String label, HashMap parameter) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackEvent(activity, category, label, parameter);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /* ===================================================================================================
	 * Register/Login Tracking
	 * =================================================================================================== */
    public static void trackRegister(Context activity, String userID, String registrationMethod) {
        try {
            if (trackingProvider != null) {
                // The provider gets only the user ID; registrationMethod is used only by the
                // FacebookTracker call after the try.
                trackingProvider.trackRegister(activity, userID);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        // This runs outside the try whether or not a provider is set, so a Throwable from it
        // reaches the caller.
        FacebookTracker.trackRegister(activity, userID, registrationMethod);
    }
    public static void trackLogin(Context activity, String userID, String registrationMethod) {
        try {
            if (trackingProvider != null) {
                // Only the user ID is forwarded, and unlike trackRegister there is no
                // FacebookTracker call.
                trackingProvider.trackLogin(activity, userID);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /* ===================================================================================================
	 * View Product Tracking
	 * =================================================================================================== */
    public static int convertUnitPrice(Object value) {
        // Turns a price of any type into an int. An Integer is used as it is. Anything else
        // becomes a string with every '.' removed and is parsed only if all that remains is
        // digits; otherwise the result stays 0. For example '12.50' gives 1250, a Double 12.5
        // gives 125, '1,200' and '-5' give 0, and null gives 0. An all-digit string too large for
        // an int, such as '99999999999', makes Integer.valueOf throw NumberFormatException.
        int unitPrice = 0;
        if (value != null) {
            if (value instanceof Integer) {
                unitPrice = (Integer) value;
            }
            else {
                String number = String.valueOf(value).replace(".", "");
                if (number.length() > 0) {
                    if (TextUtils.isDigitsOnly(number)) {
                        unitPrice = Integer.valueOf(number);
                    }
                }
            }
        }
        return unitPrice;
    }
    public static void trackViewProduct(Context activity, HashMap data) {
        // The text fields are read as strings, but unit_price goes through convertUnitPrice, so
        // prices sent as strings still give an int.
        String id = DataUtil.getString(data, "prd_no");
        String category = DataUtil.getString(data, "cate_nm");
        String name = DataUtil.getString(data, "prd_nm");
        int price = convertUnitPrice(data.get("unit_price"));

        trackViewProduct(activity, id, category, name, price);
    }
    public static void trackViewProduct(Context activity, String id, String category, String name, int price) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackViewProduct(activity, id, category, name, price);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /* ===================================================================================================
	 * Cart Tracking
	 * =================================================================================================== */
    public static void trackCart(Context activity, HashMap data) {
        // Only the 'add' action is tracked, and other cart actions are ignored. The amount is read
        // with DataUtil.getInt, while the price uses convertUnitPrice.
        String action = DataUtil.getString(data, "action");
        if ("add".equals(action)) {
            String id = DataUtil.getString(data, "prd_no");
            String category = DataUtil.getString(data, "cate_nm");
            String name = DataUtil.getString(data, "prd_nm");
            int price = convertUnitPrice(data.get("unit_price"));
            int amount = DataUtil.getInt(data, "amount");

            trackAddCart(activity, id, category, name, price, amount);
        }
    }
    public static void trackAddCart(Context activity, String id, String category, String name, int price, int amount) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackAddCart(activity, id, category, name, price, amount);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs outside the try, even when no provider is set.
        FacebookTracker.trackAddCart(activity, id, category, name, price, amount);
    }


    /* ===================================================================================================
	 * Order Tracking
	 * =================================================================================================== */
    public static void trackOrder(Context activity, HashMap data) {
        try {
            if (trackingProvider != null) {
                // The whole tracking map is passed on, and the provider reads the nested order
                // itself.
                trackingProvider.trackOrder(activity, data);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /* ===================================================================================================
	 * Pay Tracking
	 * =================================================================================================== */
    public static void trackPay(Context activity, HashMap data) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackPay(activity, data);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /* ===================================================================================================
	 * OrderPaySuccess Tracking
	 * =================================================================================================== */
    public static void trackOrderPaySuccess(Context activity, HashMap data) {
        try {
            if (trackingProvider != null) {
                trackingProvider.trackOrderPaySuccess(activity, data);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        // Gets the same map after the provider call, outside the try, so it runs even with no
        // provider set.
        FacebookTracker.trackOrderPaySuccess(activity, data);
    }
}
