/*
 * Turns an ImageView into a zoomable, pannable photo view by handing all image and touch work to a
 * PhotoViewAttacher. Each setter passes its value to the current attacher and also keeps it in a
 * nullable field. When the view is detached, the attacher is cleaned up. On the next attach, init
 * builds a new attacher, and restoreSettings replays every kept field onto it, so the zoom limits,
 * the listeners and the scale type outlive the detach.
 */
package net.mivonor.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import uk.co.senab.photoview.IPhotoView;

/**
 * ImageView with pinch zoom, double-tap zoom and panning. The work is done by its
 * {@link PhotoViewAttacher}, which getIPhotoViewImplementation returns; the attacher is made anew
 * when the view is attached again after a detach.
 */
public class PhotoView extends ImageView {

    /**
     * Replaced by init whenever it is null or no longer reports an image view.
     */
    private PhotoViewAttacher mAttacher;

    /**
     * No initializer on purpose: field initializers run after ImageView's constructor, so an
     * initializer would wipe a scale type stored while that constructor ran.
     */
    private ScaleType mPendingScaleType;

    private ScaleType mScaleType;
    /**
     * Each null means "never set", so restoreSettings leaves the attacher's own value in place.
     */
    private Float mMinimumScale;
    private Float mMediumScale;
    private Float mMaximumScale;
    private Boolean mZoomable;
    private PhotoViewAttacher.OnViewTapListener mViewTapListener;
    private PhotoViewAttacher.OnMatrixChangedListener mMatrixChangeListener;
    private OnLongClickListener mLongClickListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // Goes to super because the override only records the type for the attacher; the ImageView
        // itself must draw with MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        init();
    }

    protected void init() {
        if (mAttacher == null || mAttacher.getImageView() == null) {
            mAttacher = new PhotoViewAttacher(this);
            restoreSettings();
        }

        // A scale type set while ImageView's constructor ran (before the attacher existed).
        if (mPendingScaleType != null) {
            setScaleType(mPendingScaleType);
            mPendingScaleType = null;
        }
    }

    private void restoreSettings() {
        // The minimum and maximum are first set only when they already lie on the right side of
        // the attacher's current medium, then all three are set again. For example, if the
        // attacher's medium were 1.75 and the kept values were 0.5, 2 and 4, the first two calls
        // set 0.5 and 4, so setting the medium to 2 then fits between them.
        if (mMinimumScale != null && mMinimumScale < mAttacher.getMediumScale()) {
            mAttacher.setMinimumScale(mMinimumScale);
        }
        if (mMaximumScale != null && mMaximumScale > mAttacher.getMediumScale()) {
            mAttacher.setMaximumScale(mMaximumScale);
        }
        if (mMediumScale != null) mAttacher.setMediumScale(mMediumScale);
        if (mMinimumScale != null) mAttacher.setMinimumScale(mMinimumScale);
        if (mMaximumScale != null) mAttacher.setMaximumScale(mMaximumScale);
        if (mZoomable != null) mAttacher.setZoomable(mZoomable);
        if (mViewTapListener != null) mAttacher.setOnViewTapListener(mViewTapListener);
        if (mMatrixChangeListener != null) mAttacher.setOnMatrixChangeListener(mMatrixChangeListener);
        if (mLongClickListener != null) mAttacher.setOnLongClickListener(mLongClickListener);
        if (mScaleType != null) mAttacher.setScaleType(mScaleType);
    }

    public IPhotoView getIPhotoViewImplementation() {
        return mAttacher;
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    public void setMinimumScale(float minimumScale) {
        mAttacher.setMinimumScale(minimumScale);
        // Stored only after the attacher accepts the value, so a call that throws leaves nothing
        // to replay.
        mMinimumScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        mAttacher.setMediumScale(mediumScale);
        mMediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        mAttacher.setMaximumScale(maximumScale);
        mMaximumScale = maximumScale;
    }

    public void setScale(float scale) {
        // Not kept, so a new attacher after a reattach does not get this scale back.
        mAttacher.setScale(scale);
    }

    public void setZoomable(boolean zoomable) {
        mAttacher.setZoomable(zoomable);
        mZoomable = zoomable;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mAttacher.setOnViewTapListener(listener);
        mViewTapListener = listener;
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener) {
        mAttacher.setOnMatrixChangeListener(listener);
        mMatrixChangeListener = listener;
    }

    /**
     * The attacher takes the touches, so it also reports the long clicks.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        mAttacher.setOnLongClickListener(l);
        mLongClickListener = l;
    }

    /**
     * The view itself keeps the MATRIX scale type the attacher draws with; the asked type is the
     * attacher's (getIPhotoViewImplementation().getScaleType()).
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        // ImageView's constructor can call setScaleType before the attacher exists; init applies
        // the pending type once it does.
        if (mAttacher != null) {
            mAttacher.setScaleType(scaleType);
        } else {
            mPendingScaleType = scaleType;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The null check covers ImageView's constructor setting an XML source image before init
        // has run.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The attacher is dropped here; onAttachedToWindow replaces it through init.
        mAttacher.cleanup();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        init();
        super.onAttachedToWindow();
    }
}
