/*
 * Turns a ViewPager into a configurable component: the pager handles touch, auto-scrolling and the
 * component interface, and hands nearly all component work to a nested ViewPagerComponent that
 * allocate creates from the constructor. setProperties reads templates, circulation, margins,
 * width factors, page limit, auto-scroll and page-event actions, then installs a PagerAdapter;
 * setContents, which calls that adapter, must come after it. Each page is built through
 * ComponentManager from a template and one item of the contents list. In circulation mode the
 * adapter reports fifty times the item count, and positions map back to items by modulo. Page
 * events from the pager go to the component, which passes them to an optional CViewPagerListener,
 * the page indicator and any configured actions.
 */
package net.mivonor.components;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.ComponentManager;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

public class CViewPager extends ViewPager implements ComponentView {
    /**
     * Static and not final, so one value is shared by every pager. A "pageLimit" property
     * overwrites it in setProperties, and each pager built after that starts with the new limit.
     */
    public static int OFF_SCREEN_PAGE_LIMIT = 3;
    /**
     * Factor for the virtual page count in circulation mode. With 4 items the adapter reports 200
     * pages, and page 197 shows item 197 % 4 = 1.
     */
    public static int CIRCULATION_MULTI_NUMBER = 50;
    /**
     * Delay in milliseconds between auto-scroll steps when no delay is given.
     */
    public static int DEFAULT_AUTO_SCROLL_DELAY = 5000;

    private ViewPagerComponent mComponent;
    /**
     * Touch-down position rounded to whole pixels, saved on ACTION_DOWN and compared on
     * ACTION_MOVE to find the drag direction.
     */
    private int mInitialTouchX;
    private int mInitialTouchY;
    /**
     * Device-scaled distance a finger must move before a vertical drag releases the parent.
     */
    private int mTouchSlop;
    /**
     * Last result of the base class intercept check; while it is true, the vertical-drag test on
     * ACTION_MOVE is skipped.
     */
    private boolean mDragging;
    private boolean mTouchPriority;
    /**
     * Kept even when auto-scroll is turned off, so a later restartAutoScroll uses the last delay
     * set.
     */
    private int mAutoScrollDelay = DEFAULT_AUTO_SCROLL_DELAY;
    /**
     * Non-null only while auto-scroll is enabled. restartAutoScroll and stopAutoScroll do nothing
     * when it is null.
     */
    Runnable mAutoScrollRunnable;

    public CViewPager(Context context) {
        this(context, null);
    }

    public CViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // mComponent is created here, before any override such as onAttachedToWindow or
        // setCurrentItem can use it.
        allocate(context);

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Clears the margin and its drawable; setProperties may set a margin from properties
        // later.
        setPageMarginDrawable(null);
        setPageMargin(0);
        // Reads the shared static limit as it stands when this pager is built.
        setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mComponent.onAttachedToWindow(this);
        // Auto-scroll resumes with a full delay after attachment. The matching stop on detach
        // keeps the runnable from being posted while the view is off screen.
        restartAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
        stopAutoScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false if the base class throws, so the event is then not intercepted.
        boolean result = false;
        // With touch priority, the parent may not intercept until a mostly vertical drag passes the touch slop.
        if (mTouchPriority) {
            try {
                final int action = ev.getAction();
                switch (action) {
                    // Claims the gesture at once by stopping the parent from intercepting. The
                    // start point is saved so later moves can decide whether to hand it back.
                    case MotionEvent.ACTION_DOWN: {
                        ViewParent parent = this.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }

                        mInitialTouchX = (int) (ev.getX() + 0.5f);
                        mInitialTouchY = (int) (ev.getY() + 0.5f);

                        break;
                    }
                    // For example, with slop 16, a move of dx 5 and dy 20 is mostly vertical and
                    // past the slop, so the parent may take the gesture. A move of dx 30 and dy 20
                    // keeps it in the pager.
                    case MotionEvent.ACTION_MOVE:
                        if (!mDragging) {
                            int currentX = (int) (ev.getX() + 0.5f);
                            int currentY = (int) (ev.getY() + 0.5f);

                            int dx = Math.abs(currentX - mInitialTouchX);
                            int dy = Math.abs(currentY - mInitialTouchY);
                            if (dy > dx && dy > mTouchSlop) {
                                ViewParent parent = this.getParent();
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

        try {
            // The result is stored so the next ACTION_MOVE skips the direction test once the pager
            // has started dragging.
            mDragging = super.onInterceptTouchEvent(ev);
            result = mDragging;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * When auto-scroll is already on, only the delay changes; the pending tick keeps its old
     * timing and later ticks use the new delay.
     */
    public void setAutoScroll(boolean enable, int delay) {
        mAutoScrollDelay = delay;

        try {
            if (enable) {
                if (mAutoScrollRunnable == null) {
                    // Each tick moves one page forward and posts itself again, so the loop runs
                    // until removeCallbacks takes it out. It stops posting itself if mComponent is
                    // null.
                    mAutoScrollRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mComponent != null) {
                                mComponent.moveNextPage(CViewPager.this);
                                CViewPager.this.postDelayed(mAutoScrollRunnable, mAutoScrollDelay);
                            }
                        }
                    };
                    // The first page change comes one full delay after enabling.
                    this.postDelayed(mAutoScrollRunnable, mAutoScrollDelay);
                }
            } else {
                // Turning it off removes the pending tick and drops the runnable, so
                // restartAutoScroll cannot bring it back until it is enabled again.
                if (mAutoScrollRunnable != null) {
                    this.removeCallbacks(mAutoScrollRunnable);
                    mAutoScrollRunnable = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setAutoScroll(boolean enable) {
        setAutoScroll(enable, DEFAULT_AUTO_SCROLL_DELAY);
    }

    /**
     * Removing before posting leaves at most one tick pending and restarts the countdown at a full
     * delay. It does nothing unless auto-scroll was enabled.
     */
    public void restartAutoScroll() {
        LogUtil.i("Component", "Restart auto scroll. runnable: " + mAutoScrollRunnable);
        if (mAutoScrollRunnable != null) {
            try {
                this.removeCallbacks(mAutoScrollRunnable);
                this.postDelayed(mAutoScrollRunnable, mAutoScrollDelay);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike setAutoScroll(false), this keeps the runnable, so restartAutoScroll can resume the
     * loop later.
     */
    public void stopAutoScroll() {
        LogUtil.i("Component", "Stop auto scroll. runnable: " + mAutoScrollRunnable);
        if (mAutoScrollRunnable != null) {
            try {
                this.removeCallbacks(mAutoScrollRunnable);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setTouchPriority(boolean touchPriority) {
        mTouchPriority = touchPriority;
    }

    /**
     * Number of items in the contents list. In circulation mode this differs from
     * getItemViewCount, which is the virtual page count.
     */
    public int getItemDataCount() {
        return mComponent.getItemDataCount();
    }
    public int getItemViewCount() {
        return mComponent.getItemViewCount();
    }

    public CirclePageIndicator getPageIndicator() {
        return mComponent.getPageIndicator();
    }
    public void setPageIndicator(CirclePageIndicator pageIndicator) {
        mComponent.setPageIndicator(pageIndicator);
    }

    /**
     * Registered once from the constructor. Each page event is passed to the component together
     * with this pager, so the component can read the current item and run actions against it.
     */
    @Override
    public void allocate(@NonNull Context context) {
        mComponent = new ViewPagerComponent(context);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mComponent.onPageScrolled(CViewPager.this, position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                mComponent.onPageSelected(CViewPager.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mComponent.onPageScrollStateChanged(CViewPager.this, state);
            }
        });
    }

    @Override
    public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
        mComponent.initialize(this, parentView, properties, contents, listener);
    }

    @Override
    public void destroy() {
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
        // Passes the current contents as the old value, next to the new one.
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
    public void loadData(@NonNull String dataID, @Nullable Map<String, Object> option, @Nullable Object contents) {
        mComponent.loadData(this, dataID, option, contents);
    }

    @Override
    public void loadAction(@NonNull String actionID, @Nullable HashMap option, @Nullable Object contents) {
        mComponent.loadAction(this, actionID, option, contents);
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
    public void order(@NonNull String command, @Nullable Object option, @Nullable Object contents) {
        mComponent.order(this, command, option, contents);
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
    public ComponentView findChildComponentWithID(@NonNull String childID) {
        return mComponent.findChildComponentWithID(this, childID);
    }

    @Override
    public ComponentView findComponent(@NonNull String path) {
        return mComponent.findComponent(this, path);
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

    @Override
    public void setCurrentItem(int item) {
        // Always jumps without animation; callers that want animation use the two-argument form.
        setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The component's copy is set first, so pages built while the pager moves give image
        // loading priority to the new position in createItemView.
        mComponent.setCurrentItem(item);
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * Hooks called by the adapter when a page is built or removed, and by the component for each
     * page event. Positions are adapter positions, which in circulation mode are virtual.
     */
    public interface CViewPagerListener {
        void onCreateItemView(int position, HashMap properties, Object contents);
        void onCreatedItemView(int position, View view);
        void onDestroyItemView(int position, View view);

        void onPageScrollStateChanged(int state);
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
    }

    /**
     * Keeps the state behind one pager: the item list, named templates, adapter, circulation flag,
     * width factors and page-event actions. The pager only forwards calls to it.
     */
    public static class ViewPagerComponent extends Component {
        /**
         * Set only when the contents are an ArrayList; stays null until then, and every count is
         * then 0.
         */
        ArrayList mItemsData;
        /**
         * Templates keyed by their "name" value. A template named "@" is used for every page,
         * ahead of any per-item template.
         */
        HashMap<String, HashMap> mTemplates = new HashMap<>();
        PagerAdapter mAdapter;
        CViewPagerListener mViewPagerListener;
        /**
         * Becomes true on the first setContents with items, so the extra selection of page 0
         * happens at most once.
         */
        boolean mDataUpdated;
        boolean mCirculation;
        /**
         * Page width as a fraction of the pager width, from the "widthScale" property. The adapter
         * treats values of zero or below as 1.0.
         */
        float mDefaultPageWidthScale = 1.0f;
        int mPageMargin = 0;
        /**
         * Mirror of the pager's current position, updated before the pager moves and again on each
         * selection. createItemView compares against it to give image priority to the visible
         * page.
         */
        int currentItem = 0;
        boolean mClipToPadding = true;

        /**
         * Width factors keyed by data index from each factor's "position". A factor without a
         * position is stored under -1, which adapter positions never match.
         */
        HashMap<Integer, HashMap> mSpecialFactors;

        CirclePageIndicator mPageIndicator;

        /**
         * These action objects are passed unchanged to ComponentManager.execute, with the current
         * page data as contents.
         */
        Object mPageScrollStateChangedExecute;
        Object mPageScrolledExecute;
        Object mPageSelectedExecute;

        public ViewPagerComponent(Context context) {
            super(context);
        }

        public CirclePageIndicator getPageIndicator() {
            return mPageIndicator;
        }
        public void setPageIndicator(CirclePageIndicator pageIndicator) {
            mPageIndicator = pageIndicator;
        }

        public CViewPagerListener getViewPagerListener() {
            return mViewPagerListener;
        }
        public void setViewPagerListener(CViewPagerListener viewPagerListener) {
            mViewPagerListener = viewPagerListener;
        }

        public PagerAdapter getAdapter() {
            return mAdapter;
        }
        public void setAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
        }

        public ArrayList getItemsData() {
            return mItemsData;
        }
        public void setItemsData(ArrayList itemsData) {
            mItemsData = itemsData;
        }

        public int getPageMargin() {
            return mPageMargin;
        }
        public void setPageMargin(int pageMargin) {
            mPageMargin = pageMargin;
        }

        public void setCurrentItem(int item) {
            currentItem = item;
        }

        public int getCurrentItem() {
            return currentItem;
        }

        public boolean getClipToPading() {
            return mClipToPadding;
        }
        public void setClipToPadding(boolean clipToPadding) {
            this.mClipToPadding = clipToPadding;
        }

        public void setOnPageScrollStateChangedExecute(Object pageScrollStateChangedExecute) {
            mPageScrollStateChangedExecute = pageScrollStateChangedExecute;
        }
        public Object getOnPageScrollStateChangedExecute() {
            return mPageScrollStateChangedExecute;
        }
        public void setOnPageScrolledExecute(Object pageScrolledExecute) {
            mPageScrolledExecute = pageScrolledExecute;
        }
        public Object getOnPageScrolledExecute() {
            return mPageScrolledExecute;
        }
        public void setOnPageSelectedExecute(Object pageSelectedExecute) {
            mPageSelectedExecute = pageSelectedExecute;
        }
        public Object getOnPageSelectedExecute() {
            return mPageSelectedExecute;
        }

        @Override
        public HashMap getTemplateInSelf(String name) {
            return mTemplates.get(name);
        }

        /**
         * Each key is applied only when present, so keys missing from a later call leave earlier
         * values in place. The whole body is guarded, and the adapter is still installed if any
         * step throws.
         */
        @Override
        public void setProperties(ComponentView view, HashMap properties, ViewGroup parentView) {
            super.setProperties(view, properties, parentView);

            CViewPager pager = (CViewPager) view;
            Context context = view.getContext();

            try {
                if (mProperties.containsKey("touchPriority")) {
                    pager.setTouchPriority(DataUtil.getBoolean(mProperties, "touchPriority"));
                }

                if (mProperties.containsKey("circulation")) {
                    mCirculation = DataUtil.getBoolean(mProperties, "circulation");
                }

                // A new "template" value replaces every previous template. It may be a list or a
                // single map; templates with the same name keep the last one.
                if (mProperties.containsKey("template")) {
                    Object data = mProperties.get("template");
                    if (mTemplates.size() > 0) {
                        mTemplates.clear();
                    }

                    if (data instanceof ArrayList) {
                        ArrayList<HashMap> templates = (ArrayList<HashMap>) data;
                        String name;
                        HashMap template;
                        for (int i = 0; i < templates.size(); i++) {
                            template = templates.get(i);
                            name = DataUtil.getString(template, "name");
                            mTemplates.put(name, template);
                        }

                    } else if (data instanceof HashMap) {
                        HashMap template = (HashMap) data;
                        String name = DataUtil.getString(template, "name");
                        mTemplates.put(name, template);
                    }
                }

                // The margin value is a string that UIUtil converts to pixels for this context.
                if (mProperties.containsKey("pageMargin")) {
                    String pageMargin = DataUtil.getString(mProperties, "pageMargin");
                    setPageMargin(UIUtil.getPxFromDigitProperty(context, pageMargin));
                }

                if (mProperties.containsKey("clipToPadding")) {
                    setClipToPadding(DataUtil.getBoolean(mProperties, "clipToPadding"));
                }

                if (mProperties.containsKey("onPageScrollStateChanged")) {
                    setOnPageScrollStateChangedExecute(mProperties.get("onPageScrollStateChanged"));
                }
                if (mProperties.containsKey("onPageScrolled")) {
                    setOnPageScrolledExecute(mProperties.get("onPageScrolled"));
                }
                if (mProperties.containsKey("onPageSelected")) {
                    setOnPageSelectedExecute(mProperties.get("onPageSelected"));
                }

                // Builds a new map each time, replacing earlier factors. A single map and a list
                // are both accepted, and for repeated positions the last entry wins.
                if (mProperties.containsKey("specialFactor")) {
                    Object data = mProperties.get("specialFactor");
                    mSpecialFactors = new HashMap<>();
                    if (data instanceof HashMap) {
                        HashMap factor = (HashMap) data;
                        int pos = DataUtil.getInt(factor, "position", -1);
                        mSpecialFactors.put(pos, factor);
                    } else if (data instanceof ArrayList) {
                        ArrayList<HashMap> factors = (ArrayList<HashMap>) data;
                        int pos;
                        HashMap factor;
                        for (int i = 0; i < factors.size(); i++) {
                            factor = factors.get(i);
                            pos = DataUtil.getInt(factor, "position", -1);
                            mSpecialFactors.put(pos, factor);
                        }
                    }
                }

                if (mProperties.containsKey("widthScale")) {
                    mDefaultPageWidthScale = DataUtil.getFloat(mProperties, "widthScale");
                }

                // A margin of zero is not applied, so the pager keeps the margin it already has.
                if (getPageMargin() != 0) {
                    pager.setPageMargin(mPageMargin);
                }

                // Applied only when false, so clipping is changed only when a property turns it
                // off.
                if (!getClipToPading()) {
                    pager.setClipToPadding(mClipToPadding);
                }

                if (mProperties.containsKey("pageLimit")) {
                    // Changes the shared static, so it also affects pagers constructed after this
                    // one.
                    OFF_SCREEN_PAGE_LIMIT = DataUtil.getInt(mProperties, "pageLimit");
                }
                pager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);

                // The adapter is created once and set after the width factors and circulation flag
                // are read. Later calls keep the same adapter, and data changes go through
                // notifyDataSetChanged.
                if (mAdapter == null) {
                    mAdapter = createPagerAdapter();
                    pager.setAdapter(mAdapter);
                }

                if (mProperties.containsKey("autoScroll")) {
                    boolean autoScroll = DataUtil.getBoolean(mProperties, "autoScroll");
                    // Without "autoScrollDelay", the step delay is the default 5000 ms.
                    int autoScrollDelay = DataUtil.getInt(mProperties, "autoScrollDelay", DEFAULT_AUTO_SCROLL_DELAY);
                    pager.setAutoScroll(autoScroll, autoScrollDelay);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Makes sure setContents finds an adapter even when reading properties failed.
                if (mAdapter == null) {
                    mAdapter = createPagerAdapter();
                    pager.setAdapter(mAdapter);
                }
            }
        }

        @Override
        public void setContents(ComponentView view, Object contents) {
            // Only a list replaces mItemsData; other contents leave the previous list in place.
            super.setContents(view, contents);

            Context context = view.getContext();
            CViewPager pager = (CViewPager) view;

            if (mContents instanceof ArrayList) {
                mItemsData = (ArrayList) mContents;
            }

            // With no items, the adapter and indicator are not notified and the position is not
            // changed.
            if (mItemsData != null && mItemsData.size() > 0) {
                mAdapter.notifyDataSetChanged();
                if (mPageIndicator != null) {
                    mPageIndicator.notifyDataSetChanged();
                }

                int pageNo;
                // The "page" value can hold placeholders that ContentsMatcher fills from the
                // contents before it is parsed. In circulation mode the number is moved to the
                // middle copy: with 5 items the count is 250, so page 7 becomes 125 + 2 = 127,
                // which shows item 2.
                if (mProperties.containsKey("page")) {
                    String pageNoString = DataUtil.getString(mProperties, "page");
                    pageNo = Integer.parseInt(ContentsMatcher.getMatchedString(context, view, pageNoString, contents));
                    if (mCirculation) {
                        pageNo = (getCirculationCount() / 2) + (pageNo % mItemsData.size());
                    }
                } else {
                    // Re-centres the current item so paging can continue both ways. With 5 items
                    // and current item 3, the new position is 125 + 3 = 128.
                    if (mCirculation) {
                        pageNo = (getCirculationCount() / 2) + (pager.getCurrentItem() % mItemsData.size());
                    } else {
                        pageNo = pager.getCurrentItem();
                    }
                }

                // Goes through the pager's override, so the component's currentItem is updated
                // before the pager moves.
                pager.setCurrentItem(pageNo, false);

                // Moving to the item the pager is already on does not report a selection. So the
                // first time data arrives on position 0, onPageSelected is called directly to
                // update the indicator, listener and action.
                if (!mDataUpdated) {
                    mDataUpdated = true;
                    if (pager.getCurrentItem() == 0) {
                        onPageSelected(pager, 0);
                    }
                }
            }
        }

        @Override
        public void order(ComponentView view, String command, Object option, Object contents) {
            // The base class handles the command first; commands not listed below are ignored
            // here.
            super.order(view, command, option, contents);

            try {
                CViewPager pager = (CViewPager) view;

                switch (command) {
                    case "next": {
                        moveNextPage(pager);
                        break;
                    }
                    case "previous": {
                        movePreviousPage(pager);
                        break;
                    }
                    // A map option gives "enable" and "autoScrollDelay". Any other option turns
                    // auto-scroll on with the default delay.
                    case "autoScroll" : {
                        if (option instanceof HashMap) {
                            HashMap mapOption = (HashMap) option;
                            boolean autoScroll = DataUtil.getBoolean(mapOption, "enable");
                            int autoScrollDelay = DataUtil.getInt(mapOption, "autoScrollDelay", DEFAULT_AUTO_SCROLL_DELAY);

                            pager.setAutoScroll(autoScroll, autoScrollDelay);
                        } else {
                            pager.setAutoScroll(true);
                        }
                        break;
                    }
                    case "restartAutoScroll" : {
                        pager.restartAutoScroll();
                        break;
                    }
                    case "stopAutoScroll" : {
                        pager.stopAutoScroll();
                        break;
                    }
                }

                // Writes back the 1-based data index of the current page. For example, pager item
                // 127 with 5 items gives 127 % 5 + 1 = 3.
                if (contents instanceof HashMap) {
                    HashMap contentsMap = (HashMap) contents;
                    contentsMap.put("page", (getCurrentPageIndex(pager) + 1));
                }
            } catch (Throwable e) {
                LogUtil.e("Component", "Error on order " + command + "\n with contents " + contents, e);
            }
        }

        /**
         * Does nothing with fewer than two items. In circulation mode, stepping past the last
         * virtual page jumps without animation to the same item in the middle copy. With 5 items
         * (250 pages), 249 + 1 = 250 becomes 125 + 0 = 125, still item 0. Without circulation, it
         * stops at the last item.
         */
        public void moveNextPage(CViewPager viewPager) {
            int dataCount = getItemDataCount();
            if (dataCount <= 1) {
                LogUtil.e("Component", "Ignore move next page. data count: " + dataCount);
            } else {
                int nextIndex = viewPager.getCurrentItem() + 1;
                if (mCirculation) {
                    if (nextIndex >= getCirculationCount()) {
                        nextIndex = (getCirculationCount() / 2) + (nextIndex % dataCount);
                        LogUtil.i("Component", "Move next page: " + nextIndex);
                        viewPager.setCurrentItem(nextIndex, false);
                    } else {
                        LogUtil.i("Component", "Move next page: " + nextIndex);
                        viewPager.setCurrentItem(nextIndex, true);
                    }
                } else {
                    if (nextIndex >= getItemDataCount()) {
                        LogUtil.e("Component", "Can't move next page " + nextIndex + " when The data count is " + getItemDataCount());
                    } else {
                        LogUtil.i("Component", "Move next page: " + nextIndex);
                        viewPager.setCurrentItem(nextIndex, true);
                    }
                }
            }
        }

        /**
         * In circulation mode this only wraps from position 0. Java's remainder keeps the sign, so
         * with 5 items -1 % 5 is -1 and the target is 125 - 1 = 124, which is item 4, the last
         * one. The jump is not animated.
         */
        public void movePreviousPage(CViewPager viewPager) {
            int dataCount = getItemDataCount();
            if (dataCount <= 1) {
                LogUtil.e("Component", "Ignore move previous page. data count: " + dataCount);
            } else {
                int previousIndex = viewPager.getCurrentItem() - 1;
                if (mCirculation) {
                    if (previousIndex < 0) {
                        previousIndex = (getCirculationCount() / 2) + (previousIndex % dataCount);
                        LogUtil.i("Component", "Move previous page: " + previousIndex);
                        viewPager.setCurrentItem(previousIndex, false);
                    } else {
                        LogUtil.i("Component", "Move previous page: " + previousIndex);
                        viewPager.setCurrentItem(previousIndex, true);
                    }
                } else {
                    if (previousIndex < 0) {
                        LogUtil.e("Component", "Can't move previous page " + previousIndex + " when The data count is " + getItemDataCount());
                    } else {
                        LogUtil.i("Component", "Move previous page: " + previousIndex);
                        viewPager.setCurrentItem(previousIndex, true);
                    }
                }
            }
        }

        /**
         * Each page object is the view itself, which is why isViewFromObject compares by identity.
         * getCount uses the virtual count, so circulation only needs the modulo mapping in the
         * item methods.
         */
        public PagerAdapter createPagerAdapter() {
            PagerAdapter pagerAdapter = new PagerAdapter() {

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override
                public int getCount() {
                    return getItemViewCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    // Pages are rebuilt on every data change so they show the current items.
                    return POSITION_NONE;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // If no template matches, an empty CLayout is used, so the pager always gets a
                    // view for each position.
                    View view = createItemView(container, position);
                    if (view == null) {
                        view = new CLayout(mContext);
                    }
                    // A view that already has a parent cannot be added to another container, so it
                    // is detached first.
                    UIUtil.removeFromParent(view);
                    container.addView(view, 0);
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // The listener is told before the view is removed, while it is still in the
                    // container.
                    if (mViewPagerListener != null) {
                        mViewPagerListener.onDestroyItemView(position, (View)object);
                    }
                    container.removeView((View) object);
                }

                // Fraction of the pager width for this page; the width scale falls back to 1.0
                // when it is zero or negative.
                @Override
                public float getPageWidth(int position) {
                    float scale = getPageWidthScale(position);
                    return (scale > 0 ? scale : 1.0f);
                }
            };

            return pagerAdapter;
        }

        @Override
        public void reload(ComponentView view) {
            super.reload(view);

            // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
            // reloaded data.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Returns 0 until an item list exists, so the adapter shows no pages.
         */
        public int getItemViewCount() {
            int count = 0;
            if (mCirculation) {
                if (mItemsData != null) {
                    count = getCirculationCount();
                }
            } else {
                if (mItemsData != null) {
                    count = mItemsData.size();
                }
            }

            return count;
        }

        public int getItemDataCount() {
            return mItemsData == null ? 0 : mItemsData.size();
        }

        /**
         * Needs a non-null mItemsData; the callers here reach it only after checking for data.
         */
        public int getCirculationCount() {
            return mItemsData.size() * CIRCULATION_MULTI_NUMBER;
        }

        /**
         * Returns null for a position past the end or when there is no list.
         */
        public Object getItemData(int position) {
            Object itemData = null;
            if (mItemsData != null && mItemsData.size() > position) {
                itemData = mItemsData.get(position);
            }

            return itemData;
        }

        /**
         * Picks the "@" template first. Otherwise it uses the item's own "template" name, with the
         * virtual position reduced to a data index in circulation mode.
         */
        public HashMap getItemTemplate(int position) {
            HashMap template = getTemplateInSelf("@");
            if (template == null) {
                Object data = getItemData(mCirculation ? position % getItemDataCount() : position);
                if (data instanceof HashMap) {
                    template = getTemplate(DataUtil.getString((HashMap) data, "template"));
                }
            }

            return template;
        }

        /**
         * Uses the same template choice as getItemTemplate and returns null when there is no
         * template, which the adapter replaces with an empty layout.
         */
        public View createItemView(ViewGroup parentView, int position) {
            View itemView = null;

            int index = mCirculation ? position % getItemDataCount() : position;
            Object itemContents = getItemData(index);
            HashMap<String, Object> itemProperties = getTemplateInSelf("@");
            if (itemProperties == null && itemContents instanceof HashMap) {
                String templateName = ((DataUtil.getString((HashMap) itemContents, "template")));
                itemProperties = getTemplate(templateName);
            }

            if (itemProperties != null) {
                itemView = createItemView(parentView, position, itemProperties, itemContents);
            } else {
                LogUtil.e("Component", "Can't found item template. position: " + position);
            }

            return itemView;
        }

        public View createItemView(ViewGroup parentView, int position, HashMap templateProperties, Object contents) {
            if (contents instanceof HashMap) {
                ((HashMap) contents).put("@indexNo", (mCirculation ? position % getItemDataCount() : position));
            }

            if (mViewPagerListener != null) {
                mViewPagerListener.onCreateItemView(position, templateProperties, contents);
            }

            // The template map is shared by all pages that use it, so the flag is set again before
            // each page is built. Only the page at the mirrored current position gets image
            // priority.
            if (position == getCurrentItem()) {
                templateProperties.put("imageLoadingPriority", true);
            } else {
                templateProperties.put("imageLoadingPriority", false);
            }

            // The component's own event listener is passed on, so events from page content reach
            // the same listener as the pager's.
            ComponentView componentView = ComponentManager.getInstance().createComponent(parentView.getContext() , parentView, templateProperties, contents, mListener);
            if (componentView == null) {
                componentView = new CLayout(mContext);
            }

            View itemView = (View) componentView;

            if (mViewPagerListener != null) {
                mViewPagerListener.onCreatedItemView(position, itemView);
            }

            return itemView;
        }

        /**
         * Looks up a factor by data index, and otherwise uses the default from "widthScale". A
         * matching factor without its own "widthScale" gives 1.0, not the default. For example, a
         * factor at position 0 with widthScale 0.8 makes pages 0, 5, 10 and so on 0.8 wide when
         * there are 5 items in circulation.
         */
        public float getPageWidthScale(int position) {
            float result = mDefaultPageWidthScale;
            if (mSpecialFactors != null) {
                int loc = mCirculation ? position % getItemDataCount() : position;
                if (mSpecialFactors.containsKey(loc)) {
                    HashMap factor = mSpecialFactors.get(loc);
                    result = DataUtil.getFloat(factor, "widthScale", 1.0f);
                }
            }

            return result;
        }

        /**
         * Converts the pager position to a data index; with no items the raw position is returned.
         */
        public int getCurrentPageIndex(CViewPager pager) {
            int index = pager.getCurrentItem();
            if (mCirculation) {
                int count = getItemDataCount();
                if (count > 0) {
                    index = index % count;
                }
            }

            return index;
        }

        public HashMap getPageContents(CViewPager viewPager) {
            HashMap contents = new HashMap();

            int pageNo = getCurrentPageIndex(viewPager);

            contents.put("@page", pageNo);
            contents.put("@pageRow", pageNo + 1);
            contents.put("@pageItem", getItemData(pageNo));

            return contents;
        }

        /**
         * The listener is called first, then the indicator, then the configured action, which gets
         * fresh page contents on each call.
         */
        public void onPageScrollStateChanged(CViewPager pager, int state) {
            if (mViewPagerListener != null) {
                mViewPagerListener.onPageScrollStateChanged(state);
            }

            if (mPageIndicator != null) {
                mPageIndicator.onPageScrollStateChanged(state);
            }

            if (mPageScrollStateChangedExecute != null) {
                ComponentManager.getInstance().execute(mContext, pager, mPageScrollStateChangedExecute, getPageContents(pager));
            }
        }

        /**
         * The action runs on every scroll callback, so a new page-contents map is built many times
         * during one swipe.
         */
        public void onPageScrolled(CViewPager pager, int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerListener != null) {
                mViewPagerListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            if (mPageIndicator != null) {
                mPageIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            if (mPageScrolledExecute != null) {
                ComponentManager.getInstance().execute(mContext, pager, mPageScrolledExecute, getPageContents(pager));
            }
        }

        public void onPageSelected(CViewPager pager, int position) {
            // Updated first, so pages built after this selection give image priority to the
            // selected position. The indicator gets the raw, possibly virtual, position.
            setCurrentItem(position);
            if (mViewPagerListener != null) {
                mViewPagerListener.onPageSelected(position);
            }

            if (mPageIndicator != null) {
                mPageIndicator.onPageSelected(position);
            }

            if (mPageSelectedExecute != null) {
                ComponentManager.getInstance().execute(mContext, pager, mPageSelectedExecute, getPageContents(pager));
            }
        }
    }
}
