package net.mivonor.images;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;

import net.mivonor.util.LogUtil;

public class BitmapMemoryCache {

	public static final String TAG = "BitmapMemoryCache";

	/**
	 * 1024 * 10 * 4 = 40,960 KB, which is 40 MB. It is in kilobytes to match the unit sizeOf
	 * returns.
	 */
	private static final int MAX_MEM_CACHE_KILOBYTES = 1024 * 10 * 4; // 40
																		// MB

	static final int BUILD_VERSION = android.os.Build.VERSION.SDK_INT;

	LruCache<String, BitmapDrawable> mLruCache;

	public static int getDefaultCacheSize() {
		return getCacheSizePercent(0.25f);
	}

	/**
	 * Returns the default cache size based on the total available RAM and the given percentage allocated to the cache. The maximum will be 40MB.
	 *
	 * @param percent
	 *            The percentage of available RAM to dedicate to the memory cache. The value provided must be a value between 0.01 and 0.8, or 1% to 80%.
	 * @return The memory cache size in kilobytes.
	 */
	public static int getCacheSizePercent(float percent) {
		if (percent < 0.01f || percent > 0.8f) {
			// An out-of-range percentage gives the maximum size, not an error.
			return MAX_MEM_CACHE_KILOBYTES;
		}
		// Return the approximate size in kilobytes
		int cacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		if (cacheSize > MAX_MEM_CACHE_KILOBYTES) {
			return MAX_MEM_CACHE_KILOBYTES;
		}

		return cacheSize;
	}

	/**
	 * 생성자
	 */
	public BitmapMemoryCache() {
		this(getDefaultCacheSize());
	}

	public BitmapMemoryCache(int cacheSize) {

		// cacheSize is in kilobytes because sizeOf reports each entry in kilobytes.
		mLruCache = new LruCache<String, BitmapDrawable>(cacheSize) {

			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
				// Runs on eviction and on replacement under the same key. The old drawable is
				// marked as no longer cached and its callback is cleared.
				if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
					((RecyclingBitmapDrawable) oldValue).setIsCached(false);
					oldValue.setCallback(null);
				}
			}

			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				
				int bitmapSize = getBitmapSize(value) / 1024;
				// Bitmaps under 1 KB count as 1, so every entry takes up some of the budget.
				if (0 == bitmapSize) {
					bitmapSize = 1;
				}
				return bitmapSize;
			}
		};
	}

	/**
	 * Get the size in bytes of a bitmap in a BitmapDrawable. Note that from Android 4.4 (KitKat) onward this returns the allocated memory size of the bitmap which can be larger than the actual
	 * bitmap data byte count (in the case it was re-used).
	 *
	 * @param value
	 * @return size in bytes
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();

		if (BUILD_VERSION >= Build.VERSION_CODES.KITKAT) {
			// From KitKat on, this is the allocated size, which can exceed the pixel data of a
			// reused bitmap.
			return bitmap.getAllocationByteCount();
		}

		if (BUILD_VERSION >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}

		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * Gets the memory cache value associated with the key.
	 *
	 * @param key
	 * @return value
	 */
	public BitmapDrawable get(String key) {
		return mLruCache.get(key);
	}

	/**
	 * Adds a bitmap drawable and key to the memory cache.
	 *
	 * @param key
	 * @param drawable
	 */
	public void put(String key, BitmapDrawable drawable) {
		mLruCache.put(key, drawable);

		// Marked only after put, so replacing the same key first un-marks the old drawable in
		// entryRemoved.
		if (RecyclingBitmapDrawable.class.isInstance(drawable)) {
			((RecyclingBitmapDrawable) drawable).setIsCached(true);
		}
	}

	/**
	 * Clears the memory cache
	 */
	public synchronized void clearCache() {
		LogUtil.w(TAG, "Clear bitmap memory cache");
		mLruCache.evictAll();
	}
}
