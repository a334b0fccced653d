/*
 * A vertical ScrollView that can cap its measured height, and can keep a touch from its parent
 * until the user drags mostly sideways. It forwards the ComponentView methods to a
 * ScrollViewComponent created in the constructor, and calls that act on the view pass it in as the
 * first argument. The nested ScrollViewComponent feeds the touchPriority and maxHeight properties
 * into this view's setters. It handles the top, bottom and scroll orders by posting scroll actions
 * to the view.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import java.util.HashMap;
import java.util.Map;

import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

public class CScrollView extends ScrollView implements ComponentView {
    public static final String TAG = "CScrollView";
    /**
     * Height cap used by onMeasure; zero or below leaves the height spec to ScrollView unchanged.
     */
    private int mMaxHeight;
    /**
     * When true, onInterceptTouchEvent asks the parent not to intercept at touch down, and lets it
     * intercept again only for a horizontal drag.
     */
    private boolean mTouchPriority;

    /**
     * Down-touch position rounded to whole pixels, the origin for the drag direction test on later
     * moves.
     */
    private int mInitialTouchX;
    private int mInitialTouchY;
    /**
     * System touch slop: the distance a move must exceed along x before it counts as a horizontal
     * drag.
     */
    private int mTouchSlop;
    /**
     * Result of the last super.onInterceptTouchEvent call; once true, later moves skip the
     * direction test.
     */
    private boolean mDragging;

    private ScrollViewComponent mComponent;

    public CScrollView(Context context) { this(context, null); }

    public CScrollView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public CScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Creates mComponent first, because the lifecycle and interface methods below use it
        // without a null check.
        allocate(context);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Passes a fixed color value to UIUtil.changeGlowEffect with this view's context.
        UIUtil.changeGlowEffect(getContext(), 0x44FF0000);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The component is told after the framework has handled the attach; detach below follows
        // the same order.
        mComponent.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example with mMaxHeight 300: an EXACTLY 500 spec or an UNSPECIFIED spec becomes AT_MOST
        // 300, while AT_MOST 200 is kept. The view never exceeds the smaller limit, but a larger
        // EXACTLY spec loses its exact mode.
        if (mMaxHeight > 0) {
            try {
                int contMaxHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                        || contMaxHeight > mMaxHeight) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Touch priority only sets the parent's intercept flag; whether this view starts scrolling
        // is still decided by super below.
        if (mTouchPriority) {
            try {
                final int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {

                        // Keep the touch from the parent until a horizontal drag is detected
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }

                        // Adding 0.5 before the int cast rounds non-negative coordinates to the
                        // nearest pixel.
                        mInitialTouchX = (int) (ev.getX() + 0.5f);
                        mInitialTouchY = (int) (ev.getY() + 0.5f);
                    }
                    break;

                    case MotionEvent.ACTION_MOVE: {
                        // Once this view has taken the gesture, the parent stays blocked for the
                        // rest of it.
                        if (mDragging) break;

                        final int x = (int) (ev.getX() + 0.5f);
                        final int y = (int) (ev.getY() + 0.5f);

                        final int dx = Math.abs(x - mInitialTouchX);
                        final int dy = Math.abs(y - mInitialTouchY);
                        // Example with slop 8 and a down at (100,100): a move to (120,105) gives
                        // dx 20 and dy 5, so the parent may intercept again. A move to (104,130)
                        // keeps the parent blocked.
                        if (dx > dy && dx > mTouchSlop) {

                            final ViewParent parent = getParent();
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                    }
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Runs for every event whether or not touch priority is on; the result is both returned
        // and kept for the move check.
        mDragging = super.onInterceptTouchEvent(ev);

        return mDragging;
    }

    public void setTouchPriority(boolean priority) {
        mTouchPriority = priority;
    }

    @Override
    public void allocate(@NonNull Context context) {
        // Called from the constructor; calling it again replaces the component with a fresh
        // instance.
        mComponent = new ScrollViewComponent(context);
    }

    @Override
    public void initialize(ViewGroup parentView,
                           HashMap joInflater,
                           Object source,
                           ComponentEventListener eventListener) {
        mComponent.initialize(this, parentView, joInflater, source, eventListener);
    }

    @Override
    public void destroy() {
        // Unlike the other forwarding methods, this one tolerates a missing component.
        if (mComponent != null) mComponent.destroy(this);
    }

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
        // Passes the component's current contents as the old value next to the new one.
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
    public void loadData(@NonNull String requestUri,
                         @Nullable Map<String, Object> requestParams,
                         @Nullable Object applySubPaths) {
        mComponent.loadData(this, requestUri, requestParams, applySubPaths);
    }

    @Override
    public void loadAction(@NonNull String requestUri,
                           @Nullable HashMap extras,
                           @Nullable Object listeners) {
        mComponent.loadAction(this, requestUri, extras, listeners);
    }

    @Override
    public void execute() {
        mComponent.execute(this);
    }

    @Override
    public void execute(@NonNull Object args) {
        mComponent.execute(this, args);
    }

    @Override
    public void order(@NonNull String order,
                      @Nullable Object option,
                      @Nullable Object callback) {
        mComponent.order(this, order, option, callback);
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
    public HashMap getTemplate(@NonNull String templateID) {
        return mComponent.getTemplate(templateID);
    }

    @Override
    public ComponentView findChildComponentWithID(@NonNull String id) {
        return mComponent.findChildComponentWithID(this, id);
    }

    @Override
    public ComponentView findComponent(@NonNull String targetName) {
        return mComponent.findComponent(this, targetName);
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

    /**
     * Layout component adding scroll orders and two scroll-view properties; its scroll methods
     * cast the given view to ScrollView.
     */
    public static class ScrollViewComponent extends CLayout.LayoutComponent {
        public ScrollViewComponent(Context context) {
            super(context);
        }

        public void scrollToTop(ScrollView view) {
            // Posted rather than run at once, so the scroll happens from the view's message queue
            // after work already queued there, such as a pending layout.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.fullScroll(ScrollView.FOCUS_UP);
                }
            });

        }

        public void scrollToBottom(ScrollView view) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        @Override
        public void setProperties(ComponentView componentView, HashMap properties, ViewGroup parentView) {
            // The superclass runs first; the two keys are then read from mProperties, not from the
            // properties argument.
            super.setProperties(componentView, properties, parentView);

            // Only a CScrollView has these setters; other views get just the superclass handling.
            if (componentView instanceof CScrollView) {
                CScrollView view = (CScrollView)componentView;

                if (mProperties.containsKey("touchPriority")) {
                    view.setTouchPriority(DataUtil.getBoolean(mProperties, "touchPriority"));
                }
                if (mProperties.containsKey("maxHeight")) {
                    // The string value is converted by UIUtil and stored as the cap read on the
                    // next measure pass.
                    view.setMaxHeight(UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(mProperties, "maxHeight")));
                }
            }
        }

        @Override
        public void order(ComponentView componentView, String order, Object option, Object callback) {
            // Every order reaches the superclass first; top, bottom and scroll then add scrolling,
            // and a scroll order whose option is not a HashMap adds nothing.
            super.order(componentView, order, option, callback);
            if ("top".equals(order)) {
                scrollToTop((ScrollView)componentView);
            } else if ("bottom".equals(order)) {
                scrollToBottom((ScrollView)componentView);
            } else if ("scroll".equals(order) && option instanceof HashMap) {
                scroll(componentView, (HashMap)option);
            }
        }

        public void scroll(ComponentView componentView, HashMap joOption) {
            // offset wins when both offset and position are given; with neither key nothing is
            // scheduled.
            if (joOption.containsKey("offset")) {
                final ScrollView scrollView = (ScrollView)componentView;
                final int offset = UIUtil.getPxFromDigitProperty(mContext, UIUtil.getDensity(mContext),
                        DataUtil.getString(joOption, "offset"));

                // delay is in seconds, e.g. 0.25 becomes 250 ms, with any fraction of a
                // millisecond dropped by the cast.
                float fDelaySec = DataUtil.getFloat(joOption, "delay");
                long delayMilliSec = (long)(fDelaySec * 1000.0f);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls so the converted offset is at the top edge; x stays 0.
                        scrollView.scrollTo(0, offset);
                    }
                }, delayMilliSec);
            } else if (joOption.containsKey("position")) {
                final ScrollView scrollView = (ScrollView)componentView;
                final int position = DataUtil.getInt(joOption, "position");

                float fDelaySec = DataUtil.getFloat(joOption, "delay");
                long delayMilliSec = (long)(fDelaySec * 1000.0f);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs when the delay ends, so the lookup uses the layout at that moment.
                        // The first child is cast to ViewGroup and position indexes its children;
                        // an index not below their count does nothing, e.g. position 3 with 3
                        // rows.
                        if (scrollView != null && scrollView.getChildCount() > 0) {
                            ViewGroup viewContainer = (ViewGroup)scrollView.getChildAt(0);
                            if (viewContainer.getChildCount() > position) {
                                // The row's top is relative to the container, so the row lands at
                                // the top edge of the scroll view.
                                scrollView.scrollTo(0, viewContainer.getChildAt(position).getTop());
                            }
                        }
                    }
                }, delayMilliSec);
            }
        }
    }
}
