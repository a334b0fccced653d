package net.mivonor.util;

import android.util.Base64;

/**
 * Base64 text for byte data (no line wrapping), handed on to android.util.Base64.
 */
public class Base64Util {

	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		if (data == null) {
			return null;
		}
		return Base64.decode(data, Base64.DEFAULT);
	}
}
