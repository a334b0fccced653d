/*
 * Sends one request per call and routes its JSON result by RequestType: user info goes to
 * preferences, delivery info and the wishlist go to the given component, and the cart count goes
 * into the given TextView. On error a dialog shows the server's result_msg when present. The send
 * field holds the latest task and is cleared as soon as any callback runs.
 */
package net.mivonor.styledo.glb.main;

import GalteMex.SH_Dialog;

import android.content.Context;
import android.widget.TextView;

import net.mivonor.components.Component;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.net.ErrorCode;
import net.mivonor.styledo.glb.main.MainActivity.RequestType;
import net.mivonor.util.StorageUtil;

import org.json.JSONObject;

public class MainActivityRequest {
	public RequestLoadTask send = null;
	final Context context;

	public MainActivityRequest(Context context) {
		this.context = context;
	}

	/**
	 * Each call replaces send with a new task, so only the latest request stays referenced; type
	 * is captured by the listener and picks both the success branch and the error handling.
	 */
	public void send(final RequestType type, String url, final Component component, final Object object){
		send = null;
		send = new RequestLoadTask(context, url, new DataLoadTask.RequestListener() {
			@Override
			public void onSuccessLoadRequest(DataLoadTask.RequestType dataRequestType, String url, JSONObject options, Object result) {
				send = null;
				try{
					if(RequestType.BASIC_USERINFO.equals(type)){
						// put data to preference
						StorageUtil.putDataToPreference(context, "email", ((JSONObject)result).getJSONObject("user").getString("login_id"));
						StorageUtil.putDataToPreference(context, "prof_img", ((JSONObject)result).getJSONObject("user").getString("prof_img"));
					} else if (RequestType.DELIVERY_INFO.equals(type)) {
						component.updateContents(((JSONObject) result).getJSONObject("ord"));
					} else if (RequestType.MY_WISHLIST.equals(type)) {
						component.setContents((JSONObject)result);
					} else if (RequestType.CART_COUNT.equals(type)) {
						// Casting null to TextView succeeds, so this null check is what skips the
						// update when no view was passed; a result without cart_cnt also leaves
						// the text unchanged.
						if ((TextView) object != null && ((JSONObject) result).has("cart_cnt")){
							((TextView) object).setText(((JSONObject) result).getString("cart_cnt"));
						}
					} else if (RequestType.BASIC_USERINFO.equals(type)) {

					} else if (RequestType.BASIC_USERINFO.equals(type)) {

					}
				}catch(Throwable t){
					t.printStackTrace();
				}
			}

			@Override
			public void onErrorLoadRequest(ErrorCode errorCode, String message,
												   DataLoadTask.RequestType dataRequestType, String url, JSONObject options, Object result) {
				send = null;
				// Error Msg Alert
				try{
					// A null result shows nothing. A result with result_msg shows that message,
					// except for cart count, which stays silent; a result without it shows the
					// generic text for every type.
					if(result != null){
						if(((JSONObject)result).has("result_msg")){
							if (!RequestType.CART_COUNT.equals(type))
							SH_Dialog.SimpleDialog(context, ((JSONObject) result).getString("result_msg"));
						}else{
							SH_Dialog.SimpleDialog(context, "Error, Sorry");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelledLoadData( DataLoadTask.RequestType dataRequestType, String url, JSONObject options) {
				send = null;
			}
		});
		if (RequestType.CART_COUNT.equals(type)) {
			send.setDataRootKey("result");
		}
		send.execute();
	}
}
