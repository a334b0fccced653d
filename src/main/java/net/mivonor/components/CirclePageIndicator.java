/*
 * Keeps the state the pager reports (current circle, scroll offset, scroll state and the snapped
 * circle) and draws a row of circles from it in onDraw, sized by onMeasure. Binding to the pager
 * is tried in initialize, again on attach and on every draw while unbound, so the indicator may
 * come before its pager in the view tree. Pager positions are reduced modulo the circle count
 * before they are stored, which is how a circulating pager with many pages maps onto one circle
 * per data item. Every ComponentView call is forwarded to the inner component object, which holds
 * the properties.
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.view.viewpager.PageIndicator;

/**
 * Row of circles, one per page of a pager, with the current page's circle filled. It binds itself
 * to the pager named by its "target" property (any name findComponent resolves, e.g. "banner",
 * "-bannerId"; without "target", the first CViewPager beside it in the same parent) and the pager
 * then reports its page events to it. With a circulating CViewPager one circle stands for each data
 * item.
 *
 * Properties: "radius" (default 3dp), "pageColor" (fill of the other circles, default none),
 * "color" (fill of the current circle, default white), "strokeColor" (outline of the circles,
 * default light grey), "strokeWidth" (default 1dp), "snap" (true: the current circle jumps on page
 * change instead of following the scroll).
 */
public class CirclePageIndicator extends View implements ComponentView, PageIndicator {

    public static final String TAG = "CirclePageIndicator";

    /**
     * Created in allocate, which the constructor calls, so it exists before initialize, attach or
     * draw use it.
     */
    private CirclePageIndicatorComponent mComponent;

    /**
     * Page fill paints the other circles, stroke paints their outlines, and fill paints the
     * current circle.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels, used as the circle radius and, times three, as the distance between circle
     * centres.
     */
    private float mRadius;
    private boolean mSnap;

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Circle index already reduced by getPageIndex; it follows the scroll, while mSnapPage only
     * moves on selection or on the initial position.
     */
    private int mCurrentPage;
    private int mSnapPage;
    /**
     * Fraction of the way from mCurrentPage toward the next page, as passed to onPageScrolled.
     */
    private float mPageOffset;
    /**
     * Last state from onPageScrollStateChanged; onPageSelected reads it to tell a settled page
     * from one still moving.
     */
    private int mScrollState;

    public CirclePageIndicator(Context context) {
        super(context);

        // With density 2 the default radius is 6 px and the outline 2 px wide.
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPaintPageFill.setStyle(Paint.Style.FILL);
        // Fully transparent, so onDraw skips filling the other circles until "pageColor" is set.
        mPaintPageFill.setColor(0x00000000);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(0xFFDDDDDD);
        mPaintStroke.setStrokeWidth(density);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFFFFFFFF);

        allocate(context);
    }

    /**
     * Reads the indicator's look from the properties and binds it to its pager.
     */
    public static class CirclePageIndicatorComponent extends Component {

        public CirclePageIndicatorComponent(Context context) {
            super(context);
        }

        @Override
        public void initialize(ComponentView componentView, ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
            // Must run first: bindPager returns early while mProperties is still null.
            super.initialize(componentView, parentView, properties, contents, listener);
            // The pager may come later in the template; then binding is tried again on attach.
            bindPager((CirclePageIndicator) componentView);
        }

        @Override
        public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parentView) {
            super.setProperties(componentView, newProperties, parentView);

            CirclePageIndicator indicator = (CirclePageIndicator) componentView;
            Context context = componentView.getContext();
            // Radius and stroke width change only when their key is present; otherwise the current
            // pixel value is kept.
            if (mProperties.containsKey("radius")) {
                indicator.mRadius = UIUtil.getPxFromDigitProperty(context, DataUtil.getString(mProperties, "radius"));
            }
            if (mProperties.containsKey("strokeWidth")) {
                indicator.mPaintStroke.setStrokeWidth(UIUtil.getPxFromDigitProperty(context, DataUtil.getString(mProperties, "strokeWidth")));
            }
            // A colour that fails to parse is logged and leaves that paint's colour unchanged.
            setColor(indicator.mPaintPageFill, "pageColor");
            setColor(indicator.mPaintFill, "color");
            setColor(indicator.mPaintStroke, "strokeColor");
            // Unlike the other properties, a missing "snap" resets it to false on every call.
            indicator.mSnap = DataUtil.getBoolean(mProperties, "snap", false);
            // Layout is requested because the measured size depends on the radius.
            indicator.requestLayout();
            indicator.invalidate();
        }

        private void setColor(Paint paint, String key) {
            if (mProperties.containsKey(key)) {
                try {
                    paint.setColor(UIUtil.parseColor(DataUtil.getString(mProperties, key)));
                } catch (Throwable e) {
                    LogUtil.e(TAG, "Invalid " + key + ": " + mProperties.get(key), e);
                }
            }
        }

        /**
         * Finds the pager and registers the indicator with it. Does nothing once bound.
         */
        public void bindPager(CirclePageIndicator indicator) {
            // Bound already, or called before initialize set the properties; the callers are
            // initialize, onAttachedToWindow and onDraw.
            if (indicator.mViewPager != null || mProperties == null) {
                return;
            }
            ComponentView target = null;
            String targetName = DataUtil.getString(mProperties, "target");
            // An empty target name falls back to searching the indicator's own siblings.
            if (targetName.length() > 0) {
                target = ComponentManager.findComponent(indicator, targetName);
            } else if (indicator.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) indicator.getParent();
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) instanceof CViewPager) {
                        target = (ComponentView) parent.getChildAt(i);
                        break;
                    }
                }
            }
            // A target that is not a CViewPager, or none, leaves the indicator unbound, and onDraw
            // retries it.
            if (target instanceof CViewPager) {
                CViewPager pager = (CViewPager) target;
                // The pager forwards its page events to the indicator; starting at its current
                // item makes the filled circle match the shown page.
                pager.setPageIndicator(indicator);
                indicator.setViewPager(pager, pager.getCurrentItem());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////
    // PageIndicator
    ////////////////////////////////////////////////////////////////////

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager returns here, so a plain pager never gets this listener added
        // twice.
        if (mViewPager == view) {
            return;
        }
        // A CViewPager passes without an adapter because its circle count comes from its data
        // items.
        if (view.getAdapter() == null && !(view instanceof CViewPager)) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // A CViewPager reports its page events through its component (setPageIndicator); a plain
        // ViewPager is listened to directly.
        if (!(view instanceof CViewPager)) {
            mViewPager.addOnPageChangeListener(this);
        }
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Example: a circulating pager at position 7 with 3 data items starts on circle 1.
        mCurrentPage = getPageIndex(initialPosition);
        mSnapPage = mCurrentPage;
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        // setCurrentItem requires a bound pager.
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        mCurrentPage = getPageIndex(item);
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The measured width depends on the circle count, so a new layout is needed.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;

        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag position is the page on the left; position 4 with offset 0.5 and 3 circles
        // gives circle 1, drawn half way toward circle 2.
        mCurrentPage = getPageIndex(position);
        mPageOffset = positionOffset;
        invalidate();

        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Without snap, a selection during a scroll is ignored because onPageScrolled keeps
        // mCurrentPage up to date; in snap mode it moves the snapped circle at once.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = getPageIndex(position);
            mSnapPage = mCurrentPage;
            invalidate();
        }

        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    /**
     * The number of circles: the pager's data items (a circulating CViewPager has many more pages).
     */
    private int getPageCount() {
        // For a CViewPager this is the data item count, not the number of pages.
        if (mViewPager instanceof CViewPager) {
            return ((CViewPager) mViewPager).getItemDataCount();
        }
        if (mViewPager != null) {
            PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter != null) {
                return adapter.getCount();
            }
        }
        // With no pager or no adapter there are no circles and onDraw draws nothing.
        return 0;
    }

    private int getPageIndex(int position) {
        int count = getPageCount();
        // A count of 0 returns the position unchanged. Example: count 4, position 9 gives 1.
        return count > 0 ? position % count : position;
    }

    ////////////////////////////////////////////////////////////////////
    // Drawing
    ////////////////////////////////////////////////////////////////////

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Binding is retried on every draw until it succeeds.
        if (mViewPager == null) {
            mComponent.bindPager(this);
        }
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Keeps the current circle inside the row after the data count shrinks.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }

        // Centres are three radii apart: one diameter plus a gap of one radius.
        float threeRadius = mRadius * 3;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The row of circles is centred in the view.
        float rowWidth = (count - 1) * threeRadius + 2 * mRadius;
        float firstX = getPaddingLeft() + (contentWidth - rowWidth) / 2 + mRadius;
        float y = getPaddingTop() + contentHeight / 2;

        // The stroke is centred on the circle's edge, so the fill is shrunk by half its width to
        // sit inside the outline; radius 6 with stroke 2 gives 5.
        float pageFillRadius = mRadius;
        if (mPaintStroke.getStrokeWidth() > 0) {
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }

        for (int i = 0; i < count; i++) {
            float x = firstX + i * threeRadius;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(x, y, pageFillRadius, mPaintPageFill);
            }
            // Outlines are drawn only when the stroke width is above zero, the only case where the
            // two radii differ.
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(x, y, mRadius, mPaintStroke);
            }
        }

        // Snap mode uses the snapped circle with no offset; otherwise page 1 at offset 0.5 with
        // radius 6 puts the fill 1.5 * 18 = 27 px right of the first centre.
        float current = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
        if (!mSnap) {
            current += mPageOffset * threeRadius;
        }
        // Drawn last, so the current circle covers the one beneath it.
        canvas.drawCircle(firstX + current, y, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureLength(widthMeasureSpec, true), measureLength(heightMeasureSpec, false));
    }

    private int measureLength(int measureSpec, boolean width) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // An exact size is taken as given; otherwise the natural size is computed and, under
        // AT_MOST, limited to the spec size.
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        int result;
        if (width) {
            int count = getPageCount();
            // Matches the row drawn in onDraw: 3 circles of radius 6 need 36 + 12 = 48 px, plus
            // padding and 1 px lost to the int cast.
            result = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
        } else {
            // One diameter plus vertical padding, with 1 px for the truncation.
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);
        }
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////
    // ComponentView
    ////////////////////////////////////////////////////////////////////

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mComponent.onAttachedToWindow(this);
        // The parent is known once attached, so the sibling search or name lookup can now succeed.
        mComponent.bindPager(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
    }

    @Override
    public void allocate(@NonNull Context context) {
        mComponent = new CirclePageIndicatorComponent(context);
    }

    @Override
    public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
        mComponent.initialize(this, parentView, properties, contents, listener);
    }

    @Override
    public void destroy() {
        // Null is checked in case destroy runs without mComponent having been set.
        if (mComponent != null) {
            mComponent.destroy(this);
        }
        // A plain pager was listened to directly; a CViewPager's indicator is cleared only while
        // it still points at this view, so one bound later is not unbound.
        if (mViewPager != null && !(mViewPager instanceof CViewPager)) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mViewPager instanceof CViewPager && ((CViewPager) mViewPager).getPageIndicator() == this) {
            ((CViewPager) mViewPager).setPageIndicator(null);
        }
        // Once unbound, a later attach or draw may bind the indicator again because its properties
        // are still held.
        mViewPager = null;
    }

    /**
     * This and the methods below forward to mComponent, passing this view wherever the component
     * needs it.
     */
    @Override
    public Component getComponentHandler() {
        return mComponent;
    }

    @Override
    public ComponentEventListener getListener() {
        return mComponent.getListener();
    }

    @Override
    public void setListener(@Nullable ComponentEventListener listener) {
        mComponent.setListener(listener);
    }

    @Override
    public HashMap getProperties() {
        return mComponent.getProperties();
    }

    @Override
    public void setProperties(@NonNull HashMap properties, @Nullable ViewGroup parentView) {
        mComponent.setProperties(this, properties, parentView);
    }

    @Override
    public void applyProperties(@NonNull HashMap properties) {
        mComponent.applyProperties(properties);
    }

    @Override
    public Object getContents() {
        return mComponent.getContents();
    }

    @Override
    public void setContents(@NonNull Object contents) {
        mComponent.setContents(this, contents);
    }

    @Override
    public void updateContents(@NonNull Object contents) {
        mComponent.updateContents(this, contents);
    }

    @Override
    public void applyContents(@NonNull Object contents) {
        // The component's current contents are passed along as the old value next to the new
        // contents.
        mComponent.applyContents(this, mComponent.getContents(), contents);
    }

    @Override
    public void clearContents() {
        mComponent.clearContents(this);
    }

    @Override
    public void loadData() {
        mComponent.loadData(this);
    }

    @Override
    public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> parameters, @Nullable Object contents) {
        mComponent.loadData(this, dataUri, parameters, contents);
    }

    @Override
    public void loadAction(@NonNull String actionUri, @Nullable HashMap parameters, @Nullable Object contents) {
        mComponent.loadAction(this, actionUri, parameters, contents);
    }

    @Override
    public void execute() {
        mComponent.execute(this);
    }

    @Override
    public void execute(@NonNull Object target) {
        mComponent.execute(this, target);
    }

    @Override
    public void order(@NonNull String order, @Nullable Object argument, @Nullable Object contents) {
        mComponent.order(this, order, argument, contents);
    }

    @Override
    public void refresh() {
        mComponent.refresh(this);
    }

    @Override
    public void update() {
        mComponent.update(this);
    }

    @Override
    public void reload() {
        mComponent.reload(this);
    }

    @Override
    public void reset() {
        mComponent.reset(this);
    }

    @Override
    public boolean isDataLoaded() {
        return mComponent.isDataLoaded();
    }

    @Override
    public String getID() {
        return mComponent.getID();
    }

    @Override
    public String getName() {
        return mComponent.getName();
    }

    @Override
    public HashMap getTemplate(@NonNull String name) {
        return mComponent.getTemplate(name);
    }

    @Override
    public ComponentView findChildComponentWithID(@NonNull String ID) {
        return mComponent.findChildComponentWithID(this, ID);
    }

    @Override
    public ComponentView findComponent(@NonNull String name) {
        return mComponent.findComponent(this, name);
    }

    @Override
    public int getSortType() {
        return mComponent.getSortType();
    }

    @Override
    public void cancelRequests() {
        mComponent.cancelRequests(this);
    }

    @Override
    public void cancelImageRequests() {
        mComponent.cancelImageRequests(this);
    }
}
