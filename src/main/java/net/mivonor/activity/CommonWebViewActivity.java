/*
 * Hosts a CWebView inside the component-based activity. When a sub-template opens, it builds a
 * full-size webview description, asks ComponentManager to create it, and receives the view through
 * onCreatedComponent, which registers this activity as its listeners and stores it. The "url"
 * intent extra is loaded only if that callback has set the webview by then. On resume, a pending
 * URL or script held by ComponentManager is run once and cleared. Back presses go to web history
 * after the superclass declines them, and Alipay messages and results are routed to toasts or the
 * webview.
 */
package net.mivonor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.HashMap;

import net.mivonor.components.CWebView;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.payment.alipay.AlipayManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

public class CommonWebViewActivity extends ComponentActivity implements AlipayManager.AlipayListener, CWebView.WebViewListener, CWebView.WebChromeListener {

	/**
	 * Set in onCreatedComponent and cleared in onDestroy, so the methods here that use it check it
	 * for null first.
	 */
	protected CWebView mWebView;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	public void openSubTemplate(Intent intent, HashMap contents) {
		super.openSubTemplate(intent, contents);
		try {

			// Create the default WebView and consume the url extra
			if (mWebView == null && !isFinishing()) {
				// Defaults make the webview fill its parent, and putAll merges any "webview"
				// entries from the main component's properties over them, so a configured "height"
				// replaces "full".
				HashMap webview = new HashMap();
				webview.put("component", "webview");
				webview.put("width", "full");
				webview.put("height", "full");
				if (getMainComponentProperties().containsKey("webview")) {
					webview.putAll(DataUtil.getHashMap(getMainComponentProperties(), "webview"));
				}
				// The main component becomes the parent only when it is a ViewGroup; otherwise
				// null is passed.
				ViewGroup vg = (mMainComponent instanceof ViewGroup ? (ViewGroup) mMainComponent : null);
				// Passing this as the listener makes onCreatedComponent receive the new CWebView
				// and set mWebView, which the null check below depends on.
				ComponentManager.getInstance().createComponent(this, vg, webview, contents, this);
				String loadurl = intent.getStringExtra("url");
				if (!TextUtils.isEmpty(loadurl)) {
					if (mWebView != null) {
						mWebView.loadUrl(loadurl);
						// Removing the extra and re-setting the intent means getIntent no longer
						// carries the URL once it has been loaded.
						intent.removeExtra("url");
						setIntent(intent);
					}
				}
			}
		} catch (Throwable t) {
			LogUtil.e(TAG, "Failed to create default WebView.", t);
		}
	}

	public CWebView getWebView() {
		return mWebView;
	}
	
	public void setWebView(CWebView webView) {
		mWebView = webView;
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Below API 21, CookieSyncManager syncing runs while the activity is in the foreground and
        // is stopped again in onPause.
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this).startSync();
        }
        
		// Values starting with "http" (which includes "https") load as a page, and anything else
		// runs as script, both with the webview's contents. The value is cleared even when no
		// webview exists, so it is then dropped.
		final String url = ComponentManager.getInstance().getWebViewResumeUrl();
		if (url != null && url.length() > 0) {
			if (mWebView != null) {
				if (url.startsWith("http")) {
					mWebView.loadUrl(url, null, mWebView.getContents());
				} else {
                    mWebView.loadScript(url, mWebView.getContents());
                }
			}
            ComponentManager.getInstance().setWebViewResumeUrl(null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this).stopSync();
        }
	}

	@Override
	public boolean consumeOnBackPressed() {
		// Returning false reports the press as not consumed when neither the superclass nor web
		// history handles it.
		if (super.consumeOnBackPressed()) {
			return true;
		}
		
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onStartPay(AlipayManager manager, String queryString) {

	}

	@Override
	public void onCancelPay(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onErrorPay(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	@Override
	public void shouldAlipayResultLoading(String resultStatus, Object obj) {
		// The result object goes to the webview's execute and is ignored when there is no webview.
		if (mWebView != null) {
			mWebView.execute(obj);
		}
	}

	@Override
	public void shouldOverrideUrlLoading(WebView view, String url) {

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

	}

	@Override
	public void shouldInterceptRequest(WebView view, String url) {
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

	}

	@Override
	public void onCreatedComponent(Context context, ViewGroup vg, HashMap properties, Object contents, ComponentView componentView) {
		// Only a created CWebView is wired to this activity and stored, so a later CWebView
		// replaces an earlier one.
		super.onCreatedComponent(context, vg, properties, contents, componentView);
		if (componentView instanceof CWebView) {
			CWebView webView = (CWebView)componentView;
			webView.setWebViewListener(this);
			webView.setWebChromeListener(this);
			setWebView(webView);
		}
	}
}
