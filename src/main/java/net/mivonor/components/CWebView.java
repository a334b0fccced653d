/*
 * Makes an Android WebView usable as a ComponentView by forwarding each interface call to a nested
 * WebViewComponent held in mComponent. The constructors create that component through allocate,
 * and initialize then installs a chrome client, decides multiple-window support from a "popup"
 * property, and installs the view client last. setProperties reapplies web settings with the
 * "cache" flag on every call. URLs reach the page through the component's loadUrl, which checks
 * "dataCondition", builds the request URL from contents and parameters, lets ComponentManager
 * rewrite it and adds default headers; order() maps four command strings onto these paths.
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.RequestHeaderManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.URLUtil;
import net.mivonor.webview.CommonWebChromeClient;
import net.mivonor.webview.CommonWebViewClient;
import net.mivonor.webview.WebViewSettingManager;

public class CWebView extends WebView implements ComponentView {

    public final static String TAG = "CWebView";

    /**
     * Created by allocate during construction and replaceable through setComponent; every
     * ComponentView method delegates here, and only destroy checks it for null.
     */
    private WebViewComponent mComponent;
    /**
     * Static, so all CWebView instances share one paused flag; it starts true, so the first
     * resumeBrowser on any instance goes through.
     */
    private static boolean mIsPaused = true;

    /**
     * Reset to false and possibly set true in initialize, then read there once to configure
     * setSupportMultipleWindows.
     */
    private boolean multipleWindowsState;

    /**
     * Component logic for CWebView; it owns the view and chrome clients, which exist only between
     * initialize and destroy.
     */
    public static class WebViewComponent extends Component {

        /**
         * Null until the end of initialize and again after destroy; while null, listener setters
         * are silently ignored.
         */
        private CommonWebViewClient mWebViewClient;
        private CommonWebChromeClient mWebChromeClient;

        public WebViewComponent(Context context) {
            super(context);
        }

        @Override
        public void destroy(ComponentView componentView) {
            super.destroy(componentView);

            // componentView must be a CWebView; any other ComponentView fails this cast.
            CWebView webView = (CWebView) componentView;
            // These route back through this component's setters, so they clear the listeners only
            // while the clients still exist, before the references are dropped below.
            webView.setWebViewListener(null);
            webView.setWebChromeListener(null);
            webView.setWebChromeClient(null);


            // Nulling after clearing the listener makes later setWebViewListener calls no-ops
            // instead of reaching a stale client.
            if (mWebViewClient != null) {
                mWebViewClient.setWebViewListener(null);
                mWebViewClient = null;
            }

            if (mWebChromeClient != null) {
                mWebChromeClient.setWebChromeListener(null);
                mWebChromeClient = null;
            }
        }

        public void setWebViewListener(WebViewListener listener) {
            if (mWebViewClient != null) {
                mWebViewClient.setWebViewListener(listener);
            }
        }

        public void setWebChromeListener(WebChromeListener listener) {
            if (mWebChromeClient != null) {
                mWebChromeClient.setWebChromeListener(listener);
            }
        }

        /**
         * No null check: callable only between initialize and destroy, otherwise mWebViewClient is
         * dereferenced while null.
         */
        public WebViewListener getWebViewListener() {
            return mWebViewClient.getWebViewListener();
        }

        @Override
        public void initialize(ComponentView componentView, ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
            super.initialize(componentView, parentView, properties, contents, listener);

            CWebView webView = (CWebView) componentView;
            // Created before the popup check because setPopup below needs it.
            mWebChromeClient = new CommonWebChromeClient();
            webView.setWebChromeClient(mWebChromeClient);

            // Reset first so a component re-initialized without a passing popup condition does not
            // keep an earlier true.
            webView.setMultipleWindowState(false);

            HashMap popupProperty = webView.getProperties();

            // With properties like {"popup": {"condition": ...}}, the nested map replaces
            // popupProperty, its "condition" string is evaluated against contents, and only a
            // passing condition enables multiple windows and hands the map to the chrome client.
            if (popupProperty.containsKey("popup")) {
                
                popupProperty = DataUtil.getHashMap(popupProperty, "popup");
                boolean isEnabled = Component.isEnabled(componentView.getContext(), componentView,
                                                        DataUtil.getString(popupProperty, "condition"), contents);

                if (isEnabled) {
                    webView.setMultipleWindowState(true);
                    mWebChromeClient.setPopup(popupProperty);
                }
            }
            // setProperties (inside super.initialize) applied the settings before the flag above
            // was known.
            webView.getSettings().setSupportMultipleWindows(webView.getMultipleWindowState());

            // The view client is created last, so "backgroundLoading" of the first setProperties
            // (skipped there by the null check) is applied here.
            mWebViewClient = new CommonWebViewClient();
            // Reads mProperties, the merged properties after super.initialize, defaulting to false
            // when absent.
            mWebViewClient.setBackgroundLoading(DataUtil.getBoolean(mProperties, "backgroundLoading", false));
            webView.setWebViewClient(mWebViewClient);
        }

        @Override
        public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parentView) {
            // super runs first so mProperties already holds the new values read below.
            super.setProperties(componentView, newProperties, parentView);

            CWebView webView = (CWebView) componentView;
            // Read from the merged mProperties (default true), so a partial update without "cache"
            // keeps the earlier choice; settings are reapplied on every call.
            boolean useCache = DataUtil.getBoolean(mProperties, "cache", true);
            WebViewSettingManager.getInstance().setWebSettings(webView, useCache);

            // Taken from newProperties only, so the client's flag changes just when an update
            // names "backgroundLoading".
            if (mWebViewClient != null && newProperties.containsKey("backgroundLoading")) {
                boolean backgroundLoading = DataUtil.getBoolean(newProperties, "backgroundLoading", false);
                mWebViewClient.setBackgroundLoading(backgroundLoading);
            }
        }

        @Override
        public void loadData(ComponentView componentView) {
            // Loads the "dataUrl" property with the component's current contents and no extra
            // parameters.
            loadUrl((CWebView) componentView, DataUtil.getString(mProperties, "dataUrl"), null, getContents());
        }

        @Override
        public void loadData(ComponentView componentView, String dataUri, Map<String, Object> params, Object contents) {
            loadUrl((CWebView) componentView, dataUri, params, contents);
        }

        public void loadUrl(CWebView webView, String url, Map<String, Object> params, Object contents) {
            // A null or empty URL loads nothing.
            if (url == null || url.length() == 0) {
                return;
            }
            Context context = webView.getContext();
            // When "dataCondition" is set, a condition that fails against contents stops the load
            // entirely.
            if (mProperties.containsKey("dataCondition")) {
                // 조건처리
                String condition = (String) mProperties.get("dataCondition");
                boolean isEnabled = isEnabled(context, webView, condition, contents);
                if (isEnabled == false) {
                    return; // 조건을 만족하지 않으면 로드하지 않는다.
                }
            }
            HashMap hashMapContents = null;
            // Only HashMap contents feed URL building; any other contents type is passed as null.
            if (contents instanceof HashMap) {
                hashMapContents = (HashMap) contents;
            }
            // The final URL is built from contents and params, then possibly replaced by
            // ComponentManager, and loaded with the default WebKit headers.
            url = RequestLoadTask.getRequestURL(context, url, hashMapContents, params);

            ComponentManager manager = ComponentManager.getInstance();
            url = manager.replaceWebUrlIfNeeded(url);

            HashMap<String, String> additionalHeaders = RequestHeaderManager.getInstance().getDefaultWebKitHeader(context);

            webView.loadUrl(url, additionalHeaders);
        }

        public void loadScript(CWebView webView, String script, Object contents) {
            // Logged before the empty check, so empty scripts are logged too.
            LogUtil.i("Component", "loadScript: " + script);

            if (script == null || script.length() == 0) {
                return;
            }
            // Adds the scheme prefix: "alert(1)" becomes "javascript:alert(1)"; text already
            // beginning with "javascript" is passed unchanged.
            if (!script.startsWith("javascript")) {
                script = "javascript:" + script;
            }
            HashMap<String, String> additionalHeaders = RequestHeaderManager.getInstance().getDefaultWebKitHeader(webView.getContext());
            webView.loadUrl(script, additionalHeaders);
        }

        /**
         *
         * @param componentView
         * @param order ("loadUrl", "goForward", "goBack", "loadScript")
         * @param argument (loadUrl 를 위해 url 을 지정해 줄 수 있음,
         *              loadScript 를 위해 script 를 지정해 줄 수 있음)
         */
        @Override
        public void order(ComponentView componentView, String order, Object argument, Object contents) {
            // Base handling runs first; strings other than the four below get nothing more here.
            super.order(componentView, order, argument, contents);

            if ("loadUrl".equals(order)) {
                // The argument must be a HashMap with a "url" entry; other argument types are
                // ignored and an empty url skips loading.
                if (argument instanceof HashMap) {
                    HashMap option = (HashMap) argument;
                    String url = DataUtil.getString(option, "url");
                    HashMap params = getParametersInOption(option);
                    if (url.length() > 0) {
                        loadUrl((CWebView) componentView, url, params, contents);
                    }
                }
            } else if ("loadScript".equals(order)) {
                // Same shape as loadUrl: a HashMap with a non-empty "script" entry, otherwise
                // nothing happens.
                if (argument instanceof HashMap) {
                    HashMap option = (HashMap) argument;
                    String script = DataUtil.getString(option, "script");
                    if (script.length() > 0) {
                        loadScript((CWebView) componentView, script, contents);
                    }
                }
            } else if ("goBack".equals(order)) {
                CWebView webView = (CWebView) componentView;
                webView.goBack();
            } else if ("goForward".equals(order)) {
                CWebView webView = (CWebView) componentView;
                webView.goForward();
            }
        }

        /**
         * Returns null when "parameter" is absent, is neither a HashMap nor a String, or fails to
         * parse; a HashMap value is returned as is.
         */
        protected HashMap getParametersInOption(HashMap option) {
            HashMap params = null;
            if (option.containsKey("parameter")) {
                Object objParam = option.get("parameter");
                if (objParam instanceof HashMap) {
                    params = (HashMap) objParam;
                } else if (objParam instanceof String) {
                    // 문자열 파라미터는 JSON 형태("{"a":"1","b":"2"}")이면 JSON 으로,
                    // 그 외에는 쿼리 문자열("a=1&b=2")로 파싱한다.
                    String strParam = (String) objParam;
                    // Parse failures are printed and swallowed, leaving params null, so the order
                    // still loads the URL without parameters.
                    try {
                        if (strParam.startsWith("{") && strParam.endsWith("}")) {
                            params = DataUtil.parseJSON(strParam);
                        } else {
                            params = URLUtil.parseQueryString(strParam);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            return params;
        }
    }

    public CWebView(Context context) {
        this(context, null);
    }

    public CWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so allocate runs for every construction path and
     * mComponent exists before any delegation.
     */
    public CWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        allocate(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forwarded after the WebView's own handling; mComponent must be non-null here.
        mComponent.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
    }

    public void setUseCache(boolean useCache) {
        WebViewSettingManager.getInstance().setUseCache(this, useCache);
    }

    /**
     * Through the shared static flag, repeated pause calls do nothing until a resume; pauseTimers
     * acts on all WebViews in the process, not just this one.
     */
    public synchronized void pauseBrowser() {
        LogUtil.d(TAG, "pauseBrowser() " + this + " isPaused: " + mIsPaused);
        if (!mIsPaused) {
            // Invokes WebView.onPause by reflection, then pauses timers; the flag is set even when
            // the reflective call fails.
            callHiddenWebViewMethod(this, "onPause");
            pauseTimers();
            mIsPaused = true;
        }
    }

    public synchronized void resumeBrowser() {
        LogUtil.d(TAG, "resumeBrowser() " + this + " isPaused: " + mIsPaused);
        if (mIsPaused) {
            callHiddenWebViewMethod(this, "onResume");
            resumeTimers();
            mIsPaused = false;
        }
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it on webview; a missing
     * method or a failing call is logged and swallowed.
     */
    private void callHiddenWebViewMethod(WebView webview, String name) {
        try {
            Method method = WebView.class.getMethod(name);
            method.invoke(webview);
        } catch (Exception e) {
            LogUtil.e(TAG, "Fail to callHiddenWebViewMethod: " + name, e);
        }
    }

    /**
     * Callback set registered on the CommonWebViewClient through setWebViewListener.
     */
    public interface WebViewListener {
        void shouldOverrideUrlLoading(WebView view, String url);

        void shouldInterceptRequest(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    public void setWebViewListener(WebViewListener listener) {
        // No-op until initialize has created the view client.
        mComponent.setWebViewListener(listener);
    }

    public WebViewListener getWebViewListener() {
        return mComponent.getWebViewListener();
    }

    /**
     * Progress callback registered on the CommonWebChromeClient through setWebChromeListener.
     */
    public interface WebChromeListener {
        void onProgressChanged(WebView view, int newProgress);
    }

    public void setWebChromeListener(WebChromeListener listener) {
        mComponent.setWebChromeListener(listener);
    }

    /**
     * Unlike WebView.loadUrl, this goes through the component's condition check, URL building and
     * header lookup.
     */
    public void loadUrl(String url, Map<String, Object> params, Object contents) {
        mComponent.loadUrl(this, url, params, contents);
    }

    public void loadScript(String script, Object contents) {
        mComponent.loadScript(this, script, contents);
    }

    /**
     * Called from the constructor; calling it again replaces the component with a fresh,
     * uninitialized one.
     */
    @Override
    public void allocate(@NonNull Context context) {
        mComponent = new WebViewComponent(context);
    }

    /**
     * The supplied component receives its clients only when initialize runs on it.
     */
    public void setComponent(WebViewComponent component) {
        mComponent = component;
    }

    @Override
    public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
        mComponent.initialize(this, parentView, properties, contents, listener);
    }

    @Override
    public void destroy() {
        // The component clears listeners and its clients before WebView.destroy tears down the
        // view.
        if (mComponent != null) {
            mComponent.destroy(this);
        }
        super.destroy();
    }

    @Override
    public Component getComponentHandler() {
        return mComponent;
    }

    @Override
    public ComponentEventListener getListener() {
        return mComponent.getListener();
    }

    @Override
    public void setListener(@Nullable ComponentEventListener listener) {
        mComponent.setListener(listener);
    }

    @Override
    public HashMap getProperties() {
        return mComponent.getProperties();
    }

    @Override
    public void setProperties(@NonNull HashMap properties, @Nullable ViewGroup parentView) {
        mComponent.setProperties(this, properties, parentView);
    }

    @Override
    public void applyProperties(@NonNull HashMap properties) {
        mComponent.applyProperties(properties);
    }

    @Override
    public Object getContents() {
        return mComponent.getContents();
    }

    @Override
    public void setContents(@NonNull Object contents) {
        mComponent.setContents(this, contents);
    }

    @Override
    public void updateContents(@NonNull Object contents) {
        mComponent.updateContents(this, contents);
    }

    @Override
    public void applyContents(@NonNull Object contents) {
        // Passes the current contents as the previous value alongside the new ones.
        mComponent.applyContents(this, mComponent.getContents(), contents);
    }

    @Override
    public void clearContents() {
        mComponent.clearContents(this);
    }

    @Override
    public void loadData() {
        mComponent.loadData(this);
    }

    @Override
    public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> parameters, @Nullable Object contents) {
        mComponent.loadData(this, dataUri, parameters, contents);
    }

    @Override
    public void loadAction(@NonNull String actionUri, @Nullable HashMap parameters, @Nullable Object contents) {
        mComponent.loadAction(this, actionUri, parameters, contents);
    }

    @Override
    public void execute() {
        mComponent.execute(this);
    }

    @Override
    public void execute(@NonNull Object target) {
        mComponent.execute(this, target);
    }

    @Override
    public void order(@NonNull String order, @Nullable Object argument, @Nullable Object contents) {
        mComponent.order(this, order, argument, contents);
    }

    @Override
    public void refresh() {
        mComponent.refresh(this);
    }

    @Override
    public void update() {
        mComponent.update(this);
    }

    @Override
    public void reload() {
        // Component-level reload runs first, then the WebView reloads the current page.
        mComponent.reload(this);
        super.reload();
    }

    @Override
    public void reset() {
        mComponent.reset(this);
    }

    @Override
    public boolean isDataLoaded() {
        return mComponent.isDataLoaded();
    }

    @Override
    public String getID() {
        return mComponent.getID();
    }

    @Override
    public String getName() {
        return mComponent.getName();
    }

    @Override
    public HashMap getTemplate(@NonNull String name) {
        return mComponent.getTemplate(name);
    }

    @Override
    public ComponentView findChildComponentWithID(@NonNull String ID) {
        return mComponent.findChildComponentWithID(this, ID);
    }

    @Override
    public ComponentView findComponent(@NonNull String name) {
        return mComponent.findComponent(this, name);
    }

    @Override
    public int getSortType() {
        return mComponent.getSortType();
    }

    @Override
    public void cancelRequests() {
        mComponent.cancelRequests(this);
    }

    @Override
    public void cancelImageRequests() {
        mComponent.cancelImageRequests(this);
    }

    /**
     * Set by WebViewComponent.initialize; changing it later does not update the WebSettings.
     */
    public void setMultipleWindowState(boolean multipleWindowState) {
        this.multipleWindowsState = multipleWindowState;
    }

    public boolean getMultipleWindowState() {
        return multipleWindowsState;
    }
}
