/*
 * Gathers device, OS, app-package and telephony facts through static calls that read the platform
 * on each call, apart from the device id, which loadDeviceID keeps in the "DEVICE" preferences.
 * Package lookups go through getPackageInfo, and telephony lookups go through getTelephonyManager.
 * Each caller catches any Throwable, logs it, and falls back to "" or 0. getCountryIso chains the
 * SIM, network and locale lookups. getDeviceID falls back to loadDeviceID when the system id is
 * empty.
 */
package net.mivonor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, OS, package and SIM facts sent with requests and offered as "@..." system properties.
 * Unavailable values (no SIM, no permission) come back as "".
 */
public class DeviceUtil {
	public static final String TAG = "DeviceUtil";

	private static final String PREF_NAME = "DEVICE";
	private static final String PREF_DEVICE_ID = "deviceId";

	public static String getOS() {
		return "android";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags of 0 ask for no extra sections; only the version name and code are read from
			// the result. Null is returned on any failure.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to get package info.", e);
			return null;
		}
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionName can be null even when the package info was read, so both cases give "".
		return (info != null && info.versionName != null) ? info.versionName : "";
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 stands for "unknown" when the package info could not be read.
		return (info != null) ? info.versionCode : 0;
	}

	/**
	 * "tablet" for large and x-large screens, otherwise "phone".
	 */
	public static String getDeviceType(Context context) {
		// Masking keeps only the size bits. Undefined, small and normal sizes fall below
		// SCREENLAYOUT_SIZE_LARGE and give "phone"; large and x-large give "tablet".
		int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			return "tablet";
		}
		return "phone";
	}

	/**
	 * The system's ANDROID_ID; the id stored by loadDeviceID when the system has none.
	 */
	public static String getDeviceID(Context context) {
		String deviceID = null;
		try {
			// The live system value is returned whenever it is non-empty, so the stored id is used
			// only as a fallback.
			deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to get android id.", e);
		}
		if (deviceID == null || deviceID.length() == 0) {
			deviceID = loadDeviceID(context);
		}
		return deviceID;
	}

	/**
	 * The device id kept in preferences. On first use it is made from ANDROID_ID (or a random UUID)
	 * and saved, so it stays the same afterwards.
	 */
	public static String loadDeviceID(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Once an id is stored, it wins on every later call, even if ANDROID_ID changes
		// afterwards.
		String deviceID = pref.getString(PREF_DEVICE_ID, null);
		if (deviceID == null || deviceID.length() == 0) {
			try {
				deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Throwable e) {
				LogUtil.e(TAG, "Fail to get android id.", e);
			}
			if (deviceID == null || deviceID.length() == 0) {
				// A random UUID is used only when ANDROID_ID is missing or empty. Because it is
				// then saved, it is not regenerated on later calls.
				deviceID = UUID.randomUUID().toString();
			}
			// apply() makes the value visible in memory at once and writes it to disk in the
			// background, so the next call in the same process already finds it.
			pref.edit().putString(PREF_DEVICE_ID, deviceID).apply();
		}
		return deviceID;
	}

	/**
	 * Today's date as "yyyy-MM-dd".
	 */
	public static String getNowDateString() {
		// Locale.US keeps the digits ASCII under any default locale. The date follows the default
		// time zone. A new formatter is made per call because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	private static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getLine1Number(Context context) {
		String number = null;
		try {
			TelephonyManager tm = getTelephonyManager(context);
			if (tm != null) {
				number = tm.getLine1Number();
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to get line1 number.", e);
		}
		// A null number (for example, no SIM or none reported) becomes "".
		return (number != null) ? number : "";
	}

	/**
	 * The line1 number with digits only (no "+", spaces or dashes).
	 */
	public static String getPhoneNumber(Context context) {
		// Every non-digit is dropped: "+82 10-1234-5678" becomes "821012345678". An empty number
		// stays "".
		return getLine1Number(context).replaceAll("[^0-9]", "");
	}

	public static String getSimCountryIso(Context context) {
		String iso = null;
		try {
			TelephonyManager tm = getTelephonyManager(context);
			if (tm != null) {
				iso = tm.getSimCountryIso();
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to get sim country iso.", e);
		}
		return (iso != null) ? iso.toLowerCase(Locale.US) : "";
	}

	/**
	 * The mobile country code (MCC) of the SIM's operator.
	 */
	public static String getSimCountryCode(Context context) {
		String operator = null;
		try {
			TelephonyManager tm = getTelephonyManager(context);
			if (tm != null) {
				operator = tm.getSimOperator();
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to get sim operator.", e);
		}
		// The operator string starts with the three-digit MCC: "310260" gives "310". Anything
		// shorter than three characters gives "".
		return (operator != null && operator.length() >= 3) ? operator.substring(0, 3) : "";
	}

	public static String getNetworkCountryIso(Context context) {
		String iso = null;
		try {
			TelephonyManager tm = getTelephonyManager(context);
			if (tm != null) {
				iso = tm.getNetworkCountryIso();
			}
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to get network country iso.", e);
		}
		return (iso != null) ? iso.toLowerCase(Locale.US) : "";
	}

	/**
	 * Lower-case country: the SIM's, else the network's, else the locale's.
	 */
	public static String getCountryIso(Context context) {
		String iso = getSimCountryIso(context);
		// Fallback order is SIM, then network, then default locale. Each step is tried only when
		// the previous one gave "".
		if (iso.length() == 0) {
			iso = getNetworkCountryIso(context);
		}
		if (iso.length() == 0) {
			// The default locale may have no country, so the result can still be "".
			iso = Locale.getDefault().getCountry().toLowerCase(Locale.US);
		}
		return iso;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Any failure, including NameNotFoundException for an absent package, is reported as
			// not installed.
			context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
