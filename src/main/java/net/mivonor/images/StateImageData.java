package net.mivonor.images;

import android.graphics.drawable.Drawable;

/**
 * One state of a state image: the state number (1 normal, 2 highlighted, 3 selected, 4 disabled),
 * its image url and the drawable loaded for it.
 */
public class StateImageData {

	private int mState;
	private String mUrl;
	private Drawable mDrawable;

	public void setState(int state) {
		mState = state;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
	}
}
