package net.mivonor.images;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import net.mivonor.util.LogUtil;

/**
 * BitmapDrawable that counts how often it is cached and displayed, and recycles its bitmap once it
 * has been displayed and is neither cached nor displayed any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	static final String TAG = "RecyclingBitmapDrawable";

	private int mCacheRefCount = 0;
	private int mDisplayRefCount = 0;

	private boolean mHasBeenDisplayed;

	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	/**
	 * Notify the drawable that the displayed state has changed. Internally a count is kept so that
	 * the drawable knows when it is no longer being displayed.
	 */
	public void setIsDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				mDisplayRefCount++;
				mHasBeenDisplayed = true;
			} else {
				mDisplayRefCount--;
			}
		}
		checkState();
	}

	/**
	 * Notify the drawable that the cache state has changed. Internally a count is kept so that the
	 * drawable knows when it is no longer being cached.
	 */
	public void setIsCached(boolean isCached) {
		synchronized (this) {
			if (isCached) {
				mCacheRefCount++;
			} else {
				mCacheRefCount--;
			}
		}
		checkState();
	}

	private synchronized void checkState() {
		// A bitmap that was never displayed is kept, so evicting a drawable that is still waiting
		// to be shown does not recycle it.
		if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed && hasValidBitmap()) {
			LogUtil.d(TAG, "No longer being used or cached so recycling. " + toString());
			getBitmap().recycle();
		}
	}

	private synchronized boolean hasValidBitmap() {
		Bitmap bitmap = getBitmap();
		return bitmap != null && !bitmap.isRecycled();
	}
}
