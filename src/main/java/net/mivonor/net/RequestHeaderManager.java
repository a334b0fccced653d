/*
 * Builds and caches the HTTP request headers the app sends, and writes the app's cookies into the
 * WebView cookie store. A lazily created singleton holds the cached User-Agent, User-App,
 * User-Device and Accept-Language values. getDefaultWebKitHeader gathers device and app fields
 * into a map, getDefaultClientHeader adds the User-Agent, and setAppRequestHeader copies the
 * result onto a URLConnection. The static cookie helpers turn cookie maps or the configured
 * defaults into cookie strings, set them for a URL, and then sync (below API 21) or flush the
 * store.
 */
package net.mivonor.net;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.mivonor.manager.ComponentManager;
import net.mivonor.payment.alipay.AlipayManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.LogUtil;

public class RequestHeaderManager {
	public static final String TAG = "RequestHeaderManager";
	
	public static final String USER_AGENT = "User-Agent";
	public static final String USER_APP = "User-App";
	public static final String USER_DEVICE = "User-Device";
	public static final String ACCEPT_LANGUAGE = "Accept-Language";
	
	public static final String TIMEZONE_OFFSET = "TimeZone-Offset";
	
	public static final int COOKIE_DURATION_DAYS = 20 * 365;	// 20 years
	
	/**
	 * Created on the first getInstance call; every later call returns the same object, so the
	 * cached header strings below are shared app-wide.
	 */
	private static RequestHeaderManager instance = null;
	
	/**
	 * Stays null until generateUserAgentIfneeded succeeds, and may still be null if every lookup
	 * failed.
	 */
	private String mDefaultUserAgent = null;
	private String mUserAppHeader = null;
	private String mUserDeviceHeader = null;
	private String mAcceptLanguage = null;
	
	public static RequestHeaderManager getInstance() {
		if (instance == null) {
			instance = new RequestHeaderManager();
		}
		return instance;
	}

	private RequestHeaderManager() {
		// Accept-Language
		mAcceptLanguage = Locale.getDefault().getLanguage();
		if (mAcceptLanguage == null || mAcceptLanguage.length() == 0) {
			mAcceptLanguage = Locale.getDefault().getLanguage();
		}
	}
	
	public void generateUserAgentIfneeded(final Context context) {
		if (mDefaultUserAgent == null) {
			// From API 19 the static WebSettings.getDefaultUserAgent is tried first; any Throwable
			// is swallowed so the WebView-based paths below still get a chance.
			if (Build.VERSION.SDK_INT >= 19) {
				LogUtil.v(TAG, "Generate User-Agent with new API from KitKat (Exclude JellyBean because of it use WebSettingsClassic).");
				try {
					mDefaultUserAgent = getDefaultUserAgentFromNewAPI(context);
				} catch (Throwable t) {}
			}
			if (mDefaultUserAgent == null) {
				// Building WebSettings or a WebView must happen on the main thread, so off the
				// main thread the work is posted there and this method returns before the field is
				// filled in; a caller on a background thread may therefore still read null right
				// afterwards.
				if (Looper.myLooper() == Looper.getMainLooper()) {
					mDefaultUserAgent = getWebViewUserAgent(context);
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {

							mDefaultUserAgent = getWebViewUserAgent(context);
						}
					});
				}
			}
		}
	}
	
	@SuppressWarnings({ "deprecation" })
	private String getWebViewUserAgent(final Context context) {
		String ua = null;
		try {
			// Make WebSettings class constructable
			Constructor<WebSettings> construct = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
			construct.setAccessible(true);
			try {
				WebSettings settings = construct.newInstance(context, null);
				ua = settings.getUserAgentString();
				LogUtil.v(TAG, "Generate User-Agent using reflection.");
			} finally {		
				// Make WebSettings class unconstructable
				construct.setAccessible(false);
			}
		} catch (Throwable t) {
			// Error in WebSettings constructor
			LogUtil.v(TAG, "Generate User-Agent with WebView.");
			// Fallback: builds a real WebView just to read its settings' agent string; if this
			// also fails the method returns null.
			try {
				WebView webView = new WebView(context);
				ua = webView.getSettings().getUserAgentString();
			} catch (Throwable t2) {
				LogUtil.e(TAG, "Fail to get User-Agent using create WebView.", t2);
			}
		}
		return ua;
	}

	/**
	 * Returns a GMT date addDays days from now in the form "day month-abbreviation year HH:mm:ss
	 * GMT", with US month names so the text does not depend on the device locale; a negative
	 * addDays gives a past date.
	 */
	public static String getGMTCookieExpireString(int addDays) {
		SimpleDateFormat sdfGMT = new SimpleDateFormat("d MMM y HH:mm:ss 'GMT'", Locale.US);
		TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");
		sdfGMT.setTimeZone(gmtTimeZone);
		
		Calendar calendarGMT = Calendar.getInstance();
		calendarGMT.setTimeZone(gmtTimeZone);
		calendarGMT.add(Calendar.DATE, addDays);
		
		return sdfGMT.format(calendarGMT.getTime());
	}
	
	public static String getCookie(Context context, String cookieName) {
		String cookie = null;
		
		try {
			// Below API 21 CookieSyncManager must exist before CookieManager is used, so it is
			// created here first.
			if (Build.VERSION.SDK_INT < 21) {
				CookieSyncManager.createInstance(context);
			}
			
			CookieManager cookieMgr = CookieManager.getInstance();
			
			String baseUrl = ComponentManager.getInstance().getBaseUrl();
			String cookieString = cookieMgr.getCookie(baseUrl);
			if (cookieString != null) {
				// The store returns "name=value; name2=value2"; each part is trimmed and matched
				// on the "name=" prefix, so a cookie whose name only starts with cookieName does
				// not match.
				String[] cookies = cookieString.split(";");
				int length = cookies.length;
				for (int i = 0; i < length; i++) {
					String unitCookie = cookies[i].trim();
					if (unitCookie.startsWith(cookieName+"=")) {
						// The limit of 2 keeps any '=' inside the value: "mid=x=y" gives "x=y",
						// and "mid=" gives the empty string rather than null.
						String[] components = unitCookie.split("=", 2);
						if (components.length > 1) {
							cookie = components[1]; 
							break;
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any failure, including a null cookieName, is only logged and null is returned.
			LogUtil.w(TAG, "Failed to get cookie with key: " + cookieName, t);
		}
		return cookie;
	}
	
	/**
	 * Accepts either a list of cookie maps or one map; list items that are not HashMaps and
	 * objects of any other type are skipped, but the store is still synced or flushed at the end.
	 */
	public static void setCookies(Context context, Object objCookie) {
		if (Build.VERSION.SDK_INT < 21) {
			// Pre-act to CookieSyncManager can start
			CookieSyncManager.createInstance(context);
		}
		
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.setAcceptCookie(true);
		
		if (objCookie instanceof ArrayList) {
			Object unitCookie = null;
			ArrayList<?> jarrCookie = (ArrayList<?>)objCookie;
			int length = jarrCookie.size();
			for (int i = 0; i < length; i++) {
				unitCookie = jarrCookie.get(i);
				if (unitCookie instanceof HashMap) {
					HashMap<?, ?> cookieProps = (HashMap<?, ?>)unitCookie;
					setCookie(cookieMgr, cookieProps);
				}
			}
		} else if (objCookie instanceof HashMap) {
			HashMap<?, ?> cookieProps = (HashMap<?, ?>)objCookie;
			setCookie(cookieMgr, cookieProps);
		}
		
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().sync(); 
		} else {
			cookieMgr.flush();
		}
	}
	
	/**
	 * Reads the "key", "value", "url", "domain" and "path" entries of one cookie map; an empty url
	 * falls back to the domain, and any error is logged so one bad map does not stop the others in
	 * setCookies.
	 */
	private static void setCookie(CookieManager cookieMgr, HashMap<?, ?> cookieProps) {
		try {
			String key = DataUtil.getString(cookieProps, "key");
			String value = DataUtil.getString(cookieProps, "value");
			String url = DataUtil.getString(cookieProps, "url");
			String domain = DataUtil.getString(cookieProps, "domain");
			String path = DataUtil.getString(cookieProps, "path");
			String expires = "";
			if (url.length() == 0) {
				url = domain;
			}
			// "expire" is a number of seconds from now (-1 is passed as the default): 3600 gives
			// an Expires time one hour ahead, formatted in GMT with US day and month names. It
			// takes precedence over a ready-made "expires" string.
			if (cookieProps.containsKey("expire")) {
				int expire = DataUtil.getInt(cookieProps, "expire", -1);
				Date expireDate = new Date();
				expireDate.setTime(expireDate.getTime() + (expire * 1000L));
				SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				expires = formatter.format(expireDate);
			} else if (cookieProps.containsKey("expires")) {
				expires = DataUtil.getString(cookieProps, "expires");
			}
			setCookie(cookieMgr, url, domain, key, value, path, expires);
		} catch (Throwable t) {
			LogUtil.e(TAG, "Error on set cookie. " + t.getMessage(), t);
		}
	}
	
	/**
	 * Builds a string such as "k=v; Domain=d; Path=/; Expires=..." where Domain, Path and Expires
	 * are added only when non-null and non-empty; without Expires the store treats it as a session
	 * cookie.
	 */
	private static void setCookie(CookieManager cookieMgr, String url, String domain, String key, String value, String path, String expires) {
		StringBuilder sbCookie = new StringBuilder();
		sbCookie.append(key)
				.append("=")
				.append(value);
		if (domain != null && domain.length() > 0) {
			sbCookie.append("; Domain=").append(domain);
		}
		if (path != null && path.length() > 0) {
			sbCookie.append("; Path=").append(path);
		}
		if (expires != null && expires.length() > 0) {
			sbCookie.append("; Expires=").append(expires);
		}

		// set the cookie
		cookieMgr.setCookie(url, sbCookie.toString());

		if (LogUtil.DEBUG) LogUtil.v(TAG, "Set cookie url: " + url + " domain: " + domain + " key: " + key + " value: " + value + " path: " + path + " expires: " + expires);
	}
	
	public static void setDefaultAppCookies(Context context) {
		LogUtil.i(TAG, "Cookie baseUrl: " + ComponentManager.getInstance().getBaseUrl() + " cookieDomain: " + ComponentManager.getInstance().getCookieDomain());
		
		// When the environment supplies a "cookies" property, it is wrapped under the "cookie" key
		// and handed to ComponentManager.execute instead of setting the built-in defaults.
		Object jojoCookie = ComponentManager.getInstance().getEnvironmentProperty("cookies");
		if (jojoCookie != null) {
			LogUtil.i(TAG, "Set cookie with environment cookies property.");
			try {
				HashMap<String, Object> joCookieExecute = new HashMap<String, Object>();
				joCookieExecute.put("cookie", jojoCookie);
				ComponentManager.getInstance().execute(context, null, joCookieExecute, null);
			} catch (Throwable t) {
				LogUtil.e(TAG, "Error on setDefaultAppCookies.", t);
			}
		} else {
			LogUtil.i(TAG, "Set cookie with default settings.");
			setDefaultAppCookiesWithBaseUrl(context);
		}
	}
	
	private static void setDefaultAppCookiesWithBaseUrl(Context context) {
		if (Build.VERSION.SDK_INT < 21) {
			// Pre-act to CookieSyncManager can start
			CookieSyncManager.createInstance(context);
		}
		CookieManager cookieMgr = CookieManager.getInstance();
		cookieMgr.setAcceptCookie(true);

		String defaultPath = "/";
		String baseUrl = ComponentManager.getInstance().getBaseUrl();
		Object cookieDomain = ComponentManager.getInstance().getCookieDomain();
		
		// The cookie domain may be a list, a single string or absent; each listed domain gets its
		// own full set of default cookies, and with no domain the cookies are set without a Domain
		// attribute.
		if (cookieDomain instanceof ArrayList) {
			ArrayList<?> jarrAPIDomain = (ArrayList<?>)cookieDomain;
			int length = jarrAPIDomain.size();
			for (int i = 0; i < length; i++) {
				String strCookieDomain = (String)jarrAPIDomain.get(i);
				setDefaultAppCookiesWithBaseUrl(context, cookieMgr, baseUrl, strCookieDomain, defaultPath, null);
			}
		} else if (cookieDomain instanceof String) {
			String strCookieDomain = (String)cookieDomain;
			setDefaultAppCookiesWithBaseUrl(context, cookieMgr, baseUrl, strCookieDomain, defaultPath, null);
		} else {
			setDefaultAppCookiesWithBaseUrl(context, cookieMgr, baseUrl, null, defaultPath, null);
		}
		
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.getInstance().sync(); 
		} else {
			CookieManager.getInstance().flush();
		}
	}
	
	/**
	 * Sets the three default cookies with path "/" and the given expires, which is null from the
	 * caller above, so they are session cookies. One try covers all three, so a throw while
	 * setting one skips those after it.
	 */
	private static void setDefaultAppCookiesWithBaseUrl(Context context, CookieManager cookieMgr, String baseUrl, String cookieDomain, String path, String expires) {
		try {
			// dispCd
			setCookie(cookieMgr, baseUrl, cookieDomain, "DISPCD", "40000", path, expires);
			
			// mid
			setCookie(cookieMgr, baseUrl, cookieDomain, "mid", ComponentManager.getInstance().getMID(context), path, expires);
			
			// appenv
			setCookie(cookieMgr, baseUrl, cookieDomain, "appenv", AlipayManager.getAppEnv(context), path, expires);
		} catch (Throwable t) {
			LogUtil.e(TAG, "Error on setDefaultAppCookiesWithBaseUrl.", t);
		}
	}
	
	/**
	 * Returns a new map on each call; the cached fields fill in on first use, "sid" is added only
	 * when the service ID is non-empty, and other values are stored as returned, so they may be
	 * null.
	 */
	public HashMap<String, String> getDefaultWebKitHeader(Context context) {
		HashMap<String, String> requestPros = new HashMap<String, String>();
		
		requestPros.put(USER_APP, getUserAppHeader(context));
		requestPros.put(USER_DEVICE, getUserDeviceHeader(context));
		requestPros.put(ACCEPT_LANGUAGE, getAcceptLanguage());
		requestPros.put(TIMEZONE_OFFSET, getTimeZoneOffset());
		
		// Add Device information
		String mid = ComponentManager.getInstance().getMID(context);
		requestPros.put("mid", mid);
		
		String os = DeviceUtil.getOS();
		requestPros.put("os", os);
		
		String osVersion = DeviceUtil.getOSVersion();
		requestPros.put("osVersion", osVersion);
		
		String appVersion = DeviceUtil.getVersionName(context);
		requestPros.put("appVersion", appVersion);
		
		String deviceID = DeviceUtil.getDeviceID(context);
		requestPros.put("deviceId", deviceID);
		
		String deviceModel = DeviceUtil.getModel();
		requestPros.put("deviceModel", deviceModel);
		
		String deviceType = DeviceUtil.getDeviceType(context);
		requestPros.put("deviceType", deviceType);
		
		String serviceID = ComponentManager.getInstance().getServiceID(context);
		if (serviceID != null && serviceID.length() > 0) {
			requestPros.put("sid", serviceID);
		}
		return requestPros;
	}
	
	/**
	 * Same map as getDefaultWebKitHeader plus User-Agent, whose value is null if no agent could be
	 * generated yet.
	 */
	public HashMap<String, String> getDefaultClientHeader(Context context) throws IllegalAccessException {
		HashMap<String, String> requestPros = getDefaultWebKitHeader(context);
		
		requestPros.put(USER_AGENT, getDefaultUserAgent(context));
		
		return requestPros;
	}
	
	/**
	 * Must run before the connection is opened, because URLConnection rejects request properties
	 * once connected; each call replaces any earlier value of a header with the same name.
	 */
	public void setAppRequestHeader(final Context context, URLConnection conn) throws IllegalAccessException {
		// Add default information
		HashMap<String, String> requestPros = getDefaultClientHeader(context);
		
		//Add to all property
		Iterator<Map.Entry<String, String>> it = requestPros.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = (Map.Entry<String, String>)it.next();
			conn.setRequestProperty(pairs.getKey(), pairs.getValue());
		}
		
		if (LogUtil.DEBUG) LogUtil.v("HttpRequest", "Request Header: " + requestPros);
	}
	
	public void setAcceptLanguage(String acceptLanguage) {
		mAcceptLanguage = acceptLanguage;
	}
	
	public String getAcceptLanguage() {
		return mAcceptLanguage;
	}
	
	public String getUserAppHeader(Context context) {
		// Built once as packageName_android_versionName, e.g. "p_android_1.0.0"; with a null
		// context it becomes "_android_1.0.0", and the fallback text is cached as well.
		if (mUserAppHeader == null) {
			String appId = "";
			String osName = "android";
			String osVersionName = "1.0.0";
			
			try {
				if (context != null) {
					Context appContext = context.getApplicationContext();
					
					PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
					appId = packageInfo.packageName;
					osVersionName = packageInfo.versionName;
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				LogUtil.e(TAG, "Fail to getVersionName.", e);
			}
			mUserAppHeader = appId + "_" + osName + "_" + osVersionName;
		}
		return mUserAppHeader;
	}
	
	public String getUserDeviceHeader(Context context) {
		if (mUserDeviceHeader == null) {
			Display displayObj = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
	        DisplayMetrics dm = new DisplayMetrics();
	        displayObj.getMetrics(dm);
	        
	        // Produces "MODEL/WIDTHxHEIGHT" in pixels for the default display, using Locale.US so
	        // digits stay ASCII; because it is cached, later rotation or display changes do not
	        // alter it.
	        mUserDeviceHeader = String.format(Locale.US, "%s/%dx%d", Build.MODEL, dm.widthPixels, dm.heightPixels);
		}
		return mUserDeviceHeader;
	}
	
	public String getDefaultUserAgent(Context context) throws IllegalAccessException {
		if (mDefaultUserAgent == null) {
			// Triggers generation when needed but may still return null, for example while
			// generation has been posted to the main thread.
			generateUserAgentIfneeded(context);
		}
		return mDefaultUserAgent;
	}
	
	/**
	 * Wraps the API 17 static WebSettings.getDefaultUserAgent; it is only called on API 19 and
	 * above.
	 */
	@TargetApi(17)
	private String getDefaultUserAgentFromNewAPI(Context context) {
	    return WebSettings.getDefaultUserAgent(context);
	}
	
	public static String getTimeZoneOffset() {
		Calendar calendar = new GregorianCalendar();
		TimeZone timeZone = calendar.getTimeZone();
		// The raw offset leaves daylight saving time out.
		int rawOffset = timeZone.getRawOffset();
			
		// Whole hours, truncated toward zero: 19800000 ms (UTC+5:30) gives "5", and -12600000 ms
		// (UTC-3:30) gives "-3".
		String timeZoneOffset = String.valueOf(TimeUnit.HOURS.convert(rawOffset, TimeUnit.MILLISECONDS));
		return timeZoneOffset;
	}
}
