/*
 * Contract implemented by component views such as CWebView: a lifecycle of allocate, initialize
 * and destroy, plus properties, contents, data and action loading, commands, reload and reset, and
 * lookup of other components by ID or name. The later members have the same signatures as methods
 * of android.view.View, so a View subclass fulfils them by inheritance and callers can treat a
 * component as a view through this one type. CWebView forwards its lifecycle and data members to a
 * Component obtained from getComponentHandler.
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Map;

public interface ComponentView {

    /**
     * CWebView calls this from its constructor to create its Component before any other member is
     * used.
     */
    void allocate(@NonNull Context context);

    /**
     * CWebView passes these arguments to its Component, which stores properties, contents and the
     * listener.
     */
    void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener);

    void destroy();

    /**
     * Returns the Component that does the actual work for this view.
     */
    Component getComponentHandler();

    ComponentEventListener getListener();

    void setListener(@Nullable ComponentEventListener listener);

    HashMap getProperties();

    void setProperties(@NonNull HashMap properties, @Nullable ViewGroup parentView);

    void applyProperties(@NonNull HashMap properties);

    Object getContents();

    void setContents(@NonNull Object contents);

    void updateContents(@NonNull Object contents);

    /**
     * CWebView passes its current contents as the previous value together with the new ones.
     */
    void applyContents(@NonNull Object contents);

    void clearContents();

    void loadData();

    void loadData(@NonNull String dataUri, @Nullable Map<String, Object> parameters, @Nullable Object contents);

    void loadAction(@NonNull String actionUri, @Nullable HashMap parameters, @Nullable Object contents);

    void execute();

    void execute(@NonNull Object target);

    /**
     * CWebView recognizes "loadUrl", "loadScript", "goBack" and "goForward" after the base
     * handling.
     */
    void order(@NonNull String order, @Nullable Object argument, @Nullable Object contents);

    void refresh();

    void update();

    void reload();

    void reset();

    boolean isDataLoaded();

    String getID();

    String getName();

    HashMap getTemplate(@NonNull String name);

    ComponentView findChildComponentWithID(@NonNull String ID);

    ComponentView findComponent(@NonNull String name);

    int getSortType();

    void cancelRequests();

    void cancelImageRequests();

    /**
     * From here on the members match android.view.View methods, so a View subclass inherits their
     * implementations.
     */
    int getMinimumWidth();

    void setMinimumWidth(int minWidth);

    int getMinimumHeight();

    void setMinimumHeight(int minHeight);

    int getPaddingLeft();

    int getPaddingRight();

    int getPaddingTop();

    int getPaddingBottom();

    boolean isFocusable();

    void setFocusable(boolean focusable);

    boolean isFocusableInTouchMode();

    void setFocusableInTouchMode(boolean focusable);

    boolean isFocused();

    boolean requestFocus();

    void clearFocus();

    boolean isEnabled();

    void setEnabled(boolean enabled);

    ViewParent getParent();

    void requestLayout();

    ViewPropertyAnimator animate();

    float getTranslationX();

    void setTranslationX(float translationX);

    float getTranslationY();

    void setTranslationY(float translationY);

    float getTranslationZ();

    void setTranslationZ(float translationZ);

    boolean isClickable();

    void setClickable(boolean clickable);

    void setAlpha(float alpha);

    Object getTag();

    void setTag(Object tag);

    void invalidate();

    Animation getAnimation();

    void startAnimation(Animation animation);

    void clearAnimation();

    void setSelected(boolean selected);

    Drawable getBackground();

    ViewGroup.LayoutParams getLayoutParams();

    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    boolean postDelayed(Runnable runnable, long delay);

    boolean post(Runnable runnable);

    /**
     * CWebView uses this context for condition checks and request headers.
     */
    Context getContext();

    int getId();

    void setId(int id);

    int getVisibility();

    void setVisibility(int visibility);

    int getWidth();

    int getHeight();

    IBinder getWindowToken();

    boolean isSelected();
}
