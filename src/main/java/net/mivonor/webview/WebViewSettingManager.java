package net.mivonor.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

import net.mivonor.components.CWebView;
import net.mivonor.util.LogUtil;

/**
 * Lazily created singleton; getInstance has no locking, so call it from a single thread.
 */
public class WebViewSettingManager {

	private static final String TAG = "CWebView";

	private static WebViewSettingManager instance = null;

	public static WebViewSettingManager getInstance() {
		if (instance == null) {
			instance = new WebViewSettingManager();
		}

		return instance;
	}

	private WebViewSettingManager() {}

	/**
	 * touch focus logic to specific WebView
	 *
	 * @param webview - The view that receives the touch focus
	 */
	@SuppressLint("ClickableViewAccessibility")
	public void ensureFocus(WebView webview) {
		// ensure focus
		webview.setFocusable(true);
		webview.setFocusableInTouchMode(true);
		webview.requestFocus(View.FOCUS_DOWN);

		// touch listener
		webview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only ACTION_DOWN and ACTION_UP request focus; all other actions pass through
				// untouched.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						// set focus to the touched view
						if (!view.hasFocus()) {
							view.requestFocus();
						}
						break;
				}
				// Returning false leaves the event unconsumed, so the WebView still scrolls,
				// clicks and zooms.
				return false;
			}
		});
	}

	/**
	 * Remove zoom control controls from GUI.
	 *
	 * @param webview
	 */
	@SuppressLint("NewApi")
	public void removeZoomControls(WebView webview) {
		// setDisplayZoomControls exists from API 11; older versions hide the container of the
		// hidden getZoomButtonsController instead.
		if (Build.VERSION.SDK_INT >= 11) {
			webview.getSettings().setDisplayZoomControls(false);
		} else {
			try {
				Method method = webview.getClass().getMethod("getZoomButtonsController");
				ZoomButtonsController zoomController = (ZoomButtonsController) method.invoke(webview, (Object[]) null);
				zoomController.getContainer().setVisibility(View.GONE);
			} catch (RuntimeException e) {
				Log.e(TAG, "Fail to removeZoomControls", e);
			} catch (Exception e) {
				Log.e(TAG, "Fail to removeZoomControls", e);
			}
		}
	}

	/**
	 * Disable WebView cache for under API 16 using reflection
	 */
	protected void disableWebViewCache() {
		// Below API 16 the static CacheManager.setCacheDisabled is invoked reflectively, hence the
		// null receiver.
		if (Build.VERSION.SDK_INT < 16) {
			try {
				Class<?> classz = Class.forName("android.webkit.CacheManager");
				Method m = classz.getDeclaredMethod("setCacheDisabled", boolean.class);
				m.setAccessible(true);
				m.invoke(null, true);
			} catch (Throwable throwable) {
				LogUtil.w(TAG, "Reflection failed : setCacheDisabled", throwable);
			}
		}
	}

	/**
	 * Set WebView cache usage.
	 *
	 * @param useCache - {@code true} to use cache otherwise not to use
	 */
	public void setUseCache(WebView webview, boolean useCache) {
		WebSettings webviewSettings = webview.getSettings();

		// Enabling uses the app cache in the app cache directory with LOAD_DEFAULT; disabling sets
		// LOAD_NO_CACHE and, below API 16, also disables the cache reflectively.
		if (useCache) {
			webviewSettings.setAppCacheEnabled(true);
			webviewSettings.setAppCachePath(getAppCachePath(webview));
			webviewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webviewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			disableWebViewCache();
		}
	}

	/**
	 * set specific WebSettings to WebView
	 *
	 * @param useCache - {@code true} to use cache otherwise not to use
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void setWebSettings(WebView webview, boolean useCache) {
		// This replaces any OnTouchListener already set on the view.
		ensureFocus(webview);

		WebSettings webviewSettings = webview.getSettings();
		// Enable Html
		webviewSettings.setJavaScriptEnabled(true);
		webviewSettings.setNeedInitialFocus(false);
		webviewSettings.setGeolocationEnabled(true);
		webviewSettings.setLoadsImagesAutomatically(true);
		// Enable HTML to be entirely visible
		webviewSettings.setLoadWithOverviewMode(true);
		webviewSettings.setUseWideViewPort(true);
		// Enable file access
		webviewSettings.setAllowFileAccess(true);
		webviewSettings.setDomStorageEnabled(true);
		webviewSettings.setDatabaseEnabled(true);

		// JavaScript Settings
		webviewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Multiple windows setting
		webviewSettings.setSupportMultipleWindows(webview instanceof CWebView ? ((CWebView)webview).getMultipleWindowState() : false);

		// Scroll bars
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  //scrollbar drawn in the padding area
		webview.setVerticalScrollBarEnabled(true);

		// Zoom
		webviewSettings.setSupportZoom(true);
		// Zoom is enabled here; removeZoomControls is applied only by setHiddenWebSettings.
		webviewSettings.setBuiltInZoomControls(true);

		// Mixed-content mode and per-WebView third-party cookie settings exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webviewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			// Third-party cookies are set per WebView, so each WebView passed in needs this call.
			cookieManager.setAcceptThirdPartyCookies(webview, true);
		}

		// cache setting
		setUseCache(webview, useCache);

		// Everything above is already applied; a failure from here on is only logged.
		try {
			webviewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

			// Render priority, plugin state and database path are set only below API 18.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				webviewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webviewSettings.setPluginState(WebSettings.PluginState.ON);
				webviewSettings.setDatabasePath(getDatabasePath(webview));
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Error on setWebSettings. " + e.getMessage(), e);
		}
	}

	/**
	 * set WebSettings to a hidden WebView
	 *
	 * @param webview
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void setHiddenWebSettings(WebView webview) {
		// Unlike setWebSettings, no focus handling, cookie or cache choice; cache mode is always
		// LOAD_DEFAULT.
		WebSettings webviewSettings = webview.getSettings();

		// Enable Html
		webviewSettings.setJavaScriptEnabled(true);
		webviewSettings.setLoadsImagesAutomatically(true);
		// Automatically decide whether webview should load cache or fresh HTML from a URL
		webviewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Enable file access
		webviewSettings.setAllowFileAccess(true);
		webviewSettings.setDomStorageEnabled(true);
		webviewSettings.setDatabaseEnabled(true);

		// Zoom
		removeZoomControls(webview);
	}

	/**
	 * Get WebView database path
	 *
	 * @param webview
	 * @return
	 */
	private String getDatabasePath(WebView webview) {
		// Two levels up from the database file, e.g. <base>/databases/webview yields <base>.
		String path = webview.getContext().getApplicationContext().getDatabasePath("webview").getParentFile().getParent();
		return path;
	}

	/**
	 * Get WebView cache path
	 *
	 * @param webview
	 * @return
	 */
	private String getAppCachePath(WebView webview) {
		Context context = webview.getContext().getApplicationContext();

		String path = context.getCacheDir().getPath();
		return path;
	}


}
