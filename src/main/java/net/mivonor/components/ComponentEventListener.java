/*
 * Callbacks a component reports to its listener: orders, execution with a separate intercept hook,
 * start and finish of data loading with an error object, creation of a component from a template,
 * and an intercept hook for setting contents.
 */
package net.mivonor.components;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;

public interface ComponentEventListener {

    boolean onOrder(ComponentView componentView, String orderType, String requestUri, Object option, Object contents);

    boolean onExecute(ComponentView componentView, Object target, Object data);
    boolean onInterceptExecute(ComponentView componentView, Object target, Object data);

    void onStartDataLoading(ComponentView componentView, String dataUri);
    void onFinishDataLoading(ComponentView componentView, String dataUri, Object error);

    void onCreatedComponent(Context context, ViewGroup parentView, HashMap template, Object contents, ComponentView createdComponent);

    boolean onInterceptSetContents(ComponentView componentView, Object data);
}
