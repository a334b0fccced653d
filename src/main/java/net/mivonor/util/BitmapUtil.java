package net.mivonor.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {
	public static final String TAG = "BitmapUtil";

	/**
	 * A blurred copy of bitmap (three box-blur passes of the given radius, close to a Gaussian
	 * blur). The source is left unchanged; null when it can't be made.
	 */
	public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			if (radius > 0 && w > 0 && h > 0) {
				int[] temp = new int[w * h];
				for (int pass = 0; pass < 3; pass++) {
					boxBlur(pixels, temp, w, h, radius, true);
					boxBlur(temp, pixels, w, h, radius, false);
				}
			}
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			result.setPixels(pixels, 0, w, 0, 0, w, h);
			return result;
		} catch (Throwable e) {
			LogUtil.e(TAG, "Fail to blur bitmap.", e);
			return null;
		}
	}

	// One box-blur pass along rows (horizontal) or columns; edges repeat the border pixel.
	private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				int p = src[index(line, clamp(i, length), w, horizontal)];
				a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				dst[index(line, i, w, horizontal)] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				int out = src[index(line, clamp(i - radius, length), w, horizontal)];
				int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
