package net.mivonor.view.photoview;

import android.widget.ImageView;

/**
 * Zoom, pan and tap handling for an ImageView, done by the PhotoView library's attacher
 * (uk.co.senab.photoview); its listener interfaces (OnViewTapListener, OnMatrixChangedListener,
 * ...) are reached through this class.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Told the image view and its displayed rectangle whenever the display matrix changes.
     */
    public interface OnMatrixChangedListener {
        void onMatrixChanged(ImageView imageView, android.graphics.RectF rect);
    }

    public void setOnMatrixChangeListener(final OnMatrixChangedListener listener) {
        super.setOnMatrixChangeListener(listener == null ? null : new uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener() {
            @Override
            public void onMatrixChanged(android.graphics.RectF rect) {
                listener.onMatrixChanged(getImageView(), rect);
            }
        });
    }
}
