/*
 * Tracks login state for the app through a WebView cookie whose name contains mAuthKey, read under
 * a base URL that getBaseUrl resolves and caches on the shared instance. isAuthenticated,
 * getAPIToken and getAuthHashCode all read that cookie through getBaseUrl. logout first expires
 * the auth cookie for the base host, its variants and any configured cookie domains, then runs the
 * "onLogout" environment action. The executeOn* methods fetch a named environment property and
 * hand it to ComponentManager.execute against a component chosen in executeWhenAuthChanged.
 */
package net.mivonor.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URL;
import java.util.ArrayList;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.ComponentView;
import net.mivonor.util.LogUtil;

public class AuthManager {
    public static final String TAG = "AuthManager";
    private static AuthManager instance;
    /**
     * Default name searched for in cookie text; mAuthKey starts from it, and nothing in this class
     * reassigns mAuthKey.
     */
    public static final String AUTH_KEY = "__apiToken";
    public static final String AUTH_TYPE_SELF = "self";
    private String mAuthType = AUTH_TYPE_SELF;
    private String mAuthKey = AUTH_KEY;
    private String mLoginId;
    /**
     * Cache filled by getBaseUrl or saveBaseUrl; once non-null it is returned without consulting
     * the other sources again.
     */
    private String mBaseUrl;

    /**
     * Builds the shared instance on the first call and returns that same object afterwards, so the
     * login id and cached base URL are shared by every caller.
     */
    public static AuthManager getInstance() {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(String loginId) {
        this.mLoginId = loginId;
    }

    public void setAuthType(String authType) {
        this.mAuthType = authType;
    }

    /**
     * Reports success to a non-null listener immediately, without looking at cookies; a null
     * listener makes the call do nothing.
     */
    public void checkAuth(AuthListener listener) {
        if (listener != null) {
            listener.onAuthSuccessed();
        }
    }

    /**
     * A null baseUrl is ignored, leaving both the cache and the stored value unchanged; apply
     * writes the preference in the background, and mode 0 is the private mode.
     */
    public void saveBaseUrl(Context context, String baseUrl) {
        if (baseUrl != null) {
            mBaseUrl = baseUrl;
            SharedPreferences.Editor editor = context.getSharedPreferences("AUTH", 0).edit();
            editor.putString("baseUrl", baseUrl);
            editor.apply();
        }
    }

    /**
     * Returns null when no URL was ever saved and does not update the mBaseUrl cache.
     */
    public String loadBaseUrl(Context context) {
        String baseUrl = context.getSharedPreferences("AUTH", 0).getString("baseUrl", null);
        return baseUrl;
    }

    /**
     * Precedence is cache, then ComponentManager, then the saved preference; if all three are null
     * the result is null and the next call tries them again.
     */
    public String getBaseUrl(Context context) {
        if (mBaseUrl == null) {
            mBaseUrl = ComponentManager.getInstance().getBaseUrl();
        }
        if (mBaseUrl == null) {
            mBaseUrl = loadBaseUrl(context);
        }
        return mBaseUrl;
    }

    public boolean isAuthenticated(Context context) {
        boolean isAuthenticated = false;
        try {
            // Before API 21, CookieSyncManager has to exist before CookieManager is used; later
            // versions do not need it.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.createInstance(context);
            }
            CookieManager cookieManager = CookieManager.getInstance();
            String url = getBaseUrl(context);
            // getCookie yields the cookies for the URL as one string like "a=1; __apiToken=xyz",
            // or null when there are none.
            String cookieString = cookieManager.getCookie(url);

            if (cookieString != null) {
                // Example: "a=1; __apiToken=xyz; b=2" is cut to "__apiToken=xyz; b=2", and its
                // first piece splits into ["__apiToken", "xyz"], giving true; "__apiToken=" splits
                // into a single part because trailing empty strings are dropped, so it does not
                // count.
                int index = cookieString.indexOf(mAuthKey);
                if (index >= 0) {
                    String[] splitCookies = cookieString.substring(index).split(";");
                    for (String cookie : splitCookies) {
                        if (cookie.contains(mAuthKey)) {
                            String[] cookieParts = cookie.split("=");
                            if (cookieParts.length > 1 && cookieParts[1].length() > 0) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure is logged and reported as not authenticated.
            LogUtil.w(TAG, "Fail to check if authenticated or not.", e);
        }
        return isAuthenticated;
    }

    /**
     * Returns "" rather than null when there is no base URL, no cookie or an error, so callers can
     * test length alone.
     */
    public String getAPIToken(Context context) {
        String apiToken = "";
        try {
            String url = getBaseUrl(context);
            if (url != null) {
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    CookieSyncManager.createInstance(context);
                }

                CookieManager cookieManager = CookieManager.getInstance();
                String cookieString = cookieManager.getCookie(url);

                if (cookieString != null) {
                    String[] splitCookies = cookieString.split(";");
                    for (String cookie : splitCookies) {
                        if (cookie.contains(mAuthKey)) {
                            // Limit 2 keeps values that contain "=" whole: "__apiToken=ab=c"
                            // yields "ab=c"; the first cookie whose text contains the key wins.
                            String[] cookieParts = cookie.split("=", 2);
                            if ( cookieParts.length > 1) {
                                apiToken = cookieParts[1];
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "Fail to get auth token.", e);
        }
        return apiToken;
    }

    /**
     * 0 stands for no token; otherwise String.hashCode of the token, so different tokens can share
     * a code and a token hashing to 0 looks like none.
     */
    public int getAuthHashCode(Context context) {
        int authHashCode = 0;
        String apiToken = getAPIToken(context);
        if (apiToken != null && apiToken.length() > 0) {
            authHashCode = apiToken.hashCode();
        }
        return authHashCode;
    }

    /**
     * Cookies are cleared with the application context before the onLogout action runs, so the
     * action already sees the logged-out state; the caller's context is passed on so
     * executeWhenAuthChanged can find a ComponentActivity.
     */
    public void logout(Context context, ComponentView component, Object onCompleteListener) {
        logoutInternal(context.getApplicationContext());
        executeOnLogout(context, component, onCompleteListener);
    }

    /**
     * Removes cookies for every site, not only the auth cookie; before API 21, sync writes the
     * removal, while removeAllCookies runs asynchronously with no callback and flush persists the
     * store.
     */
    public void clearAllCookies(Context context) {
        try {
            if (android.os.Build.VERSION.SDK_INT < 21) {
                CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieSyncMgr.sync();
            } else {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public void logoutInternal(Context context) {
        try {
            String baseUrl = getBaseUrl(context);
            if (baseUrl == null || baseUrl.length() == 0) {
                // 도메인 정보가 없는 경우 모든 쿠키 삭제
                clearAllCookies(context);
            } else {
                // A base URL without a scheme makes URL throw MalformedURLException, which the
                // catch below logs, and then no cookie is cleared.
                URL url = new URL(baseUrl);
                String host = url.getHost();
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    CookieSyncManager.createInstance(context);
                }
                // The four forms cover the bare host, the leading-dot domain and their https URL
                // forms, and each call expires only cookies whose text contains mAuthKey.
                AuthManager.clearCookiesForDomain(context, host, mAuthKey);
                AuthManager.clearCookiesForDomain(context, "." + host, mAuthKey);
                AuthManager.clearCookiesForDomain(context, "https://" + host, mAuthKey);
                AuthManager.clearCookiesForDomain(context, "https://." + host, mAuthKey);

                // The cookie domain setting may be a list or a single string; any other type,
                // including null, adds no further clearing.
                Object apiDomain = ComponentManager.getInstance().getCookieDomain();
                if (apiDomain instanceof ArrayList<?>) {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> jarrAPIDomain = (ArrayList<String>) apiDomain;
                    int count = jarrAPIDomain.size();
                    for (int i = 0; i < count; i++) {
                        String domain = jarrAPIDomain.get(i);
                        AuthManager.clearCookiesForDomain(context, domain, mAuthKey);
                    }
                } else if (apiDomain instanceof String) {
                    String domain = (String) apiDomain;
                    AuthManager.clearCookiesForDomain(context, domain, mAuthKey);
                }

                // Persists the expired cookies so the logout survives a process restart.
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "Fail to remove cookie.", e);
        }
    }

    /**
     * Expires every cookie visible for domain by rewriting each name with an empty value and an
     * expiry in the past; before API 21, removeExpiredCookie then purges them.
     */
    @SuppressLint("NewApi")
    public static void clearCookiesForDomain(Context ctx, String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        if (cookies != null) {
            String[] splitCookies = cookies.split(";");
            for (String cookieSimple : splitCookies) {
                // Example: "sid=abc" gives "sid", which becomes "sid=;expires=" followed by the
                // past date.
                String[] cookieParts = cookieSimple.split("=");
                if (cookieParts.length > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(cookieParts[0].trim()).append("=").append(";expires=")
                            .append("Sat, 1 Jan 2000 00:00:01 UTC;");
                    String clearString = stringBuilder.toString();
                    cookieManager.setCookie(domain, clearString);
                }
            }
            if (android.os.Build.VERSION.SDK_INT < 21) {
                cookieManager.removeExpiredCookie();
            }
        }
    }

    /**
     * Same as the two-argument form, but only for cookies whose whole "name=value" text contains
     * prefix, so a matching value also triggers expiry; "x=1; __apiToken=t" expires only
     * __apiToken.
     */
    public static void clearCookiesForDomain(Context ctx, String domain, String prefix) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        if (cookies != null) {
            String[] splitCookies = cookies.split(";");
            for (String cookieSimple : splitCookies) {
                if (cookieSimple.contains(prefix)) {
                    String[] cookieParts = cookieSimple.split("=");
                    if (cookieParts.length > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(cookieParts[0].trim()).append("=")
                                .append(";expires=").append("Sat, 1 Jan 2000 00:00:01 UTC;");
                        String clearString = stringBuilder.toString();
                        cookieManager.setCookie(domain, clearString);
                    }
                }
            }
            if (android.os.Build.VERSION.SDK_INT < 21) {
                cookieManager.removeExpiredCookie();
            }
        }
    }

    /**
     * When the environment has no onSignUp property nothing runs and onCompleteListener is never
     * handed on; onLogin and onLogout below behave the same way.
     */
    public void executeOnSignUp(Context context, ComponentView component, Object onCompleteListener) {
        LogUtil.i("ComponentManager", "execute onSignUp");
        Object execute = ComponentManager.getInstance().getEnvironmentProperty("onSignUp");
        if (execute != null) {
            executeWhenAuthChanged(context, component, execute, onCompleteListener);
        }
    }

    public void executeOnLogin(Context context, ComponentView component, Object onCompleteListener) {
        LogUtil.i("ComponentManager", "execute onLogin");
        Object execute = ComponentManager.getInstance().getEnvironmentProperty("onLogin");
        if (execute != null) {
            executeWhenAuthChanged(context, component, execute, onCompleteListener);
        }
    }

    public void executeOnLogout(Context context, ComponentView component, Object onCompleteListener) {
        LogUtil.i("ComponentManager", "execute onLogout");
        Object execute = ComponentManager.getInstance().getEnvironmentProperty("onLogout");
        if (execute != null) {
            executeWhenAuthChanged(context, component, execute, onCompleteListener);
        }
    }

    /**
     * 인증 상태가 변경되었을 때 Environment 에 설정된 동작을 실행한다.
     * component 가 없으면 현재 화면의 메인 컴포넌트를 사용한다.
     */
    protected void executeWhenAuthChanged(Context context, ComponentView component, Object id, Object onCompleteListener) {
        // A component passed in is used as is; otherwise the context's own main component is
        // preferred, then that of ComponentManager's current activity.
        if (component == null) {
            if (context instanceof ComponentActivity) {
                component = ((ComponentActivity) context).getMainComponent();
            } else {
                ComponentActivity activity = ComponentManager.getInstance().getCurrentActivity();
                if (activity != null) {
                    component = activity.getMainComponent();
                }
            }
        }
        // component can still be null here when neither source provides one, and it is passed to
        // execute unchanged.
        ComponentManager.getInstance().execute(context, component, id, onCompleteListener);
    }

    /**
     * Callbacks for checkAuth; only onAuthSuccessed is called in this class.
     */
    public interface AuthListener {
        public void onAuthSuccessed();

        public void onAuthFailed();
    }

}
