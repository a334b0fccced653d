/*
 * A fragment form of the snapshot screen, hosted by ProductDetailActivity, which it registers with
 * on attach. It starts shifted down by the device height so it sits off-screen until the host
 * moves it. It reuses the activity's pinch-to-zoom overlay: a pinch over the list copies the
 * list's drawing cache into a zoom image and forwards events to it, and the overlay hides on a
 * return to scale 1 or a release just above 1. A "close" order from a map command resets the zoom
 * through the host. Helpers let the host track visibility, scroll the list to the top and show or
 * hide the header and close button.
 */
package net.mivonor.styledo.glb.detail;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.util.HashMap;

import net.mivonor.components.CFragment;
import net.mivonor.components.CImageView;
import net.mivonor.components.CImageZoomView;
import net.mivonor.components.CRecyclerView;
import net.mivonor.components.ComponentView;
import net.mivonor.util.DataUtil;
import net.mivonor.util.ImageUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.view.photoview.PhotoViewAttacher;

public class ProductSnapshotFragment  extends CFragment {
    public final static String SNAPSHOT_LIST            = "snapshot_list";
    public final static String SNAPSHOT_BTN_CLOSE       = "snapshot_btn_close";
    public final static String SNAPSHOT_ZOOM_LAYOUT     = "snapshot_zoom_layout";
    public final static String SNAPSHOT_ZOOM_IMAGE      = "snapshot_zoom_image";
    public final static String ON_BOUNCE_BACK           = "onBounceBack";
    public final static String EXECUTE_CAPTURE_SNAPSHOT = "execute_capture_snapshot";

    private CRecyclerView mSnapshotList;
    private ComponentView mZoomLayout;
    private CImageZoomView mZoomImageView;
    /**
     * Found only when the snapshot list exists, so it may stay null.
     */
    private CImageView closeButton;
    private PhotoViewAttacher mPhotoViewAttacher;
    private ScaleGestureDetector mDetector;

    private boolean mBounce;
    private boolean mListViewScaling;
    private float   mZoomScale = 1f;
    /**
     * Created in onCreateView with "from" set to "bounce", and released in onDetach.
     */
    private HashMap defaultContents;

    /**
     * Only stored and returned here. The host sets it.
     */
    private boolean visibleState;

    @Override
    public void onDetach() {
        super.onDetach();

        // defaultContents is still null if the fragment detaches before onCreateView ran. The
        // catch absorbs the resulting NullPointerException.
        try {
            defaultContents.clear();
            defaultContents = null;
        }
        catch(Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be ProductDetailActivity; any other host throws
        // ClassCastException.
        ProductDetailActivity activ = (ProductDetailActivity)getActivity();
        activ.setFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // With zero duration the animator sets translationY to the device height at once, placing
        // the view just below the screen. The interpolator has no visible effect.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(view, "translationY", UIUtil.getDeviceHeight(getActivity()));
        oa1.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.setDuration(0);
        oa1.start();

        mBounce = "bounce".equals(getInitialContents().get("from"));
        defaultContents = new HashMap();
        defaultContents.put("from", "bounce");

        // Any component may be missing from the layout, so each is null-checked. The overlay
        // starts hidden.
        mZoomLayout = getComponentWithID(SNAPSHOT_ZOOM_LAYOUT);
        if( mZoomLayout != null ) {
            mZoomLayout.setVisibility(View.GONE);
        }

        mZoomImageView = (CImageZoomView) getComponentWithID(SNAPSHOT_ZOOM_IMAGE);
        if(mZoomImageView!=null) {

            mPhotoViewAttacher = (PhotoViewAttacher) mZoomImageView.getIPhotoViewImplementation();

            mZoomImageView.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(ImageView imageView, RectF rectf) {
                    float scale = mPhotoViewAttacher.getScale();
                    // Hides the overlay only on a change into scale 1, such as 1.3 to 1, not on
                    // every matrix update at 1.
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

                        // A release at 1.05 snaps back to 1 and hides the overlay, while 1.5 stays
                        // zoomed. This is skipped during a list pinch so forwarded events don't
                        // close it.
                        if (!mListViewScaling && (scale > 1f && scale < 1.1f)) {
                            mZoomImageView.setScale(1f);
                            if( mZoomLayout.getVisibility() != View.GONE ) {
                                mZoomLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The attacher still receives every event, so drag and zoom keep working.
                    return mPhotoViewAttacher.onTouch(v, event);
                }
            });
        }

        mSnapshotList = (CRecyclerView) getComponentWithID(SNAPSHOT_LIST);
        if(mSnapshotList!=null) {

            mDetector = new ScaleGestureDetector(getActivity(), new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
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
                        // Feeding the detector first keeps mListViewScaling current before it is
                        // tested.
                        mDetector.onTouchEvent(event);

                        if( mListViewScaling ) {
                            if (mZoomLayout.getVisibility() == View.VISIBLE) {
                                mZoomImageView.dispatchTouchEvent(event);
                            } else {
                                // Show a zoomable copy of the list while pinching
                                mSnapshotList.setDrawingCacheEnabled(true);
                                mSnapshotList.buildDrawingCache(true);
                                Bitmap bitmap = mSnapshotList.getDrawingCache();
                                // Without a cache bitmap the overlay stays hidden and the next
                                // event tries again.
                                if (bitmap != null) {
                                    mZoomLayout.setVisibility(View.VISIBLE);
                                    // Caching is turned off right after, which drops the cache
                                    // bitmap, so the image gets its own mutable copy.
                                    mZoomImageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), true));
                                    mZoomImageView.dispatchTouchEvent(event);
                                }
                                mSnapshotList.setDrawingCacheEnabled(false);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves the list's own scrolling active.
                    return false;
                }
            });

            closeButton = (CImageView)getComponentWithID(SNAPSHOT_BTN_CLOSE);
        }
        return view;
    }

    @Override
    public boolean onExecute(ComponentView from, Object execute, Object contents) {
        // String commands are accepted, with capture handled here. A map whose "order" is "close"
        // is also handled here. Everything else returns the base class's answer.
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
        else if( execute instanceof HashMap ) {
            HashMap hashExe = (HashMap)execute;
            String command = DataUtil.getString(hashExe, "order");
            if ("close".equals(command)) {
                ProductDetailActivity activ = (ProductDetailActivity)getActivity();
                // After the host's zeroPositionFragmentView, zoom and overlay are reset so the
                // next showing starts unzoomed.
                activ.zeroPositionFragmentView();
                if (mZoomImageView != null) mZoomImageView.setScale(1f);
                if (mZoomLayout != null) mZoomLayout.setVisibility(View.GONE);
                accept=true;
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
        // The file name is the current time in milliseconds plus ".jpg".
        ImageUtil.captureView(mSnapshotList, "stylewish", String.valueOf(System.currentTimeMillis())+".jpg");
    }

    public void setVisibleState(boolean flag) {
        visibleState = flag;
    }

    public boolean getVisibleState() {
        return visibleState;
    }

    /**
     * Requires that onCreateView found the list; otherwise this throws NullPointerException.
     */
    public void setScrollPositionInit() {
        mSnapshotList.scrollToPosition(0);
    }

    /**
     * state is a View visibility constant such as View.GONE. The close button follows it only when
     * the list has a header view.
     */
    public void setHeaderVisibleState(int state) {
        if (mSnapshotList.getHeaderView() != null ) {
            mSnapshotList.getHeaderView().setVisibility(state);
            if (closeButton != null) closeButton.setVisibility(state);
        }
    }

}//end of ProductSnapshotFragment
