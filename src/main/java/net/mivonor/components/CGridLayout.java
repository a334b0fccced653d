/*
 * A GridLayout view that also acts as a component, forwarding almost every ComponentView call to a
 * plain CLayout.LayoutComponent created in allocate during construction. Each call hands the
 * handler this view, so the handler works on this grid. It gets the shared layout handling but
 * none of the "sort" gap and alignment handling of the flow-layout handler. All three constructors
 * meet in the three-argument one, so allocate runs exactly once per instance.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * canScrollVertically 를 오버라이드 하여 항상 FALSE 를 리턴한다.
 * */
public class CGridLayout extends GridLayout implements ComponentView {

    /**
     * Set by allocate during construction; only destroy checks it for null before use.
     */
    private CLayout.LayoutComponent mComponent;

    public CGridLayout(Context context) {
        // Passes null attributes so construction follows the same path as inflation.
        this(context, null);
    }

    public CGridLayout(Context context, AttributeSet attrs) {
        // A default style of 0 means no default style attribute is applied.
        this(context, attrs, 0);
    }

    public CGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Has to run inside the constructor, because the attach and detach callbacks and every
        // delegate dereference mComponent.
        allocate(context);
    }

    /**
     * The direction is ignored, so both upward (negative) and downward (positive) checks return
     * false.
     */
    public boolean canScrollVertically(int direction) {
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
        // Uses the base layout handler, so a "sort" entry in the properties does not set grid
        // spacing or alignment here.
        mComponent = new CLayout.LayoutComponent(context);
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
        // The data URI, optional params and contents are passed on unchanged, together with this
        // view.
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
        // Both the option and the contents may be null and are passed on unchanged.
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
        // The sort type comes entirely from the shared handler, since this view has no sort
        // settings of its own.
        return mComponent.getSortType();
    }

    @Override
    public void cancelRequests() {
        mComponent.cancelRequests(this);
    }

    @Override
    public void cancelImageRequests() {
        // Cancels only the image requests handled by the component, unlike cancelRequests above.
        mComponent.cancelImageRequests(this);
    }
}
