/*
 * Shows a product's snapshot list and lets the user pinch it into a zoomable bitmap copy. The open
 * and close animations depend on whether the initial contents say "from" is "bounce". When a pinch
 * starts over the list, the scale detector sets mListViewScaling. The list's touch listener then
 * copies the list's drawing cache into the zoom image, shows the zoom overlay and forwards the
 * same events to it so the pinch continues there. The overlay hides when the zoom returns to 1 or
 * a release leaves it just above 1. The capture command saves the list as a JPEG.
 */
package net.mivonor.styledo.glb.detail;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import net.mivonor.components.CImageZoomView;
import net.mivonor.components.CRecyclerView;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.ImageUtil;
import net.mivonor.view.photoview.PhotoViewAttacher;

public class ProductSnapshotActivity extends BaseActivity {
    public final static String SNAPSHOT_LIST            = "snapshot_list";
    public final static String SNAPSHOT_ZOOM_LAYOUT     = "snapshot_zoom_layout";
    public final static String SNAPSHOT_ZOOM_IMAGE      = "snapshot_zoom_image";
    public final static String ON_BOUNCE_BACK           = "onBounceBack";
    public final static String EXECUTE_CAPTURE_SNAPSHOT = "execute_capture_snapshot";

    private CRecyclerView mSnapshotList;
    private ComponentView mZoomLayout;
    private CImageZoomView mZoomImageView;
    private PhotoViewAttacher mPhotoViewAttacher;
    private ScaleGestureDetector mDetector;

    /**
     * Set once in onCreate and read again in finish to pick the matching exit animation.
     */
    private boolean mBounce;
    /**
     * True between onScaleBegin and onScaleEnd. Both touch listeners read it.
     */
    private boolean mListViewScaling;
    /**
     * Last scale seen by the matrix listener, starting at 1, so a change back to 1 can be
     * detected.
     */
    private float   mZoomScale = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBounce = "bounce".equals(getInitialContents().get("from"));

        if( mBounce ) {
            overridePendingTransition(R.anim.push_bottom_enter, R.anim.push_bottom_exit);
        } else {
            overridePendingTransition(R.anim.grow_in, 0);
        }

        mZoomLayout = getComponentWithID(SNAPSHOT_ZOOM_LAYOUT);
        // Components are looked up by id and may be absent, so each is null-checked. The overlay
        // starts hidden until a pinch shows it.
        if( mZoomLayout != null ) {
            mZoomLayout.setVisibility(View.GONE);
        }

        mZoomImageView = (CImageZoomView) getComponentWithID(SNAPSHOT_ZOOM_IMAGE);
        if(mZoomImageView!=null) {

            // The attacher supplies the current scale and does the actual zoom and drag touch
            // handling.
            mPhotoViewAttacher = (PhotoViewAttacher) mZoomImageView.getIPhotoViewImplementation();

            mZoomImageView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(ImageView imageView, RectF rectf) {
                    float scale = mPhotoViewAttacher.getScale();
                    // Hides the overlay only on a change into scale 1, for example 1.4 to 1. A
                    // freshly shown overlay still at 1 stays visible.
                    if( scale == 1f && mZoomScale != 1f && mZoomLayout.getVisibility() != View.GONE) {
                        mZoomLayout.setVisibility(View.GONE);
                    }
                    mZoomScale = scale;
                }
            });

            mZoomImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (MotionEvent.ACTION_CANCEL == event.getAction() || MotionEvent.ACTION_UP == event.getAction()) {
                        float           scale   = mPhotoViewAttacher.getScale();

                        // A release at, say, 1.05 snaps back to 1 and closes the overlay, while
                        // 1.2 stays zoomed. This is skipped during a list pinch so forwarded
                        // events don't close the overlay mid-gesture.
                        if (!mListViewScaling && (scale > 1f && scale < 1.1f)) {
                            mZoomImageView.setScale(1f);
                            if( mZoomLayout.getVisibility() != View.GONE ) {
                                mZoomLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Every event still goes to the attacher so normal zoom and drag keep working.
                    return mPhotoViewAttacher.onTouch(v, event);
                }
            });
        }

        mSnapshotList = (CRecyclerView) getComponentWithID(SNAPSHOT_LIST);
        if(mSnapshotList!=null) {

            mDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Only the begin and end callbacks matter. Returning true accepts every scale
                    // step.
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    mListViewScaling = true;
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                    try {
                        mListViewScaling = false;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });

            mSnapshotList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // The detector sees the event first so mListViewScaling is current before
                        // it is checked.
                        mDetector.onTouchEvent(event);
                        if (mListViewScaling) {

                            // Once the overlay is up, later pinch events go straight to the zoom
                            // image.
                            if (mZoomLayout.getVisibility() == View.VISIBLE) {
                                mZoomImageView.dispatchTouchEvent(event);
                            } else {
                                // Show a zoomable copy of the list while pinching
                                mSnapshotList.setDrawingCacheEnabled(true);
                                mSnapshotList.buildDrawingCache(true);
                                Bitmap bitmap = mSnapshotList.getDrawingCache();
                                // Null when no cache could be built. The overlay then stays hidden
                                // and the next event tries again.
                                if(bitmap != null) {
                                    mZoomLayout.setVisibility(View.VISIBLE);
                                    // The cache bitmap is dropped when caching is disabled below,
                                    // so a mutable copy is shown instead.
                                    mZoomImageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                                    mZoomImageView.dispatchTouchEvent(event);
                                }
                                mSnapshotList.setDrawingCacheEnabled(false);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Returning false lets the list keep its own scrolling.
                    return false;
                }
            });
        }
    }

    @Override
    public void finish() {
        // The transition is set after super.finish so it replaces the default exit animation.
        super.finish();

        if( mBounce ) {
            overridePendingTransition(R.anim.push_top_enter, R.anim.push_top_exit);
        } else {
            overridePendingTransition(0, R.anim.shrink_out);
        }
    }

    @Override
    public boolean onExecute(ComponentView from, Object execute, Object contents) {
        // String commands are accepted here, and capture is handled locally. Every other string
        // and every non-string command returns whatever the base class decides.
        boolean accept=false;

        if( execute instanceof String ) {
            accept=true;

            if( EXECUTE_CAPTURE_SNAPSHOT.equals(execute)) {
                captureSnapshot();
            }
            else {
                accept = super.onExecute(from, execute, contents);
            }
        }
        else {
            accept = super.onExecute(from, execute, contents);
        }

        return accept;
    }


    public void captureSnapshot() {
        // The file name is the current time in milliseconds plus ".jpg", so each capture gets a
        // new name.
        ImageUtil.captureView(mSnapshotList, "styledo", String.valueOf(System.currentTimeMillis())+".jpg");
    }
}//end of ProductSnapshotActivity
