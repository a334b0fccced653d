/*
 * An activity that hosts a component-built CWebView and connects it to page, lifecycle and payment
 * events. onCreatedComponent picks out any CWebView component, registers the activity as its web
 * and chrome listener, and stores it in mWebView. onResume starts cookie syncing and consumes a
 * pending resume value from ComponentManager, loading it as a URL or running it as a script. The
 * back key walks web history before leaving. Alipay callbacks show toasts on cancel or error and
 * pass the result tag to the web view, while most web listener callbacks are empty.
 */
package net.mivonor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.HashMap;

import net.mivonor.components.CWebView;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.payment.alipay.AlipayManager;

public class CommonBrowserActivity extends ComponentActivity implements AlipayManager.AlipayListener, CWebView.WebViewListener, CWebView.WebChromeListener {

    /**
     * Set through setWebView from onCreatedComponent and cleared in onDestroy, so each use first
     * checks it for null.
     */
    protected CWebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CWebView getWebView() {
        return mWebView;
    }

    public void setWebView(CWebView mWebView) {
        this.mWebView = mWebView;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // createInstance runs here, before the getInstance call in onPause, which follows onResume
        // in the activity lifecycle.
        CookieSyncManager.createInstance(this).startSync();


        String webViewResumeUrl = ComponentManager.getInstance().getWebViewResumeUrl();
        if (webViewResumeUrl != null && webViewResumeUrl.length() > 0) {
            if (mWebView != null) {
                // Values starting with "http", including https ones, load as a page with the web
                // view's contents; anything else, such as a script snippet, goes to loadScript.
                if (webViewResumeUrl.startsWith("http"))
                    mWebView.loadUrl(webViewResumeUrl, null, mWebView.getContents());
                else {
                    mWebView.loadScript(webViewResumeUrl, mWebView.getContents());
                }
            }
            // The value is cleared even when no web view exists, so a pending resume value is
            // acted on once at most.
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
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onBackPressed() {
        // Going back in the page history first means the activity closes only when the web view
        // has no earlier page or is absent.
        if (mWebView != null && mWebView.canGoBack())
            mWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onCancelPay(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStartPay(AlipayManager alipayManager, String s) {

    }

    @Override
    public void shouldAlipayResultLoading(String resultStatus, Object tag) {
        // The tag object from the payment flow goes to the web view's execute, which continues the
        // page-side handling of the result.
        if (mWebView != null)
            mWebView.execute(tag);
    }

    @Override
    public void onErrorPay(String s) {
        Toast.makeText(CommonBrowserActivity.this, s, Toast.LENGTH_LONG).show();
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
    public void shouldInterceptRequest(WebView view, String url) {

    }

    public void shouldInterceptRequest(WebView view, WebResourceRequest url) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    @Override
    public void onCreatedComponent(Context context, ViewGroup rootView, HashMap info, Object contents, ComponentView component) {
        super.onCreatedComponent(context, rootView, info, contents, component);

        // Only CWebView components are wired to this activity; if several are created, each later
        // one replaces mWebView.
        if (component instanceof CWebView) {
            CWebView webView = (CWebView)component;
            webView.setWebViewListener(this);
            webView.setWebChromeListener(this);
            setWebView(webView);
        }

    }
}
