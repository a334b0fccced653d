package GalteMex.photoview.photoview;

import android.widget.ImageView;

/**
 * The PhotoView library's attacher under this package's name, with its tap listener.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Called with the tapped view and the tap position in view coordinates.
     */
    public interface OnViewTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener {
    }
}
