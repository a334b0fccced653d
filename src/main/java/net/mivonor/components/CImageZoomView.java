/*
 * A zoomable image view that also acts as a ComponentView by forwarding each component call to an
 * ImageZoomViewComponent, which the constructor chain creates through allocate. The component's
 * setProperties turns the "zoom" property into minimum, medium and maximum scales, or switches
 * zooming off. It also attaches tap and long-click handling when "execute" or "onLongClick" is
 * present. Image sizing happens in two places: setImageDrawable can grow a match-parent,
 * wrap-content layout to fit the image, and onMeasure forces an exact height from the image's
 * aspect ratio after setAdjustHeight(true).
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.view.photoview.PhotoView;
import net.mivonor.view.photoview.PhotoViewAttacher;

public class CImageZoomView extends PhotoView implements ComponentView
{
    /**
     * Set by allocate, which the three-argument constructor calls and the other constructors
     * reach, so the delegate methods below use it without null checks.
     */
    private ImageZoomViewComponent mComponent;

    /**
     * Read only in onMeasure; false by default, so measuring is left to PhotoView until
     * setAdjustHeight(true) is called.
     */
    private boolean mAdjustHeight;

    @SuppressWarnings("UnusedDeclaration")
    public CImageZoomView(Context context)
    {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CImageZoomView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CImageZoomView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        allocate(context);
    }

    /**
     * Answers false for every direction, so a parent asking whether this view can scroll sideways
     * is always told it cannot.
     */
    @Override
    public boolean canScrollHorizontally(int direction) // ViewPager 사용 시 image scroll compatibility
    {
        return false;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        mComponent.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        mComponent.onDetachedFromWindow(this);
    }

    public void setAdjustHeight(boolean adjustHeight)
    {
        mAdjustHeight = adjustHeight;
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        // Resizing happens only for a non-null drawable whose layout params are exactly
        // MATCH_PARENT wide and WRAP_CONTENT tall; every other case goes straight to the
        // superclass call.
        if (drawable != null)
        {
            ViewGroup.LayoutParams lp = getLayoutParams();

            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                // wrap height layout to adjust height.
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();

                // A zero intrinsic dimension would divide by zero in the scale below, so the
                // resize is skipped.
                if (intrinsicWidth != 0 && intrinsicHeight != 0)
                {
                    // Fits the image to the current width, rounded to the nearest pixel: width
                    // 1080 with a 540x300 image gives scale 2.0 and height 600. Before layout
                    // getWidth() is 0, so height is 0 and Math.max keeps the intrinsic 300; the
                    // max also stops the height from falling below the image's own height.
                    double scale = (double) getWidth() / intrinsicWidth;
                    int height = (int) (intrinsicHeight * scale + 0.5);
                    lp.height = Math.max(height, intrinsicHeight);
                    setLayoutParams(lp);
                }
            }
        }

        // mComponent is null for any call made before allocate runs, so corner rounding applies
        // only once the component exists and reports shouldRoundCorner.
        super.setImageDrawable(mComponent != null && mComponent.shouldRoundCorner() ? UIUtil.getRoundedImageDrawable
                (this, drawable, mComponent.getRoundCorner()) : drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (mAdjustHeight)
        {
            Drawable drawable = getDrawable();

            if (drawable != null)
            {
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();

                if (intrinsicWidth != 0 && intrinsicHeight != 0)
                {
                    // Height is width divided by the aspect ratio, truncated: a 1080 width with a
                    // 400x300 image gives ratio 1.333 and an exact height of 810. The width is
                    // taken from the spec size whatever its mode.
                    float ratio = (float) intrinsicWidth / intrinsicHeight;
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void allocate(@NonNull Context context)
    {
        mComponent = new ImageZoomViewComponent(context);
    }

    @Override
    public void initialize(ViewGroup container, HashMap jo, Object data, ComponentEventListener listener)
    {
        mComponent.initialize(this, container, jo, data, listener);
    }

    @Override
    public void destroy()
    {
        // The component is torn down before the PhotoViewAttacher is cleaned up; the cast means
        // getIPhotoViewImplementation must return a PhotoViewAttacher.
        if (mComponent != null) mComponent.destroy(this);

        PhotoViewAttacher photoViewAttacher = (PhotoViewAttacher) getIPhotoViewImplementation();
        photoViewAttacher.cleanup();
    }

    @Override
    public Component getComponentHandler()
    {
        return mComponent;
    }

    @Override
    public ComponentEventListener getListener()
    {
        return mComponent.getListener();
    }

    @Override
    public void setListener(@Nullable ComponentEventListener listener)
    {
        mComponent.setListener(listener);
    }

    @Override
    public HashMap getProperties()
    {
        return mComponent.getProperties();
    }

    @Override
    public void setProperties(@NonNull HashMap properties, @Nullable ViewGroup container)
    {
        mComponent.setProperties(this, properties, container);
    }

    @Override
    public void applyProperties(@NonNull HashMap jo)
    {
        mComponent.applyProperties(jo);
    }

    @Override
    public Object getContents()
    {
        return mComponent.getContents();
    }

    @Override
    public void setContents(@NonNull Object data)
    {
        mComponent.setContents(this, data);
    }

    @Override
    public void updateContents(@NonNull Object data)
    {
        mComponent.updateContents(this, data);
    }

    @Override
    public void applyContents(@NonNull Object data)
    {
        // Passes the component's current contents alongside the new data.
        mComponent.applyContents(this, mComponent.getContents(), data);
    }

    @Override
    public void clearContents()
    {
        mComponent.clearContents(this);
    }

    @Override
    public void loadData()
    {
        mComponent.loadData(this);
    }

    @Override
    public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> input, @Nullable Object identifier)
    {
        mComponent.loadData(this, dataUri, input, identifier);
    }

    @Override
    public void loadAction(@NonNull String actionUri, @Nullable HashMap args, @Nullable Object data)
    {
        mComponent.loadAction(this, actionUri, args, data);
    }

    @Override
    public void execute()
    {
        mComponent.execute(this);
    }

    @Override
    public void execute(@NonNull Object directive)
    {
        mComponent.execute(this, directive);
    }

    @Override
    public void order(@NonNull String cmd, @Nullable Object data, @Nullable Object orderer)
    {
        mComponent.order(this, cmd, data, orderer);
    }

    @Override
    public void refresh()
    {
        mComponent.refresh(this);
    }

    @Override
    public void update()
    {
        mComponent.update(this);
    }

    @Override
    public void reload()
    {
        mComponent.reload(this);
    }

    @Override
    public void reset()
    {
        mComponent.reset(this);
    }

    @Override
    public boolean isDataLoaded()
    {
        return mComponent.isDataLoaded();
    }

    @Override
    public String getID()
    {
        return mComponent.getID();
    }

    @Override
    public String getName()
    {
        return mComponent.getName();
    }

    @Override
    public HashMap getTemplate(@NonNull String templateID)
    {
        return mComponent.getTemplate(templateID);
    }

    @Override
    public ComponentView findChildComponentWithID(@NonNull String queryID)
    {
        return mComponent.findChildComponentWithID(this, queryID);
    }

    @Override
    public ComponentView findComponent(@NonNull String queryID)
    {
        return mComponent.findComponent(this, queryID);
    }

    @Override
    public int getSortType()
    {
        return mComponent.getSortType();
    }

    @Override
    public void cancelRequests()
    {
        mComponent.cancelRequests(this);
    }

    @Override
    public void cancelImageRequests()
    {
        mComponent.cancelImageRequests(this);
    }

    /**
     * Adds zoom settings, a "scale" command and debounced taps to the image component, casting the
     * ComponentView it receives to CImageZoomView.
     */
    public static class ImageZoomViewComponent extends CImageView.ImageViewComponent
            implements PhotoViewAttacher.OnViewTapListener
    {
        public ImageZoomViewComponent(Context context)
        {
            super(context);
        }

        @Override
        public void setProperties(ComponentView me, HashMap jo, ViewGroup container)
        {
            super.setProperties(me, jo, container);

            CImageZoomView zoomView = (CImageZoomView) me;

            // A map value sets the three scales; any other value is read as a boolean, where true
            // leaves zooming on with the scales the view already has.
            Object zoom = mProperties.get("zoom");
            if (zoom instanceof HashMap)
            {
                HashMap zoomData = (HashMap) zoom;

                // Missing keys fall back to 1.0, 1.75 and 3.0.
                float min = DataUtil.getFloat(zoomData, "min", 1.0f);
                float mid = DataUtil.getFloat(zoomData, "mid", 1.75f);
                float max = DataUtil.getFloat(zoomData, "max", 3.0f);

                // A medium scale not strictly between min and max becomes their midpoint: min 1,
                // mid 4, max 3 gives 1 + (3 - 1) / 2 = 2.
                if (mid <= min || mid >= max) mid = (min + (max - min) / 2);

                zoomView.setMinimumScale(min);
                zoomView.setMediumScale(mid);
                zoomView.setMaximumScale(max);
            }
            else if (!DataUtil.getBoolean(mProperties, "zoom")) // zoom is not set or disabled.
                zoomView.setZoomable(false);

            // Listeners are only attached here, never removed, so a later call without these keys
            // leaves earlier ones in place.
            if (mProperties.containsKey("execute")) zoomView.setOnViewTapListener(this);
            if (mProperties.containsKey("onLongClick")) zoomView.setOnLongClickListener(this);
        }

        @Override
        public void order(ComponentView me, String cmd, Object data, Object orderer)
        {
            // Every command reaches the superclass first; "scale" with map data is then also
            // applied, and a map without a "scale" key sets the zoom to 1.0.
            super.order(me, cmd, data, orderer);

            // scale command.
            if ("scale".equals(cmd) && data instanceof HashMap)
            {
                float scale = DataUtil.getFloat((HashMap) data, "scale", 1.0f);

                ((CImageZoomView) me).setScale(scale);
            }
        }

        @Override
        public void onViewTap(View view, float x, float y)
        {
            if (view.isClickable())
            {
                long now = new Date().getTime();

                // mClickTime moves only when a tap runs: taps at 1000, 1400 and 1600 ms run the
                // first, skip the second (400 ms later) and run the third (600 ms after 1000). A
                // gap of exactly 500 ms is skipped, and taps on a non-clickable view are ignored.
                if (now - mClickTime > 500) // 500ms 안에 이벤트 들어오면 이벤트 무시.
                {
                    mClickTime = now;
                    execute((ComponentView) view);
                }
                else
                    LogUtil.w("Component", "Ignore onViewTap event in 500ms.");
            }
        }
    }
}
