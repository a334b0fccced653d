/*
 * Receives the result of a WeChat authorization and turns it into a login. onReceive or
 * WXEntryActivity hands an intent to the SDK's handleIntent, which calls onResp, which goes to
 * getAceesToken. getAceesToken accepts only a SendAuth.Resp whose code is non-empty and whose
 * state equals the one WXEntryActivity stored. It then exchanges the code for an openid and access
 * token on a background task and passes them to LoginActivity.login. Every failure instead shows a
 * toast and hides LoginActivity's loading view.
 */
package net.mivonor.styledo.glb.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import net.mivonor.manager.ComponentManager;
import net.mivonor.net.HttpRequest;
import net.mivonor.net.NetworkException;
import net.mivonor.net.ServerException;
import net.mivonor.net.TimeoutException;
import net.mivonor.styledo.glb.login.LoginActivity;
import net.mivonor.styledo.glb.otherApp.AppConstants;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

public class WXEventReceiver extends BroadcastReceiver implements IWXAPIEventHandler
{
	private final String TAG = "wechat";
	/**
	 * Holds the most recent exchange task; each accepted response replaces it.
	 */
	private AsyncTask<String, Integer, Boolean> requestTask;
	/**
	 * Set only by the one-argument constructor and used to look up localized error text; onReceive
	 * does not store the context it is given.
	 */
	private Context context;

	public WXEventReceiver()
	{
	}

	public WXEventReceiver(Context context)
	{
		this.context = context;
	}

	@Override
	public void onReceive(Context context, Intent data)
	{
		// handleIntent hands a recognized intent to this object's onReq or onResp; its boolean
		// result is ignored.
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		if (api.handleIntent(data, this))
		{
		}
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		getAceesToken(resp);
	}

	public void getAceesToken(BaseResp resp)
	{
		if (resp instanceof SendAuth.Resp)
		{
			String token = ((SendAuth.Resp) resp).code;
			String state = ((SendAuth.Resp) resp).state;
			// The stored state is cleared before the comparison, so it is used once and a repeated
			// or late response with the same state is rejected.
			String expectedState = WXEntryActivity.authState;
			WXEntryActivity.authState = null;

			// Needs both a non-empty code and an exact state match; a null expected state, as when
			// no request was sent since the last response, always fails.
			if (token != null && token.length() != 0 && expectedState != null && expectedState.equals(state))
			{
				StringBuilder builder = new StringBuilder();
				// Appends appid, secret and code in that order, then
				// grant_type=authorization_code; URL.WECHAT_OAUTH must already end with the
				// separator before appid, since none is added here.
				builder.append(URL.WECHAT_OAUTH);
				builder.append("appid=");
				builder.append(AppConstants.WE_CHAT_APP_ID);
				builder.append("&secret=");
				builder.append(AppConstants.WE_CHAT_SECRET_KEY);
				builder.append("&code=");
				builder.append(token);
				builder.append("&grant_type=authorization_code");
				String url = builder.toString();
				requestTask = new AsyncTask<String, Integer, Boolean>()
				{
					String errMessage;
					String access_token;
					String openid;

					// Runs off the main thread and fills the task's fields; it returns true only
					// when both openid and access_token are non-empty.
					protected Boolean doInBackground(String... params)
					{
						String url = params[0];
						HttpRequest httpRequest = new HttpRequest();
						// Connection timeout of 20 * 1000 = 20000 ms.
						httpRequest.setTimeoutConnection(20 * 1000);
						try
						{
							
							// Uses WXEntryActivity's static instance as the request context; it is
							// set only when WeChat was installed at that activity's creation.
							String strResponse = httpRequest.request(WXEntryActivity.wxentryactivity, url);
							 
							HashMap<String, Object> joResponse;
							joResponse = DataUtil.parseJSON(strResponse);
							openid = DataUtil.getString(joResponse, "openid");
							access_token = DataUtil.getString(joResponse, "access_token");
							// A reply that parsed but lacks either value counts as a bad response.
							if (openid == null || openid.length() == 0 || access_token == null || access_token.length() == 0)
							{
								errMessage = ComponentManager.getInstance().getServiceLocalizedText(context, net.mivonor.styledo.glb.R.string.api_err_bad_response);
								LogUtil.e(TAG, errMessage);
								return false;
							}
							return true;
						} catch (TimeoutException e)
						{
							// Each known exception type maps to its own localized message;
							// anything else thrown reaches the Throwable catch and is reported as
							// a bad response.
							errMessage = ComponentManager.getInstance().getServiceLocalizedText(context, net.mivonor.styledo.glb.R.string.api_err_timeout);
							LogUtil.e(TAG, errMessage, e);
						} catch (NetworkException e)
						{
							errMessage = ComponentManager.getInstance().getServiceLocalizedText(context, net.mivonor.styledo.glb.R.string.api_err_not_connected);
							LogUtil.e(TAG, errMessage, e);
						} catch (ServerException e)
						{
							errMessage = ComponentManager.getInstance().getServiceLocalizedText(context, net.mivonor.styledo.glb.R.string.api_err_internal_server);
							LogUtil.e(TAG, errMessage, e);
						} catch (Throwable e)
						{
							errMessage = ComponentManager.getInstance().getServiceLocalizedText(context, net.mivonor.styledo.glb.R.string.api_err_bad_response);
							LogUtil.e(TAG, errMessage, e);
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result)
					{
						// Runs on the main thread; the login screen is looked up again because it
						// may be gone by the time the request finishes.
						if (result)
						{
							if (LoginActivity.loginActivity != null)
							{
								LoginActivity.loginActivity.login(LoginActivity.LoginAuthType.WECHAT, openid, access_token);
							} else
							{
								LogUtil.e(TAG, "Not found LoginFrontActivity");
							}
						} else
						{
							// The toast is shown only while the login screen is still active.
							if (LoginActivity.loginActivity != null && !LoginActivity.loginActivity.isFinishing())
							{
								Toast.makeText(LoginActivity.loginActivity, errMessage, Toast.LENGTH_LONG).show();
								LoginActivity.loginActivity.hideLoadingView();
							}
							if (LoginActivity.loginActivity != null)
								LoginActivity.loginActivity.hideLoadingView();
						}
					}
				};
				requestTask.execute(url);
			} else
			{
				// Rejected code or state: the user sees the generic sign-in failure text.
				if (LoginActivity.loginActivity != null)
				{
					Toast.makeText(LoginActivity.loginActivity, ComponentManager.getInstance().getServiceLocalizedText(context, net.mivonor.styledo.glb.R.string.sns_failed_to_login), Toast.LENGTH_LONG).show();
					LoginActivity.loginActivity.hideLoadingView();
				}
				if (LoginActivity.loginActivity != null)
					LoginActivity.loginActivity.hideLoadingView();
			}
		}
		else
		{
			// Any response type other than SendAuth.Resp is treated as a failed sign-in.
			if (LoginActivity.loginActivity != null)
			{
				Toast.makeText(LoginActivity.loginActivity, ComponentManager.getInstance().getServiceLocalizedText(context, net.mivonor.styledo.glb.R.string.sns_failed_to_login), Toast.LENGTH_LONG).show();
				LoginActivity.loginActivity.hideLoadingView();
			}
			if (LoginActivity.loginActivity != null)
				LoginActivity.loginActivity.hideLoadingView();
		}
		
	}
}
