/*
 * A RecyclerView that builds sectioned lists, grids and staggered grids from property maps and
 * content data, and hands almost all of its logic to the nested RecyclerViewComponent, which it
 * creates during construction. Property passes (setProperties, updateProperties) turn the maps
 * into named templates, a layout manager, padding or sticky-header decorations and paging, bounce
 * and top-button settings. Content passes (setContents, loadData, paging responses) fill one item
 * list per section, then apply filter, find and row limits. Changes reach the anonymous adapter
 * through notifyDataSetChanged, which first recomputes the paging trigger and header/footer
 * refresh flags. Binding rows near the end of the last section starts the next page request, whose
 * response is appended to the same lists. setProperties has to run before reload or scrolling,
 * because those use the layout manager it installs.
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.adapter.CRecyclerViewAdapter;
import net.mivonor.components.adapter.ComponentViewHolder;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.view.overscroll.HorizontalOverScrollBounceEffectDecorator;
import net.mivonor.view.overscroll.IOverScrollDecor;
import net.mivonor.view.overscroll.IOverScrollStateListener;
import net.mivonor.view.overscroll.IOverScrollUpdateListener;
import net.mivonor.view.overscroll.OverScrollBounceEffectDecoratorBase;
import net.mivonor.view.overscroll.VerticalOverScrollBounceEffectDecorator;
import net.mivonor.view.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

/**
 * RecyclerView 컴포넌트 구현
 * RecyclerView.Adapter 구현
 * OverScroll bounce 지원
 * Auto Paging 지원
 * Data Model Filter 지원
 * Sticky Subheaders 지원
 * Load More from data source. like Infinite Scrolling
 * List Header
 * List Footer
 */
public class CRecyclerView extends RecyclerView implements ComponentView, Pageable, IOverScrollStateListener,
        IOverScrollUpdateListener {
    /**
     * Holds all list state and logic. Every delegating method below uses it without a null check,
     * so allocate has to run in the constructor before anything else touches it.
     */
    private RecyclerViewComponent mComponent;

    /**
     * When true, onInterceptTouchEvent keeps the parent from intercepting at ACTION_DOWN and gives
     * the gesture back only for drags along the axis this list does not scroll.
     */
    private boolean mTouchPriority;
    /**
     * Touch-down coordinates rounded to the nearest pixel; ACTION_MOVE compares against them to
     * find the drag direction.
     */
    private int mInitialTouchY;
    private int mInitialTouchX;
    /**
     * Result of the last super.onInterceptTouchEvent call. Once RecyclerView has claimed the drag,
     * the direction test in ACTION_MOVE is skipped.
     */
    private boolean mDragging;
    /**
     * Device-scaled slop. A move has to exceed it on the dominant axis before the parent gets the
     * gesture back.
     */
    private int mTouchSlop;
    /**
     * Latest RecyclerView scroll state from the listener below. It stays 0, which is
     * SCROLL_STATE_IDLE, until the first change. The sticky header tap test reads it.
     */
    private int mScrolling;

    public CRecyclerView(Context context) {
        this(context, null);
    }

    public CRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Must run before the listener or any lifecycle callback, because those paths reach
        // mComponent.
        allocate(context);

        // Read once here; density changes after construction are not picked up.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 스크롤링 상태 감지용 리스너
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only records the state. destroy clears all scroll listeners, and after that the
                // value stays at whatever it last was.
                mScrolling = newState;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The component gets the view passed in explicitly, so it does not depend on its weak
        // reference to act on attach and detach.
        mComponent.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Without touch priority the method goes straight to RecyclerView's own interception and
        // the parent is free to intercept.
        if (mTouchPriority) {
            try {
                final int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Claiming the gesture at ACTION_DOWN stops an enclosing scroll container
                        // from taking it before this list has seen any movement.
                        ViewParent parent = getParent();
                        if (parent != null) {
                            // 부모에서 터치 이벤트를 가로채지 않도록 처리
                            parent.requestDisallowInterceptTouchEvent(true);
                        }

                        // Adding 0.5f before the int cast rounds to the nearest pixel, so x = 10.6
                        // becomes 11 and x = 10.4 becomes 10.
                        mInitialTouchX = (int) (e.getX() + 0.5f);
                        mInitialTouchY = (int) (e.getY() + 0.5f);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The direction test runs only while RecyclerView has not yet started
                        // dragging; once mDragging is true the list keeps the gesture.
                        if (!mDragging) {
                            final int dx = (int) (e.getX() + 0.5f) - mInitialTouchX;
                            final int dy = (int) (e.getY() + 0.5f) - mInitialTouchY;
                            final int adx = Math.abs(dx);
                            final int ady = Math.abs(dy);

                            // A horizontal list gives the gesture back when the motion is mostly
                            // vertical. For example, with dx = 3, dy = 20 and slop 8, ady > adx
                            // and 20 > 8, so the parent may intercept.
                            if (getLayoutManager().canScrollHorizontally() && ady > adx && ady > mTouchSlop) {
                                ViewParent vp = getParent();
                                if (vp != null) {
                                    // 부모에서 터치 이벤트를 가로채도록 처리
                                    vp.requestDisallowInterceptTouchEvent(false);
                                }
                            } else if (getLayoutManager().canScrollVertically() && adx > ady && adx > mTouchSlop) {
                                ViewParent vp = getParent();
                                if (vp != null) {
                                    // 부모에서 터치 이벤트를 가로채도록 처리
                                    vp.requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        }

                        break;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        // The result is kept so that the next ACTION_MOVE can skip the direction check once
        // RecyclerView is dragging.
        mDragging = super.onInterceptTouchEvent(e);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The bounce decorator sees each event first, then the sticky header tap test.
        // RecyclerView scrolls only if neither of them consumes the event.
        if ((mBounceDecorator != null && mBounceDecorator.onTouch(this, e))//
                || (mComponent.mStickyHeaderDecoration != null && mComponent.mStickyHeaderDecoration.onTouch(e, scrollingState()))) {
            return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Returns one of RecyclerView's SCROLL_STATE_* values as last reported by the scroll listener.
     */
    public int scrollingState() {
        return mScrolling;
    }

    public void setTouchPriority(final boolean touchPriority) {
        mTouchPriority = touchPriority;
    }

    /**
     * Null until parseBounce has created a decorator, and null again after bounce is disabled.
     */
    public OverScrollBounceEffectDecoratorBase getBounceDecorator() {
        return mBounceDecorator;
    }

    /**
     * Only swaps the reference. Touch routing in onTouchEvent uses whatever decorator is set at
     * the time of each event.
     */
    public void setBounceDecorator(final OverScrollBounceEffectDecoratorBase bounceDecorator) {
        mBounceDecorator = bounceDecorator;
    }

    ////////////////////////////////////////////////////////////////////
    // OverScroll
    ////////////////////////////////////////////////////////////////////

    private OverScrollUpdate mOverScrollUpdateListener;
    /**
     * Created and attached by RecyclerViewComponent.parseBounce, which also registers this view as
     * its state and update listener.
     */
    private OverScrollBounceEffectDecoratorBase mBounceDecorator;

    public void setOverScrollUpdateListener(final OverScrollUpdate overScrollUpdateListener) {
        mOverScrollUpdateListener = overScrollUpdateListener;
    }

    @Override
    public void onOverScrollStateChange(IOverScrollDecor decor, int oldState, int newState) {
        // Forwards the state change to the component together with this view, so the base
        // component can react to it.
        mComponent.onOverScrollStateChange(this, decor, oldState, newState);
    }

    @Override
    public void onOverScrollUpdate(final IOverScrollDecor decor, final int state, final float offset) {
        // Update callbacks go only to the externally set listener. Without one they are dropped.
        if (mOverScrollUpdateListener != null) {
            mOverScrollUpdateListener.onOverScrollUpdate(decor, state, offset);
        }
    }

    ////////////////////////////////////////////////////////////////////
    // 컴포넌트 매핑 메서드
    ////////////////////////////////////////////////////////////////////

    public ComponentView getHeaderView() {
        // Null until the adapter has created the header row's holder, and null again after
        // destroy.
        return mComponent.getHeaderView();
    }

    public ComponentView getFooterView() {
        // Like the header view, this exists only once the footer row's holder has been created.
        return mComponent.getFooterView();
    }

    public ComponentView getNoDataView() {
        // Non-null only when a "nodata" property exists and its component could be created inside
        // the footer wrapper.
        return mComponent.getNoDataView();
    }

    public RecyclerViewEventListener getRecyclerViewEventListener() {
        return mComponent.getRecyclerViewEventListener();
    }

    public void setRecyclerViewEventListener(final RecyclerViewEventListener recyclerViewEventListener) {
        mComponent.setRecyclerViewEventListener(recyclerViewEventListener);
    }

    public ArrayList getItems() {
        // Returns a new flat list of every section's items, so changing it does not change the
        // list's sections.
        return mComponent.getItems();
    }

    public int getItemCount() {
        return mComponent.getItemCount();
    }

    public ArrayList getSectionItems() {
        // Returns the live per-section list. Changes to it show up only after the component
        // rebuilds or notifies the adapter.
        return mComponent.getSectionItems();
    }

    public int getSectionCount() {
        return mComponent.getSectionCount();
    }

    public ArrayList getSectionItems(int section) {
        return mComponent.getSectionItems(section);
    }

    public int getSectionItemCount(int section) {
        return mComponent.getSectionItemCount(section);
    }

    public void scrollToTop() {
        mComponent.scrollToTop(this);
    }

    public void scrollToBottom() {
        mComponent.scrollToBottom(this);
    }

    ////////////////////////////////////////////////////////////////////
    // Component interface methods
    ////////////////////////////////////////////////////////////////////

    @Override
    public void allocate(@NonNull Context context) {
        // Each call replaces the whole component and all of its state; the constructor is where it
        // runs.
        mComponent = new RecyclerViewComponent(context);
    }

    @Override
    public void initialize(ViewGroup parentView, HashMap properties, Object contents, ComponentEventListener listener) {
        // The component keeps a weak reference to this view and sets up the top button inside
        // parentView.
        mComponent.initialize(this, parentView, properties, contents, listener);
    }

    @Override
    public void destroy() {
        // The guard allows destroy to be called even when construction stopped before allocate.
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
        // Passes the current contents as the old value, so the component can compare them with the
        // new ones.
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

    @Override
    public boolean isPagingEnabled() {
        return mComponent.isPagingEnabled();
    }

    @Override
    public boolean isLoadingNextPage() {
        return mComponent.isLoadingNextPage();
    }

    @Override
    public boolean canLoadNextPage() {
        return mComponent.canLoadNextPage();
    }

    @Override
    public int getCurrentPage() {
        return mComponent.getCurrentPage();
    }

    @Override
    public void loadNextPage() {
        mComponent.loadNextPage(this);
    }

    @Override
    public void setPageLoadingListener(PageLoadingListener listener) {
        mComponent.setPageLoadingListener(listener);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Each velocity is scaled by its ratio before the fling. With a ratio of 0.5 and velocityY
        // 8000 the fling uses 4000, and a ratio of 0 stops flinging on that axis.
        return super.fling((int) (velocityX * mComponent.getScrollVelocityX()),
                (int) (velocityY * mComponent.getScrollVelocityY()));
    }

    ////////////////////////////////////////////////////////////////////
    // Velocity methods
    ////////////////////////////////////////////////////////////////////

    public void setVelocityX(float velocity) {
        mComponent.setScrollVelocityX(velocity);
    }

    public void setVelocityY(float velocity) {
        mComponent.setScrollVelocityY(velocity);
    }

    public void setVelocity(float velocityX, float velocityY) {
        // Sets both axis ratios; 1.0 on each leaves flings unscaled.
        setVelocityX(velocityX);
        setVelocityY(velocityY);
    }

    ////////////////////////////////////////////////////////////////////
    // Component 클래스 구현자
    ////////////////////////////////////////////////////////////////////

    public static class RecyclerViewComponent extends Component {
        //
        public static final int LAYOUT_TYPE_LIST = 1;
        /**
         * Layout types 1 to 3 come from parseLayoutType and decide which layout manager
         * onChangeProperties builds.
         */
        public static final int LAYOUT_TYPE_GRID = 2;
        public static final int LAYOUT_TYPE_STAGGERED_GRID = 3;

        /**
         * View types keep the row kind in the low two bits: 1 means section header, 2 section
         * footer, 0 item. The higher bits hold the section for headers and footers, or a
         * per-template counter for items. For example, the header of section 3 is (3 << 2) | 1 =
         * 13 and its footer is 14.
         */
        public static final int VIEWTYPE_SECTION_SHIFT = 2;
        public static final int VIEWTYPE_SECTION_HEADER = 1 << 0;
        public static final int VIEWTYPE_SECTION_FOOTER = 1 << 1;

        /**
         * Mask 3 extracts the row kind. A result of 0 marks an item view type.
         */
        public static final int VIEWTYPE_SECTION_HEADER_FOOTER_MASK = VIEWTYPE_SECTION_HEADER | VIEWTYPE_SECTION_FOOTER;

        //
        public static final int DEFAULT_PAGE_SIZE = 90;
        public static final int DEFAULT_PAGING_THRESHOLD = 5;
        public static final int DEFAULT_PAGE_INDEX_NO = 1;

        /**
         * Null until the first onChangeProperties run. It is rebuilt only when layout type, column
         * count or orientation change, so other property updates keep the scroll position.
         */
        private RecyclerView.LayoutManager mLayoutManager;
        /**
         * Plain full-width (or full-height when horizontal) wrapper views that each hold a header
         * or footer component. The footer wrapper also holds the nodata view and receives the
         * minimum height from fillFooterView.
         */
        private ComponentView mHeaderDummyView;
        private ComponentView mFooterDummyView;
        private ComponentView mHeaderView;
        private ComponentView mFooterView;
        private ComponentView mNodataView;

        /**
         * The page request currently running. loadPagingData sets it; success and error handling
         * clear it. Its tag holds the page number that was requested.
         */
        private RequestLoadTask mPagingTask;
        private PageLoadingListener mPageLoadingListener;
        private RecyclerViewEventListener mRecyclerViewEventListener;

        private HashMap mDefaultTemplate;
        /**
         * How many rows, counted per column, before the end of the last section binding starts the
         * next page load.
         */
        private int mPagingThreshold;
        /**
         * Adapter position at or beyond which the top button is shown; addTopButtonView reads it
         * from properties.
         */
        private int mTopButtonAppearPosition;
        /**
         * Page number most recently requested or loaded. parsePaging resets it to indexStartNo,
         * and a successful page load advances it to the loaded page.
         */
        private int mCurrentPage;
        private String mPageIndexNoParam;
        private String mPageSizeParam;
        private boolean mPagingEnabled;
        /**
         * When true, the page index parameter is sent as an item offset, pageSize times page,
         * rather than as a page number.
         */
        private boolean mIsPageItemIndexType;
        /**
         * Starts true at each parsePaging. It becomes false once a page response comes back short,
         * which stops any further page loads.
         */
        private boolean mIsMoreDataAvailable;
        /**
         * Number of items added by the latest appendData call, used to detect a short final page.
         */
        private int mLastPagingItemCount;
        private int mPageSize;
        /**
         * Position inside the last section from which binding an item starts the next page load.
         * onPreNotifyDataSetChanged recomputes it.
         */
        private int mPagingRequestIndex;
        private int mLayoutType;
        private int mColumnCount;
        private boolean mIsHorizontal;
        private String mComponentID;
        private String mFilter;
        /**
         * Sections the filter applies to. Null means the filter applies to every section.
         */
        private HashMap<Integer, Boolean> mFilterSections;
        /**
         * Find state. A non-empty query takes precedence, and the field/value pair is used only
         * when the query is empty.
         */
        private String mFindQuery;
        private String mFindValue;
        private String mFindField;
        /**
         * Index of the last section. Only rows in this section can start a page load.
         */
        private int mLastSection;
        /**
         * Set before each notify so that the next bind of the header or footer row pushes current
         * contents once and then clears the flag.
         */
        private boolean mNeedUpdateHeaderView;
        private boolean mNeedUpdateFooterView;
        /**
         * The sticky decoration is a subclass of the padding decoration. onChangeProperties
         * creates at most one of the two for a given property set.
         */
        private StickySectionHeaderDecoration mStickyHeaderDecoration;
        private PaddingDecoration mPaddingDecoration;
        /**
         * Highest page number that loadPagingData will request. 0 or less means no limit.
         */
        private int mLimitPageNo;

        /**
         * Fling scale ratios per axis, applied in CRecyclerView.fling.
         */
        private float mVelocityX;
        private float mVelocityY;

        /**
         * A weak reference lets the adapter's binding code reach the view for paging without the
         * component keeping the view alive.
         */
        private WeakReference<CRecyclerView> mViewReference;

        /**
         * Lives in the parent view rather than in the list, so it overlays the list and survives
         * destroy.
         */
        private ComponentView mTopButtonView;

        private CRecyclerViewAdapter mAdapter;

        /**
         * One list per section, where the index is the section number. refreshList clears it, and
         * appendData fills it or extends it.
         */
        private ArrayList<ArrayList> mSectionItems;
        /**
         * Per-section header and footer data. appendData fills these from sectionName data;
         * otherwise a bind creates them from a copy of the top-level contents.
         */
        private HashMap<Integer, HashMap> mSectionHeaderContents;
        private HashMap<Integer, HashMap> mSectionFooterContents;

        /**
         * Two-way map between item template names and item view types. clearViewCache empties both
         * so that numbering restarts from 0.
         */
        private HashMap<String, Integer> mTemplateViewTypes;
        private HashMap<Integer, String> mViewTypeTemplates;
        /**
         * Templates by name, rebuilt on each onChangeProperties from "template", "headers" and
         * "footers".
         */
        private HashMap<String, HashMap> mTemplates;

        public RecyclerViewComponent(Context context) {
            super(context);
            //
            mVelocityX = 1.0f;
            mVelocityY = 1.0f;
            //
            mSectionItems = new ArrayList<ArrayList>();
            mSectionHeaderContents = new HashMap<Integer, HashMap>();
            mSectionFooterContents = new HashMap<Integer, HashMap>();
            //
            mTemplateViewTypes = new HashMap<String, Integer>();
            mViewTypeTemplates = new HashMap<Integer, String>();
            mTemplates = new HashMap<String, HashMap>();
            //
            mFilter = "";
            mFindQuery = "";
            mFindValue = "";
            mFindField = "";
            mPageIndexNoParam = "";
            mPageSizeParam = "";
            //
            mCurrentPage = DEFAULT_PAGE_INDEX_NO;
            mPageSize = DEFAULT_PAGE_SIZE;
            mPagingThreshold = DEFAULT_PAGING_THRESHOLD;
            mPagingEnabled = false;
            mIsPageItemIndexType = false;
            // More data is assumed to exist until a page response proves otherwise.
            mIsMoreDataAvailable = true;
            //
            mAdapter = new CRecyclerViewAdapter() {
                @Override
                public int getSection(final int viewIndex) {
                    return super.getSection(viewIndex);
                }

                @Override
                protected int getSectionCount() {
                    return mSectionItems.size();
                }

                @Override
                protected int getItemCountInSection(final int section) {
                    // A section index past the end counts as an empty section and does not throw.
                    return (mSectionItems.size() > section) ? mSectionItems.get(section).size() : 0;
                }

                @Override
                protected boolean hasHeader() {
                    // Only the key's presence decides whether a list header row exists; the value
                    // is not checked here.
                    return mProperties.containsKey("header");
                }

                @Override
                protected boolean hasFooter() {
                    return mProperties.containsKey("footer");
                }

                @Override
                protected boolean hasHeaderInSection(final int section) {
                    // A section gets a header row when it has a template, and either it has items
                    // or skipOnEmptySection is off. For example, an empty section whose template
                    // sets skipOnEmptySection true gets no header.
                    final HashMap template = getSectionHeaderTemplate(section);
                    if (template != null) {
                        return (mSectionItems.get(section).size() != 0 || !DataUtil.getBoolean(template, "skipOnEmptySection"));
                    }
                    return false;
                }

                @Override
                protected boolean hasFooterInSection(final int section) {
                    final HashMap template = getSectionFooterTemplate(section);
                    if (template != null) {
                        return (mSectionItems.get(section).size() != 0 || !DataUtil.getBoolean(template, "skipOnEmptySection"));
                    }
                    return false;
                }

                @Override
                protected int getSectionHeaderViewType(final int section) {
                    // Encodes the section into the upper bits with the header flag; section 0's
                    // header is view type 1 and section 2's is 9.
                    return (section << VIEWTYPE_SECTION_SHIFT) | VIEWTYPE_SECTION_HEADER;
                }

                @Override
                protected int getSectionFooterViewType(final int section) {
                    return (section << VIEWTYPE_SECTION_SHIFT) | VIEWTYPE_SECTION_FOOTER;
                }

                // Assigns a new view type to each template name the first time it is seen,
                // numbered by the current map size times 4. The first name gets 0 and the second
                // gets 4. Items with no named template share the null key and therefore one view
                // type.
                protected int getSectionItemViewType(final int section, final int position) {
                    String templateName = getSectionItemTemplateName(section, position);
                    int viewType;
                    if (mTemplateViewTypes.containsKey(templateName)) {
                        viewType = mTemplateViewTypes.get(templateName);
                    } else {
                        viewType = mTemplateViewTypes.size() << VIEWTYPE_SECTION_SHIFT;
                        mTemplateViewTypes.put(templateName, viewType);
                        mViewTypeTemplates.put(viewType, templateName);
                    }
                    return viewType;
                }

                @Override
                protected ComponentViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
                    // Creates the list-level header: a plain "view" wrapper stretched across the
                    // cross axis, with the "header" component inside it built from the current
                    // contents. Each call replaces mHeaderView.
                    ComponentViewHolder vh = null;
                    try {
                        Context context = parent.getContext();

                        HashMap<String, Object> template = new HashMap<String, Object>();
                        template.put("component", "view");
                        if (mIsHorizontal) {
                            template.put("height", "full");
                        } else {
                            template.put("width", "full");
                        }

                        // create dummy view
                        mHeaderDummyView = ComponentManager.getInstance()
                                .createComponent(context, parent, template, null, mListener);

                        // create child view
                        mHeaderView = ComponentManager.getInstance()
                                .createComponent(context, (ViewGroup) mHeaderDummyView, (HashMap) mProperties.get("header"), mContents,
                                        mListener);

                        // The header has just been built from mContents, so the next bind does not
                        // need to push contents again.
                        mNeedUpdateHeaderView = false;

                        // create view holder
                        vh = new ComponentViewHolder(mHeaderDummyView);
                    } catch (Exception e) {
                        // On failure the method returns null, and the log entry records the view
                        // type.
                        LogUtil.e("Component", "Error on onCreateHeaderViewHolder. viewType: " + viewType, e);
                    }
                    return vh;
                }

                @Override
                protected ComponentViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
                    // Builds the footer the same way as the header, and also creates the optional
                    // nodata view inside the same wrapper, so the two can swap visibility.
                    ComponentViewHolder vh = null;
                    try {
                        Context context = parent.getContext();

                        HashMap<String, Object> template = new HashMap<String, Object>();
                        template.put("component", "view");
                        if (mIsHorizontal) {
                            template.put("height", "full");
                        } else {
                            template.put("width", "full");
                        }

                        // create dummy view
                        mFooterDummyView = ComponentManager.getInstance()
                                .createComponent(context, parent, template, null, mListener);

                        // create child view
                        mFooterView = ComponentManager.getInstance()
                                .createComponent(context, (ViewGroup) mFooterDummyView, (HashMap) mProperties.get("footer"), mContents,
                                        mListener);
                        //
                        mNeedUpdateFooterView = false;

                        // create nodata view
                        if (mProperties.containsKey("nodata")) {
                            // A nodata component that fails to build leaves mNodataView null.
                            // changeNodataVisibility then does nothing and the footer stays as it
                            // is.
                            try {
                                mNodataView = ComponentManager.getInstance()
                                        .createComponent(context, (ViewGroup) mFooterDummyView,
                                                (HashMap) mProperties.get("nodata"), mContents, mListener);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                mNodataView = null;
                            }
                            changeNodataVisibility();
                        }

                        // create view holder
                        vh = new ComponentViewHolder(mFooterDummyView);
                    } catch (Exception e) {
                        LogUtil.e("Component", "Error on onCreateFooterViewHolder. viewType: " + viewType, e);
                    }
                    return vh;
                }

                protected ComponentViewHolder onCreateComponentViewHolder(ViewGroup parent, int viewType) {
                    ComponentViewHolder vh = null;
                    // Decodes the view type: kind 0 looks up an item template by the name
                    // registered for this type. Otherwise the section comes from the upper bits.
                    // For example, 13 gives kind 1 and section 3, so the header template of
                    // section 3 is used.
                    final int viewKind = (viewType & VIEWTYPE_SECTION_HEADER_FOOTER_MASK);
                    try {
                        HashMap template;
                        if (viewKind == 0) {
                            String templateName = mViewTypeTemplates.get(viewType);
                            template = getTemplate(templateName);
                        } else {
                            int section = (viewType >> VIEWTYPE_SECTION_SHIFT);
                            if ((viewType & VIEWTYPE_SECTION_HEADER) != 0) {
                                template = getSectionHeaderTemplate(section);
                            } else {
                                template = getSectionFooterTemplate(section);
                            }
                        }

                        // A missing template leaves vh null, which sends the code into the
                        // fallback in the finally block.
                        if (template != null) {
                            ComponentView componentView = ComponentManager.getInstance()
                                    .createComponent(mContext, parent, template, null, mListener);
                            vh = new ComponentViewHolder(componentView);
                        }
                        if (vh != null) {
                            return vh;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        // Any failure or missing template produces a holder around an empty
                        // CLayout, so RecyclerView always gets a holder.
                        if (vh == null) {
                            LogUtil.e("Component", "Failed to create ComponentViewHolder. viewType: " + viewType);
                            vh = new ComponentViewHolder(new CLayout(mContext));
                        }
                    }
                    return vh;
                }

                protected void onBindHeaderViewHolder(ComponentViewHolder holder) {
                    ComponentView componentView = holder.getComponentView();
                    // In a staggered grid, full span makes this row stretch across every column
                    // rather than taking a single span.
                    if (mLayoutType == LAYOUT_TYPE_STAGGERED_GRID) {
                        ((StaggeredGridLayoutManager.LayoutParams) componentView.getLayoutParams()).setFullSpan(true);
                    }
                    //
                    if (mNeedUpdateHeaderView) {
                        mNeedUpdateHeaderView = false;
                        if (mHeaderView != null) {
                            mHeaderView.updateContents(mContents);
                        }
                    }
                    // callback
                    if (mRecyclerViewEventListener != null) {
                        mRecyclerViewEventListener.onBindHeaderView(componentView);
                    }
                    //
                    checkTopButtonVisibility();
                }

                protected void onBindFooterViewHolder(ComponentViewHolder holder) {
                    ComponentView componentView = holder.getComponentView();
                    if (mLayoutType == LAYOUT_TYPE_STAGGERED_GRID) {
                        ((StaggeredGridLayoutManager.LayoutParams) componentView.getLayoutParams()).setFullSpan(true);
                    }
                    //
                    if (mNeedUpdateFooterView) {
                        mNeedUpdateFooterView = false;
                        // Visibility is decided first so that only the visible one of footer and
                        // nodata view gets fresh contents.
                        changeNodataVisibility();
                        if (mFooterView != null && mFooterView.getVisibility() != View.GONE) {
                            mFooterView.updateContents(mContents);
                        }
                        if (mNodataView != null && mNodataView.getVisibility() != View.GONE) {
                            mNodataView.updateContents(mContents);
                        }
                    }
                    // callback
                    if (mRecyclerViewEventListener != null) {
                        mRecyclerViewEventListener.onBindFooterView(componentView);
                    }

                }

                protected void onBindSectionHeaderViewHolder(ComponentViewHolder holder, int section) {
                    ComponentView componentView = holder.getComponentView();
                    if (mLayoutType == LAYOUT_TYPE_STAGGERED_GRID) {
                        ((StaggeredGridLayoutManager.LayoutParams) componentView.getLayoutParams()).setFullSpan(true);
                    }
                    //
                    HashMap headerContents = mSectionHeaderContents.get(section);
                    if (headerContents == null) {
                        headerContents = new HashMap();
                        if (mContents instanceof HashMap) {
                            headerContents.putAll((HashMap) mContents);
                        }
                        mSectionHeaderContents.put(section, headerContents);
                    }
                    bindSectionInfo(headerContents, section);

                    // Clearing before updating drops values left over from the section this
                    // recycled holder showed before.
                    componentView.clearContents();
                    componentView.updateContents(headerContents);
                    // callback
                    if (mRecyclerViewEventListener != null) {
                        mRecyclerViewEventListener.onBindSectionHeaderView(componentView, section);
                    }

                    // cache for sticky section header
                    if (mStickyHeaderDecoration != null) {
                        // The last holder bound for each section is kept so that onDrawOver can
                        // draw it pinned to the top.
                        mStickyHeaderDecoration.mHeaderCache.put(section, holder);
                    }
                }

                protected void onBindSectionFooterViewHolder(ComponentViewHolder holder, int section) {
                    ComponentView componentView = holder.getComponentView();
                    if (mLayoutType == LAYOUT_TYPE_STAGGERED_GRID) {
                        ((StaggeredGridLayoutManager.LayoutParams) componentView.getLayoutParams()).setFullSpan(true);
                    }
                    //
                    HashMap footerContents = mSectionFooterContents.get(section);
                    if (footerContents == null) {
                        footerContents = new HashMap();
                        if (mContents instanceof HashMap) {
                            footerContents.putAll((HashMap) mContents);
                        }
                        mSectionFooterContents.put(section, footerContents);
                    }
                    bindSectionInfo(footerContents, section);

                    componentView.clearContents();
                    componentView.updateContents(footerContents);
                    // callback
                    if (mRecyclerViewEventListener != null) {
                        mRecyclerViewEventListener.onBindSectionFooterView(componentView, section);
                    }
                }

                protected void onBindItemViewHolder(ComponentViewHolder holder, int section, int position) {
                    Object itemContents;
                    ArrayList items = mSectionItems.get(section);
                    itemContents = items.get(position);
                    //
                    ComponentView componentView = holder.getComponentView();
                    // The recycled holder is cleared and refilled with this row's item, which is a
                    // map, a wrapped string or any other object as stored.
                    componentView.clearContents();
                    componentView.updateContents(itemContents);
                    // callback
                    if (mRecyclerViewEventListener != null) {
                        mRecyclerViewEventListener.onBindItemView(componentView, section, position);
                    }

                    // check paging request position
                    if (mPagingEnabled) {
                        // Paging starts only from the last section, at or past the trigger index.
                        // For example, with 90 items, threshold 5 and 2 columns the index is 80,
                        // so binding position 80 or later calls loadNextPage. That method checks
                        // canLoadNextPage, which stops duplicate requests.
                        if (section == mLastSection) {
                            if (position >= mPagingRequestIndex) {
                                CRecyclerView recyclerView = getRecyclerView();
                                if (recyclerView != null) {
                                    loadNextPage(recyclerView);
                                }
                            }
                        }
                    }

                    // check top button visibility changed
                    checkTopButtonVisibility();
                }

                protected int findFirstVisibleItemPosition() {
                    int firstVisiblePosition = 0;
                    // GridLayoutManager is a subclass of LinearLayoutManager, so the first branch
                    // already covers grids. A staggered grid uses the first span's position, and
                    // any other manager yields 0.
                    if (mLayoutManager instanceof LinearLayoutManager) {
                        firstVisiblePosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    } else if (mLayoutManager instanceof GridLayoutManager) {
                        firstVisiblePosition = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                    } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                        int[] firstVisiblePositions = ((StaggeredGridLayoutManager) mLayoutManager)
                                .findFirstVisibleItemPositions(null);
                        firstVisiblePosition = firstVisiblePositions[0];
                    }
                    return firstVisiblePosition;
                }

                @Override
                protected void onComputeSectionItemViewType(final int section, final int position,
                                                            final int viewType, final int itemIndex, final int itemCountInSection) {
                    // Annotates map items in place with their indices. A string item is replaced
                    // in the list by a map holding it under "@item", so later binds and getItems
                    // see the map. Other item types are left as they are.
                    ArrayList items = mSectionItems.get(section);
                    Object item = items.get(position);
                    if (item instanceof HashMap) {
                        bindSectionItemInfo((HashMap) item, section, position, itemIndex, itemCountInSection);
                    } else if (item instanceof String) {
                        HashMap mapItem = new HashMap();
                        mapItem.put("@item", item);
                        bindSectionItemInfo(mapItem, section, position, itemIndex, itemCountInSection);
                        items.set(position, mapItem);
                    }
                }

                private final HashMap bindSectionItemInfo(final HashMap contents, final int section, final int position,
                                                          final int itemIndex, final int itemCountInSection) {
                    // Writes index keys into the item. For section 1, position 2 the item gets
                    // @row 2, @sectionIndexNo 1 and @sectionRank 2; @indexNo is the itemIndex the
                    // caller passes in.
                    contents.put("@listId", mComponentID);

                    contents.put("@indexNo", itemIndex);
                    contents.put("@row", position);
                    contents.put("@sectionIndexNo", section);
                    contents.put("@sectionRank", section + 1);
                    contents.put("@sectionRowsCount", itemCountInSection);

                    return contents;
                }

                private final HashMap bindSectionInfo(final HashMap contents, final int section) {
                    // Writes section data into header or footer contents, including the key
                    // "rowsCount" with no @ prefix and the section count at bind time.
                    contents.put("@listId", mComponentID);

                    contents.put("@section", section);
                    contents.put("rowsCount", getItemCountInSection(section));
                    contents.put("@sectionCount", getSectionCount());

                    return contents;
                }

                private void checkTopButtonVisibility() {
                    if (mTopButtonView != null) {
                        final int curVisibility = mTopButtonView.getVisibility();
                        // Shown once the first visible position reaches the threshold. With the
                        // default of 2, a first visible position of 3 shows the button and 1 hides
                        // it. Visibility is changed only when it differs.
                        final int visibility = (findFirstVisibleItemPosition() >= mTopButtonAppearPosition) ? View.VISIBLE : View.GONE;
                        if (curVisibility != visibility) {
                            mTopButtonView.setVisibility(visibility);
                        }
                    }
                }
            };
        }

        ////////////////////////////////////////////////////////////////////
        // Component implement methods
        ////////////////////////////////////////////////////////////////////

        @Override
        public void initialize(ComponentView componentView, ViewGroup parentView, HashMap properties,
                               Object contents, ComponentEventListener listener) {
            super.initialize(componentView, parentView, properties, contents, listener);
            // The cast means componentView has to be a CRecyclerView. The weak reference is what
            // binding code later uses to start paging.
            mViewReference = new WeakReference(((CRecyclerView) componentView));
            // top button
            addTopButtonView(parentView);
        }

        @Override
        public void destroy(ComponentView componentView) {
            // Detaches the adapter and scroll listeners first so no further binds run during
            // teardown. mAdapter is null afterwards, so no property or notify calls may follow
            // destroy.
            RecyclerView recyclerView = ((RecyclerView) componentView);
            recyclerView.setAdapter(null);
            recyclerView.clearOnScrollListeners();
            //
            if (mPagingTask != null) {
                // Only an unfinished task is cancelled, with interruption allowed.
                if (!AsyncTask.Status.FINISHED.equals(mPagingTask.getStatus())) {
                    mPagingTask.cancel(true);
                }
                mPagingTask = null;
            }
            //
            mAdapter = null;
            mPageLoadingListener = null;
            mHeaderDummyView = null;
            mFooterDummyView = null;
            //
            if (mHeaderView != null) {
                mHeaderView.destroy();
                mHeaderView = null;
            }
            if (mFooterView != null) {
                mFooterView.destroy();
                mFooterView = null;
            }
            if (mNodataView != null) {
                mNodataView.destroy();
                mNodataView = null;
            }
            // mTopButtonView 는 destroy 하지 않음.
            if (mViewReference != null) {
                // Clearing the reference makes getRecyclerView return null, so late binding paths
                // skip paging.
                mViewReference.clear();
                mViewReference = null;
            }
            super.destroy(componentView);
        }

        ////////////////////////////////////////////////////////////////////
        // Custom methods
        ////////////////////////////////////////////////////////////////////

        /**
         * 페이지 로딩 이벤트 리스너 반환
         */
        public PageLoadingListener getPageLoadingListener() {
            return mPageLoadingListener;
        }

        /**
         * 페이지 로딩 이벤트 리스너 설정
         */
        public void setPageLoadingListener(PageLoadingListener listener) {
            mPageLoadingListener = listener;
        }

        /**
         * RecyclerView 이벤트 리스너 반환
         */
        public RecyclerViewEventListener getRecyclerViewEventListener() {
            return mRecyclerViewEventListener;
        }

        /**
         * RecyclerView 이벤트 리스너 설정
         */
        public void setRecyclerViewEventListener(final RecyclerViewEventListener recyclerViewEventListener) {
            mRecyclerViewEventListener = recyclerViewEventListener;
        }

        /**
         * 컴포넌트를 리스트 맨 위로 스크롤
         */
        public void scrollToTop(CRecyclerView recyclerView) {
            // scrollToPosition brings row 0 into view, and the offset call then aligns its edge
            // exactly. The top button is hidden at once rather than waiting for the next bind.
            recyclerView.scrollToPosition(0);
            if (mLayoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(0, 0);
            } else if (mLayoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) mLayoutManager).scrollToPositionWithOffset(0, 0);
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) mLayoutManager).scrollToPositionWithOffset(0, 0);
            }
            if (mTopButtonView != null) {
                mTopButtonView.setVisibility(View.GONE);
            }
        }

        /**
         * 컴포넌트를 리스트 맨 아래로 스크롤
         */
        public void scrollToBottom(CRecyclerView recyclerView) {
            // Uses the adapter's count, which may include header and footer rows, not this
            // component's item count. An empty adapter scrolls to 0.
            recyclerView.scrollToPosition(mAdapter.getItemCount() > 0 ? mAdapter.getItemCount() - 1 : 0);
        }

        /**
         * 컴포넌트 뷰 반환
         */
        public CRecyclerView getRecyclerView() {
            // Null before initialize, after destroy, or once the view has been garbage-collected.
            return (mViewReference != null) ? mViewReference.get() : null;
        }

        /**
         * Header 뷰 컴포넌트 반환
         */
        public ComponentView getHeaderView() {
            return mHeaderView;
        }

        /**
         * Footer 뷰 컴포넌트 반환
         */
        public ComponentView getFooterView() {
            return mFooterView;
        }

        /**
         * 데이터 없을때 표시 뷰 컴포넌트 반환
         */
        public ComponentView getNoDataView() {
            return mNodataView;
        }

        /**
         * 컨텐츠 데이터가 없는 경우 nodata 뷰 표시 처리
         */
        protected void changeNodataVisibility() {
            if (mNodataView != null) {
                // The nodata view replaces the footer only after data has loaded and every section
                // is empty. For example, a load that returns 0 rows shows nodata and hides the
                // footer; a pending load keeps the footer.
                if (mIsDataLoaded && getItemCount() == 0) {
                    mNodataView.setVisibility(View.VISIBLE);
                    if (mFooterView != null) {
                        mFooterView.setVisibility(View.GONE);
                    }
                } else {
                    mNodataView.setVisibility(View.GONE);
                    if (mFooterView != null) {
                        mFooterView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        public ArrayList getItems() {
            ArrayList container = new ArrayList();
            for (ArrayList items : mSectionItems) {
                container.addAll(items);
            }
            return container;
        }

        public int getItemCount() {
            // Sums every section's size, so header and footer rows are not counted.
            int totalCount = 0;
            for (ArrayList items : mSectionItems) {
                totalCount += items.size();
            }
            return totalCount;
        }

        public ArrayList getSectionItems() {
            return mSectionItems;
        }

        public int getSectionCount() {
            return mSectionItems.size();
        }

        public ArrayList getSectionItems(int section) {
            // Returns null for a missing section, unlike getSectionItem, which throws.
            return mSectionItems.size() > section ? mSectionItems.get(section) : null;
        }

        public int getSectionItemCount(int section) {
            return mSectionItems.size() > section ? mSectionItems.get(section).size() : 0;
        }

        public Object getSectionItem(int section, int position) {
            return mSectionItems.get(section).get(position);
        }

        /**
         * 리스트 Header (기본) 템플릿 반환
         *
         * @return Map object
         */
        public HashMap getHeaderTemplate() {
            // Null when the list has no "header" property.
            return mProperties.containsKey("header") ? (HashMap) mProperties.get("header") : null;
        }

        /**
         * 리스트 Footer 템플릿 반환
         *
         * @return Map object
         */
        public HashMap getFooterTemplate() {
            return mProperties.containsKey("footer") ? (HashMap) mProperties.get("footer") : null;
        }

        /**
         * 섹션별 Header 템플릿 반환
         *
         * @return Map object
         */
        public HashMap getSectionHeaderTemplate(final int section) {
            // Looks up the header template in order: the "headers" array by index, then a template
            // named "@header_N", then "@header". For example, with a two-entry array, section 2
            // falls through to "@header_2" and then to "@header".
            HashMap template = null;
            final ArrayList arrHeaders = (ArrayList) mProperties.get("headers");
            if (arrHeaders != null && arrHeaders.size() > section) {
                template = (HashMap) arrHeaders.get(section);
            } else if (mTemplates.containsKey("@header_" + section)) {
                template = mTemplates.get("@header_" + section);
            } else {
                // get default header template
                if (mTemplates.containsKey("@header")) {
                    template = mTemplates.get("@header");
                }
            }
            return template;
        }

        /**
         * 섹션별 Footer 템플릿 반환
         *
         * @return Map object
         */
        public HashMap getSectionFooterTemplate(final int section) {
            // Uses the same order as the header lookup, with "footers", "@footer_N" and "@footer".
            HashMap template = null;
            final ArrayList arrFooters = (ArrayList) mProperties.get("footers");
            if (arrFooters != null && arrFooters.size() > section) {
                template = (HashMap) arrFooters.get(section);
            } else if (mTemplates.containsKey("@footer_" + section)) {
                template = mTemplates.get("@footer_" + section);
            } else {
                // get default footer template
                if (mTemplates.containsKey("@footer")) {
                    template = mTemplates.get("@footer");
                }
            }
            return template;
        }

        /**
         * 섹션별 아이템 뷰 템플릿 반환
         *
         * @return Map object
         */
        public HashMap getSectionItemTemplate(final int section, final int position) {
            // Looks up the item template in order: "@<section>", then "@", then the item's own
            // "template" name (local first, then from ComponentManager), then the default
            // template. A section template therefore overrides any per-item choice.
            HashMap template = mTemplates.get("@" + section);
            if (template == null) {
                template = mTemplates.get("@");
                if (template == null) {
                    Object item = mSectionItems.get(section).get(position);
                    //
                    if (item instanceof HashMap) {
                        String templateName = DataUtil.getString((HashMap) item, "template", null);
                        if (templateName != null) {
                            template = mTemplates.get(templateName);
                            if (template == null) {
                                template = ComponentManager.getInstance().getTemplateProperty(templateName);
                            }
                        }
                    }
                    //
                    if (template == null && mDefaultTemplate != null) {
                        template = mDefaultTemplate;
                    }
                }
            }
            return template;
        }

        public String getSectionHeaderTemplateName(int section) {
            final HashMap template = getSectionHeaderTemplate(section);
            // Null either when there is no template or when the template has no "name" key.
            return (template != null) ? ((String) template.get("name")) : null;
        }

        public String getSectionFooterTemplateName(int section) {
            final HashMap template = getSectionFooterTemplate(section);
            return (template != null) ? ((String) template.get("name")) : null;
        }

        public String getSectionItemTemplateName(int section, int position) {
            final HashMap template = getSectionItemTemplate(section, position);
            // This name is the key for item view type numbering, so two templates with the same
            // name share one view type.
            return (template != null) ? ((String) template.get("name")) : null;
        }

        @Override
        public HashMap getTemplateInSelf(String identifier) {
            return mTemplates.get(identifier);
        }

        @Override
        public String getID() {
            return mComponentID;
        }

        @Override
        public Object extractContentsWithDataName(ComponentView componentView, Object contents, HashMap properties) {
            // Returns the contents unchanged; the list extracts its data itself in appendData
            // through dataName, dataNames or sectionName.
            return contents;
        }

        @Override
        public void setContents(ComponentView componentView, Object contents) {
            super.setContents(componentView, contents);
            // Section holders will be bound again for the new data, so cached sticky headers are
            // dropped first.
            if (mStickyHeaderDecoration != null) {
                mStickyHeaderDecoration.clearStickySectionHeaderCache();
            }
            onChangeContents(((CRecyclerView) componentView));
        }

        protected void onChangeContents(final CRecyclerView recyclerView) {
            // Bounce settings may depend on the contents through their condition, so they are
            // re-evaluated before the items are rebuilt.
            parseBounce(recyclerView);
            refreshList(recyclerView);
        }

        @Override
        public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parentView) {
            // onChangeProperties runs before the adapter is attached so that a layout manager
            // exists. On later calls the view type cache is cleared and the adapter is set again,
            // which drops recycled holders built from old templates, and then the items are
            // rebuilt.
            super.setProperties(componentView, newProperties, parentView);
            CRecyclerView recyclerView = (CRecyclerView) componentView;
            onChangeProperties(recyclerView, parentView);
            if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(mAdapter);
            } else {
                clearViewCache(recyclerView);
                onChangeContents(recyclerView);
            }
            //
            if (newProperties.containsKey("scrollVelocityX")) {
                // Velocity keys are read only from newProperties, so leaving them out keeps the
                // earlier ratios.
                setScrollVelocityX(DataUtil.getFloat(newProperties, "scrollVelocityX"));
            }
            if (newProperties.containsKey("scrollVelocityY")) {
                setScrollVelocityY(DataUtil.getFloat(newProperties, "scrollVelocityY"));
            }
        }

        @Override
        public void updateProperties(ComponentView componentView, HashMap newProperties) {
            // Updates only state that comes from properties; it neither rebuilds items nor resets
            // the adapter.
            super.updateProperties(componentView, newProperties);
            onChangeProperties(((CRecyclerView) componentView), ((ViewGroup) componentView.getParent()));
        }

        public void onChangeProperties(final CRecyclerView recyclerView, final ViewGroup parentView) {
            // touch priority
            if (mProperties.containsKey("touchPriority")) {
                // When the key is missing, the previous touch priority stays in place.
                recyclerView.setTouchPriority(DataUtil.getBoolean(mProperties, "touchPriority"));
            }

            // templates
            mTemplates.clear();

            // Cleared and rebuilt each time so removed templates disappear. The view type maps are
            // not cleared here.
            mComponentID = DataUtil.getString(mProperties, "id");

            // "template" is either a list of maps or a single map, and each one is registered
            // under its "name".
            if (mProperties.containsKey("template")) {
                Object objTemplate = mProperties.get("template");
                if (objTemplate instanceof ArrayList) {
                    for (HashMap mapTemplate : ((ArrayList<HashMap>) objTemplate)) {
                        mTemplates.put(DataUtil.getString(mapTemplate, "name"), mapTemplate);
                    }
                } else if (objTemplate instanceof HashMap) {
                    HashMap mapTemplate = (HashMap) objTemplate;
                    mTemplates.put(DataUtil.getString(mapTemplate, "name"), mapTemplate);
                }
            }

            // section header templates
            if (mProperties.containsKey("headers")) {
                // An unnamed entry gets the name "@header_N" written back into its property map.
                // The step here registers it under that name, and getSectionHeaderTemplate's
                // second lookup finds it there.
                String name;
                int index = 0;
                for (HashMap mapTemplate : ((ArrayList<HashMap>) mProperties.get("headers"))) {
                    name = (String) mapTemplate.get("name");
                    if (name == null) {
                        name = "@header_" + index;
                        mapTemplate.put("name", name);
                    }
                    mTemplates.put(name, mapTemplate);
                    index++;
                }
            }

            // section footer templates
            if (mProperties.containsKey("footers")) {
                // Footers are named the same way, as "@footer_N".
                String name;
                int index = 0;
                for (HashMap mapTemplate : ((ArrayList<HashMap>) mProperties.get("footers"))) {
                    name = (String) mapTemplate.get("name");
                    if (name == null) {
                        name = "@footer_" + index;
                        mapTemplate.put("name", name);
                    }
                    mTemplates.put(name, mapTemplate);
                    index++;
                }
            }

            String templateName;
            // "template!" takes precedence over "defaultViewType". The name is looked up locally
            // first and then in ComponentManager, and an empty name clears the default.
            if (mProperties.containsKey("template!")) {
                // default template
                templateName = DataUtil.getString(mProperties, "template!", "");
            } else {
                templateName = DataUtil.getString(mProperties, "defaultViewType", "");
            }
            if (templateName.length() > 0) {
                if (mTemplates.containsKey(templateName)) {
                    mDefaultTemplate = mTemplates.get(templateName);
                } else {
                    mDefaultTemplate = ComponentManager.getInstance().getTemplateProperty(templateName);
                }
            } else {
                mDefaultTemplate = null;
            }

            // nested scrolling
            if (mProperties.containsKey("nestedScrolling")) {
                recyclerView.setNestedScrollingEnabled(DataUtil.getBoolean(mProperties, "nestedScrolling"));
            }

            // has fixed size
            if (mProperties.containsKey("hasFixedSize")) {
                recyclerView.setHasFixedSize(DataUtil.getBoolean(mProperties, "hasFixedSize"));
            } else {
                // When hasFixedSize is not set, it is switched on only if neither dimension is
                // WRAP_CONTENT. This needs the view to have layout params by now.
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                if (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    recyclerView.setHasFixedSize(true);
                }
            }

            // parsing layout type
            int layoutType = parseLayoutType();
            // parsing column count
            int columnCount = parseColumnCount();
            // scroll orientation
            boolean isHorizontal = "scroll-horizontal".equals(mProperties.get("scroll"));

            //
            final boolean stickySectionHeader = DataUtil.getBoolean(mProperties, "stickySectionHeader");
            // layout paddings
            final Object layoutPaddings = mProperties.get("layoutPaddings");
            // Chooses the decoration. With paddings and a sticky header, a sticky decoration
            // carrying the paddings is created once. With paddings and no sticky header, a padding
            // decoration is created. An existing padding decoration is re-initialised in place.
            // With no paddings, a sticky decoration is created without paddings, or an existing
            // padding decoration is removed.
            if (layoutPaddings instanceof ArrayList) {
                if (mPaddingDecoration == null) {
                    if (stickySectionHeader) {
                        if (mStickyHeaderDecoration == null) {
                            mStickyHeaderDecoration = new StickySectionHeaderDecoration(mAdapter, columnCount, (ArrayList<HashMap>) layoutPaddings);
                            recyclerView.addItemDecoration(mStickyHeaderDecoration);
                        }
                    } else {
                        mPaddingDecoration = new PaddingDecoration(columnCount, (ArrayList<HashMap>) layoutPaddings);
                        recyclerView.addItemDecoration(mPaddingDecoration);
                    }
                } else {
                    mPaddingDecoration.initialize(columnCount, (ArrayList<HashMap>) layoutPaddings);
                }
            } else {
                if (stickySectionHeader) {
                    if (mStickyHeaderDecoration == null) {
                        mStickyHeaderDecoration = new StickySectionHeaderDecoration(mAdapter);
                        recyclerView.addItemDecoration(mStickyHeaderDecoration);
                    }
                } else if (mPaddingDecoration != null) {
                    recyclerView.removeItemDecoration(mPaddingDecoration);
                    mPaddingDecoration = null;
                }
            }

            // if layout is changed, recreate layout manager
            if (mLayoutManager == null || mLayoutType != layoutType || mColumnCount != columnCount || mIsHorizontal != isHorizontal) {
                mLayoutType = layoutType;
                mColumnCount = columnCount;
                mIsHorizontal = isHorizontal;
                if (layoutType == LAYOUT_TYPE_GRID) {
                    GridLayoutManager layoutManager = new GridLayoutManager(mContext, mColumnCount, mIsHorizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Non-item rows such as headers and footers take every column. With 3
                            // columns an item spans 1 and a header spans 3.
                            return (mAdapter.isItem(position)) ? 1 : mColumnCount;
                        }
                    });
                    mLayoutManager = layoutManager;
                } else if (layoutType == LAYOUT_TYPE_STAGGERED_GRID) {
                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(mColumnCount, mIsHorizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    mLayoutManager = layoutManager;
                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, mIsHorizontal ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    mLayoutManager = layoutManager;
                }
            }

            // auto measure
            if (mProperties.containsKey("autoMeasure")) {
                // mLayoutManager is non-null here because the block above always creates one on
                // the first pass.
                mLayoutManager.setAutoMeasureEnabled(DataUtil.getBoolean(mProperties, "autoMeasure"));
            }
        }

        protected void addTopButtonView(ViewGroup parentView) {
            //
            mTopButtonAppearPosition = DataUtil.getInt(mProperties, "topButtonAppearPosition", 2);
            //
            if (mProperties.containsKey("topButton")) {
                // "topButton" is either a map of properties or a template name resolved through
                // getTemplate.
                Object topButtonProperty = mProperties.get("topButton");
                if (topButtonProperty instanceof HashMap) {
                    topButtonProperty = (HashMap) topButtonProperty;
                } else {
                    topButtonProperty = getTemplate(topButtonProperty.toString());
                }

                // An existing button gets the new properties rather than being created again, so
                // repeated initialize calls do not stack buttons.
                if (mTopButtonView != null) {
                    mTopButtonView.setProperties((HashMap) topButtonProperty, parentView);
                } else {
                    mTopButtonView = ComponentManager.getInstance()
                            .createComponent(mContext, parentView, (HashMap) topButtonProperty, mContents, mListener);
                }
            }

            // top button hidden as default
            if (mTopButtonView != null) {
                mTopButtonView.setVisibility(View.GONE);
            }
        }

        public int parseColumnCount() {
            // The column count comes from viewLayout.column, then "columns", then 1. For example,
            // {viewLayout: {type: "flow", column: 3}} gives 3.
            Object objViewLayout = mProperties.get("viewLayout");
            if (objViewLayout instanceof HashMap) {
                return DataUtil.getInt(((HashMap) objViewLayout), "column", 1);
            } else {
                if (mProperties.containsKey("columns")) {
                    return DataUtil.getInt(mProperties, "columns", 1);
                }
            }
            return 1;
        }

        public int parseLayoutType() {
            // A "viewLayout" map decides the type: "flow" is a grid, "waterfall" a staggered grid,
            // and anything else a list. Without it, a "columns" key alone selects the grid.
            Object objViewLayout = mProperties.get("viewLayout");
            int layoutType = LAYOUT_TYPE_LIST;
            if (objViewLayout instanceof HashMap) {
                String type = DataUtil.getString(((HashMap) objViewLayout), "type");
                if ("flow".equals(type)) {
                    layoutType = LAYOUT_TYPE_GRID;
                } else if ("waterfall".equals(type)) {
                    layoutType = LAYOUT_TYPE_STAGGERED_GRID;
                } else if ("list".equals(type)) {
                    layoutType = LAYOUT_TYPE_LIST;
                }
            } else {
                if (mProperties.containsKey("columns")) {
                    layoutType = LAYOUT_TYPE_GRID;
                }
            }
            return layoutType;
        }

        /**
         * 컨텐츠 자동 페이징 처리를 위한 정보 설정
         */
        public void parsePaging(CRecyclerView recyclerView) {
            // Paging state is reset at each loadData, so a reload starts again from indexStartNo
            // with "more data" assumed.
            mPageIndexNoParam = "";
            mPageSizeParam = "";
            mIsPageItemIndexType = false;
            mIsMoreDataAvailable = true;
            mLastPagingItemCount = 0;
            Object paging = mProperties.get("paging");
            if (paging instanceof HashMap && ((HashMap) paging).size() > 0) {
                HashMap mapPaging = ((HashMap) paging);
                // parsing paging params
                mPageSize = DataUtil.getInt(mapPaging, "pageSize", DEFAULT_PAGE_SIZE);
                mCurrentPage = DataUtil.getInt(mapPaging, "indexStartNo", DEFAULT_PAGE_INDEX_NO);
                mPagingThreshold = DataUtil.getInt(mapPaging, "pagingThreshold", DEFAULT_PAGING_THRESHOLD);
                mPageIndexNoParam = DataUtil.getString(mapPaging, "indexNoParam");
                mPageSizeParam = DataUtil.getString(mapPaging, "pageSizeParam");
                mIsPageItemIndexType = "itemNo".equals(DataUtil.getString(mapPaging, "indexType"));
                mLimitPageNo = DataUtil.getInt(mapPaging, "limitPageNo");
                // paging enable condition check
                if (mapPaging.containsKey("condition")) {
                    // The condition is evaluated against the current contents only when loadData
                    // runs, not again for each page.
                    mPagingEnabled = isEnabled(mContext, recyclerView, DataUtil.getString(mapPaging, "condition"),
                            mContents);
                } else {
                    mPagingEnabled = true;
                }
            } else {
                mPagingEnabled = false;
            }
            // pageable view in activity
            ComponentActivity currentActivity = ComponentManager.getInstance().getCurrentActivity();
            if (currentActivity != null) {
                // The current activity is pointed at this list only while paging is enabled, and
                // otherwise cleared.
                currentActivity.setPageableView(!mPagingEnabled ? null : recyclerView);
            }
        }

        public void parseBounce(final CRecyclerView recyclerView) {
            if (mProperties.containsKey("bounce")) {
                HashMap bounce = DataUtil.getHashMap(mProperties, "bounce");
                // With no "condition", the bounce applies whenever a "bounce" map exists.
                if (isEnabled(mContext, recyclerView, DataUtil.getString(bounce, "condition", "true"), getContents())) {
                    OverScrollBounceEffectDecoratorBase bounceDecorator = recyclerView.getBounceDecorator();
                    // A decorator is built only once. Later enabled passes keep the existing one
                    // even if ratios or direction changed.
                    if (bounceDecorator == null) {
                        CRecyclerViewOverScrollAdapter overScrollAdapter = new CRecyclerViewOverScrollAdapter(recyclerView);
                        // The drag ratios default to 1.5 forward and 1.0 backward when the bounce
                        // map leaves them out.
                        float touchDragRatioForward = DataUtil.getFloat(bounce, "ratioForward", 1.5f);
                        float touchDragRatioBackward = DataUtil.getFloat(bounce, "ratioBackward", 1.0f);
                        boolean horizontal = "scroll-horizontal".equals(mProperties.get("scroll"));
                        if (horizontal) {
                            bounceDecorator = new HorizontalOverScrollBounceEffectDecorator(recyclerView, overScrollAdapter, touchDragRatioForward, touchDragRatioBackward, -2.0f);
                        } else {
                            bounceDecorator = new VerticalOverScrollBounceEffectDecorator(recyclerView, overScrollAdapter, touchDragRatioForward, touchDragRatioBackward, -2.0f);
                        }
                        //
                        if (bounce.containsKey("direction")) {
                            // Direction matches by substring, so "top,bottom" enables both ends.
                            // An absent key keeps both ends enabled.
                            String direction = DataUtil.getString(bounce, "direction");
                            if (horizontal) {
                                overScrollAdapter.setBounceStart(direction.contains("left"));
                                overScrollAdapter.setBounceEnd(direction.contains("right"));
                            } else {
                                overScrollAdapter.setBounceStart(direction.contains("top"));
                                overScrollAdapter.setBounceEnd(direction.contains("bottom"));
                            }
                        }
                        //
                        bounceDecorator.setOverScrollStateListener(recyclerView);
                        bounceDecorator.setOverScrollUpdateListener(recyclerView);
                        //
                        recyclerView.setBounceDecorator(bounceDecorator);
                    }
                } else {
                    OverScrollBounceEffectDecoratorBase bounceDecorator = recyclerView.getBounceDecorator();
                    // Disabling detaches the decorator from the view, so onTouchEvent no longer
                    // routes events through it.
                    if (bounceDecorator != null) {
                        bounceDecorator.setOverScrollStateListener(null);
                        recyclerView.setBounceDecorator(null);
                    }
                }
            }
        }

        ////////////////////////////////////////////////////////////////////
        // Order implement
        ////////////////////////////////////////////////////////////////////

        @Override
        public void order(ComponentView componentView, String order, Object option, Object contents) {
            // The base class handles the order first. Orders not listed here are left to the base
            // class alone.
            super.order(componentView, order, option, contents);
            CRecyclerView recyclerView = (CRecyclerView) componentView;
            switch (order) {
                case "filter":
                    setFilter(recyclerView, option);
                    break;

                case "find":
                    setFind(recyclerView, option);
                    break;

                case "template":
                    setDefaultTemplate(option);
                    break;

                case "clear":
                    clearAll(recyclerView);
                    break;

                case "clearViewCache":
                    clearViewCache(recyclerView);
                    break;

                case "top":
                    recyclerView.scrollToTop();
                    break;

                case "bottom":
                    recyclerView.scrollToBottom();
                    break;

                case "scroll":
                    scroll(recyclerView, (HashMap) option);
                    break;
            }
        }

        public void scroll(final CRecyclerView recyclerView, final HashMap option) {
            // "delay" is in seconds, so 0.3 becomes 300 ms; "offset" goes through the pixel
            // conversion, which reads digit properties.
            final int position = DataUtil.getInt(option, "position");
            final int offset = UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(option, "offset", "0"));
            final long delay = (long) (DataUtil.getFloat(option, "delay") * 1000);
            if (delay > 0) {
                // Posting on the view delays the scroll until the given time, for example until a
                // refresh has been laid out.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToPositionWithOffset(position, offset);
                    }
                }, delay);
            } else {
                scrollToPositionWithOffset(position, offset);
            }
        }

        public void scrollToPositionWithOffset(final int position, final int offset) {
            //
            LogUtil.i("Component", "scroll to position: " + position + " offset: " + offset);
            //
            if (mLayoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, offset);
            } else if (mLayoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, offset);
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, offset);
            }
        }

        ////////////////////////////////////////////////////////////////////
        // 필터 관련 (for Order)
        ////////////////////////////////////////////////////////////////////

        /**
         * 데이터 필터 처리
         *
         * @param option String "condition" or HashMap for example: "dcode < 300" or {condition: filterCondition, sections:
         *               [ 0, 1, ... ]} "clear": clear filter
         */
        public void setFilter(CRecyclerView recyclerView, Object option) {
            // Setting a filter always clears the find state, even when option has neither type.
            mFindQuery = "";
            mFindValue = "";
            mFindField = "";
            mFilterSections = null;

            if (option instanceof String) {
                String condition = ((String) option);
                // "clear" resets the filter to an empty string, which disables it in
                // appendSectionItems.
                if ("clear".equals(condition)) {
                    condition = "";
                }
                mFilter = condition;
                mFilterSections = null;
            } else if (option instanceof HashMap) {
                HashMap mapOption = ((HashMap) option);
                String condition = DataUtil.getString(mapOption, "condition");
                if ("clear".equals(condition)) {
                    condition = "";
                }
                mFilter = condition;
                // For example, {condition: "x", sections: [0, 2]} filters only sections 0 and 2.
                // Entries go through toString, so both numbers and numeric strings work.
                if (mapOption.containsKey("sections")) {
                    ArrayList arrSections = (ArrayList) mapOption.get("sections");
                    mFilterSections = new HashMap<Integer, Boolean>();
                    for (Object filterSection : arrSections) {
                        mFilterSections.put(Integer.valueOf(filterSection.toString()), true);
                    }
                } else {
                    mFilterSections = null;
                }
            }
            //
            if (mContents == null) {
                // The filter is kept under "@filter" so templates can show it. It is stored only
                // when the contents are a map, or when there were none.
                mContents = new HashMap();
                ((HashMap) mContents).put("@filter", mFilter);
            } else if (mContents instanceof HashMap) {
                ((HashMap) mContents).put("@filter", mFilter);
            }
            //
            refreshList(recyclerView);
        }

        /**
         * find 옵션 처리
         *
         * @param option HashMap or "clear" Example: {query: "..."} or {findField: "code", findValue: "1234"}
         */
        public void setFind(CRecyclerView recyclerView, Object option) {
            // A map with "query" sets a query-based find. Otherwise findField and findValue select
            // a case-insensitive substring match. The filter is left alone.
            if ("clear".equals(option)) {
                mFindQuery = "";
                mFindValue = "";
                mFindField = "";
            } else if (option instanceof HashMap) {
                HashMap mapOption = ((HashMap) option);
                if (mapOption.containsKey("query")) {
                    mFindQuery = DataUtil.getString(mapOption, "query");
                } else {
                    mFindQuery = "";
                    mFindValue = DataUtil.getString(mapOption, "findValue");
                    mFindField = DataUtil.getString(mapOption, "findField");
                }
            }
            //
            refreshList(recyclerView);
        }

        /**
         * 리스트의 모든 아이템 뷰에 적용할 기본 템플릿 설정
         */
        public void setDefaultTemplate(Object template) {
            // No refresh is triggered; the new default applies from the next bind. Cached view
            // types still point at the template names registered earlier.
            if (template == null) {
                mDefaultTemplate = null;
            } else if (template instanceof HashMap) {
                mDefaultTemplate = ((HashMap) template);
            } else if (template instanceof String) {
                String strTemplate = ((String) template);
                if ("clear".equals(strTemplate)) {
                    mDefaultTemplate = null;
                } else {
                    if (mTemplates.containsKey(strTemplate)) {
                        mDefaultTemplate = mTemplates.get(strTemplate);
                    } else {
                        mDefaultTemplate = ComponentManager.getInstance().getTemplateProperty(strTemplate);
                    }
                }
            }
        }

        @Override
        public void reload(ComponentView componentView) {
            super.reload(componentView);
            // Rebinds only the rows currently visible rather than the whole data set.
            notifyVisibleDataSetChanged((CRecyclerView) componentView);
        }

        @Override
        public void loadData(ComponentView componentView, String dataUri, Map<String, Object> params, Object contents) {
            if (mNodataView != null) {
                // The nodata view is hidden while a load is pending so it does not show over data
                // that is about to arrive.
                mNodataView.setVisibility(View.GONE);
            }
            if (DataUtil.getBoolean(mProperties, "clearItems")) {
                clearList((CRecyclerView) componentView);
            }
            // Paging is parsed before the parameters are built, so the first request already
            // carries the indexStartNo page parameters.
            parsePaging((CRecyclerView) componentView);
            super.loadData(componentView, dataUri, mPagingEnabled ? getPagingParams(params, mCurrentPage) : params,
                    contents);
        }

        @Override
        public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String uri,
                                         HashMap option, Object data) {
            super.onSuccessLoadRequest(caller, requestType, uri, option, data);
            try {
                // Only page loads are handled here; other request types rely on the base class.
                // The response has to be a map, because pageNo is written into it.
                if (requestType == DataLoadTask.RequestType.PAGE_LOAD) {
                    LogUtil.d("Component", "Response paging data.");
                    CRecyclerView recyclerView = (CRecyclerView) caller;
                    ((HashMap) data).put("pageNo", mCurrentPage);
                    // exec pagingDataLoaded action
                    if (mProperties.containsKey("pagingDataLoaded")) {
                        // The pagingDataLoaded action runs before the items are appended, so it
                        // can change the response first.
                        execute(recyclerView, mProperties.get("pagingDataLoaded"), data);
                    }
                    //
                    appendData(recyclerView, data);
                    //
                    if (mIsMoreDataAvailable) {
                        // The task tag is the page that was requested, with current + 1 as the
                        // fallback. Data counts as finished when the total is below pageSize ×
                        // page or the last batch was short. For example, with pageSize 90 on page
                        // 2 and 170 items, 170 < 180, so no more pages are loaded.
                        int tag = mPagingTask.getTag();
                        tag = (tag > 0) ? tag : (mCurrentPage + 1);
                        updateCurrentPage(tag);
                        if (getItemCount() < mPageSize * tag || mLastPagingItemCount < mPageSize) {
                            mIsMoreDataAvailable = false;
                        }
                    }
                    //
                    notifyDataSetChanged(recyclerView);
                    //
                    if (mPageLoadingListener != null) {
                        mPageLoadingListener.onSuccessPageLoading(data);
                    }
                    // Clearing the task makes isLoadingNextPage false, so the next threshold bind
                    // can request again.
                    mPagingTask = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (requestType == DataLoadTask.RequestType.PAGE_LOAD) {
                    mPagingTask = null;
                    if (mPageLoadingListener != null) {
                        mPageLoadingListener.onErrorPageLoading(data);
                    }
                }
            }
        }

        @Override
        public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorMessage,
                                       DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
            super.onErrorLoadRequest(caller, errorCode, errorMessage, requestType, uri, option, data);
            try {
                if (requestType == DataLoadTask.RequestType.PAGE_LOAD) {
                    LogUtil.e("Component", "Error on loading paging data." + data);
                    // A failed page load keeps the items already shown. Any other failed load
                    // clears the list.
                    mPagingTask = null;
                    if (mPageLoadingListener != null) {
                        mPageLoadingListener.onErrorPageLoading(data);
                    }
                } else {
                    clearList((CRecyclerView) caller);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onPreNotifyDataSetChanged(final CRecyclerView recyclerView) {
            //
            mLastSection = Math.max(0, mSectionItems.size() - 1);
            mPagingRequestIndex =
                    (mSectionItems.size() > 0) ? Math.max(0, mSectionItems.get(mLastSection).size() - (mPagingThreshold * Math.max(1, mColumnCount))) : 0;

            // check footer height
            if (DataUtil.getBoolean(mProperties, "fillFooter")) {
                // fillFooter adds a footer minimum height that pads short lists to the list's
                // height.
                fillFooterView(recyclerView, mSectionItems);
            }
            //
            mNeedUpdateHeaderView = true;
            mNeedUpdateFooterView = true;
            //
            if (mRecyclerViewEventListener != null) {
                mRecyclerViewEventListener.onPreNotifyDataSetChanged(recyclerView);
            }
        }

        public void notifyDataSetChanged(final CRecyclerView recyclerView) {
            // The pre-notify step has to come first, or binds triggered by the notify would use
            // stale paging indices.
            onPreNotifyDataSetChanged(recyclerView);
            //
            mAdapter.notifyDataSetChanged();
        }

        public void notifyVisibleDataSetChanged(final CRecyclerView recyclerView) {
            onPreNotifyDataSetChanged(recyclerView);

            //
            int firstIndex = 0, lastIndex = 0;
            // The staggered grid takes the first span's first and last visible positions. With
            // first 4 and last 9, 6 rows are rebound, and the count is always at least 1.
            if (mLayoutType == LAYOUT_TYPE_STAGGERED_GRID) {
                int[] indices;
                indices = ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(null);
                if (indices.length > 0) {
                    firstIndex = indices[0];
                }
                indices = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
                if (indices.length > 0) {
                    lastIndex = indices[0];
                }
            } else if (mLayoutType == LAYOUT_TYPE_GRID) {
                firstIndex = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                lastIndex = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            } else {
                firstIndex = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
                lastIndex = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
            }
            mAdapter.notifyItemRangeChanged(firstIndex, Math.max(1, lastIndex - firstIndex + 1));
        }

        public void refreshList(CRecyclerView recyclerView) {
            // Rebuilds from the full contents, so filter and find changes apply to all data,
            // including pages appended earlier to mContents.
            mSectionItems.clear();
            mSectionHeaderContents.clear();
            mSectionFooterContents.clear();
            //
            if (mContents != null) {
                appendData(recyclerView, mContents);
            }
            //
            notifyDataSetChanged(recyclerView);
        }

        public void clearList(CRecyclerView recyclerView) {
            // Removes the list's data keys from map contents, or empties list contents, and then
            // rebuilds. That leaves the list empty for the nodata view.
            if (mProperties.containsKey("dataNames")) {
                if (mContents instanceof HashMap) {
                    ArrayList<String> arrDataNames = (ArrayList) mProperties.get("dataNames");
                    for (String dataName : arrDataNames) {
                        ((HashMap) mContents).remove(dataName);
                    }
                }
            } else if (mProperties.containsKey("dataName")) {
                if (mContents instanceof HashMap) {
                    final String dataName = DataUtil.getString(mProperties, "dataName");
                    ((HashMap) mContents).remove(dataName);
                }
            } else if (mContents instanceof ArrayList) {
                ((ArrayList) mContents).clear();
            }
            refreshList(recyclerView);
        }

        public void clearViewCache(CRecyclerView recyclerView) {
            // Setting the adapter again makes RecyclerView drop its recycled views, so view types
            // are numbered from 0 again on the next layout.
            mViewTypeTemplates.clear();
            mTemplateViewTypes.clear();
            recyclerView.setAdapter(mAdapter);
        }

        public void clearAll(CRecyclerView recyclerView) {
            // Filter and find are reset before clearList so the empty rebuild does not keep stale
            // criteria.
            mFilter = "";
            mFilterSections = null;
            mFindQuery = "";
            mFindValue = "";
            mFindField = "";
            clearList(recyclerView);
        }

        protected void appendData(CRecyclerView recyclerView, Object contents) {
            // Reads one of four content shapes in precedence order: sectionName, dataNames,
            // dataName or a plain list. Items go into existing sections, so a paged batch extends
            // section 0 rather than replacing it.
            int pagingItemCount = 0;
            //
            if (mProperties.containsKey("sectionName")) {
                // config example: sectionName: {data: "rows", header: "headerContents", footer: "footerContents"}

                HashMap mapSectionInfo = (HashMap) mProperties.get("sectionName");
                // For example, sectionName {data: "rows", header: "h"} reads each section's rows
                // from "rows" and its header contents from "h".
                String sectionItemsDataName = DataUtil.getString(mapSectionInfo, "data");
                String sectionHeaderDataName = DataUtil.getString(mapSectionInfo, "header");
                String sectionFooterDataName = DataUtil.getString(mapSectionInfo, "footer");

                ArrayList arrSectionData = null;
                if (mProperties.containsKey("dataName")) {
                    arrSectionData =//
                            findContentsArrayFormatted(mContext, contents, DataUtil.getString(mProperties, "dataName"));
                } else {
                    if (contents instanceof ArrayList) {
                        arrSectionData = (ArrayList) contents;
                    }
                }

                if (arrSectionData != null) {
                    int sectionCount = arrSectionData.size();
                    for (int section = 0; section < sectionCount; section++) {
                        Object objSectionContents = arrSectionData.get(section);
                        if (objSectionContents instanceof HashMap) {
                            HashMap sectionContents = (HashMap) objSectionContents;
                            //
                            ArrayList newItems = findContentsArrayFormatted(mContext, sectionContents, sectionItemsDataName);
                            appendSectionItems(recyclerView, mSectionItems, section, newItems);
                            pagingItemCount += newItems.size();
                            // header
                            if (sectionHeaderDataName.length() > 0) {
                                Object objSectionHeaderContents = sectionContents.get(sectionHeaderDataName);
                                if (objSectionHeaderContents instanceof HashMap) {
                                    mSectionHeaderContents.put(section, (HashMap) objSectionHeaderContents);
                                }
                            } else {
                                mSectionHeaderContents.put(section, sectionContents);
                            }
                            // footer
                            if (sectionFooterDataName.length() > 0) {
                                Object objSectionFooterContents = sectionContents.get(sectionFooterDataName);
                                if (objSectionFooterContents instanceof HashMap) {
                                    mSectionFooterContents.put(section, (HashMap) objSectionFooterContents);
                                }
                            } else {
                                mSectionFooterContents.put(section, sectionContents);
                            }
                        }
                    }
                }
            } else if (mProperties.containsKey("dataNames")) {
                // Section i is taken from the data name at index i, so the order of "dataNames"
                // fixes the order of the sections.
                ArrayList arrDataNames = (ArrayList) mProperties.get("dataNames");
                int sectionCount = arrDataNames.size();
                for (int section = 0; section < sectionCount; section++) {
                    String dataName = (String) arrDataNames.get(section);
                    ArrayList newItems = findContentsArrayFormatted(mContext, contents, dataName);
                    appendSectionItems(recyclerView, mSectionItems, section, newItems);
                    pagingItemCount += newItems.size();
                }
            } else if (mProperties.containsKey("dataName")) {
                // Non-map contents add nothing in this mode, and the paging count stays 0.
                if (contents instanceof HashMap) {
                    final String dataName = DataUtil.getString(mProperties, "dataName");
                    ArrayList newItems = findContentsArrayFormatted(mContext, contents, dataName);
                    appendSectionItems(recyclerView, mSectionItems, 0, newItems);
                    pagingItemCount += newItems.size();
                }
            } else {
                if (contents instanceof ArrayList) {
                    ArrayList newItems = ((ArrayList) contents);
                    appendSectionItems(recyclerView, mSectionItems, 0, newItems);
                    pagingItemCount += newItems.size();
                }
            }
            //
            mLastPagingItemCount = pagingItemCount;
        }

        protected int appendSectionItems(final CRecyclerView recyclerView, final ArrayList<ArrayList> sectionItems,
                                         final int section, final ArrayList newItems) {
            //
            int appendCount = 0;
            //
            ArrayList arrItems = (sectionItems.size() > section) ? sectionItems.get(section) : null;

            //
            if (arrItems == null) {
                arrItems = new ArrayList();
            }
            // data filter
            if (!TextUtils.isEmpty(mFilter) && (mFilterSections == null || mFilterSections.containsKey(section))) {
                for (Object item : newItems) {
                    if (ContentsMatcher.isValidWithQuery(mContext, recyclerView, mFilter, item)) {
                        arrItems.add(item);
                    }
                }
            } else {
                arrItems.addAll(newItems);
            }
            // find query
            if (!TextUtils.isEmpty(mFindQuery)) {
                Iterator iterator = arrItems.iterator();
                Object item;
                while (iterator.hasNext()) {
                    item = iterator.next();
                    if (!ContentsMatcher.isValidWithQuery(mContext, null, mFindQuery, item)) {
                        iterator.remove();
                    }
                }
            } else if (!TextUtils.isEmpty(mFindValue)) {
                // Case-insensitive substring match in the US locale. For example, a findValue of
                // "AB" keeps an item whose field is "xaby".
                String findValueLowerCase = mFindValue.toLowerCase(Locale.US);
                Iterator<HashMap> iterator = arrItems.iterator();
                HashMap item;
                String value;
                while (iterator.hasNext()) {
                    item = iterator.next();
                    value = DataUtil.getString(item, mFindField);
                    //
                    if (!value.toLowerCase(Locale.US).contains(findValueLowerCase)) {
                        iterator.remove();
                    }
                }
            }
            //
            if (mProperties.containsKey("dataLimits")) {
                // The limit is applied after filtering and find, so it caps the rows that are
                // finally shown.
                arrItems = limitSectionRows(arrItems, section);
            }
            //
            if (sectionItems.size() > section) {
                sectionItems.set(section, arrItems);
            } else {
                sectionItems.add(section, arrItems);
            }

            return appendCount;
        }

        public ArrayList limitSectionRows(ArrayList rows, final int section) {
            // "dataLimits" is a per-section array, a map keyed by section number, or one number
            // for all sections. A value above 0 truncates through DataUtil.limitList, 0 empties
            // the section, and a negative or absent value keeps every row.
            Object objDataLimits = mProperties.get("dataLimits");
            if (objDataLimits instanceof ArrayList) {
                // dataLimits 정보가 배열인 경우 섹션별로 dataLimit 적용
                ArrayList arrDataLimits = ((ArrayList) objDataLimits);
                if (arrDataLimits.size() > section) {
                    // For example, dataLimits [3, 0] limits section 0 to 3 rows and empties
                    // section 1, while section 2 and later are unlimited.
                    int dataLimits = Integer.valueOf(arrDataLimits.get(section).toString());
                    if (dataLimits > 0) {
                        rows = DataUtil.limitList(rows, dataLimits);
                    } else if (dataLimits == 0) {
                        rows = new ArrayList();
                    }
                }
            } else if (objDataLimits instanceof HashMap) {
                HashMap mapDataLimits = ((HashMap) objDataLimits);
                String sectionKey = String.valueOf(section);
                if (mapDataLimits.containsKey(sectionKey)) {
                    int dataLimits = DataUtil.getInt(mapDataLimits, sectionKey, -1);
                    if (dataLimits > 0) {
                        rows = DataUtil.limitList(rows, dataLimits);
                    } else if (dataLimits == 0) {
                        rows = new ArrayList();
                    }
                }
            } else {
                int dataLimits = DataUtil.getInt(mProperties, "dataLimits", -1);
                if (dataLimits > 0) {
                    rows = DataUtil.limitList(rows, dataLimits);
                } else if (dataLimits == 0) {
                    rows = new ArrayList();
                }
            }
            return rows;
        }

        ////////////////////////////////////////////////////////////////////////////////
        // ListView Paging Methods
        ////////////////////////////////////////////////////////////////////////////////

        public boolean isPagingEnabled() {
            return mPagingEnabled;
        }

        public boolean isLoadingNextPage() {
            // Only a RUNNING task counts. A task that is pending or finished but not yet cleared
            // does not.
            return (mPagingTask != null && AsyncTask.Status.RUNNING.equals(mPagingTask.getStatus()));
        }

        public boolean canLoadNextPage() {
            // Every condition must hold: paging on, more data, first load done, no request
            // running, and enough items to fill the current pages. For example, pageSize 90 on
            // page 1 needs at least 90 items.
            return mPagingEnabled && mIsMoreDataAvailable && mIsDataLoaded && !isLoadingNextPage()
                    && getItemCount() >= mPageSize * (mCurrentPage);
        }

        public int getCurrentPage() {
            return mCurrentPage;
        }

        /**
         * 현재 페이지 번호 설정
         */
        public void updateCurrentPage(final int pageNo) {
            mCurrentPage = pageNo;
        }

        public Map<String, Object> getPagingParams(Map<String, Object> params, int page) {
            //
            if (params == null) {
                // The passed map is changed in place and returned; a null map is replaced by a new
                // one.
                params = new HashMap<String, Object>();
            }
            //
            if (mIsPageItemIndexType) {
                // With item indexing, pageSize 20 on page 3 sends "60"; with page indexing it
                // sends "3". Both values are sent as strings.
                params.put(mPageIndexNoParam, String.valueOf(mPageSize * page));
            } else {
                params.put(mPageIndexNoParam, String.valueOf(page));
            }
            //
            params.put(mPageSizeParam, String.valueOf(mPageSize));
            return params;
        }

        /**
         * page 번호로 페이지 데이터 비동기 로드
         */
        public void loadPagingData(Context context, CRecyclerView componentView, int page) {
            LogUtil.i("Component", "Start loading page: " + page);
            String dataUrl = DataUtil.getString(mProperties, "dataUrl");
            // Page requests reuse the "dataUrl" property, with placeholders filled from map
            // contents only.
            loadPagingData(context, componentView, dataUrl, //
                    (mContents != null && (mContents instanceof HashMap)) ? (HashMap) mContents : null, page);
        }

        /**
         * page 번호로 페이지 데이터 비동기 로드
         */
        public void loadPagingData(Context context, CRecyclerView componentView, String dataUrl, HashMap contents,
                                   int page) {
            // Without a data URL nothing is requested and the listener is not told anything.
            if (dataUrl == null || dataUrl.length() == 0) {
                return;
            }
            // For example, with limitPageNo 5 a request for page 6 is skipped quietly.
            if (mLimitPageNo > 0 && page > mLimitPageNo) {
                LogUtil.i("Component", "Skip page loading. limit page: " + mLimitPageNo + " request page: " + page);
                return;
            }
            Object parsedProperty = ContentsMatcher.getParsedPropertyWithString(context, componentView, dataUrl,
                    contents);
            String strDataUrl = parsedProperty.toString();
            Map<String, Object> params = getPagingParams(null, page);
            //
            String requestURL = RequestLoadTask.getRequestURL(context, strDataUrl, contents, params);
            // Only one page task runs at a time. A second call while one is running is logged and
            // dropped.
            if (mPagingTask == null || !AsyncTask.Status.RUNNING.equals(mPagingTask.getStatus())) {
                mPagingTask = new RequestLoadTask(context, requestURL, componentView, this,
                        DataLoadTask.RequestType.PAGE_LOAD, null);
                // save page no to task
                mPagingTask.setTag(page);
                // response root key
                if (mProperties.containsKey("dataRoot")) {
                    mPagingTask.setDataRootKey((String) mProperties.get("dataRoot"));
                }
                // response success key
                if (mProperties.containsKey("dataSuccess")) {
                    mPagingTask.setDataSuccessKey((String) mProperties.get("dataSuccess"));
                }
                // response errMsg key
                if (mProperties.containsKey("errMsg")) {
                    mPagingTask.setErrMsgKey((String) mProperties.get("errMsg"));
                }
                //
                if (mProperties.containsKey("dataMethod")) {
                    mPagingTask.setPostMethod("POST".equals(mProperties.get("dataMethod")));
                }
                //
                if (mProperties.containsKey("urlEncoding")) {
                    mPagingTask.setUrlEncoding(DataUtil.getBoolean(mProperties, "urlEncoding"));
                }
                //
                mPagingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                //
                if (mPageLoadingListener != null) {
                    mPageLoadingListener.onStartPageLoading();
                }
            } else {
                LogUtil.d("Component", "Cancel load paging data because of it is being loaded.");
            }
        }

        /**
         * 현재 페이지의 다음 페이지 로드
         */
        public synchronized void loadNextPage(CRecyclerView recyclerView) {
            if (canLoadNextPage()) {
                // The next page is always current + 1; the synchronized method keeps two threads
                // from both passing the check.
                loadPagingData(mContext, recyclerView, mCurrentPage + 1);
            } else {
                if (LogUtil.DEBUG) {
                    if (isLoadingNextPage()) {
                        LogUtil.w("Component", "Ignore next page request because request is running.");
                    } else {
                        LogUtil.v("Component",
                                "Paging is not available. mPageEnabled: " + mPagingEnabled + " mIsMoreDataAvailable: " + mIsMoreDataAvailable + " mIsDataLoaded: " + mIsDataLoaded + " mPageSize: " + mPageSize + " mCurrentPage: " + mCurrentPage + " mLastPagingItemCount: " + mLastPagingItemCount);
                    }
                }
            }
        }

        public void fillFooterView(ComponentView componentView, ArrayList sectionItemsData) {
            Context context = mContext;
            float density = UIUtil.getDensity(context);

            // Zero before the first layout, in which case the footer minimum height becomes 0.
            final int listViewHeight = componentView.getHeight();
            int sumOfRowHeight = 0;
            int rowHeight;
            HashMap mapItem, template;
            String heightString;

            int sectionCount = sectionItemsData.size();
            ArrayList arrItems;
            int itemsCount;
            //
            for (int idxSection = 0; idxSection < sectionCount; idxSection++) {
                arrItems = ((ArrayList) sectionItemsData.get(idxSection));
                itemsCount = arrItems.size();

                // Sums the declared "height" of each item's template, following one "template"
                // indirection when no height is given. Heights written as ${...} are resolved from
                // the item. Rows with no positive height add nothing. Items are cast to maps, so
                // this mode needs map items.
                for (int idxItem = 0; idxItem < itemsCount; idxItem++) {
                    mapItem = (HashMap) arrItems.get(idxItem);
                    // feed item view template
                    template = getSectionItemTemplate(idxSection, idxItem);
                    if (template != null) {
                        if (!template.containsKey("height")) {
                            if (template.containsKey("template")) {
                                template = getTemplate((String) template.get("template"));
                            }
                        }
                        //
                        heightString = DataUtil.getString(template, "height");
                        if (heightString.startsWith("${")) {
                            heightString = ContentsMatcher.getMatchedString(context, heightString, mapItem);
                        }
                        //
                        rowHeight = UIUtil.getPxSizeFromProperty(context, density, heightString);

                        if (rowHeight > 0) {
                            sumOfRowHeight += rowHeight;
                            // As soon as the rows overflow the list, no padding is needed and the
                            // scan stops.
                            if (sumOfRowHeight > listViewHeight) {
                                setFooterMinHeight(0);
                                return;
                            }
                        }
                    }
                }
            }

            // For example, a 1000 px list with three 200 px rows gives the footer wrapper a
            // minimum height of 400 px.
            if (sumOfRowHeight < listViewHeight) {
                int remainHeight = (listViewHeight - sumOfRowHeight);
                setFooterMinHeight(remainHeight);
            } else {
                setFooterMinHeight(0);
            }
        }

        public final void setFooterMinHeight(int height) {
            // Does nothing until the footer wrapper has been created by the adapter.
            if (mFooterDummyView == null) {
                return;
            }
            // API 16 and newer use the minimum height. Older versions set the layout height
            // directly, and fall back to WRAP_CONTENT when the height is 0 or the wrapper is
            // already taller.
            if (Build.VERSION.SDK_INT >= 16) {
                mFooterDummyView.setMinimumHeight(height);
            } else {
                if (height <= 0) {
                    ViewGroup.LayoutParams layoutParams = mFooterDummyView.getLayoutParams();
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mFooterDummyView.setLayoutParams(layoutParams);
                } else {
                    int currentHeight = mFooterDummyView.getHeight();
                    if (currentHeight > 0 && currentHeight > height) {
                        ViewGroup.LayoutParams layoutParams = mFooterDummyView.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mFooterDummyView.setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = mFooterDummyView.getLayoutParams();
                        layoutParams.height = height;
                        mFooterDummyView.setLayoutParams(layoutParams);
                    }
                }
            }
        }

        // 스크롤 관련

        public void setScrollVelocityX(float ratio) {
            mVelocityX = ratio;
        }

        public void setScrollVelocityY(float ratio) {
            mVelocityY = ratio;
        }

        public float getScrollVelocityX() {
            return mVelocityX;
        }

        public float getScrollVelocityY() {
            return mVelocityY;
        }

        ////////////////////////////////////////////////////////////////////////////////
        // Sticky Section Header
        ////////////////////////////////////////////////////////////////////////////////

        /**
         * Sticky Section Header 구현
         */
        private class StickySectionHeaderDecoration extends PaddingDecoration {

            /**
             * Holds the same adapter instance as the outer field, passed in when the decoration is
             * created.
             */
            private CRecyclerViewAdapter mAdapter;
            /**
             * The last bound holder of each section header, filled by
             * onBindSectionHeaderViewHolder and cleared when contents change.
             */
            public Map<Integer, ComponentViewHolder> mHeaderCache;

            public StickySectionHeaderDecoration(CRecyclerViewAdapter adapter) {
                super(0, new ArrayList<HashMap>());
                mAdapter = adapter;
                mHeaderCache = new HashMap<>();
            }

            public StickySectionHeaderDecoration(CRecyclerViewAdapter adapter, int columnCount, ArrayList<HashMap> paddingProps) {
                super(columnCount, paddingProps);
                mAdapter = adapter;
                mHeaderCache = new HashMap<>();
            }

            public boolean onTouch(final MotionEvent e, final int scrollingState) {
                try {
                    switch (e.getAction()) {
                        // A tap, meaning an ACTION_UP while not scrolling, on a pinned header runs
                        // that header's action and consumes the event. Touches during a scroll
                        // pass through.
                        case MotionEvent.ACTION_UP:
                            if (scrollingState == RecyclerView.SCROLL_STATE_IDLE) {
                                View view = mStickyHeaderDecoration.findSectionHeaderViewUnder(e.getX(), e.getY());
                                if (view instanceof ComponentView) {
                                    ((ComponentView) view).execute();
                                    return true;
                                }
                            }
                            break;

                        default:
                            break;
                    }
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
                return false;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            }

            public void clearStickySectionHeaderCache() {
                mHeaderCache.clear();
            }

            public View findSectionHeaderViewUnder(float x, float y) {
                View componentView;
                for (ComponentViewHolder holder : mHeaderCache.values()) {
                    componentView = (View) holder.getComponentView();
                    // A header counts as hit when its top edge is at or above the list top, i.e.
                    // it is pinned, and the touch is inside its width and above its height.
                    if (x >= componentView.getLeft() && x <= componentView.getRight() &&
                            componentView.getTop() <= 0 && y <= componentView.getHeight()) {
                        return componentView;
                    }
                }
                return null;
            }

            private boolean hasSectionHeader(int position) {
                // A position starts a section when it is the first row or its section differs from
                // the previous row's section.
                if (position == 0) {
                    return true;
                }
                final int previous = (position - 1);
                return (mAdapter.getSection(position) != mAdapter.getSection(previous));
            }

            /**
             * Returns null when the section's header has not been bound yet, and then nothing is
             * drawn for it.
             */
            private ComponentViewHolder getSectionHeader(RecyclerView parent, int position) {
                int section = mAdapter.getSection(position);
                return mHeaderCache.containsKey(section) ? mHeaderCache.get(section) : null;
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                final int count = parent.getChildCount();
                int layoutPos, adapterPos;
                View child, header;

                for (layoutPos = 0; layoutPos < count; layoutPos++) {
                    child = parent.getChildAt(layoutPos);
                    adapterPos = parent.getChildAdapterPosition(child);

                    // A header is drawn for the first visible child and for each child that starts
                    // a new section, if a bound header exists.
                    if (((adapterPos != RecyclerView.NO_POSITION) && layoutPos == 0) || hasSectionHeader(adapterPos)) {
                        if (getSectionHeader(parent, adapterPos) != null) {
                            header = (View) getSectionHeader(parent, adapterPos).getComponentView();

                            // When the child is not the header itself, the cached header is drawn
                            // at its computed position, and its translation is set so hit tests
                            // match the drawn spot.
                            if (child != header) {
                                c.save();
                                int left = child.getLeft();
                                int top = getHeaderTop(parent, child, header, adapterPos, layoutPos);
                                header.setVisibility(View.VISIBLE);
                                c.translate(left, top);
                                header.setTranslationX(left);
                                header.setTranslationY(top);
                                header.draw(c);
                                c.restore();
                            } else {
                                c.save();
                                int left = child.getLeft();
                                int top = child.getTop();
                                // When the header row itself has scrolled above the top, it is
                                // drawn at 0 instead and hidden in place, so the pinned copy is
                                // the only one shown.
                                if (top < 0) {
                                    top = 0;
                                    header.setVisibility(View.GONE);
                                }
                                c.translate(left, top);
                                header.draw(c);
                                c.restore();
                            }
                        }
                    }
                }
            }

            private int getHeaderTop(RecyclerView parent, View child, View header, int adapterPos, int layoutPos) {
                // For the first child, the method looks for the next child in another section. If
                // that header's top edge would overlap, its negative offset pushes the current
                // header up. For example, with the next child at y = 30 and its header 50 px tall,
                // the result is −20. Otherwise the top is clamped to 0.
                int top = (int) (child.getY()) - getHeaderHeightForLayout(header);
                int count;
                int adapterPosHere;
                if (layoutPos == 0) {
                    count = parent.getChildCount();
                    final long currentId = mAdapter.getSection(adapterPos);
                    for (int i = 1; i < count; i++) {
                        adapterPosHere = parent.getChildAdapterPosition(parent.getChildAt(i));
                        if (adapterPosHere != RecyclerView.NO_POSITION) {
                            long nextId = mAdapter.getSection(adapterPosHere);
                            if (nextId != currentId) {
                                final View next = parent.getChildAt(i);
                                final ComponentViewHolder nextHeader = getSectionHeader(parent, adapterPosHere);
                                final int offset = (int) (next.getY()) - (nextHeader != null ? nextHeader.getComponentView().getHeight() : 0);
                                if (offset < 0) {
                                    return offset;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    top = Math.max(0, top);
                }

                return top;
            }

            /**
             * Uses the header's measured height, which is 0 until it has been laid out once.
             */
            private int getHeaderHeightForLayout(View header) {
                return header.getHeight();
            }
        }

        /**
         * 레이아웃 패딩 적용 데코레이터 구현
         */
        private class PaddingDecoration extends RecyclerView.ItemDecoration {
            //
            public static final int DEFAULT_PADDING_SECTION_INDEX = -1;
            //
            public static final int PADDING_LEFT = 0;
            public static final int PADDING_RIGHT = 1;
            public static final int PADDING_TOP = 2;
            public static final int PADDING_BOTTOM = 3;
            public static final int PADDING_ROW_LEFT = 4;
            public static final int PADDING_ROW_RIGHT = 5;
            //
            public static final int PADDING_PIXEL_ARRAY_LENGTH = PADDING_ROW_RIGHT + 1;

            /**
             * Pixel paddings per section, keyed by section number or the default key.
             */
            private HashMap<Integer, int[]> sectionPaddings;
            private int columnCount;
            private int lastColumnIndex;

            public PaddingDecoration(int columnCount, ArrayList<HashMap> paddingProps) {
                sectionPaddings = new HashMap<>();
                initialize(columnCount, paddingProps);
            }

            public void initialize(int columnCount, ArrayList<HashMap> paddingProps) {
                // The column count is clamped to at least 1, which keeps position % columnCount
                // from dividing by zero.
                this.columnCount = Math.max(1, columnCount);
                this.lastColumnIndex = Math.max(0, columnCount - 1);

                //
                sectionPaddings.clear();
                // The fallback starts as zeros, so sections without padding settings get no offset
                // unless "@" is given.
                sectionPaddings.put(DEFAULT_PADDING_SECTION_INDEX, new int[PADDING_PIXEL_ARRAY_LENGTH]);

                //
                try {
                    int section;
                    int[] paddingPixels;

                    for (HashMap paddingProp : paddingProps) {
                        String name = DataUtil.getString(paddingProp, "name");
                        // Only names starting with "@" are read: "@3" sets section 3 and "@" alone
                        // sets the default. A name whose number does not parse stops the loop, but
                        // entries parsed before it are kept.
                        if (name.startsWith("@")) {
                            // 섹션별 레이아웃 패딩
                            if (name.length() >= 2) {
                                section = Integer.valueOf(name.substring(1));
                            } else {
                                section = DEFAULT_PADDING_SECTION_INDEX;
                            }
                            paddingPixels = new int[PADDING_PIXEL_ARRAY_LENGTH];
                            if (paddingProp.containsKey("padding")) {
                                String paddingString = DataUtil.getString(paddingProp, "padding");
                                String[] arrPadding = Component.sPatternSplitPosition.split(paddingString, 4);
                                int length = arrPadding.length;
                                // Four values are read as top, right, bottom, left, and one value
                                // applies to all four sides. Two or three values are ignored and
                                // those sides stay 0.
                                if (length >= 4) {
                                    paddingPixels[PADDING_TOP] = UIUtil.getPxFromDigitProperty(mContext, arrPadding[0]);
                                    paddingPixels[PADDING_RIGHT] = UIUtil.getPxFromDigitProperty(mContext, arrPadding[1]);
                                    paddingPixels[PADDING_BOTTOM] = UIUtil.getPxFromDigitProperty(mContext, arrPadding[2]);
                                    paddingPixels[PADDING_LEFT] = UIUtil.getPxFromDigitProperty(mContext, arrPadding[3]);
                                }
                                else if (length == 1) {
                                    final int pixel = UIUtil.getPxFromDigitProperty(mContext, arrPadding[0]);
                                    paddingPixels[PADDING_TOP] = pixel;
                                    paddingPixels[PADDING_RIGHT] = pixel;
                                    paddingPixels[PADDING_BOTTOM] = pixel;
                                    paddingPixels[PADDING_LEFT] = pixel;
                                }
                            }
                            // Row paddings are extra space added only on the outer columns, on top
                            // of the regular left or right padding.
                            if (paddingProp.containsKey("paddingRowLeft")) {
                                paddingPixels[PADDING_ROW_LEFT] = UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(paddingProp, "paddingRowLeft"));
                            }
                            if (paddingProp.containsKey("paddingRowRight")) {
                                paddingPixels[PADDING_ROW_RIGHT] = UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(paddingProp, "paddingRowRight"));
                            }
                            //
                            sectionPaddings.put(section, paddingPixels);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Header, footer and section rows get no offsets. Items use their section's
                // padding or the default.
                int viewIndex = parent.getChildAdapterPosition(view);
                int section = mAdapter.getSection(viewIndex);
                final int [] paddingPixels;
                if (sectionPaddings.containsKey(section)) {
                    paddingPixels = sectionPaddings.get(section);
                } else {
                    paddingPixels = sectionPaddings.get(DEFAULT_PADDING_SECTION_INDEX);
                }
                //
                if (paddingPixels == null || !mAdapter.isItem(viewIndex)) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                //
                int position = mAdapter.getPositionInSection(viewIndex);
                int spanIndex;
                // Staggered grids take the span from the layout params, because items there do not
                // fill columns in order. Other layouts use position % columns, so with 3 columns
                // position 5 is in span 2, the last column.
                if (mLayoutType == LAYOUT_TYPE_STAGGERED_GRID) {
                    StaggeredGridLayoutManager.LayoutParams staggeredGridLayoutParams =
                            (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                    spanIndex = staggeredGridLayoutParams.getSpanIndex();
                } else {
                    spanIndex = (position % columnCount);
                }
                //
                outRect.top = paddingPixels[PADDING_TOP];
                outRect.bottom = paddingPixels[PADDING_BOTTOM];
                // For example, with left 8 and row left 16, the first column gets 24 on the left
                // and the other columns get 8.
                outRect.left = (spanIndex == 0) ? paddingPixels[PADDING_ROW_LEFT] + paddingPixels[PADDING_LEFT] : paddingPixels[PADDING_LEFT];
                outRect.right = (spanIndex == lastColumnIndex) ? paddingPixels[PADDING_ROW_RIGHT] + paddingPixels[PADDING_RIGHT] : paddingPixels[PADDING_RIGHT];
            }
        }

        ////////////////////////////////////////////////////////////////////////////////
        // RecyclerView.OverScrollAdapter Implementor
        ////////////////////////////////////////////////////////////////////////////////

        protected class CRecyclerViewOverScrollAdapter extends RecyclerViewOverScrollDecorAdapter {
            /**
             * Both ends bounce by default; parseBounce narrows this when a direction is given.
             */
            protected boolean bounceStart = true;
            protected boolean bounceEnd = true;

            public CRecyclerViewOverScrollAdapter(RecyclerView recyclerView) {
                super(recyclerView);
            }

            public void setBounceStart(final boolean bounceStart) {
                this.bounceStart = bounceStart;
            }

            public void setBounceEnd(final boolean bounceEnd) {
                this.bounceEnd = bounceEnd;
            }

            @Override
            public boolean isInAbsoluteStart() {
                // Start overscroll is reported only when start bouncing is enabled, no item touch
                // is in effect, and the wrapped check says the list is at its start.
                return bounceStart && !mIsItemTouchInEffect && mImpl.isInAbsoluteStart();
            }

            @Override
            public boolean isInAbsoluteEnd() {
                // The same check applies to the end, gated by the end flag.
                return bounceEnd && !mIsItemTouchInEffect && mImpl.isInAbsoluteEnd();
            }
        }
    }

    /**
     * Receives each overscroll offset change forwarded by CRecyclerView.onOverScrollUpdate.
     */
    public interface OverScrollUpdate {
        void onOverScrollUpdate(IOverScrollDecor decor, int state, float offset);
    }

    /**
     * Bind callbacks fire after contents are applied to each row, and onPreNotifyDataSetChanged
     * fires before each notify. Hooks can therefore change views or the shared state.
     */
    public interface RecyclerViewEventListener {
        void onPreNotifyDataSetChanged(CRecyclerView recyclerView);
        void onBindHeaderView(ComponentView componentView);
        void onBindFooterView(ComponentView componentView);
        void onBindSectionHeaderView(ComponentView componentView, int section);
        void onBindSectionFooterView(ComponentView componentView, int section);
        void onBindItemView(ComponentView componentView, int section, int itemIndex);
    }

}
