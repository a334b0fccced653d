/*
 * Static helpers that report events to the Facebook SDK. Each helper first checks the service id
 * and, when it is "asia", only writes a debug line. init sets up the SDK once and fetches a
 * deferred app link. A non-empty link is also given to IGAWorks for the "lnf" service, then handed
 * on the main thread to whatever execute the environment property onDeferredAppLinkDataFetched
 * holds. All events share one lazily created AppEventsLogger, and money amounts use the currency
 * that getCurrency picks from the service id.
 */
package net.mivonor.styledo.glb.tracking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.igaworks.IgawCommon;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

public class FacebookTracker {
	/**
	 * Shared by every helper and created from the first context passed to getLogger.
	 */
	private static AppEventsLogger logger;
	private static String TAG = "FacebookTracker";

	public static void init(final Context context) {
		String serviceID = ComponentManager.getInstance().getServiceID(context);
		if ("asia".equals(serviceID)) {
			LogUtil.d(TAG, "Facebook is not available in China.");
		} else {
			LogUtil.i(TAG, "Start facebook sdk initialization.");

			// Repeated init calls skip setup once the SDK reports that it is initialised; the
			// deferred link is still fetched on each call.
			if (!FacebookSdk.isInitialized()) {
				try {
					FacebookSdk.sdkInitialize(context.getApplicationContext());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					// The callback gets null when there is no deferred link, and then nothing
					// happens.
					if (appLinkData != null) {
						try {
							// The target deep link is read from the native URL entry of the
							// argument bundle.
							final String deepLink = appLinkData.getArgumentBundle().getString("com.facebook.platform.APPLINK_NATIVE_URL");
							LogUtil.i(TAG, "Receive deferred deep link from facebook. link: " + deepLink);

							if (!TextUtils.isEmpty(deepLink)) {
								String serviceID = ComponentManager.getInstance().getServiceID(context);
								if ("lnf".equals(serviceID)) {
									IgawCommon.setReferralUrlForFacebook(context, deepLink);
								}

								// Posting to the main looper runs the execute on the UI thread
								// instead of the thread that delivered the SDK callback.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										try {
											Object fetchedExecute = ComponentManager.getInstance().getEnvironmentProperty("onDeferredAppLinkDataFetched");
											// When no execute is configured, the link is only
											// logged and then dropped.
											if (fetchedExecute != null) {
												HashMap contents = new HashMap();
												contents.put("facebookDeepLink", deepLink);

												ComponentManager.getInstance().execute(context, null, fetchedExecute, contents);
											}
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}
								});
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	public static AppEventsLogger getLogger(Context context) {
		// Not recreated afterwards, so later contexts are ignored.
		if (logger == null) {
			logger = AppEventsLogger.newLogger(context);
		}
		return logger;
	}

	public static void activate(Context context) {
		String serviceID = ComponentManager.getInstance().getServiceID(context);
		if ("asia".equals(serviceID)) {
			LogUtil.d(TAG, "Facebook is not available in China.");
		} else {
			try {
				AppEventsLogger.activateApp(context);
				// An explicit activation event is logged right after activateApp.
				getLogger(context).logEvent("fb_mobile_activate_app");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void trackRegister(Context context, String userId, String registrationMethod) {
		String serviceID = ComponentManager.getInstance().getServiceID(context);
		if ("asia".equals(serviceID)) {
			LogUtil.d(TAG, "Facebook is not available in China.");
		} else {
			try {
				if (LogUtil.DEBUG) {
					LogUtil.d(TAG, "Registration method:" + registrationMethod);
				}
				// An empty method logs the registration event without parameters.
				if (!TextUtils.isEmpty(registrationMethod)) {
					Bundle parameters = new Bundle();
					parameters.putString("fb_registration_method", registrationMethod);

					getLogger(context).logEvent("fb_mobile_complete_registration", parameters);
				} else {
					getLogger(context).logEvent("fb_mobile_complete_registration");
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void trackAddCart(Context context, String prdNo, String cateNm, String prdNm, int unitPrice, int amount) {
		String serviceID = ComponentManager.getInstance().getServiceID(context);
		if ("asia".equals(serviceID)) {
			LogUtil.d(TAG, "Facebook is not available in China.");
		} else {
			String currency = getCurrency(serviceID);
			try {
				if (LogUtil.DEBUG) {
					LogUtil.d(TAG, "Add to cart prdNm:" + prdNm + " unitPrice:" + unitPrice);
				}

				Bundle parameters = new Bundle();
				parameters.putString("fb_currency", currency);
				parameters.putString("fb_content_type", "product");
				parameters.putString("fb_content_id", prdNo);
				// Reported item count is at least 1, so an amount of 0 or less counts as 1.
				parameters.putInt("fb_num_items", amount < 1 ? 1 : amount);
				// Value is price times amount only above one unit, so 15000 with amount 3 gives
				// 45000.0, while amounts of 0 or 1 give 15000.0.
				double d = (amount > 1) ? ((double) unitPrice * amount) : unitPrice;
				getLogger(context).logEvent("fb_mobile_add_to_cart", d, parameters);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static void trackOrderPaySuccess(Context context, HashMap tracking) {
		String serviceID = ComponentManager.getInstance().getServiceID(context);
		if ("asia".equals(serviceID)) {
			LogUtil.d(TAG, "Facebook is not available in China.");
		} else {
			String currency = getCurrency(serviceID);
			HashMap orderData = DataUtil.getHashMap(tracking, "order");
			String orderId = DataUtil.getString(orderData, "order_id");
			int total = DataUtil.getInt(orderData, "total");
			// An empty order_id sends nothing.
			if (orderId.length() > 0) {
				try {
					if (LogUtil.DEBUG) {
						LogUtil.d(TAG, "Pay tracking:" + tracking);
					}

					Bundle parameters = new Bundle();
					parameters.putString("fb_currency", currency);
					parameters.putString("fb_content_type", "product");
					parameters.putString("fb_content_id", orderId);
					// Counts the entries in items, not their summed amounts.
					parameters.putInt("fb_num_items", DataUtil.getArrayList(orderData, "items").size());

					// The integer total becomes the purchase amount, and the currency code is
					// turned into a java.util.Currency.
					getLogger(context).logPurchase(new BigDecimal(total), Currency.getInstance(currency), parameters);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getCurrency(String serviceID) {
		String currency = "USD";
		// lnf maps to KRW, tw to TWD, and cn or asia to CNY; any other id keeps USD, and a null id
		// makes the string switch throw NullPointerException.
		switch (serviceID) {
			case "lnf":
				currency = "KRW";
				break;
			case "tw":
				currency = "TWD";
				break;
			case "cn":
				currency = "CNY";
				break;
			case "asia":
				currency = "CNY";
				break;
		}

		return currency;
	}
}
