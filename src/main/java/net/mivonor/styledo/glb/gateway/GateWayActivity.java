/*
 * Handles a launch from a tapped push notification or an external link, then always finishes
 * itself. For push extras, it sends a read report when a read URL and a message ID are present. It
 * then parses the JSON payload, notifies the push manager, and strips those extras from the
 * intent. For a data URI, a kakao-prefixed link is first reduced to its decoded scheme parameter,
 * and the result is tracked and passed to the scheme manager.
 */
package net.mivonor.styledo.glb.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import net.mivonor.manager.SchemeManager;
import net.mivonor.push.PushManager;
import net.mivonor.styledo.glb.tracking.Tracker;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.URLUtil;

/**
 * 외부앱 또는 푸시에서 인입 시 거쳐가는 Gateway.
 *
 */
public class GateWayActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			Intent intent = getIntent();
			String appScheme = intent.getDataString();

			// A msg_id extra marks a notification tap; the read report below is skipped when the
			// read URL or the message ID is null or empty.
			if (intent.hasExtra("msg_id")) {
				String msgID = intent.getStringExtra("msg_id");
				String msgType = intent.getStringExtra("msg_type");
				String strPayload = intent.getStringExtra("payload");

				// push read
				String pushReadUrl = PushManager.getInstance().getPushReadURL(this, PushManager.getInstance().getPushAppID(this));
				LogUtil.d("push", "onClick notification bar. msgID: "+msgID+" msgType: "+msgType+"\n payload: "+strPayload);
				if (pushReadUrl != null && pushReadUrl.length() > 0) {
					if (msgID != null && msgID.length() > 0) {
						PushManager.getInstance().requestRead(this, msgID, msgType);
					} else LogUtil.w("push", "Ignore request push read. 'msgID' is null.");
				} else LogUtil.w("push", "Ignore request push read. 'pushReadUrl' is null.");

				// Stays null when there is no payload extra or it fails to parse, and onClickPush
				// is still called with null.
				HashMap<String, Object> joPayload = null;
				if (strPayload != null) {
					try {
						joPayload = DataUtil.parseJSON(strPayload);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				// notify push click
				PushManager.getInstance().onClickPush(this, joPayload);
				
				// Removing the push extras and storing the intent back means later getIntent()
				// calls no longer see this launch as a push click.
				intent.removeExtra("msg_id");
				intent.removeExtra("msg_type");
				intent.removeExtra("payload");
				setIntent(intent);
			}

			if (appScheme != null) {
				if (appScheme.startsWith("kakao")) appScheme = getAppSchemeFromKakaoLink(appScheme);

				if (!TextUtils.isEmpty(appScheme)) {
					Tracker.trackDeepLink(this, appScheme);
					SchemeManager.getInstance().openUriFromGateWay(this, appScheme);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		finish();
	}
	
	
	protected String getAppSchemeFromKakaoLink(String kakaoLink) {
		String appScheme = null;
		
		// With no '?', indexOf gives -1 and the increment makes it 0, so the whole link is parsed
		// as a query; a link ending in '?' leaves nothing to parse and null is returned.
		int idxQuery = kakaoLink.indexOf('?');
		idxQuery++;		// skip char '?'
		if (kakaoLink.length() > idxQuery) {
			HashMap map = URLUtil.parseQueryString(kakaoLink.substring(idxQuery));
			appScheme = DataUtil.getString(map, "scheme");
			if (!TextUtils.isEmpty(appScheme)) {
				try {
					appScheme = URLDecoder.decode(appScheme, "UTF-8");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		return appScheme;
	}
}
