/*
 * Drives a two-step WeChat sign-in from one activity. A creation with registState false sends an
 * authorization request carrying a fresh random state, then finishes. The next creation clears the
 * flag and hands its intent to WXEventReceiver, which checks that state. Static fields carry the
 * flag, the expected state and this instance between those creations, and nothing is done unless
 * LoginActivity.loginActivity is set.
 */
package net.mivonor.styledo.glb.wxapi;

import GalteMex.SH_Dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.mivonor.styledo.glb.login.LoginActivity;
import net.mivonor.styledo.glb.message.Message;
import net.mivonor.styledo.glb.otherApp.AppConstants;

public class WXEntryActivity extends Activity
{
	private IWXAPI wexin_api;
	public static Bundle bundle = null;
	public static boolean registState = false;
	public static Handler handler = new Handler();
	public static WXEntryActivity wxentryactivity = null;
	/**
	 * Set just before each request is sent; WXEventReceiver reads and clears it, so each state can
	 * match at most one response.
	 */
	public static String authState = null;
	private static final SecureRandom stateRandom = new SecureRandom();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		wexin_api = WXAPIFactory.createWXAPI(this, AppConstants.WE_CHAT_APP_ID, false);
		wexin_api.registerApp(AppConstants.WE_CHAT_APP_ID);
		if (bundle == null)
			bundle = new Bundle();
		if (LoginActivity.loginActivity != null)
		{
			if (wexin_api.isWXAppInstalled())
			{
				wxentryactivity = this;
				// The flag alternates between creations: false sends a new request, true
				// dispatches the intent this activity was started with.
				if (registState == true)
				{
					registState = false;
					Intent _intent = getIntent();
					// The command type extra is forced to 1 on the incoming intent before the SDK
					// dispatches it to WXEventReceiver.
					_intent.putExtra("_wxapi_command_type", 1);
					wexin_api.handleIntent(_intent, new WXEventReceiver(this));
					finish();
				} else
				{
					registState = true;
					SendAuth.Req req = new SendAuth.Req(bundle);
					req.transaction = buildTransaction("appdata");
					req.scope = "snsapi_userinfo";
					authState = buildState();
					req.state = authState;
					wexin_api.sendReq(req);
					finish();
				}

			} else
			{
				// The activity is not finished here, unlike the other branches.
				SH_Dialog.SimpleDialog(this,Message.WECHAT_UNINSTALLED);
			}
		} else
			finish();
	}

	// 构造一个唯一标识
	private String buildTransaction(final String type)
	{
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	// 构造一个随机的state
	private static String buildState()
	{
		// 130 random bits in base 32 give at most 26 characters; leading zero digits make it
		// shorter.
		return new BigInteger(130, stateRandom).toString(32);
	}
}
