/*
 * A flow-layout view that also acts as a component, forwarding almost every ComponentView call to
 * a FlowLayoutComponent it creates in allocate during construction. The handler is passed this
 * view on each call, so it can read and change the view it serves. The nested FlowLayoutComponent
 * runs the shared layout property handling first, then reads an optional "sort" map to set
 * horizontal and vertical gaps and horizontal alignment. The view reports that it can never scroll
 * horizontally.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.view.FlowLayout;

/**
 * {@link FlowLayout} with {@link ComponentView} implementation.
 */
public class CFlowLayout extends FlowLayout implements ComponentView {

    /**
     * Created in allocate, which the two-argument constructor calls, so it is set once
     * construction ends; only destroy checks it for null before use.
     */
    private FlowLayoutComponent mComponent;

    public CFlowLayout(Context context) {
        // Passes null attributes to the two-argument constructor so allocate runs along a single
        // path.
        this(context, null);
    }

    public CFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Has to run during construction because the attach and detach callbacks and every
        // delegate below dereference mComponent.
        allocate(context);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Returns false for any direction, negative (left) or positive (right), so a caller asking
        // whether this view scrolls horizontally always gets no.
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The superclass attach runs first, then the handler is told which view was attached.
        mComponent.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
    }

    @Override
    public void allocate(@NonNull Context context) {
        // A new handler replaces any earlier one, so the previous handler's properties and
        // contents are no longer reachable from this view.
        mComponent = new FlowLayoutComponent(context);
    }

    @Override
    public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
        mComponent.initialize(this, parentView, properties, contents, listener);
    }

    @Override
    public void destroy() {
        // Only this method guards against a missing handler.
        if (mComponent != null) {
            mComponent.destroy(this);
        }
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
        // The handler's current contents are passed as the old value next to the new ones, so the
        // handler receives both.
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
    public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> params, @Nullable Object contents) {
        mComponent.loadData(this, dataUri, params, contents);
    }

    @Override
    public void loadAction(@NonNull String actionUri, @Nullable HashMap option, @Nullable Object contents) {
        mComponent.loadAction(this, actionUri, option, contents);
    }

    @Override
    public void execute() {
        mComponent.execute(this);
    }

    @Override
    public void execute(@NonNull Object execute) {
        mComponent.execute(this, execute);
    }

    @Override
    public void order(@NonNull String order, @Nullable Object option, @Nullable Object contents) {
        mComponent.order(this, order, option, contents);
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
    public HashMap getTemplate(@NonNull String identifier) {
        return mComponent.getTemplate(identifier);
    }

    @Override
    public ComponentView findChildComponentWithID(@NonNull String childID) {
        return mComponent.findChildComponentWithID(this, childID);
    }

    @Override
    public ComponentView findComponent(@NonNull String target) {
        return mComponent.findComponent(this, target);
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

    public static class FlowLayoutComponent extends CLayout.LayoutComponent {

        public FlowLayoutComponent(Context context) {
            super(context);
        }

        public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parentView) {
            super.setProperties(componentView, newProperties, parentView);

            // When the merged properties have no "sort" entry, spacing and gravity are left as
            // they were.
            if (mProperties.containsKey("sort")) {
                // The cast requires "sort" to hold a HashMap; any other type throws
                // ClassCastException, and a null value fails at the containsKey calls below.
                HashMap sort = (HashMap) mProperties.get("sort");

                // This handler may only be used with a CFlowLayout, because the cast fails for any
                // other view.
                CFlowLayout view = (CFlowLayout) componentView;
                // The gap string is turned into pixels by UIUtil using the view's context, so the
                // same value gives different pixel counts on screens of different density.
                if (sort.containsKey("gapWidth"))
                    view.setHorizontalSpacing(UIUtil.getPxFromDigitProperty(componentView.getContext(), DataUtil.getString(sort, "gapWidth")));
                if (sort.containsKey("gapHeight"))
                    view.setVerticalSpacing(UIUtil.getPxFromDigitProperty(componentView.getContext(), DataUtil.getString(sort, "gapHeight")));
                if (sort.containsKey("align")) {
                    String align = DataUtil.getString(sort, "align");
                    // "right" maps to RIGHT and "center" to CENTER_HORIZONTAL; any other value,
                    // such as "left", "middle" or null, falls back to LEFT.
                    if ("right".equals(align)) {
                        view.setGravity(Gravity.RIGHT);
                    } else if ("center".equals(align)) {
                        view.setGravity(Gravity.CENTER_HORIZONTAL);
                    } else {
                        view.setGravity(Gravity.LEFT);
                    }
                }
            }
        }
    }
}
