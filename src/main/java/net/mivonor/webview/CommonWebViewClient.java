package net.mivonor.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.mivonor.components.CWebView;
import net.mivonor.components.ComponentEventListener;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.manager.SchemeManager;

/**
 * WebViewClient of every CWebView. Links the app can open itself (app scheme, "exe:", "^", tel:,
 * mailto:, intent:, video files) go to SchemeManager with the web view as caller; web pages load in
 * the web view; other schemes go to the system. Every event is reported to the listener, and the
 * page start and finish also to the component's listener as its data loading. With background
 * loading the page start and finish are not reported, so the screen shows no loading for it.
 */
public class CommonWebViewClient extends WebViewClient {

	private CWebView.WebViewListener mWebViewListener;
	private boolean mBackgroundLoading = false;

	public void setWebViewListener(CWebView.WebViewListener listener) {
		mWebViewListener = listener;
	}

	public CWebView.WebViewListener getWebViewListener() {
		return mWebViewListener;
	}

	public void setBackgroundLoading(boolean backgroundLoading) {
		mBackgroundLoading = backgroundLoading;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (mWebViewListener != null) {
			mWebViewListener.shouldOverrideUrlLoading(view, url);
		}
		if (url == null) {
			return false;
		}

		ComponentView componentView = (view instanceof ComponentView) ? (ComponentView) view : null;
		SchemeManager schemeManager = SchemeManager.getInstance();
		if (schemeManager.canOpenUri(url)) {
			schemeManager.openUri(view.getContext(), url, componentView);
			return true;
		}
		if (url.startsWith("http") || url.startsWith("file:") || url.startsWith("about:")
				|| url.startsWith("javascript:") || url.startsWith("data:")) {
			return false;
		}
		// e.g. market:// or another app's scheme, which the web view can't show.
		ComponentManager.getInstance().openAppScheme(view.getContext(), componentView, url,
				componentView != null ? componentView.getListener() : null);
		return true;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		if (mWebViewListener != null) {
			mWebViewListener.shouldInterceptRequest(view, url);
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (mWebViewListener != null && !mBackgroundLoading) {
			mWebViewListener.onPageStarted(view, url, favicon);
		}
		ComponentEventListener listener = componentListener(view);
		if (listener != null) {
			listener.onStartDataLoading((ComponentView) view, url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mWebViewListener != null && !mBackgroundLoading) {
			mWebViewListener.onPageFinished(view, url);
		}
		ComponentEventListener listener = componentListener(view);
		if (listener != null) {
			listener.onFinishDataLoading((ComponentView) view, url, null);
		}
	}

	/** The listener of the web view's component, unless the page loads in the background. */
	private ComponentEventListener componentListener(WebView view) {
		return (view instanceof ComponentView && !mBackgroundLoading) ? ((ComponentView) view).getListener() : null;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (mWebViewListener != null) {
			mWebViewListener.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
