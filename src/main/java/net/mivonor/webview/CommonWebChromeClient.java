package net.mivonor.webview;

import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;

import net.mivonor.components.CWebView;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.LogUtil;

/**
 * WebChromeClient of every CWebView: reports the loading progress to the listener. With a popup
 * property set, a page's new window (window.open, target="_blank") opens as a new web view
 * component over the current screen (the popup property gives its component properties, by default
 * a full-size "webview"), and leaves it when the page closes the window.
 */
public class CommonWebChromeClient extends WebChromeClient {

	private static final String TAG = "CWebView";

	private CWebView.WebChromeListener mWebChromeListener;
	private HashMap mPopupProperty;

	public void setWebChromeListener(CWebView.WebChromeListener listener) {
		mWebChromeListener = listener;
	}

	public void setPopup(HashMap popupProperty) {
		mPopupProperty = popupProperty;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (mWebChromeListener != null) {
			mWebChromeListener.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		if (mPopupProperty == null) {
			return false;
		}
		try {
			HashMap properties = new HashMap();
			properties.put("component", "webview");
			properties.put("width", "full");
			properties.put("height", "full");
			properties.putAll(mPopupProperty);
			properties.remove("condition");

			ComponentManager manager = ComponentManager.getInstance();
			ViewGroup parent = manager.getCurrentRootView();
			Object contents = null;
			ComponentView caller = null;
			if (view instanceof ComponentView) {
				caller = (ComponentView) view;
				contents = caller.getContents();
			}
			ComponentView popup = manager.createComponent(view.getContext(), parent, properties, contents,
					caller != null ? caller.getListener() : null);
			if (popup instanceof WebView) {
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView((WebView) popup);
				resultMsg.sendToTarget();
				return true;
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to open a popup window.", e);
		}
		return false;
	}

	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
		// Only windows a page opened get this call: those are the popups made above.
		if (window.getParent() instanceof ViewGroup) {
			((ViewGroup) window.getParent()).removeView(window);
		}
		if (window instanceof ComponentView) {
			((ComponentView) window).destroy();
		}
	}
}
