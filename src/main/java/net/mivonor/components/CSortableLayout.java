/*
 * A LinearLayout whose ComponentView methods delegate to a SortableLayoutComponent created in the
 * constructor; calls that act on the view pass it in as the first argument. After the superclass
 * applies the properties, the component picks the orientation from the sort type. It turns the
 * sort.align string into a gravity and sets baseline alignment from sort.baseline, which defaults
 * to off.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import net.mivonor.util.DataUtil;

public class CSortableLayout extends LinearLayout implements ComponentView {
    /**
     * Created by allocate in the constructor; the forwarding methods other than destroy use it
     * without a null check.
     */
    SortableLayoutComponent mComponent;

    public CSortableLayout(Context context) { this(context, null); }
    public CSortableLayout(Context context, AttributeSet attrs) {this(context, attrs, 0); }

    public CSortableLayout(Context context, AttributeSet attrs, int defStyle) {
        // Uses the two-argument superclass constructor, so defStyle is not passed on.
        super(context, attrs);

        allocate(context);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mComponent.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
    }

    @Override
    public void allocate(@NonNull Context context) {
        // Each call replaces the component with a new instance.
        mComponent = new SortableLayoutComponent(context);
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
     * Maps the sort type and the sort options onto the view it is given; setProperties casts that
     * view to LinearLayout.
     */
    public static class SortableLayoutComponent extends CLayout.LayoutComponent
    implements View.OnClickListener {
        public SortableLayoutComponent(Context context) {
            super(context);
        }

        @Override
        public void setProperties(ComponentView componentView, HashMap properties, ViewGroup parentView) {
            // mSortType and mProperties are read below, after the superclass call.
            super.setProperties(componentView, properties, parentView);

            LinearLayout view = (LinearLayout)componentView;
            // Table rows stack vertically and both grid types run horizontally; any other sort
            // type leaves the orientation as it was.
            switch (mSortType) {
                case SORT_TYPE_TABLE:
                    view.setOrientation(LinearLayout.VERTICAL);
                    break;

                case SORT_TYPE_GRID:
                    view.setOrientation(LinearLayout.HORIZONTAL);
                    break;

                case SORT_TYPE_GRID_FULL:
                    view.setOrientation(LinearLayout.HORIZONTAL);
                    break;
            }

            // Nested sort options; only align and baseline are read from it.
            HashMap joSort = DataUtil.getHashMap(mProperties, "sort");

            if (joSort.containsKey("align")) {
                // "horizontal vertical" alignment, e.g. "center" or "right bottom"
                String vAlign = DataUtil.getString(joSort, "align");
                // A split limit of 2 yields at most two tokens, so any text after the first
                // separator stays in the second token and is compared whole.
                String[] arrAlign = sPatternSplitPosition.split(vAlign, 2);
                int len = arrAlign.length;

                int gravity = 0;
                String value;
                int pos = 0;

                // The first token sets the horizontal part: center, right, or anything else as
                // left.
                if (len > pos) {
                    value = arrAlign[pos];
                    if ("center".equals(value)) {
                        gravity |= Gravity.CENTER_HORIZONTAL;
                        // A lone center also centers vertically, e.g. "center" gives
                        // CENTER_HORIZONTAL | CENTER_VERTICAL, while "center top" takes its
                        // vertical part from the second token.
                        if (len == 1) gravity |= Gravity.CENTER_VERTICAL;
                    } else if ("right".equals(value)) {
                        gravity |= Gravity.RIGHT;
                    } else {
                        gravity |= Gravity.LEFT;
                    }
                    pos = 1;
                }

                // The second token sets the vertical part: center, bottom, or anything else as
                // top. A single non-center token sets no vertical bit, e.g. "right" gives RIGHT
                // alone and "right bottom" gives RIGHT | BOTTOM.
                if (len > pos) {
                    value = arrAlign[pos];
                    if ("center".equals(value)) {
                        gravity |= Gravity.CENTER_VERTICAL;
                    } else if ("bottom".equals(value)) {
                        gravity |= Gravity.BOTTOM;
                    } else {
                        gravity |= Gravity.TOP;
                    }
                }

                // Replaces the whole gravity, so any gravity set earlier on the view is not kept.
                view.setGravity(gravity);
            }

            // Baseline alignment is off unless sort.baseline turns it on, unlike LinearLayout's
            // own default of on.
            if (joSort.containsKey("baseline")) {
                view.setBaselineAligned(DataUtil.getBoolean(joSort, "baseline"));
            } else {
                view.setBaselineAligned(false);
            }
        }
    }
}
