/*
 * A FrameLayout that acts as a ComponentView by forwarding each component call to a
 * LayoutComponent, which the constructor chain creates through allocate. When no "childs" property
 * is given, the component builds one child per item of its contents. Each child's properties come
 * from an "@" template or from the item's own "template" name, and the item list can be shuffled,
 * padded or trimmed by "childCount" and "maxCount" first. Once such children exist, a flag stops
 * the base class from updating child contents again. The skipChildOnHidden option, on by default,
 * makes child updates and reloads skip a layout whose visibility is GONE.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;

public class CLayout extends FrameLayout implements ComponentView
{
    /**
     * Set by allocate from the three-argument constructor, which the other constructors reach; the
     * delegates below use it without null checks.
     */
    private LayoutComponent mComponent;

    @SuppressWarnings("UnusedDeclaration")
    public CLayout(Context context)
    {
        this(context, null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public CLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        allocate(context);
    }


    /**
     * Returns false for every direction, so parents always treat this layout as not scrollable
     * sideways.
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

    @Override
    public void allocate(@NonNull Context context)
    {
        mComponent = new LayoutComponent(context);
    }

    @Override
    public void initialize(ViewGroup container, HashMap jo, Object data, ComponentEventListener listener)
    {
        mComponent.initialize(this, container, jo, data, listener);
    }

    @Override
    public void destroy()
    {
        if (mComponent != null) mComponent.destroy(this);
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
     * Every ComponentView this component receives is cast to ViewGroup, so it works only with
     * container views such as CLayout.
     */
    public static class LayoutComponent extends Component implements View.OnClickListener
    {
        /**
         * Becomes true once any child is created from contents, and is cleared only when
         * createChildViewWithContents removes existing children; while true, updateChildContents
         * skips the base class.
         */
        private boolean mHasChildrenUsingContents; // property 의 childViews 와 별개로 contents 로 만들어진 child view 를 관리.

        /**
         * Changed only when "skipChildOnHidden" is present, so a later setProperties without the
         * key keeps the previous value.
         */
        private boolean mSkipChildOnHidden = true;

        public LayoutComponent(Context context)
        {
            super(context);
        }

        @Override
        public void destroy(ComponentView me)
        {
            ViewGroup v = (ViewGroup) me;

            // ComponentView children are destroyed before removeAllViews so each runs its own
            // teardown; plain Views are only removed, and the base destroy runs last.
            for (int i = 0, count = v.getChildCount(); i < count; i++)
            {
                View child = v.getChildAt(i);

                if (child instanceof ComponentView) ((ComponentView) child).destroy();
            }

            v.removeAllViews();

            super.destroy(me);
        }

        @Override
        public void setProperties(ComponentView me, HashMap jo, ViewGroup container)
        {
            super.setProperties(me, jo, container);

            if (mProperties.containsKey("skipChildOnHidden"))
                mSkipChildOnHidden = DataUtil.getBoolean(mProperties, "skipChildOnHidden");
        }

        @Override
        public void setContents(ComponentView me, Object data)
        {
            super.setContents(me, data);

            // Children are built from contents only when no "childs" property exists, using
            // mContents as it stands after the superclass call.
            if (!mProperties.containsKey("childs")) createChildViewWithContents(me);
        }

        @Override
        public void updateChildContents(ComponentView me)
        {
            // if skipChildOnHidden option is on, ignore updateChildContents on hidden view.
            if (mSkipChildOnHidden && me.getVisibility() == GONE) return;

            if (mHasChildrenUsingContents) return; // 이미 만들어진 child 가 있는데 data 로 만들려고 하는 경우.

            // Reached only when the view is not skipped as GONE and no children were built from
            // contents; INVISIBLE does not count as hidden.
            super.updateChildContents(me);
        }

        protected void createChildViewWithContents(ComponentView me)
        {
            // Any Throwable during the build is logged with the properties and swallowed, so
            // children created before the error stay in place.
            final ViewGroup v = (ViewGroup) me;

            try
            {
                ArrayList contentsList = null;

                // Contents are the child list when they are an ArrayList, or are read from the
                // "field" key of a map; any other shape, null included, leaves contentsList null
                // and keeps existing children untouched.
                if (mContents instanceof ArrayList) // 받은 데이터 자체가 subView list
                    contentsList = (ArrayList) mContents;
                else if (mContents instanceof HashMap && mProperties.containsKey("field")) // 받은 데이터를 field 로 읽음.
                {
                    String field = DataUtil.getString(mProperties, "field");
                    Object fieldContents = ((HashMap) mContents).get(field);

                    if (fieldContents instanceof ArrayList) contentsList = (ArrayList) fieldContents;
                }

                //  data 가 null 인 경우도 있으니 null 체크 필요.
                if (contentsList != null)
                {
                    // Shuffling is off unless "dataRandom" is true.
                    if (DataUtil.getBoolean(mProperties, "dataRandom", false))
                    {
                        contentsList = DataUtil.shuffle(contentsList);
                    }

                    // Padding appends to a copy of contentsList, so the list stored in mContents
                    // is left as it is. Example: childCount 5 with 3 items appends 2 nulls.
                    // Those nulls become children only when an "@" template exists, since a null
                    // item has no "template" key.
                    if (mProperties.containsKey("childCount")) // 만들어야 할 뷰카운트를 지정할 경우
                    {
                        // A longer list is limited to childCount through DataUtil.limitList: 7
                        // items with childCount 3 become 3. A missing count reads as 0.
                        int targetCount = DataUtil.getInt(mProperties, "childCount", 0);
                        int contentsCount = contentsList.size();

                        if (contentsCount > targetCount) contentsList = DataUtil.limitList(contentsList, targetCount);
                        else if (contentsCount < targetCount) // 바인드될 data 가 지정된 수보다 적을 경우.
                        {
                            contentsList = new ArrayList(contentsList);
                            // 새로 만들어야 할 객체수 만큼 contentsList 에 새로운 object를 추가.
                            for (int i = targetCount - contentsCount; i > 0; i--)
                                contentsList.add(null);
                        }
                    }

                    // Applied after childCount, so childCount 5 with maxCount 4 first brings the
                    // list to 5, then limits it to 4.
                    if (mProperties.containsKey("maxCount")) // 만들수 있는 뷰카운트 최대수를 지정할 경우
                    {
                        int maxCount = DataUtil.getInt(mProperties, "maxCount", 0);
                        int contentsCount = contentsList.size();

                        if (contentsCount > maxCount) contentsList = DataUtil.limitList(contentsList, maxCount);
                    }

                    // 새로 만들어야 하는 subview list 가 있는 경우 기존의 subview 를 모두 지운다.
                    if (v.getChildCount() > 0)
                    {
                        // Old children are cleared only when a new list exists, with ComponentView
                        // children destroyed before removal, and the flag is reset to reflect only
                        // the children built below.
                        for (int i = 0, count = v.getChildCount(); i < count; i++)
                        {
                            View child = v.getChildAt(i);

                            if (child instanceof ComponentView) ((ComponentView) child).destroy();
                        }

                        v.removeAllViews();

                        mHasChildrenUsingContents = false;
                    }

                    // An "@" template, when present, is used for every item and overrides any
                    // per-item "template" key; without it only map items naming a template that
                    // getTemplate finds produce a child, and the rest are logged and skipped.
                    HashMap defaultSubTemplate = getTemplateInSelf("@");

                    //noinspection ConstantConditions
                    for (int i = 0, count = (contentsList != null ? contentsList.size() : 0); i < count; i++)
                    {
                        Object subContents = contentsList.get(i);
                        HashMap subViewProperties = null;

                        if (defaultSubTemplate != null) subViewProperties = defaultSubTemplate;
                        else if (subContents instanceof HashMap)
                        {
                            String template = DataUtil.getString((HashMap) subContents, "template");

                            subViewProperties = getTemplate(template);
                        }

                        if (subViewProperties != null)
                        {
                            // ComponentManager builds the child with this layout as container, the
                            // item as its data and this component's listener.
                            ComponentView child = ComponentManager.getInstance().createComponent(
                                    me.getContext(),
                                    v,
                                    subViewProperties,
                                    subContents,
                                    mListener);

                            // The flag turns true if at least one child was created, even when
                            // others returned null.
                            if (child != null) mHasChildrenUsingContents = true;
                        }
                        else
                            LogUtil.e("Component", "Not found properties for subView.");
                    }
                }
            }
            catch (Throwable e)
            {
                LogUtil.e("Component", "Error on make child views with contents.\n properties: " + mProperties, e);
            }
        }

        @Override
        public void reload(ComponentView me)
        {
            // The base reload runs first; children are reloaded afterwards unless
            // skipChildOnHidden is on and this view is GONE, the same rule updateChildContents
            // uses.
            super.reload(me);

            if (!mSkipChildOnHidden || me.getVisibility() != GONE)
            {
                ViewGroup group = (ViewGroup) me;

                for (int i = 0, childCount = group.getChildCount(); i < childCount; i++)
                {
                    // Only direct children that are ComponentViews are reloaded.
                    View child = group.getChildAt(i);

                    if (child instanceof ComponentView) ((ComponentView) child).reload();
                }
            }
        }
    }
}
