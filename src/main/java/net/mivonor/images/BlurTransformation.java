package net.mivonor.images;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import net.mivonor.util.BitmapUtil;

/**
 * Glide transformation that blurs the loaded bitmap with the given radius (in pixels).
 */
public class BlurTransformation extends BitmapTransformation {

	private final Context mContext;
	private final int mRadius;

	public BlurTransformation(Context context, int radius) {
		super(context);
		mContext = context.getApplicationContext();
		mRadius = radius;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap blurred = BitmapUtil.blurBitmap(mContext, toTransform, mRadius);
		// When the blur can't be made the image is shown as loaded.
		return blurred != null ? blurred : toTransform;
	}

	@Override
	public String getId() {
		return "net.mivonor.images.BlurTransformation(radius=" + mRadius + ")";
	}
}
