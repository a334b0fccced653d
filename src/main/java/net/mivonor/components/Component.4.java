package net.mivonor.components;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.HttpRequest;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DialogUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

public class Component implements View.OnClickListener, View.OnLongClickListener,
        DialogUtil.AlertDialogListener, DialogUtil.SinglePickerDialogListener,
        DialogUtil.DatePickerDialogListener, DataLoadTask.RequestListener {
    /**
     * component의 sort 타입
     */
    protected int mSortType = 0;

    protected HashMap mProperties;
    protected Object mContents;
    protected ComponentEventListener mListener;

    protected Context mContext;

    protected RequestLoadTask mDataLoadTask;
    protected RequestLoadTask mActionLoadTask;

    protected boolean mHasVariableBgColor = false;
    /**
     * This is set by callers through setDataLoaded. The class itself never changes it.
     */
    protected boolean mIsDataLoaded = false;

    public static final HashMap mergeMapData(Context context, Object contents, String mergePath, String mergeQuery) {
        HashMap mergeParam = new HashMap();
        String[] arrKeys = getMergeKeyArray(mergePath);
        int length = arrKeys.length;
        boolean useQuery = (mergeQuery != null && mergeQuery.length() > 0);

        // Each key produces at most one entry. A missing or non-matching source leaves that key
        // absent.
        for (int i = 0; i < length; i++) {
            String hashKey = arrKeys[i];
            if (contents instanceof ArrayList) {
                ArrayList theArr = (ArrayList) contents;
                int count = theArr.size();
                // Every matching element writes the same key, so the result keeps the value from
                // the last matching element of the list.
                for (int subIndex = 0; subIndex < count; subIndex++) {
                    Object theObj = theArr.get(subIndex);
                    Object value = theObj;
                    // With an empty key, or an element that is not a map, the whole element is
                    // stored as the value.
                    if (hashKey.length() > 0 && theObj instanceof HashMap) {
                        value = ((HashMap) theObj).get(hashKey);
                    }
                    // The query is tested against the whole element, not against the value taken
                    // from it under hashKey.
                    if (!useQuery || ContentsMatcher.isValidWithQuery(context, mergeQuery, theObj)) {
                        mergeParam.put(hashKey, value);
                    }
                }

            } else if (contents instanceof HashMap) {
                HashMap theObj = (HashMap) contents;
                Object value = theObj;
                if (hashKey.length() > 0) {
                    value = theObj.get(hashKey);
                }
                if (!useQuery || ContentsMatcher.isValidWithQuery(context, mergeQuery, theObj)) {
                    mergeParam.put(hashKey, value);

                }
            }
        }

        return mergeParam;
    }

    public static final boolean isEnabled(Context context, ComponentView component, String condition, Object contents) {
        if (condition == null) {
            return false;
        }

        boolean isEnabled = false;
        // Only the exact spellings "true"/"TRUE" and "false"/"FALSE" are literals. Any other case,
        // such as "True", goes to the query matcher. A null condition is false.
        switch (condition) {
            case "true":
            case "TRUE":
                isEnabled = true;
                break;
            case "":
            case "false":
            case "FALSE":
                break;
            default:
                char firstCharCondition = condition.charAt(0);
                // '@'로 시작하면 현재 activity 이름으로 판단한다.
                if (firstCharCondition == '@') {
                    ComponentActivity activity = ComponentManager.getInstance().getCurrentActivity();
                    String topActivityName = activity.getClass().getSimpleName();
                    // '@' compares against the simple class name of the current activity, so
                    // "@Main" is true for MainActivity and also for any name ending in
                    // MainActivity, such as HomeMainActivity.
                    isEnabled = topActivityName.endsWith(condition.substring(1) + "Activity");
                } else {
                    isEnabled = ContentsMatcher.isValidWithQuery(context, component, condition, contents);
                }
                break;
        }
        return isEnabled;
    }

    public static final boolean isVisible(Context context, ComponentView component, String condition, Object contents) {
        boolean isVisible;
        // A null or empty condition ends up hidden, because isEnabled returns false for both.
        if ("visible".equals(condition)) {
            isVisible = true;
        } else if ("hidden".equals(condition)) {
            isVisible = false;
        } else {
            isVisible = isEnabled(context, component, condition, contents);
        }
        return isVisible;
    }

    public static final void logging(Context context, Object objLogging, ComponentView component) {
        if (objLogging instanceof ArrayList) {
            ArrayList jarrLogging = (ArrayList) objLogging;
            int count = jarrLogging.size();
            for (int i = 0; i < count; i++) {
                Object logging = jarrLogging.get(i);
                // A map entry without "condition" is skipped and sends no request.
                if (logging instanceof HashMap) {
                    HashMap theLogging = (HashMap) logging;
                    if (theLogging.containsKey("condition")) {
                        String condition = DataUtil.getString(theLogging, "condition");
                        // Logging conditions are evaluated without contents, so only literals, '@'
                        // checks and queries that do not read contents can pass.
                        if (isEnabled(context, component, condition, null)) {
                            String logUrl = DataUtil.getString(theLogging, "logging");
                            loggingWithUrl(context, logUrl, component);
                        }
                    }
                } else if (logging instanceof String) {
                    loggingWithUrl(context, (String) logging, component);
                }
            }
        } else if (objLogging instanceof HashMap) {
            HashMap theLogging = (HashMap) objLogging;
            if (theLogging.containsKey("condition")) {
                String condition = DataUtil.getString(theLogging, "condition");
                if (isEnabled(context, component, condition, null)) {
                    String logUrl = DataUtil.getString(theLogging, "logging");
                    loggingWithUrl(context, logUrl, component);
                }
            }
        } else if (objLogging instanceof String) {
            loggingWithUrl(context, (String) objLogging, component);
        }
    }

    public static final void loggingWithUrl(Context context, String url, ComponentView component) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        // The URL is resolved on the calling thread. Only the HTTP request runs in the background.
        final String requestURL = RequestLoadTask.getRequestURL(context, url, component, null);
        AsyncTask<Object, Integer, Boolean> requestTask = new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... params) {
                try {
                    Context context = (Context) params[0];
                    String requestURL = (String) params[1];
                    HttpRequest request = new HttpRequest();
                    request.enableCookieSync(context);
                    request.request(context, requestURL);
                    return true;
                } catch (Throwable e) {
                    LogUtil.e("Component", "Error on request logging.", e);
                }
                return false;
            }
        };
        requestTask.execute(context, requestURL);
    }

    public void initialize(ComponentView component, ViewGroup parent, HashMap jObjProperty, Object contents, ComponentEventListener eventListener) {
        try {
            // View.generateViewId exists only from API 17, so older devices use the utility
            // version.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                component.setId(UIUtil.generateViewId());
            } else {
                component.setId(View.generateViewId());
            }
            // The parent is looked up by its "parent" id only when the caller passed none.
            if (parent == null && jObjProperty.containsKey("parent")) {
                String parentId = (String) jObjProperty.get("parent");
                ComponentView parentComponent = findComponent(component, parentId);
                if (parentComponent instanceof ViewGroup) {
                    parent = (ViewGroup) parentComponent;
                }
            }

            // The listener is set before setProperties, because setProperties may attach click and
            // event handlers.
            setListener(eventListener);

            setProperties(component, jObjProperty, parent);

            // If the listener is not an activity, the current activity is used. If neither exists,
            // name and id are not registered.
            ComponentActivity activity = null;
            if (eventListener instanceof ComponentActivity) {
                activity = (ComponentActivity) eventListener;
            } else {
                activity = ComponentManager.getInstance().getCurrentActivity();
            }
            // Named and id registration happens before the view is attached to its parent.
            if (activity != null) {
                if (jObjProperty.containsKey("name")) {
                    String name = DataUtil.getString(jObjProperty, "name");
                    activity.putNamedComponent(name, component);
                }
                if (jObjProperty.containsKey("id")) {
                    String theId = DataUtil.getString(jObjProperty, "id");
                    activity.putComponentWithID(theId, component);
                    activity.updateViewId(theId, component);
                }
            }

            // AdapterView rejects addView, so its children are handled by its adapter instead.
            if (parent != null && !(parent instanceof AdapterView)) {
                parent.addView((View) component);
            }

            // dataUrl이 있는 경우 contents를 복사해서 사용한다.
            if (jObjProperty.containsKey("dataUrl")) {
                if (contents instanceof HashMap) {
                    HashMap theObj = (HashMap) contents;
                    // A shallow copy keeps data loaded from dataUrl from being written into a
                    // contents map shared with the parent or siblings.
                    HashMap contentsCopy = new HashMap(theObj);
                    contents = contentsCopy;
                }
            }

            Object mergedContents = contents;
            if (jObjProperty.containsKey("contents")) {
                Object objContents = ContentsMatcher.getParsedProperty(mContext, component, jObjProperty.get("contents"), contents, null);

                if (objContents instanceof HashMap) {
                    forceContents(objContents);
                    if (mergedContents == null) {
                        mergedContents = objContents;
                    } else if (mergedContents instanceof HashMap) {
                        HashMap currContents = (HashMap) mergedContents;
                        HashMap objContentsMap = (HashMap) objContents;
                        mergedContents = DataUtil.mergeToOrigin(currContents, objContentsMap);
                    }
                }
            }

            Object contentsForChild = mergedContents;
            // dataName narrows only the contents given to children. The component itself keeps the
            // full merged contents.
            if (jObjProperty.containsKey("dataName")) {
                String dataName = DataUtil.getString(jObjProperty, "dataName");
                contentsForChild = getContentsByDataName(mContext, mergedContents, dataName);
            }
            Object objChild = jObjProperty.get("childs");
            if (objChild != null && component instanceof ViewGroup) {
                ViewGroup parentView = (ViewGroup) component;
                ComponentManager manager = ComponentManager.getInstance();
                // Existing child component views are removed first, so calling initialize again
                // does not duplicate the children.
                UIUtil.removeChildComponentViews(parentView);
                boolean isImageLoadingPriority = DataUtil.getBoolean(jObjProperty, "imageLoadingPriority");
                if (objChild instanceof ArrayList) {
                    ArrayList jarrChild = (ArrayList) objChild;
                    for (Object objObjChild : jarrChild) {
                        HashMap child = (HashMap) objObjChild;
                        // This writes the flag into the child property map itself, so the shared
                        // definition also changes.
                        child.put("imageLoadingPriority", isImageLoadingPriority);
                        manager.createComponent(mContext, parentView, child, contentsForChild, eventListener);
                    }
                } else if (objChild instanceof HashMap) {
                    HashMap objChildHashMap = (HashMap) objChild;
                    objChildHashMap.put("imageLoadingPriority", isImageLoadingPriority);
                    manager.createComponent(mContext, parentView, objChildHashMap, contentsForChild, eventListener);
                }
            }

            // This runs after the children are created and added.
            setContents(component, mergedContents);

            // relative layout 일 경우, 자식 뷰들의 relative 배치를 다시 적용한다.
            if (component instanceof CRelativeLayout) {
                ViewGroup relativeParent = (ViewGroup) component;
                int relativeChildCount = relativeParent.getChildCount();
                for (int i = 0; i < relativeChildCount; i++) {
                    View childView = relativeParent.getChildAt(i);
                    if (childView instanceof ComponentView) {
                        HashMap childPros = ((ComponentView) childView).getProperties();
                        layoutRelativeView(childView, childPros);
                    }
                }
            }

        } catch (Throwable tr) {
            LogUtil.e("Component", "Error on create.\n error message: " + tr.getMessage() + "\n properties: " + jObjProperty, tr);
        }
    }

    public void destroy(ComponentView component) {
        // Clearing the drawable callback stops the drawable from keeping a reference to this view
        // after destroy.
        Drawable bitmapDrawable = component.getBackground();
        if (bitmapDrawable != null) {
            bitmapDrawable.setCallback(null);
            UIUtil.setBackground((View) component, null);
        }
        cancelRequests(component);

        mListener = null;
        mContents = null;
    }

    public void cancelRequests(ComponentView component) {
        if (mDataLoadTask != null) {
            // Only unfinished tasks are cancelled. The fields are cleared in both cases so the
            // tasks can be collected.
            if (!AsyncTask.Status.FINISHED.equals(mDataLoadTask.getStatus())) {
                mDataLoadTask.cancel(true);
            }
            mDataLoadTask = null;
        }
        if (mActionLoadTask != null) {
            if (!AsyncTask.Status.FINISHED.equals(mActionLoadTask.getStatus())) {
                mActionLoadTask.cancel(true);
            }
            mActionLoadTask = null;
        }

        cancelImageRequests(component);
    }

    public void cancelImageRequests(ComponentView component) {
        // request를 cancel한다.
        Object currRequestObj = component.getTag();
        // Glide keeps its request in the view tag. Any other tag is left alone.
        if (currRequestObj instanceof Request) {
            Glide.clear((View) component);
            component.setTag(null);
        }
    }

    public ComponentEventListener getListener() {
        return mListener;
    }

    public void setListener(@Nullable ComponentEventListener eventListener) {
        mListener = eventListener;
    }

    public HashMap getProperties() {
        return mProperties;
    }

    public Object getContents() {
        return mContents;
    }

    public boolean isDataLoaded() {
        return mIsDataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        mIsDataLoaded = dataLoaded;
    }

    public String getID() {
        return DataUtil.getString(mProperties, "id");
    }

    public String getName() {
        return DataUtil.getString(mProperties, "name");
    }

    public HashMap getTemplateInSelf(String templateName) {
        HashMap returnValue = null;
        Object objTemplate = mProperties.get("template");
        if (objTemplate != null) {
            if (objTemplate instanceof ArrayList) {
                ArrayList jarrTemplate = (ArrayList) objTemplate;
                int count = jarrTemplate.size();
                for (int i = 0; i < count; i++) {
                    HashMap template = (HashMap) jarrTemplate.get(i);
                    // In a template list, the first entry with a matching name wins.
                    if (template != null && templateName.equals(DataUtil.getString(template, "name"))) {
                        returnValue = template;
                        break;
                    }
                }
            } else if (objTemplate instanceof HashMap) {
                HashMap template = (HashMap) objTemplate;
                if (templateName.equals(DataUtil.getString(template, "name"))) {
                    returnValue = template;
                }
            }
        }
        return returnValue;
    }

    public HashMap getTemplate(String templateName) {
        // A template defined on this component takes precedence over the global template of the
        // same name.
        HashMap returnValue = getTemplateInSelf(templateName);
        if (returnValue == null) {
            returnValue = ComponentManager.getInstance().getTemplateProperty(templateName);
        }
        return returnValue;
    }

    public ComponentView findChildComponentWithID(ComponentView component, String ID) {
        ComponentView foundComponent = null;
        // Only direct children are searched. The loop does not stop, so the last child with the ID
        // is returned.
        if (component instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) component;
            int childCount = parentView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parentView.getChildAt(i);
                if (child instanceof ComponentView) {
                    if (ID.equals(((ComponentView) child).getID())) {
                        foundComponent = (ComponentView) child;
                    }
                }
            }
        }

        return foundComponent;
    }

    public ComponentView findComponent(ComponentView parent, @NonNull String componentId) {
        return ComponentManager.findComponent(parent, componentId);
    }

    public void applyProperties(HashMap properties) {
        // This replaces the stored map without applying anything to the view.
        mProperties = properties;
    }

    public void setProperties(ComponentView component, HashMap jObjProperty, ViewGroup parent) {
        Context context = component.getContext();
        View theView = (View) component;
        // The stored map is a copy, so later edits to mProperties do not reach the caller's map.
        mProperties = new HashMap(jObjProperty);    // 수정 가능하도록 복사

        float density = UIUtil.getDensity(context);
        ViewGroup.LayoutParams layoutParams;

        // The layout params class must match the parent type, or the parent rejects or misreads
        // them.
        if (parent != null) {
            // List items get no position or margin, only size and padding.
            if (parent instanceof AbsListView) {
                AbsListView.LayoutParams lpList = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpList;
            } else if (parent instanceof FrameLayout) {
                FrameLayout.LayoutParams lpFrame = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpFrame;
                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
            } else if (parent instanceof LinearLayout) {
                LinearLayout.LayoutParams lpLinear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpLinear;
                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                if (parent instanceof ComponentView) {
                    ComponentView cParent = (ComponentView) parent;
                    int type = cParent.getSortType();
                    // grid-full 정렬인 경우 균등 분할
                    if (type == 4) {
                        lpLinear.weight = 1.0f;
                        lpLinear.width = 0;
                    }
                }
            } else if (parent instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lpRelative = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpRelative;

                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);

            } else if (parent instanceof GridLayout) {
                GridLayout.LayoutParams lpGrid = new GridLayout.LayoutParams();

                layoutParams = lpGrid;
                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
            } else if (parent.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams lpMargin = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams = lpMargin;
                applyPositionToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
                applyMarginToLayoutParams(context, density, (ViewGroup.MarginLayoutParams) layoutParams, mProperties);
            } else {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        applySizeToLayoutParams(context, component, density, layoutParams, mProperties);

        theView.setLayoutParams(layoutParams);

        applyPadding(theView, density, mProperties);

        // Sort types are 0 default, 1 fixed, 2 table, 3 grid and 4 grid-full. An unknown map type
        // leaves the previous value unchanged.
        if (mProperties.containsKey("sort")) {    // map or string
            Object objSort = mProperties.get("sort");
            if (objSort instanceof HashMap) {
                HashMap joSort = (HashMap) objSort;
                String sortType = DataUtil.getString(joSort, "type");
                if ("table".equals(sortType)) {
                    mSortType = 2;
                } else if ("grid".equals(sortType)) {
                    mSortType = 3;
                } else if ("grid-full".equals(sortType)) {
                    mSortType = 4;
                }

                if (theView instanceof GridLayout) {
                    if (joSort.containsKey("column")) {
                        // Row and column counts are read only when the key is present, and default
                        // to 1 if the value cannot be read.
                        int column = DataUtil.getInt(joSort, "column", 1);
                        ((GridLayout) theView).setColumnCount(column);
                    }
                    if (joSort.containsKey("row")) {
                        int row = DataUtil.getInt(joSort, "row", 1);
                        ((GridLayout) theView).setRowCount(row);
                    }
                }
            } else if ("fixed".equals(objSort)) {
                mSortType = 1;
            }
        }

        setImageProperties(theView, jObjProperty);

        // Long click is attached only to non-container views.
        if (mProperties.containsKey("onLongClick") && !isContainerView(component)) {
            theView.setOnLongClickListener(this);
        }

        if (mProperties.containsKey("focusable")) {
            theView.setFocusable(DataUtil.getBoolean(mProperties, "focusable"));
        }
        if (mProperties.containsKey("focusableInTouchMode")) {
            theView.setFocusableInTouchMode(DataUtil.getBoolean(mProperties, "focusableInTouchMode"));
        }
        // event 항목마다 local broadcast receiver를 등록한다.
        if (mProperties.containsKey("event")) {
            Object objEvent = mProperties.get("event");
            if (objEvent instanceof ArrayList) {
                ArrayList jarrEvent = (ArrayList) objEvent;
                int count = jarrEvent.size();
                for (int i = 0; i < count; i++) {
                    HashMap theEvent = (HashMap) jarrEvent.get(i);
                    if (theEvent != null) {
                        registerLocalBroadcastReceiver(component, theEvent);
                    }
                }
            } else if (objEvent instanceof HashMap) {
                HashMap theEvent = (HashMap) objEvent;
                registerLocalBroadcastReceiver(component, theEvent);
            }
        }
    }

    public void updateProperties(ComponentView component, HashMap properties) {
        if (properties.containsKey("template")) {
            String jTemplate = DataUtil.getString(properties, "template");
            ComponentManager manager = ComponentManager.getInstance();
            properties = manager.integrateProperties(properties, jTemplate);
        }
        // This merges into the stored properties but does not re-apply layout or images to the
        // view.
        mProperties = DataUtil.mergeToOrigin(mProperties, properties);
    }

    public void changeProperties(ComponentView component, HashMap properties) {
        if (properties.containsKey("template")) {
            String jTemplate = DataUtil.getString(properties, "template");
            ComponentManager manager = ComponentManager.getInstance();
            properties = manager.integrateProperties(properties, jTemplate);
        }
        // Unlike updateProperties, this re-runs setProperties against the current parent and
        // replaces the stored map.
        ViewGroup parent = component.getParent() instanceof ViewGroup ? (ViewGroup) component.getParent() : null;
        setProperties(component, properties, parent);
    }

    protected void registerLocalBroadcastReceiver(ComponentView component, HashMap theEvent) {
        String name = (String) theEvent.get("name");
        // Each event entry gets its own receiver, registered under the event's name.
        EventBroadcastReceiver receiver = new EventBroadcastReceiver(component, theEvent);

        ComponentManager.getInstance().registerLocalBroadcastReceiver(component, name, receiver);
    }

    public void setImageProperties(View theView, HashMap properties) {
        if (properties.containsKey("bgColor")) {
            Object objBgColor = properties.get("bgColor");
            // A color containing a matchable placeholder depends on contents. It is applied later
            // in loadVariableResource, not here.
            if (ContentsMatcher.hasMatchableString(DataUtil.toJSONString(objBgColor))) {
                mHasVariableBgColor = true;
            } else {
                mHasVariableBgColor = false;
                if (objBgColor instanceof HashMap) {
                    applyBackgroundColor(theView, (HashMap) objBgColor);
                } else if (objBgColor instanceof String) {
                    applyBackgroundColor(theView, (String) objBgColor);
                }
            }
        }
        if (properties.containsKey("alpha")) {
            String alpha = DataUtil.getString(properties, "alpha");
            setAlpha(theView, alpha);
        }
        // When both alpha and opacity are present, opacity is applied last and wins.
        if (properties.containsKey("opacity")) {
            String opacity = DataUtil.getString(properties, "opacity");
            setAlpha(theView, opacity);
        }
    }

    public void loadVariableResource(ComponentView component) {
        if (mHasVariableBgColor) {
            Object objBgColor = mProperties.get("bgColor");
            // The color is resolved against the current mContents, so the result depends on
            // setContents having run first.
            Object parsedColor = ContentsMatcher.getParsedProperty(component.getContext(), component, objBgColor, mContents);
            if (parsedColor instanceof HashMap) {
                applyBackgroundColor((View) component, (HashMap) parsedColor);
            } else if (parsedColor instanceof String) {
                applyBackgroundColor((View) component, (String) parsedColor);
            }
        }
        if (mProperties.containsKey("bgImage")) {
            Object objImage = mProperties.get("bgImage");
            objImage = ContentsMatcher.getParsedProperty(component.getContext(), component, objImage, mContents);
            // The background image is always resolved against the current contents, even when it
            // has no placeholder.
            loadBackgroundImage(component, objImage);
        }
    }
}
