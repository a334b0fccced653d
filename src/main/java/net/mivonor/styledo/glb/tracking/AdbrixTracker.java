/*
 * Forwards app tracking to the IGAWorks Adbrix SDK through the TrackingProvider methods. Resume
 * and pause start and end a session. Page begins, events, product views and cart adds become
 * retention calls that carry a text summary of their values. Register and login set the user id,
 * then record a first-time experience and a retention under the same name. A successful order's
 * "order" map is turned into commerce item models by getPurchaseList and reported as one purchase,
 * while the page-end, order and pay callbacks do nothing.
 */
package net.mivonor.styledo.glb.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.igaworks.IgawCommon;
import com.igaworks.IgawReceiver;
import com.igaworks.adbrix.IgawAdbrix;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceItemModel;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

public class AdbrixTracker implements TrackingProvider {
	/**
	 * Static and independent of any instance, so it can end the session without a context.
	 */
	public static void trackProcessKill(Context context) {
		IgawCommon.endSession();
	}

	@Override
	public void init(Context context) {
		IgawCommon.startApplication(context);
	}

	@Override
	public void trackDeepLink(Context context, String link) {
		// The link text is not used; a referrer is registered only when the context is an
		// Activity.
		if (context instanceof Activity) {
			IgawCommon.registerReferrer((Activity) context);
		}
	}

	@Override
	public void trackInstallReferrer(Context context, Intent intent) {
		try {
			// A new SDK receiver handles each referrer intent; any failure is printed and
			// swallowed.
			IgawReceiver igawReceiver = new IgawReceiver();
			igawReceiver.onReceive(context, intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void trackOnResume(Context context) {
		if (LogUtil.DEBUG) {
			LogUtil.i("Tracker", "[Adbrix] start session " + context.getClass().getSimpleName());
		}
		IgawCommon.startSession(context);
	}

	@Override
	public void trackOnPause(Context context) {
		if (LogUtil.DEBUG) {
			LogUtil.i("Tracker", "[Adbrix] end session " + context.getClass().getSimpleName());
		}
		IgawCommon.endSession();
	}

	@Override
	public void trackPageBegin(Context context, String pageName) {
		// The page name is recorded as the retention activity name.
		IgawAdbrix.retention(pageName);
	}

	@Override
	public void trackPageEnd(Context context, String pageName) {
	}

	@Override
	public void trackEvent(Context context, String eventId, String eventLabel, HashMap parameter) {
		// The label names the activity, and the id, label and parameter map are flattened into one
		// text string.
		IgawAdbrix.retention(eventLabel, "eventId: " + eventId + " eventLabel: " + eventLabel + " parameter: " + parameter);
	}

	@Override
	public void trackRegister(Context context, String userId) {
		// The user id is set before the two events so that they are attributed to that user.
		IgawAdbrix.setUserId(userId);
		IgawAdbrix.firstTimeExperience("register");
		IgawAdbrix.retention("register");
	}

	@Override
	public void trackLogin(Context context, String userId) {
		IgawAdbrix.setUserId(userId);
		IgawAdbrix.firstTimeExperience("login");
		IgawAdbrix.retention("login");
	}

	@Override
	public void trackViewProduct(Context context, String prdNo, String cateNm, String prdNm, int unitPrice) {
		IgawAdbrix.retention("product", "productID: " + prdNo + " productName: " + prdNm + " category: " + cateNm + " price: " + unitPrice);
	}

	@Override
	public void trackAddCart(Context context, String prdNo, String cateNm, String prdNm, int unitPrice, int amount) {
		IgawAdbrix.retention("cart", "productID: " + prdNo + " productName: " + prdNm + " category: " + cateNm + " price: " + unitPrice + " quantity: " + amount);
	}

	@Override
	public void trackOrder(Context context, HashMap tracking) {
	}

	@Override
	public void trackPay(Context context, HashMap tracking) {
	}

	@Override
	public void trackOrderPaySuccess(Context context, HashMap tracking) {
		// Only the nested "order" map is used; the rest of the tracking map is ignored.
		HashMap orderData = DataUtil.getHashMap(tracking, "order");

		IgawAdbrix.purchase(context, getPurchaseList(orderData));
	}

	public static ArrayList<IgawCommerceItemModel> getPurchaseList(HashMap orderData) {
		String orderId, prdNm, prdNo, category;
		double price;
		int quantity, total;
		String currency;

		IgawCommerceItemModel model;

		orderId = DataUtil.getString(orderData, "order_id");
		total = DataUtil.getInt(orderData, "total");
		currency = DataUtil.getString(orderData, "currency_type");
		ArrayList<HashMap> items = DataUtil.getArrayList(orderData, "items");
		// An empty items list gives an empty purchase list.
		ArrayList<IgawCommerceItemModel> purchaseList = new ArrayList();
		for (HashMap item : items) {
			prdNo = DataUtil.getString(item, "prd_no");
			prdNm = DataUtil.getString(item, "prd_nm");
			category = DataUtil.getString(item, "cate_nm");
			price = DataUtil.getDouble(item, "unit_price");
			quantity = DataUtil.getInt(item, "amount");
			// Each entry yields one model that carries the shared order_id, its own prd_no,
			// prd_nm, cate_nm, unit_price as a double, amount as the quantity, and the KRW
			// currency constant. For example, an order with two items gives two models that share
			// one order id.
			model = new IgawCommerceItemModel(orderId, prdNo, prdNm, price, quantity, IgawCommerce.Currency.KR_KRW, category);
			purchaseList.add(model);
		}

		return purchaseList;
	}
}
