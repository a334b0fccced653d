package GalteMex.photoview.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image view. The pinch, double-tap zoom and pan come from the PhotoView library this
 * package was taken from (uk.co.senab.photoview); the tap listener of this package's
 * PhotoViewAttacher is accepted by the inherited setOnViewTapListener.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
