package net.mivonor.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.view.MultiSectionAdapter;

import org.json.JSONException;

/**
 * CListView is a list component that displays sectioned items built from templates.<br>
 * It supports an optional header, footer, no data view, top button and paging.
 * 
 * @see CLayout
 */
public class CListView extends ListView implements ComponentView, Pageable {

	public static final String TAG = "CListView";
	
	/**
	 * Holds every piece of list state. All three constructors chain to the three-argument one,
	 * which calls allocate, so this field is set before any attach, scroll or ComponentView call
	 * can reach it.
	 */
	ListViewComponent mComponent;
	
	public CListView(Context context) {
		this(context, null);
	}
	
	public CListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The other two constructors delegate here with a null AttributeSet and a zero default style.
	 * allocate runs after the ListView super constructor, so it runs exactly once per instance.
	 */
	public CListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		allocate(context);
	}
	
	/**
	 * Attach and detach are passed on to the component after the ListView has done its own work,
	 * so the component sees a view that is already attached or already detached.
	 */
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
	
	/**
	 * Receives raw pixel scroll offsets from View.onScrollChanged. It is separate from the
	 * AbsListView.OnScrollListener chain that drives paging, so setting it does not affect paging
	 * or the top button.
	 */
	private ScrollListener scrollPositionListener = null;
	
	public static interface ScrollListener {
		void onScrollChanged(CListView listView, int l, int t, int oldl, int oldt);
	}
	
	/**
	 * Called for each child just before the ListView draws it. The listener can draw on the same
	 * canvas but cannot skip or replace the child's own drawing.
	 */
	public static interface DrawChildListener {
		public void DrawChild(Canvas canvas, View view, long drawingTime);
	}
	
	public void setScrollPositionListener(ScrollListener listener) {
		scrollPositionListener = listener;
	}
	private DrawChildListener drawChildListener = null;
	public void setDrawChildListener(DrawChildListener listener) {
		drawChildListener = listener;
	}
	
	/**
	 * Forwards offsets only after the super call has updated the view's scroll state. Passing null
	 * to setScrollPositionListener stops the callbacks, which destroy does.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollPositionListener != null) {
			scrollPositionListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
	
	
	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Listeners set from outside are kept by the component and called from its own onScroll.
		// This keeps the component as the list's real scroll listener, so paging and the top
		// button keep running. A ListViewComponent always goes to the ListView itself.
		if (!(listener instanceof ListViewComponent)) {
			mComponent.setScrollListener(listener);
		}
		else {
			super.setOnScrollListener(listener);
		}
	}
	
	/**
	 * Scrolls up to top of ListView.
	 */
	public void scrollToTop() {
		UIUtil.scrollToTop(this);
	}
	
	/**
	 * Scrolls down to bottom of ListView.
	 */
	public void scrollToBottom() {
		// Stops any scroll through UIUtil first, then selects the last adapter position. Once
		// header or footer views have been added, getAdapter returns the wrapping adapter, and its
		// count includes them. For example, 10 rows plus the header frame and the footer frame
		// gives a count of 12 and a selection at position 11, the footer frame. With an empty
		// adapter the selection is 0.
		UIUtil.stopScroll(this);
		if (getAdapter() != null)
			setSelection(getAdapter().getCount() > 0 ? getAdapter().getCount() - 1 : 0);
	}
	
	/**
	 * Recreates the footer area of ListView.
	 */
	public void addFooterView() {
		// Removes the current footer frame and builds a new one, together with the no-data and
		// footer components, from the current properties.
		mComponent.addFooterView(this);
	}
	
	/**
	 * Returns array of row items. 
	 * @return Array of row items
	 */
	public ArrayList getItems() {
		// Returns a new flat list of all rows in section order. The row objects themselves are
		// shared with the component, so changing a row map changes the list's data.
		return mComponent.getItems();
	}
	
	/**
	 * Returns row item count.
	 * @return Row item count.
	 */
	public int getItemCount() {
		return mComponent.getItemCount();
	}
	
	/**
	 * Returns array of section data. It has array of rows of each section in proper order.<br>
	 * If not using section, it will return array consists of one section.
	 * @return Array of section data.
	 */
	public ArrayList getSectionItems() {
		return mComponent.getSectionItems();
	}
	
	/**
	 * Returns total section count.
	 * @return Total section count.
	 */
	public int getSectionCount() {
		return mComponent.getSectionCount();
	}
	
	/**
	 * Returns array that has data of rows in given section.
	 * @param section Section index. 0 based index.
	 * @return Array that has data of rows in given section.
	 */
	public ArrayList getSectionItems(int section) {
		return mComponent.getSectionItems(section);
	}
	
	/**
	 * Returns count of rows in given section.
	 * @param section Section index. 0 based index.
	 * @return Count of rows in given section.
	 */
	public int getSectionItemCount(int section) {
		return mComponent.getSectionItemCount(section);
	}
	
	
	
	/**
	 * Returns header view of ListView if there is.<br>
	 * Calling this method without any configured header in ListView will results null.
	 * @return CListView header view.
	 */
	public ComponentView getHeaderView() {
		return mComponent.getHeaderView();
	}
	
	/**
	 * Returns footer view of ListView if there is.<br>
	 * Calling this method without any configured footer in ListView will results null.
	 * @return CListView footer view.
	 */
	public ComponentView getFooterView() {
		return mComponent.getFooterView();
	}
	
	/**
	 * Returns no data view of ListView if there is.<br>
	 * Calling this method without any configured no data view in ListView will results null.
	 * @return CListView no data view.
	 */
	public ComponentView getNoDataView() {
		return mComponent.getNoDataView();
	}
	
	/**
	 * Sets ScrollListener to be called during scrolling.
	 * @param scrollListener ScrollListener to be called during scrolling.
	 */
	public void setScrollListener(OnScrollListener scrollListener) {
		mComponent.setScrollListener(scrollListener);
	}
	
	public void setListViewEventListener(ListViewEventListener listViewEventListener) {
		mComponent.setListViewEventListener(listViewEventListener);
	}
	
	public HashMap getSectionItemTemplate(String templateName, int section) {
		return mComponent.getSectionItemTemplate(templateName, section);
	}
	
	/**
	 * Holds the list's data, templates, extra views and paging state. setProperties registers it
	 * as the ListView's real OnScrollListener, and it forwards scroll events to an outside
	 * listener while also driving paging and the top button. The lint suppression covers the
	 * Integer-keyed HashMaps used for section data.
	 */
	@SuppressLint("UseSparseArrays")
	public static class ListViewComponent extends Component implements OnScrollListener {
		
		/**
		 * Decides whether sections get header and footer slots in reloadDataWithLocalData.
		 * setContents re-evaluates it from the "sectionEnabled" query against the new contents
		 * whenever that property exists.
		 */
		private boolean mIsSectionEnabled = true;
		/**
		 * View type returned for every row while a default template is set, so all rows share one
		 * recycle pool.
		 */
		private int mDefaultViewType = 2;
		/**
		 * Reported by the adapter's getViewTypeCount. createAdapter sets it to 4 plus the number
		 * of itemViewTypes, plus two per dataNames entry when dataNames is used.
		 */
		private int mViewTypeCount = 4;
		private MultiSectionAdapter mAdapter;
		private ComponentView mTopButtonView;
		private AbsListView.OnScrollListener mScrollListener;
		// section items.
		private ArrayList<ArrayList> mSectionItems = new ArrayList<ArrayList>();
		// section header data
		private HashMap<Integer, HashMap> mSectionHeadersData = new HashMap<Integer, HashMap>();
		// section footer data
		private HashMap<Integer, HashMap> mSectionFootersData = new HashMap<Integer, HashMap>();
		/**
		 * Host frames added to the ListView as its header and footer. Their tags are set to a type
		 * map only while at least one section exists. addHeaderView and addFooterView replace them
		 * each time they run.
		 */
		private FrameLayout mHeaderDummyView;
		private FrameLayout mFooterDummyView;
		private ComponentView mHeaderView;
		private ComponentView mFooterView;
		private ComponentView mNodataView;
		private HashMap<String, HashMap> mTemplates = new HashMap<String, HashMap>();
		private PageLoadingListener mPageLoadingListener;
		private HashMap mDefaultTemplate;
		/**
		 * At most one page request is tracked at a time. It is set to null after a page succeeds
		 * or fails, and on destroy, so canLoadNextPage can allow the next request.
		 */
		protected RequestLoadTask mPagingTask;
		/**
		 * Variable to control paging threshold. If remaining items are less than this value, it request next items.
		 */
		private int mPagingThreshold = DEFAULT_PAGING_THRESHOLD;
		/**
		 * Number of the last page that loaded. It starts from the paging "indexStartNo" and is
		 * advanced only by successful page responses.
		 */
		private int mCurrentPage = DEFAULT_PAGE_INDEX_NO;
		/**	Item count of last request paging data */
		private int mLastPagingItemCount = 0;
		/**
		 * The top button is shown once the first visible adapter position reaches this value. It
		 * comes from "topButtonAppearPosition" and defaults to 2.
		 */
		private int mTopButtonAppearPosition;
		private int mPageSize = DEFAULT_PAGE_SIZE;
		/**
		 * Request parameter names for the page index and the page size. parsePaging resets both to
		 * empty before reading the paging settings.
		 */
		private String mPageIndexNoParam = "";
		private String mPageSizeParam = "";
		private boolean mPageEnabled = false;
		/**
		 * When true, the index parameter carries an item offset, page times page size, instead of
		 * the page number.
		 */
		private boolean mIsPageItemIndexType = false;
		/**	Whether more pages may be available to load. */
		private boolean mIsMoreDataAvailable = true;
		/**
		 * Template names whose rows stay out of column grouping and keep their own template when
		 * the template is chosen.
		 */
		private HashMap<String, Boolean> mIgnoreColumns;
		private ListViewEventListener mListViewEventListener;
		/**
		 * Query that each new row must match to be kept. null turns filtering off.
		 * mFilterSections, when set, limits filtering to the listed section indexes.
		 */
		private String mFilter;		
		/** To limit maximum paging count. 1 based page number */
		private int mLimitPageNo;
		
		/**
		 * Find state that updateListView applies after loading. A non-empty mFindQuery has
		 * priority over the mFindValue and mFindField pair.
		 */
		private String mFindField;
		private String mFindQuery;
		private String mFindValue;
		private HashMap<Integer, Boolean> mFilterSections;
		
		/**
		 * Used when the paging map leaves out pageSize, indexStartNo or pagingThreshold.
		 */
		public final static int DEFAULT_PAGE_SIZE = 90;
		public final static int DEFAULT_PAGE_INDEX_NO = 1;
		/** Default paging threashold 4 items */
		public final static int DEFAULT_PAGING_THRESHOLD = 4;
		
		public ListViewComponent(Context context) {
			super(context);
			
		}
		
		public static final HashMap putSectionInfo(HashMap data, int indexNo, int idxNo, int rowsCount) throws JSONException {
			data.put("@indexNo", indexNo);
			data.put("@sectionIndexNo", idxNo);
			data.put("@sectionRank", idxNo + 1);
			data.put("@sectionRowsCount", rowsCount);
			
			return data;
		}
		
		/**
		 * After the base initialization, the top button is created against the list's parent
		 * rather than as a list row.
		 */
		@Override
		public void initialize(ComponentView componentView, ViewGroup parent, final HashMap properties, Object contents,
				ComponentEventListener listener) {
			super.initialize(componentView, parent, properties, contents, listener);
			
			addTopButtonView(parent);
		}

		/**
		 * The adapter is detached first so the ListView stops asking for row views while the
		 * component is being torn down. An unfinished paging task is then cancelled with
		 * interruption allowed. Listeners and frames are dropped, and each extra component is
		 * destroyed before the base destroy runs.
		 */
		@Override
		public void destroy(ComponentView componentView) {
			ListView view = (ListView) componentView;
			
			view.setAdapter(null);
			if (view instanceof CListView) {
				((CListView)view).setScrollPositionListener(null);
			}
			/* Cancel paging task if it is running */
			if (mPagingTask != null) {
				if (!AsyncTask.Status.FINISHED.equals(mPagingTask.getStatus())) {
					mPagingTask.cancel(true);
				}
				mPagingTask = null;
			}
			mAdapter = null;
			
			mScrollListener = null;
			mPageLoadingListener = null;
			mListViewEventListener = null;
			
			mHeaderDummyView = null;
			mFooterDummyView = null;
			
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
			super.destroy(componentView);
		}
		
		public OnScrollListener getScrollListener() {
			return mScrollListener;
		}

		/**
		 * This is the listener that onScroll and onScrollStateChanged forward to.
		 * CListView.setOnScrollListener routes any outside listener here.
		 */
		public void setScrollListener(OnScrollListener scrollListener) {
			this.mScrollListener = scrollListener;
		}
		
		
		public void setPageLoadingListener(PageLoadingListener pageLoadingListener) {
			mPageLoadingListener = pageLoadingListener;
		}
		
		public ListViewEventListener getListViewEventListener() {
			return mListViewEventListener;
		}

		public void setListViewEventListener(ListViewEventListener listViewEventListener) {
			mListViewEventListener = listViewEventListener;
		}

		public int getPagingThreshold() {
			return mPagingThreshold;
		}

		public void setPagingThreshold(int pagingThreshold) {
			this.mPagingThreshold = pagingThreshold;
		}

		
		/**
		 * Applies list appearance, templates and ignored columns from the merged mProperties, then
		 * rebuilds the header and footer frames so that new header, footer or nodata settings take
		 * effect.
		 */
		@Override
		public void setProperties(ComponentView componentView, HashMap newProperties, ViewGroup parent) {
			super.setProperties(componentView, newProperties, parent);
			
			Context context = componentView.getContext();
			CListView listView = (CListView) componentView;
			
			// Lets focusable widgets inside row templates take focus. The transparent selector
			// hides the default press highlight.
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			listView.setItemsCanFocus(true);
			listView.setSelector(android.R.color.transparent);
			listView.setVerticalScrollBarEnabled(true);
			// The component itself receives scroll events and forwards them to mScrollListener.
			listView.setOnScrollListener(this);
			
			// Divider rules, traced. A valid "dividerColor" with no "dividerHeight" gives a
			// ColorDrawable divider 2 px high. A height without a color leaves the drawable null
			// but still sets the height. Neither key removes the divider and sets its height to 0.
			int dividerHeight = 0;
			Drawable divider = null;
			if (mProperties.containsKey("dividerHeight")) {
				String strDividerHeight = DataUtil.getString(mProperties, "dividerHeight");
				dividerHeight = UIUtil.getPxFromDigitProperty(context, strDividerHeight);
			}
			if (mProperties.containsKey("dividerColor")) {
				try {
					String strDividerColor = DataUtil.getString(mProperties, "dividerColor");
					if (ContentsMatcher.isColorString(strDividerColor)) {
						divider = new ColorDrawable(UIUtil.parseColor(strDividerColor));
						if (dividerHeight == 0) dividerHeight = 2;
					}
				} catch (IllegalArgumentException e) {
					LogUtil.e("Component", "Error on ListView setDivider.");
				}
			}
			if (dividerHeight > 0) {
				listView.setDivider(divider);
				listView.setDividerHeight(dividerHeight);
			} else {
				listView.setDivider(null);
				listView.setDividerHeight(0);
			}
			
			// Header dividers are on only when "enableHeaderDivider" is exactly "true". Footer
			// dividers are turned off in every case.
			if (mProperties.containsKey("enableHeaderDivider")) {
				listView.setHeaderDividersEnabled("true".equals(DataUtil.getString(mProperties, "enableHeaderDivider")));
			} else {
				listView.setHeaderDividersEnabled(false);
			}
			listView.setFooterDividersEnabled(false);
			
			// "template" may be a list of template maps or a single map. Each is stored under its
			// "name", and a later entry with the same name replaces an earlier one.
			if (mProperties.containsKey("template")) {
				final Object objTemplate = mProperties.get("template");
				HashMap eachTemplate = null;
				if (objTemplate instanceof ArrayList) {
					ArrayList<HashMap> templates = (ArrayList<HashMap>) objTemplate;
	    			for (HashMap each : templates) {
	    				mTemplates.put(DataUtil.getString(each, "name"), each);
	    			}
    			} else if (objTemplate instanceof HashMap) {
    				eachTemplate = (HashMap) objTemplate;
    				mTemplates.put(DataUtil.getString(eachTemplate, "name"), eachTemplate);
    			}
			}
			
				
			// Turns ignore.columns into a name set. A missing "ignore" key keeps whatever set an
			// earlier call built.
			if (mProperties.containsKey("ignore")) {
				mIgnoreColumns = new HashMap<String, Boolean>();
				HashMap ignore = (HashMap) mProperties.get("ignore");
				if (ignore != null) {
					ArrayList columns = (ArrayList) ignore.get("columns");
					if (columns != null) {
						final int size = columns.size();
						for (int idx = 0; idx < size; idx++) {
							mIgnoreColumns.put(columns.get(idx).toString(), true);
						}
					}
				}
			}
			
			// Each call replaces both frames, so header and footer changes made through new
			// properties show up without recreating the list.
			addHeaderView(listView);
			addFooterView(listView);
		}
		
		/**
		 * Check ListView is page enabled
		 * @return true if ListView paging is enabled otherwise false.
		 */
		public boolean isPageEnabled() {
			return mPageEnabled;
		}
		
		/**
		 * Returns header view of ListView if there is.<br>
		 * Calling this method without any configured header in ListView will results null.
		 * @return CListView header view.
		 */
		public ComponentView getHeaderView() {
			return mHeaderView;
		}
		/**
		 * Returns footer view of ListView if there is.<br>
		 * Calling this method without any configured footer in ListView will results null.
		 * @return CListView footer view.
		 */
		public ComponentView getFooterView() {
			return mFooterView;
		}
		/**
		 * Returns no data view of ListView if there is.<br>
		 * Calling this method without any configured no data view in ListView will results null.
		 * @return CListView no data view.
		 */
		public ComponentView getNoDataView() {
			return mNodataView;
		}
		
		public void addHeaderView(CListView listView) {
			// The header component is hosted in a dummy frame added as the list header.
			final Context context = listView.getContext();
			
			// Removing the previous frame first keeps repeated calls from stacking several header
			// frames on the list.
			if (mHeaderDummyView != null) {
				listView.removeHeaderView(mHeaderDummyView);
			}
			
			mHeaderDummyView = new FrameLayout(context);
			mHeaderDummyView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			listView.addHeaderView(mHeaderDummyView, null, true);

			// A failure while creating the header component is printed and swallowed, so the list
			// still works without a header.
			try {
				if (mProperties.containsKey("header")) {
					HashMap mapHeaderProperties = (HashMap) mProperties.get("header");
					mHeaderView = ComponentManager.getInstance().createComponent(context, mHeaderDummyView, mapHeaderProperties, mContents, mListener);
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		
		public void addFooterView(CListView listView) {
			// The footer and no data components are hosted in a dummy frame added as the list footer.
			final Context context = listView.getContext();
			
			// Removing the previous frame first keeps repeated calls from stacking several footer
			// frames.
			if (mFooterDummyView != null) {
				listView.removeFooterView(mFooterDummyView);
			}
			
			mFooterDummyView = new FrameLayout(context);
			mFooterDummyView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			listView.addFooterView(mFooterDummyView, null, true);
			
			// The no-data component is created before the footer component in the same frame, and
			// it starts GONE. notifyAdapterAndExtraView later decides whether it shows.
			if (mProperties.containsKey("nodata")) {
				HashMap mapNodataProperties = (HashMap) mProperties.get("nodata");
				mNodataView = ComponentManager.getInstance().createComponent(context, mFooterDummyView, mapNodataProperties, mContents, mListener);
				// default invisible
				if (mNodataView != null) {
					mNodataView.setVisibility(View.GONE);
				}
			}
					
			try {
				if (mProperties.containsKey("footer")) {
					HashMap mapFooterProperties = (HashMap) mProperties.get("footer");
					mFooterView = ComponentManager.getInstance().createComponent(context, mFooterDummyView, mapFooterProperties, mContents, mListener);
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
		}
		
		/**
		 * "topButton" may be a property map or a template name, which is looked up with
		 * getTemplate. An existing button is updated in place instead of being created again. It
		 * always starts GONE, and onScroll toggles it.
		 */
		protected void addTopButtonView(final ViewGroup parent) {
		    mTopButtonAppearPosition = DataUtil.getInt(mProperties, "topButtonAppearPosition", 2);
		    
		    if (mProperties.containsKey("topButton")) {
		    	Object topButtonProperty = mProperties.get("topButton");
		    	if (topButtonProperty instanceof HashMap) {
		    		topButtonProperty = (HashMap) topButtonProperty;
		    	} else {
		    		topButtonProperty = getTemplate(topButtonProperty.toString());
		    	}
		    	if (mTopButtonView != null) {
		    		mTopButtonView.setProperties((HashMap) topButtonProperty, parent);
		    	} else {
			    	mTopButtonView = ComponentManager.getInstance().createComponent(mContext, parent, (HashMap) topButtonProperty, mContents, mListener);
		    	}		    	
		    }
		    if (mTopButtonView != null) {
		    	mTopButtonView.setVisibility(View.GONE);
		    }
		}
		
		
		/**
		 * Returns the full contents instead of a sub-value, so that appendData can pick the row
		 * arrays itself by dataName, dataNames or sectionName.
		 */
		@Override
		public Object extractContentsWithDataName(ComponentView componentView, Object contents, HashMap properties) {
			return contents;
		}
		
		/**
		 * The adapter is created once and kept for later contents. The header is updated before
		 * the rows are rebuilt and the footer after, so the extra views and the rows show the same
		 * contents.
		 */
		@Override
		public void setContents(ComponentView componentView, Object contents) {
			super.setContents(componentView, contents);
			
			Context context = componentView.getContext();
			CListView listView = (CListView) componentView;
			
			if (mProperties.containsKey("sectionEnabled")) {
				String sectionEnabled = DataUtil.getString(mProperties, "sectionEnabled");
				mIsSectionEnabled = ContentsMatcher.isValidWithQuery(context, componentView, sectionEnabled, contents);
			}
			
			if (mAdapter == null) {
				mAdapter = createAdapter();

				listView.setAdapter(mAdapter);
			}
			
			updateHeaderContents(mContents);
			
			updateListView((CListView) componentView);
			
			updateFooterContents(mContents);
		}
		
		/**
		 * Resets all per-load paging state, then reads the paging map. For example, {pageSize: 20,
		 * indexStartNo: 1} gives a page size of 20 and a current page of 1, with paging on unless
		 * a "condition" evaluates false. Without a paging map, paging is turned off, but the
		 * previous page size and page number are kept. The current activity is then told whether
		 * this list is its pageable view.
		 */
		public void parsePaging(CListView listView) {
			mPageIndexNoParam = "";
			mPageSizeParam = "";
			mIsPageItemIndexType = false;
			mIsMoreDataAvailable = true;
			mLastPagingItemCount = 0;
			
			Object objPaging = mProperties.get("paging");
			if (objPaging instanceof HashMap && ((HashMap) objPaging).size() > 0) {
				HashMap mapPaging = (HashMap) objPaging;
				
				mPageSize = DataUtil.getInt(mapPaging, "pageSize", DEFAULT_PAGE_SIZE);
				mCurrentPage = DataUtil.getInt(mapPaging, "indexStartNo", DEFAULT_PAGE_INDEX_NO);
				
				mPagingThreshold = DataUtil.getInt(mapPaging, "pagingThreshold", DEFAULT_PAGING_THRESHOLD);
				
				mPageIndexNoParam = DataUtil.getString(mapPaging, "indexNoParam");
				mPageSizeParam = DataUtil.getString(mapPaging, "pageSizeParam");
				mIsPageItemIndexType = "itemNo".equals(DataUtil.getString(mapPaging, "indexType"));
			
				mLimitPageNo = DataUtil.getInt(mapPaging, "limitPageNo");
				
				if (mapPaging.containsKey("condition")) {
					mPageEnabled = Component.isEnabled(mContext, listView, DataUtil.getString(mapPaging, "condition"), mContents);
				} else {
					mPageEnabled = true;
				}
			} else {
				mPageEnabled = false;
			}
			
			ComponentActivity activity = ComponentManager.getInstance().getCurrentActivity();
			if (activity != null) {
				activity.setPageableView(mPageEnabled ? listView : null);
			}
		}

		/**
		 * The base merge result becomes the new contents and is pushed to the header, footer and
		 * no-data components so they match the list.
		 */
		@Override
		public Object applyContents(ComponentView componentView, final Object contents, final Object newContents) {
			mContents = super.applyContents(componentView, contents, newContents);
			
			if (mHeaderView != null) {
				mHeaderView.applyContents(mContents);
			}
			
			if (mFooterView != null) {
				mFooterView.applyContents(mContents);
			}
			
			if (mNodataView != null) {
				mNodataView.applyContents(mContents);
			}
			
			return mContents;
		}
		

		protected void updateHeaderContents(Object contents) {
			if (mHeaderView != null) {
				mHeaderView.updateContents(contents);
			}
		}
		
		protected void updateFooterContents(Object contents) {
			if (mFooterView != null) {
				mFooterView.updateContents(contents);
			}
			if (mNodataView != null) {
				mNodataView.updateContents(contents);
			}			
		}
		
		/**
		 * Reloads the extra components and refreshes the adapter and the no-data state. It then
		 * makes sure both frames carry their type tag even when there are no sections. It expects
		 * both frames to exist, which addHeaderView and addFooterView provide.
		 */
		public void reloadExtraView(Object caller) {
			if (mHeaderView != null) mHeaderView.reload();
			if (mFooterView != null) mFooterView.reload();
			if (mNodataView != null) mNodataView.reload();
			
			CListView listView = (CListView) caller;
			
			notifyAdapterAndExtraView(listView);
			
			HashMap mapHeader;
			if (mHeaderDummyView.getTag() == null) {
				mapHeader = new HashMap();
				mapHeader.put("type", "header");
				
				mHeaderDummyView.setTag(mapHeader);
			}
			
			HashMap mapFooter;
			if (mFooterDummyView.getTag() == null) {
				mapFooter = new HashMap();
				mapFooter.put("type", "footer");
				
				mFooterDummyView.setTag(mapFooter);
			}
		}
		
		/**
		 * "updateRow" takes a position of "section,row". For example, "1,3" means section 1, row
		 * 3. The option's contents are merged into the stored row map in place, and the adapter is
		 * told to redraw. A missing or non-numeric token throws, and the catch at the end logs it.
		 * Orders not handled here go to the base first and are then handled further below.
		 */
		@Override
		public void order(ComponentView componentView, String order, Object option, Object contents) {
			CListView listView = (CListView) componentView;
			try {
				if ("updateRow".equals(order)) {
					if (option != null && (option instanceof HashMap)) {
						HashMap mapOption = (HashMap) option;
						if (mapOption.containsKey("position")) {
							String strPosition = DataUtil.getString(mapOption, "position");
							StringTokenizer stk = new StringTokenizer(strPosition, ",");
							final int section = Integer.valueOf(stk.nextToken().trim());
							final int row = Integer.valueOf(stk.nextToken().trim());
							
							Object objItemContents = mAdapter.getSectionItem(section, row);
							if (objItemContents != null && objItemContents instanceof HashMap) {
								// update list item of parameter.
								HashMap mapOptionContents = (HashMap) mapOption.get("contents");
								if (mapOptionContents != null) {
									HashMap mapItemContents = (HashMap) objItemContents;

									DataUtil.mergeToOrigin(mapItemContents, mapOptionContents);
								}
								// 새로고침 여부 확인(updateRow refresh:true)
								if ("false".equals(DataUtil.getString(mapOption, "refresh"))) {
									notifyAdapterAndExtraView(listView);
								} else {
									notifyAdapterAndExtraView(listView);
								}
							} else {
								notifyAdapterAndExtraView(listView);
							}

						}
					}
				} else if ("deleteRow".equals(order) ||
						"insertRow".equals(order)) {
					// Row deletion and insertion orders are ignored.
				} else {
					super.order(componentView, order, option, contents);
					
					// A filter resets all find state. A string or map "condition" of "clear" or
					// empty removes the filter. A map may also list "sections" so that only those
					// section indexes are filtered.
					if ("filter".equals(order)) {
						mFindQuery = null;
						mFindValue = null;
						mFindField = null;
						mFilterSections = null;
						
						if (option instanceof String) {
							String strFilter = (String) option;
							if (strFilter.length() == 0 || "clear".equals(option)) {
								mFilter = null;
							} else {
								mFilter = strFilter;
							}
						} else if (option instanceof HashMap) {
							HashMap mapFilter = (HashMap) option;
							String strFilter = DataUtil.getString(mapFilter, "condition");
							if (strFilter.length() == 0 || "clear".equals(strFilter)) {
								mFilter = null;
							} else {
								mFilter = strFilter;
							}
							
							if (mapFilter.containsKey("sections")) {
								ArrayList arrSections = (ArrayList) mapFilter.get("sections");
								if (arrSections != null) {
									mFilterSections = new HashMap<Integer, Boolean>();
									final int length = arrSections.size();
									for (int idx = 0; idx < length; idx++) {
										mFilterSections.put(Integer.valueOf(arrSections.get(idx).toString()), true);
									}
								}
							}
						}
						// The filter is stored as "@filter" in map contents so templates can read
						// it. Null contents become a new map holding it.
						if (mContents == null) {
							mContents = new HashMap<String, String>();
							((HashMap) mContents).put("@filter", mFilter);
						} else if (mContents instanceof HashMap) {
							((HashMap) mContents).put("@filter", mFilter);
						}
						// Reload listView using new data
						updateHeaderContents(mContents);
						updateListView((CListView) componentView);
						updateFooterContents(mContents);
					} else if ("find".equals(order)) {
						if (option != null) {
							if ("clear".equals(option)) {
								mFindQuery = "";
								mFindValue = "";
								mFindField = "";
							} else if (option instanceof HashMap) {
								HashMap mapOption = (HashMap) option;
								
								if (mapOption.containsKey("query")) {
									mFindQuery = DataUtil.getString(mapOption, "query");
								} else {
									mFindQuery = "";
									mFindValue = DataUtil.getString(mapOption, "findValue");
									mFindField = DataUtil.getString(mapOption, "findField");
								}
							}
							
						}
						updateListView((CListView)componentView);
						
					} else if ("template".equals(order)) {
						// Sets a template that every row uses. See setDefaultTemplate for the
						// accepted values.
						setDefaultTemplate(option);
					} else if ("clear".equals(order)) {
						clearAll((CListView)componentView);
					} else if ("top".equals(order)) {
						listView.scrollToTop();
					} else if ("bottom".equals(order)) {
						listView.scrollToBottom();
					}
				}
			} catch (Throwable throwable) {
				LogUtil.e("Component", "Error on order: " + order + " option: " + option + 
						" in CListView", throwable);
			}
		}
		
		/**
		 * Builds new section lists from the current contents. Map contents go through appendData,
		 * and list contents become section 0. Find is applied after the filter and limits that
		 * appendSectionItems already applied. The new lists then replace the fields, the adapter
		 * is rebuilt, and any "onReload" action runs.
		 */
		public void updateListView(CListView listView) {
			Context context = listView.getContext();
			ArrayList<ArrayList> sections = new ArrayList<ArrayList>(); // for new data
			HashMap<Integer, HashMap> sectionHeadersData = new HashMap<Integer, HashMap>();
			HashMap<Integer, HashMap> sectionFootersData = new HashMap<Integer, HashMap>();

			if (mContents instanceof HashMap) {
				appendData(listView, (HashMap)mContents, sections, sectionHeadersData, sectionFootersData);
			} else if (mContents instanceof ArrayList) {
				appendSectionItems(listView, sections, 0, (ArrayList)mContents);
			}
			
			if (!TextUtils.isEmpty(mFindQuery)) {
				sections = getDataWithFindQuery(sections, mFindQuery);
			} else if (!TextUtils.isEmpty(mFindValue)) {
				sections = getDataWithFindOption(sections, mFindValue, mFindField);
			}
			// new loaded data is registered to current data.
			mSectionItems = sections;
			mSectionHeadersData = sectionHeadersData;
			mSectionFootersData = sectionFootersData;
			// load local data for section.
			reloadDataWithLocalData(listView);
			
			if (mProperties.containsKey("onReload")) {
				Object objOnReload = mProperties.get("onReload");
				objOnReload = ContentsMatcher.getParsedProperty(context, listView, objOnReload, mContents);
				
				ComponentManager.getInstance().execute(context, listView, objOnReload, mContents);
			}
		}
		
		/**
		 * "dataLimits" is either a list with one limit per section or one number for every
		 * section. For example, with [5, 0, 3], section 0 keeps 5 rows, section 1 is not limited
		 * because 0 means no limit, and section 3 is past the list, so it is not limited either. A
		 * plain 10 keeps 10 rows in each section. A non-numeric list entry throws.
		 */
		public ArrayList limitSectionRows(ArrayList rows, int section) {
			Object objDataLimits = mProperties.get("dataLimits");

			if (objDataLimits instanceof ArrayList) {
				ArrayList arrDataLimits = (ArrayList) objDataLimits;
				if (arrDataLimits.size() > section) {
					int sectionLimit = Integer.valueOf(arrDataLimits.get(section).toString());
					if (sectionLimit > 0) {
						rows = DataUtil.limitList(rows, sectionLimit);
					}
				}
			} else {
				int sectionLimit = DataUtil.getInt(mProperties, "dataLimits", 0);
				if (sectionLimit > 0) {
					rows = DataUtil.limitList(rows, sectionLimit);
				}
			}
			return rows;
		}
		
		/**
		 * Appends the new rows to the section's existing list, which is how page responses extend
		 * earlier rows. The filter checks only the incoming rows. The return value is the
		 * section's total row count after the limit, not the number added: 90 existing rows plus
		 * 90 new ones returns 180. A brand-new section is inserted at its index, so sections must
		 * be added in order, from 0 up to the current size.
		 */
		public int appendSectionItems(CListView listView, ArrayList sectionItems, int section, ArrayList newItems) {
			int appendedRows = 0;
			
			if (newItems == null) return appendedRows;
				
			ArrayList sectionRows;
			if (sectionItems.size() > section) {
				sectionRows = (ArrayList) sectionItems.get(section);
			} else {
				sectionRows = null;
			}
			if (sectionRows == null) {
				sectionRows = new ArrayList();
			}
			
			boolean doSectionFilter = mFilter != null;
			if (doSectionFilter && mFilterSections != null) {
				if (!mFilterSections.containsKey((Integer)section)) {
					doSectionFilter = false;
				}
			}
			
			if (doSectionFilter) {
				for (int idx = 0, count = newItems.size(); idx < count; idx++) {
					Object objItem = newItems.get(idx);
					if (ContentsMatcher.isValidWithQuery(listView.getContext(), listView, mFilter, objItem)) {
						sectionRows.add(objItem);
					}
				}
			} else {
				for (int idx = 0, count = newItems.size(); idx < count; idx++) {
					sectionRows.add(newItems.get(idx));
				}
			}
			
			if (mProperties.containsKey("dataLimits")) {
				sectionRows = limitSectionRows(sectionRows, section);
			}
			
			if (sectionItems.size() > section) {
				sectionItems.set(section, sectionRows);
			} else {
				sectionItems.add(section, sectionRows);
			}
			appendedRows = sectionRows.size();
			
			return appendedRows;
		}
		
		/**
		 * Modes are checked in the order sectionName, dataNames, dataName. mLastPagingItemCount
		 * records the raw rows found, before filter and limits. For example, two sections of 40
		 * and 50 rows record 90 even if the filter keeps fewer. Only sectionName mode fills the
		 * header and footer maps.
		 */
		public void appendData(CListView listView, HashMap appendData, ArrayList sectionItemsData, 
				HashMap<Integer, HashMap> sectionHeadersData, 
				HashMap<Integer, HashMap> sectionFootersData) {
			
			Context context = listView.getContext();
			int appendCount = 0; // if using page, check Last row and check rest of DataLoad.
			/** section included data */
			if (mProperties.containsKey("sectionName")) {
				HashMap mapSectionName = (HashMap) mProperties.get("sectionName");
				final String sectionDataName = DataUtil.getString(mapSectionName, "data");
				final String sectionHeaderName = DataUtil.getString(mapSectionName, "header");
				final String sectionFooterName = DataUtil.getString(mapSectionName, "footer");
				// Section top level dataname 
				final String dataName = DataUtil.getString(mProperties, "dataName");
				// section contents by sectionName property
				ArrayList arrSectionData = findContentsArrayFormatted(context, appendData, dataName);
				if (arrSectionData != null) {
					HashMap mapSectionContents;
					HashMap mapSectionHeader, mapSectionFooter;
					int appendedRows;
					for (int idx = 0, sectionCount = arrSectionData.size(); idx < sectionCount; idx++) {
						mapSectionContents = (HashMap) arrSectionData.get(idx);
						
						// Data for each section
						ArrayList arrEachSectionData = findContentsArrayFormatted(context, mapSectionContents, sectionDataName);
						appendedRows = arrEachSectionData.size();
						appendCount += appendedRows;
						appendSectionItems(listView, sectionItemsData, idx, arrEachSectionData);
						// set header data to SectionHeaderData
						mapSectionHeader = sectionHeaderName.length() > 0 ? (HashMap) mapSectionContents.get(sectionHeaderName) : mapSectionContents;
						sectionHeadersData.put(idx, mapSectionHeader);
						// set footer data to SectionFooterData
						mapSectionFooter = sectionFooterName.length() > 0 ? (HashMap) mapSectionContents.get(sectionFooterName) : mapSectionContents;
						sectionFootersData.put(idx, mapSectionFooter);
					}
				}
			} else if (mProperties.containsKey("dataNames")) {
				// get dataNames array
				ArrayList arrDataNames = (ArrayList) mProperties.get("dataNames");
				// use sectionItemData of sectionIdx
				ArrayList arrSectionData;
				int appendedRows;
				String strDataName;
				
				for(int idx = 0, sectionCount = arrDataNames.size(); idx < sectionCount; idx++) {
					strDataName = (String) arrDataNames.get(idx);
					arrSectionData = findContentsArrayFormatted(context, appendData, strDataName);

					appendedRows = arrSectionData.size();
					appendCount += appendedRows;
					appendSectionItems(listView, sectionItemsData, idx, arrSectionData);
				}
			} else if (mProperties.containsKey("dataName")) {
				// section top level dataname 
				final String dataName = DataUtil.getString(mProperties, "dataName");
				ArrayList arrSectionData = findContentsArrayFormatted(context, appendData, dataName);
				appendCount += arrSectionData.size();
				appendSectionItems(listView, sectionItemsData, 0, arrSectionData);
			}
			mLastPagingItemCount = appendCount;	
		}
		
		
		/**
		 * Returns new lists with the same number of sections as the input. Sections with no match
		 * are empty lists rather than removed, so section indexes stay the same. null rows are
		 * skipped. The query is evaluated without a view.
		 */
		public ArrayList getDataWithFindQuery(ArrayList sectionItemsData, String query) {
			final int findSectionCount = sectionItemsData.size();
			ArrayList arrEachItems, arrFoundItems;
			Object mapItemContents;
			int itemsCount;
			final Context context = mContext;
			
			ArrayList resultData = new ArrayList();
			
			for (int idxSection = 0; idxSection < findSectionCount; idxSection++) {
				arrEachItems = (ArrayList) sectionItemsData.get(idxSection);
				itemsCount = arrEachItems.size();
				arrFoundItems = new ArrayList();
				for (int idxItem = 0; idxItem < itemsCount; idxItem++) {
					mapItemContents = arrEachItems.get(idxItem);
					if (mapItemContents == null) continue;
					
					if (ContentsMatcher.isValidWithQuery(context, null, query, mapItemContents)) {
						arrFoundItems.add(mapItemContents);
					}
				}
				resultData.add(idxSection, arrFoundItems);
			}
			return resultData;
		}
		
		/** 
		 * Returns, per section, the items whose findField value contains findValue, ignoring case.
		 */
		public ArrayList getDataWithFindOption(ArrayList sectionItemsData, String findValue ,String findField) {
			final int findSectionCount = sectionItemsData.size();
			
			ArrayList arrEachItems, arrFoundItems;
			HashMap mapItemContents;
			int itemsCount;
			// Lowercasing with Locale.US keeps the case folding the same on every device locale.
			// Rows here must be maps, because each row is cast to HashMap.
			findValue = findValue.toLowerCase(Locale.US);
			ArrayList resultData = new ArrayList();
			
			for (int idxSection = 0; idxSection < findSectionCount; idxSection++) {
				arrEachItems = (ArrayList) sectionItemsData.get(idxSection);
				itemsCount = arrEachItems.size();
				arrFoundItems = new ArrayList();
				for (int idxItem = 0; idxItem < itemsCount; idxItem++) {
					mapItemContents = (HashMap) arrEachItems.get(idxItem);
					if (mapItemContents == null) continue;
					
					String resultString = DataUtil.getString(mapItemContents, findField);
					if (resultString.toLowerCase(Locale.US).contains(findValue)) {
						arrFoundItems.add(mapItemContents);
					}
				}
				resultData.add(idxSection, arrFoundItems);
			}
			return resultData;
		}
		
		/**
		 * Adds up the template heights of all rows, and when they fall short of the list's height,
		 * gives the footer frame the rest as its minimum height. For example, a 1000 px list with
		 * three 200 px rows gives the footer a minimum of 400. A template without "height" that
		 * names another "template" is resolved first. "${" heights are resolved per row, and rows
		 * of height 0 or less are skipped. Header height is not counted.
		 */
		public void fillFooterView(CListView listView, ArrayList sectionItemsData) {
			final Context context = listView.getContext();
			final float deviceDensity = UIUtil.getDensity(context);
			final int maxDisplayHeight = listView.getHeight();
			
			int sumOfRowHeight = 0;
			final int sectionCount = sectionItemsData.size();

			ArrayList sectionItems;
			HashMap item, eachTemplate;
			int row, rowCount, rowHeight;
			String itemTemplateName, strHeight;
			for(int section = 0; section < sectionCount; section++) {
				sectionItems = (ArrayList) sectionItemsData.get(section);
				rowCount = sectionItems.size();
				for (row = 0; row < rowCount; row++) {
					item = (HashMap) sectionItems.get(row);
					itemTemplateName = getItemTemplateName(item, section, row);
					eachTemplate = getSectionItemTemplate(itemTemplateName, section);
					
					if (eachTemplate == null) continue;
					if (!eachTemplate.containsKey("height")
							&& eachTemplate.containsKey("template")) {
						eachTemplate = getTemplate((String)eachTemplate.get("template"));
					}
					strHeight = DataUtil.getString(eachTemplate, "height");
					if (strHeight.startsWith("${")) {
						strHeight = ContentsMatcher.getMatchedString(context, strHeight, item);
					}
					
					rowHeight = UIUtil.getPxSizeFromProperty(context, deviceDensity, strHeight);
					if (rowHeight <= 0) continue;
					
					sumOfRowHeight += rowHeight;

					// Once the rows overflow the list, no filling is needed, so the loop stops
					// early and the minimum is reset to 0.
					if (sumOfRowHeight > maxDisplayHeight) {
						// no need to fill footer view
						setFooterMinHeight(0);
						return;
					}
				}
			}
			
			if (sumOfRowHeight < maxDisplayHeight) {
				final int remainHeight = maxDisplayHeight - sumOfRowHeight;
				setFooterMinHeight(remainHeight);
			} else {
				setFooterMinHeight(0);
			}
		}
		
		/**
		 * From API 16 on, the frame gets a minimum height. Below that, the layout height is set
		 * directly. For example, if the frame is already 300 px and 200 is requested, it stays
		 * WRAP_CONTENT, because its content is taller. A request of 400 fixes the height at 400,
		 * and a request of 0 goes back to WRAP_CONTENT.
		 */
		final public void setFooterMinHeight(int height) {
			if (Build.VERSION.SDK_INT >= 16) {
				mFooterDummyView.setMinimumHeight(height);
			} else {
				if (height <= 0) {
					final ViewGroup.LayoutParams layoutParams = mFooterDummyView.getLayoutParams();
					layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					mFooterDummyView.setLayoutParams(layoutParams);	
				} else {
					int defaultHeight = mFooterDummyView.getHeight();

					if (defaultHeight > 0) {
						if (defaultHeight > height) {
							final ViewGroup.LayoutParams layoutParams = mFooterDummyView.getLayoutParams();
							layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							mFooterDummyView.setLayoutParams(layoutParams);
						} else {
							final ViewGroup.LayoutParams layoutParams = mFooterDummyView.getLayoutParams();
							layoutParams.height = height;
							mFooterDummyView.setLayoutParams(layoutParams);
						}
					} else {
						final ViewGroup.LayoutParams layoutParams = mFooterDummyView.getLayoutParams();
						layoutParams.height = height;
						mFooterDummyView.setLayoutParams(layoutParams);
					}
				} 
			}
		}

		/**
		 * Clear list items and sections by initial state
		 */
		public void clearAll(CListView listView) {
			mFilter = "";
			mFindQuery = "";
			mFindValue = "";
			mFindField = "";
			
			// Find and filter are set to empty strings instead of null, and then the rows are
			// cleared.
			readyToLoad(listView);
		}
		
		
		/**
		 * Removes each configured row array from map contents, so a later updateListView finds no
		 * old rows. List contents are replaced by a new empty list. The section data and the raw
		 * paging count are reset, and the adapter is rebuilt as empty.
		 */
		public void readyToLoad(CListView listView) {
			
		    if (mContents instanceof HashMap) {
		    	final HashMap mapContents = (HashMap) mContents;
		    	
				if (mProperties.containsKey("dataNames")) {
					ArrayList arrDataNames = (ArrayList) mProperties.get("dataNames");
					final int nSection = arrDataNames.size();
					for (int idx = 0; idx < nSection; idx++) {
						String sectionDataName = (String)arrDataNames.get(idx);
						mapContents.remove(sectionDataName);
					}
				}
				if (mProperties.containsKey("dataName")) {
					final String mainDataName = DataUtil.getString(mProperties, "dataName");
					mapContents.remove(mainDataName);
				}
		    } else if (mContents instanceof ArrayList) {
		    	mContents = new ArrayList();
		    }
			mLastPagingItemCount = 0;
			mSectionItems = new ArrayList<ArrayList>();
			
			reloadDataWithLocalData(listView);
		}
		
		protected void reloadDataWithLocalData (CListView listView) {
			ArrayList arrSectionHeaders = (ArrayList) mProperties.get("headers");
			ArrayList arrSectionFooters = (ArrayList) mProperties.get("footers");
			ArrayList sectionItems;
			boolean isUseHeader = false;
			boolean isUseFooter = false;

			mAdapter.clearData();
			int indexNo = 0;
			int sectionCount = 0;
			if (mSectionItems != null) {
				sectionCount = mSectionItems.size();
				for (int section = 0; section < sectionCount; section++) {
					sectionItems = (ArrayList)mSectionItems.get(section);
					
					if (sectionItems == null) {
						sectionItems = new ArrayList();
					}
					
					if (mIsSectionEnabled) {
						if (sectionItems.size() == 0 && !DataUtil.getBoolean(mProperties, "alwaysShowExtraView")) {
							isUseHeader = false;
							isUseFooter = false;
						} else {
							isUseHeader = false;
							isUseFooter = false;
							if (arrSectionHeaders != null && arrSectionHeaders.size() > section) 
								isUseHeader = true;
							else if (getTemplateInSelf("@header") != null)
								isUseHeader = true;
							
							if (arrSectionFooters != null && arrSectionFooters.size() > section) 
								isUseFooter = true;
							else if (getTemplateInSelf("@footer") != null)
								isUseFooter = true;
						}
					}
					
					// Shuffle.
					if (DataUtil.getBoolean(mProperties, "dataRandom", false)) {
						sectionItems = DataUtil.shuffle(sectionItems);
					}
					indexNo = putSectionDataToAdapter(mAdapter, section, sectionItems, isUseHeader, isUseFooter, indexNo );
				}
			}
			
			notifyAdapterAndExtraView(listView);
		}
		
		protected int putSectionDataToAdapter (MultiSectionAdapter adapter, int section, ArrayList arrSectionItems, 
				boolean isUseHeader, boolean isUseFooter, int indexNo) {
			int columnCount = DataUtil.getInt(mProperties, "columns");
			if (columnCount <= 0) {
				for (int idxSectionRows = 0, rowsCount = arrSectionItems.size(); idxSectionRows < rowsCount; idxSectionRows++) {
					try {
						Object objRows = arrSectionItems.get(idxSectionRows);
						if (objRows instanceof HashMap) {
							HashMap mapConvertRows = (HashMap) objRows;
							mapConvertRows = putSectionInfo(mapConvertRows, indexNo, idxSectionRows, rowsCount);
							
						} else if (objRows instanceof String) {
							HashMap mapConvertRows = new HashMap();
							mapConvertRows.put("@item", objRows);
							mapConvertRows = putSectionInfo(mapConvertRows, indexNo, idxSectionRows, rowsCount);
							
							arrSectionItems.set(idxSectionRows, mapConvertRows);
						}
						indexNo++;
					} catch (Throwable e) {
						LogUtil.e("Component", "Error on reconstruction with @indexNo property", e);
						break;
					}
				}
			} else {
				final ArrayList arrNewRows = new ArrayList();
				HashMap mapAddingColumns = new HashMap();
				HashMap mapOriginColumns;
				
				// Rows whose template is ignored are added as their own rows and do not move the
				// column index. For example, with 2 columns and rows A, B (ignored), C, D, the
				// result is B, then {0: A, 1: C}, then {0: D}, because A waits in its group until
				// C completes it.
				if (mProperties.containsKey("ignore") && mIgnoreColumns != null) {
					// Rows with an ignored template take a full row; the others are grouped into columns.
					int idxColumn = 0, rowsCount = arrSectionItems.size();
					for (int idxColumnRows = 0; idxColumnRows < rowsCount; idxColumnRows++) {
						try {
							mapOriginColumns = (HashMap) arrSectionItems.get(idxColumnRows);
						
							if (mIgnoreColumns.containsKey(DataUtil.getString(mapOriginColumns, "template"))) {
								mapOriginColumns = putSectionInfo(mapOriginColumns, indexNo, idxColumnRows, rowsCount);
								arrNewRows.add(mapOriginColumns);
								indexNo++;
								continue;
							}
						} catch (Throwable e) {
							LogUtil.e("Component", "Error on reconstruction with columns property", e);
							continue;
						}
						// A group is flushed when its last column is filled or when the section's
						// last row is reached, so a short final group still shows.
						int columnIndex = idxColumn % columnCount;
						idxColumn++;
						try {
							mapOriginColumns = putSectionInfo(mapOriginColumns, indexNo, idxColumnRows, rowsCount);
							mapAddingColumns.put(String.valueOf(columnIndex), mapOriginColumns);
							
							if (columnIndex == columnCount - 1 || idxColumnRows == rowsCount - 1) {
								arrNewRows.add(mapAddingColumns);
								mapAddingColumns = new HashMap();
							}
							indexNo++;
						} catch (Throwable e) {
							LogUtil.e("Component", "Error on reconstruction with columns property", e);
						}
					}
				} else {
					for (int idxColumnRows = 0, idxColumn, rowsCount = arrSectionItems.size(); idxColumnRows < rowsCount; idxColumnRows++) {
						try {
							Object objRows = arrSectionItems.get(idxColumnRows);
							idxColumn = idxColumnRows % columnCount;
							
							if (objRows instanceof HashMap) {
								mapOriginColumns = (HashMap) objRows;
								mapOriginColumns = putSectionInfo(mapOriginColumns, indexNo, idxColumnRows, rowsCount);
								objRows = mapOriginColumns;
								
							} else if (objRows instanceof String) {
								mapOriginColumns = new HashMap();
								mapOriginColumns.put("@item", objRows);
								mapOriginColumns = putSectionInfo(mapOriginColumns, indexNo, idxColumnRows, rowsCount);
								
								arrSectionItems.set(idxColumnRows, mapOriginColumns);
								objRows = mapOriginColumns;
							}
							indexNo++;
							mapAddingColumns.put(String.valueOf(idxColumn), objRows);
							if (idxColumn == columnCount - 1 || idxColumnRows == rowsCount - 1) {
								arrNewRows.add(mapAddingColumns);
								mapAddingColumns = new HashMap();
							}
						} catch (Throwable e) {
							LogUtil.e("Component", "Error on reconstruction with columns property", e);
						}
					}
				}
				
				arrSectionItems = arrNewRows;
			}
			
			adapter.putSection(section, arrSectionItems, isUseHeader, isUseFooter);
			return indexNo;
		}
		
		/**
		 * Chooses the template name in this order: the row's own template if it is in the ignore
		 * set, then "@<section>", then "@", then the row's own "template", then the
		 * "defaultViewType" property. For example, a row with template "card" in a list that
		 * defines "@" gets "@" unless "card" is ignored. The adapter also uses this name as the
		 * row's view type, so it controls recycling.
		 */
		public String getItemTemplateName(Object item, int section, int row) {
			String strTemplate = "";
			
			if (item instanceof HashMap) {
				strTemplate = DataUtil.getString((HashMap) item, "template", "");
			}
			
			if (strTemplate.length() > 0 && mIgnoreColumns != null && mIgnoreColumns.containsKey(strTemplate)) {
				// keep the item's own template.
			} else if (mTemplates.containsKey("@" + section)) {
				strTemplate = "@" + section;
			} else if (mTemplates.containsKey("@")) {
				strTemplate = "@";
			}
			
			if (strTemplate.length() == 0 && mProperties.containsKey("defaultViewType")) {
				strTemplate = DataUtil.getString(mProperties, "defaultViewType", "");
			}
			return strTemplate;
		}
		
		/**
		 * Returns the template in this order: the default template, the ignored name through
		 * getTemplate, "@<section>", "@", and then getTemplate with the name. getTemplate may look
		 * past this list's own templates, while getTemplateInSelf looks only at mTemplates.
		 */
		public HashMap getSectionItemTemplate(String templateName, int section) {
			HashMap eachTemplate;
		
			// default template is always top priority.
			if (mDefaultTemplate != null) {
				eachTemplate = mDefaultTemplate;
			} else if (mIgnoreColumns != null && mIgnoreColumns.containsKey(templateName)) {
				eachTemplate = getTemplate(templateName);
			} else {
				eachTemplate = mTemplates.get("@" + section);
				
				if (eachTemplate == null) {
					eachTemplate = mTemplates.get("@");
				}
				if (eachTemplate == null) {
					eachTemplate = getTemplate(templateName);
				}
			}
			return eachTemplate;
		}
		
		@Override
		public HashMap getTemplateInSelf(String identifier) {
			return mTemplates.get(identifier);
		}
		
		/**
		 * A string names one of this list's own templates. A name that is not found gives null,
		 * which clears the default. "clear" clears it, and a map is used directly as the template.
		 */
		public void setDefaultTemplate(Object template) {
			if (template == null) {
				mDefaultTemplate = null;
			} else if (template instanceof String) {
				String strTemplate = (String) template;
				if ("clear".equals(strTemplate)) {
					clearDefaultTemplate();
				} else {
					mDefaultTemplate = getTemplateInSelf(strTemplate);
				}
			} else if (template instanceof HashMap) {
				mDefaultTemplate = (HashMap) template;
			}
		}
		
		public void clearDefaultTemplate() {
			mDefaultTemplate = null;
		}
		

		/**
		 * Calls ListView's hidden resetList by reflection. Any failure, such as the method not
		 * existing on a platform version, is logged and ignored.
		 */
		public void resetList(ListView view) {
			if (view == null) return;
			
			// Calls the hidden ListView.resetList() through reflection.
			try {
				Class<?> clz = Class.forName("android.widget.ListView");
				final Method method = clz.getDeclaredMethod("resetList");
				method.setAccessible(true);
				method.invoke(view);
			} catch (Throwable throwable) {
				LogUtil.e("Component", "Error on resetList", throwable);
			}
		}
		
		
		/**
		 * Reaches the hidden mRecycler field of AbsListView and calls its RecycleBin.clear() to
		 * drop cached scrap views. Reflection failures are logged and ignored.
		 */
		public void clearRecycler(AbsListView view) {
			// Clears the hidden recycle bin of AbsListView through reflection.
			try {
				Field field = AbsListView.class.getDeclaredField("mRecycler");
				field.setAccessible(true);
				
				Object recycler = field.get(view);
				if (recycler != null) {
					Method method = Class.forName("android.widget.AbsListView$RecycleBin").getDeclaredMethod("clear");
					method.setAccessible(true);
					method.invoke(recycler);
				}
			} catch (Throwable throwable) {
				LogUtil.e("Component", "Error on clearRecycler", throwable);
			}
		}

		
		/**
		 * Sets the hidden recycle bin's view type count through reflection, separately from the
		 * adapter's getViewTypeCount. Failures are logged and ignored.
		 */
		public void setViewTypeCountOfRecycler(AbsListView view, int viewTypeCount) {
			// Sets the view type count of the hidden recycle bin through reflection.
			try {
				Field field = AbsListView.class.getDeclaredField("mRecycler");
				field.setAccessible(true);
				
				Object recycler = field.get(view);
				if (recycler != null) {
					Method method = Class.forName("android.widget.AbsListView$RecycleBin").getDeclaredMethod("setViewTypeCount", int.class);
					method.setAccessible(true);
					method.invoke(recycler, viewTypeCount);
				}
			} catch (Throwable throwable) {
				LogUtil.e("Component", "Error on setViewTypeCountOfRecycler", throwable);
			}
		}

		public ArrayList getItems() {
			ArrayList container = new ArrayList();

			for(ArrayList items : mSectionItems) {
				container.addAll(items);
			}
			
			return container;
		}

		public int getItemCount() {
			int total = 0;
			
			for(ArrayList items : mSectionItems) {
				total += items.size();
			}
			
			return total;
		}

		public ArrayList getSectionItems() {
			return mSectionItems;
		}

		public int getSectionCount() {
			return mSectionItems.size();
		}

		/**
		 * A section index past the end returns null, and the count method returns 0. A negative
		 * index passes the size check and throws.
		 */
		public ArrayList getSectionItems(int section) {
			return mSectionItems.size() > section ? mSectionItems.get(section) : null;
		}

		public int getSectionItemCount(int section) {
			return mSectionItems.size() > section ? mSectionItems.get(section).size() : 0;
		}
		
		/**
		 * Builds the adapter subclass that turns section data into views through templates. It
		 * then registers any "itemViewTypes" identifiers and sets mViewTypeCount. For example,
		 * dataNames with 3 names and 2 itemViewTypes gives 4 + 2 + 3 × 2 = 12 view types.
		 */
		public MultiSectionAdapter createAdapter() {
			final MultiSectionAdapter adapter = new MultiSectionAdapter() {
				// A new row view is created from the chosen template only when there is no
				// convertView. A recycled view has its contents cleared and then refilled with
				// this row. Each view is tagged with its type, section and row. Any error is
				// logged, and the view built so far is returned, which is null if creation failed.
				@Override
				public View getSectionItemView(final int section, final int row, View convertView, ViewGroup parent) {
					View view = null;
					 
					try {
						Context context = parent.getContext();
						CListView listView = (CListView) parent;
						Object objItemContents = getSectionItem(section, row);
						Object objResultItem;
						final HashMap tag = new HashMap();

						if (objItemContents instanceof HashMap) {
							objResultItem = putListInfoData(section, row, (HashMap) objItemContents);
						} else {
							objResultItem = objItemContents;
						}

						if (convertView == null) {
							String itemTemplateName = ListViewComponent.this.getItemTemplateName(objResultItem, section, row);
							HashMap mapEachTemplate = ListViewComponent.this.getSectionItemTemplate(itemTemplateName, section);
							ComponentView compView = ComponentManager.getInstance().createComponent(context, listView, mapEachTemplate, objResultItem, ListViewComponent.this.mListener);
						
							// A missing template or a failed creation still yields an empty
							// CLayout, so the row position is not left without a view.
							if (compView == null) {
								LogUtil.e("MultiSectionAdapter", "The section item component is null. itemTemplateName: " + itemTemplateName +
										" ListView id: " + ListViewComponent.this.getID() + 
										" name: " + ListViewComponent.this.getName());
								compView = new CLayout(context);
							}
							
							view = (View) compView;
						} else {
							ComponentView compView = (ComponentView) convertView;

							compView.clearContents();
							compView.updateContents(objResultItem);
							view = (View) compView;
						}
						
						tag.put("type", "@item");
						tag.put("sections", section);
						tag.put("row", row);
						view.setTag(tag);

						// The listener receives both the recycled view and the view being
						// returned, so it can tell new views from reused ones.
						if (ListViewComponent.this.mListViewEventListener != null) {
							ListViewComponent.this.mListViewEventListener.onGetSectionItemView(
									section, row, listView, convertView, view, objResultItem);
						}
					} catch (Throwable throwable) {
						LogUtil.e("MultiSectionAdapter", "Error on getSectionItemView. section: " + section + " row: " + row, throwable);
					}
					
					return view;
				}
				
				// Writes the list id, section and row into the row map itself, so the values stay
				// in the shared data after the view is built.
				private HashMap putListInfoData(int section, int row, HashMap mapItemData) {
					try {
						mapItemData.put("@listId", ListViewComponent.this.getID());
						mapItemData.put("@section", section);
						mapItemData.put("@row", row);
					} catch (Throwable e) {
						e.getStackTrace();
					}
					return mapItemData;
				}
				
				// Writes section info into the data map in place. When the data is the shared
				// contents map, every section writes to the same map, so it holds the values of
				// whichever section was drawn last.
				private HashMap putSectionInfoData(HashMap data, int section) {
					try {
						data.put("@section", section);
						data.put("rowsCount", getItemCountOfSection(section));
						data.put("@sectionCount", getSectionCount());
					} catch (Throwable e){
						e.getStackTrace();
					}
					return data;
				}

				@Override
				public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
					return getSectionHeaderFooterView(section, convertView, parent, true);
				}

				@Override
				public View getSectionFooterView(int section, View convertView, ViewGroup parent) {
					return getSectionHeaderFooterView(section, convertView, parent, false);
				}
				
				// Properties come from the section's entry in "headers" or "footers", or else from
				// the "@header" or "@footer" template. Data comes from the section's stored map,
				// or else from the whole contents, or else from an empty map. A recycled view is
				// refilled with the data but keeps the properties it was built with. If there are
				// no properties, an empty CLayout is returned.
				public View getSectionHeaderFooterView(int section, View convertView, ViewGroup parent, boolean isHeader) {
					Context context = parent.getContext();
					CListView listView = (CListView) parent;
					View viewHeaderFooter = null;
					
					if (convertView == null) {
						HashMap props = null;
						Object objSectionHeaderFooter;
						ArrayList<HashMap> arrHeaderFooters = 
								(ArrayList<HashMap>) ListViewComponent.this.getProperties().get(isHeader? "headers" : "footers");
						if (arrHeaderFooters != null && arrHeaderFooters.size() > section) {
							props = (HashMap) arrHeaderFooters.get(section);
						}
						if (props == null) {
							props = isHeader ?
								ListViewComponent.this.getTemplateInSelf("@header") 
								:
									ListViewComponent.this.getTemplateInSelf("@footer");
						}
						
						if (props != null) {
							if (isHeader) 
								objSectionHeaderFooter = (HashMap) ListViewComponent.this.mSectionHeadersData.get(section);
							else 
								objSectionHeaderFooter = (HashMap) ListViewComponent.this.mSectionFootersData.get(section);
							
							if (objSectionHeaderFooter == null) {
								objSectionHeaderFooter = ListViewComponent.this.mContents;
							}
							if (objSectionHeaderFooter == null) {
								objSectionHeaderFooter = new HashMap();
							}
							if (objSectionHeaderFooter instanceof HashMap) {
								objSectionHeaderFooter = putSectionInfoData( (HashMap)objSectionHeaderFooter, section);
							}
							
							ComponentView view = ComponentManager.getInstance().createComponent(context, listView, props, objSectionHeaderFooter, ListViewComponent.this.mListener);
							if (view != null) {
								viewHeaderFooter = (View) view;
								final HashMap tag = new HashMap();
								tag.put("type", "sections");
								viewHeaderFooter.setTag(tag);
							}
						} 
					} else {
						viewHeaderFooter = convertView;
						
						if (convertView instanceof ComponentView) {
							ComponentView compView = (ComponentView) convertView;
							Object objSectionHeaderFooter;
							if (isHeader) 
								objSectionHeaderFooter = (HashMap) ListViewComponent.this.mSectionHeadersData.get(section);
							else 
								objSectionHeaderFooter = (HashMap) ListViewComponent.this.mSectionFootersData.get(section);
							
							if (objSectionHeaderFooter == null) {
								objSectionHeaderFooter = ListViewComponent.this.mContents;
							}
							if (objSectionHeaderFooter == null) {
								objSectionHeaderFooter = new HashMap();
							}
							if (objSectionHeaderFooter instanceof HashMap) {
								putSectionInfoData((HashMap) objSectionHeaderFooter, section);
							}
							compView.clearContents();
							compView.updateContents(objSectionHeaderFooter);
						}
					}
					
					if (viewHeaderFooter == null) {
						viewHeaderFooter = new CLayout(context);
					}
					
					return viewHeaderFooter;
				}
				
				// Using the template name as the identifier keeps rows with different templates in
				// separate recycle pools.
				@Override
				public String getItemViewTypeIdentifier(int section, int row) {
					Object objEachItem = getSectionItem(section, row);
					String itemTemplateName = ListViewComponent.this.getItemTemplateName(objEachItem, section, row);
					
					return itemTemplateName;
				}
				
				// While a default template is set, every row reports the same view type, so views
				// built from the default template can be recycled for any row.
				@Override
				public int getSectionItemViewType(int section, int row) {
					int viewType = 
						ListViewComponent.this.mDefaultTemplate != null ? ListViewComponent.this.mDefaultViewType : super.getSectionItemViewType(section, row);
					
					return viewType;
				}
				
				@Override
				public int getViewTypeCount() {
					return ListViewComponent.this.mViewTypeCount;
				}
			};
			int additionalViewTypeCount = 0;
			
			if (mProperties.containsKey("itemViewTypes")) {
				adapter.clearSectionItemViewType();
				ArrayList arrItemViewTypes = (ArrayList) mProperties.get("itemViewTypes");
				final int count = arrItemViewTypes.size();
				for (int idx = 0; idx < count; idx++) {
					adapter.addItemViewTypeIdentifier((String)arrItemViewTypes.get(idx));
				}
				additionalViewTypeCount = count;
			}
			
			if (mProperties.containsKey("sectionName")) {
				adapter.setUseFixedHeader(true); // Use fixed header view
				
				mViewTypeCount = 4 + additionalViewTypeCount;
			} else if (mProperties.containsKey("dataNames")) {
				ArrayList arrDataNames = (ArrayList) mProperties.get("dataNames");
				int sectionCount = arrDataNames.size();
				mViewTypeCount = 4 + additionalViewTypeCount +  sectionCount * 2;
			} else {
				mViewTypeCount = 4 + additionalViewTypeCount;
			}
			
			return adapter;
		}

		/**
		 * With "fillFooter", the footer frame is sized before anything else. With zero rows, the
		 * no-data view is shown and the footer hidden only if a dataUrl load has finished or a
		 * loading error happened. Otherwise their visibility is left unchanged. With rows, the
		 * reverse applies. The footer frame, which loadData hides, is shown again before the
		 * adapter is notified.
		 */
		public void notifyAdapterAndExtraView(CListView listView) {
			if (DataUtil.getBoolean(mProperties, "fillFooter")) {
				fillFooterView(listView, mSectionItems);
			}
			if (mNodataView != null) {
				int nItem = 0;
				
				if (mAdapter != null) {
					nItem = mAdapter.getAllItemCount();
				}
				
				if (nItem == 0) {
					if (mProperties.containsKey("dataUrl") && mIsDataLoaded) {
						mNodataView.setVisibility(View.VISIBLE);
						if (mFooterView != null) {
							mFooterView.setVisibility(View.GONE);
						}
					} else if (mDataLoadingError) {
						mNodataView.setVisibility(View.VISIBLE);
						if (mFooterView != null) {
							mFooterView.setVisibility(View.GONE);
						}
					}
				} else {
					mNodataView.setVisibility(View.GONE);
					if (mFooterView != null) {
						mFooterView.setVisibility(View.VISIBLE);
					}
				}
			}
			if (mFooterDummyView != null) {
				mFooterDummyView.setVisibility(View.VISIBLE);
			}
			notifyDataSetChanged(listView);
		}
		
		/**
		 * The listener's pre-hook runs before the adapter is notified. The frame tags depend on
		 * the number of sections, not rows, so a single empty section still tags both frames.
		 */
		public void notifyDataSetChanged(CListView listView) {
			if (mAdapter != null) {
				if (mListViewEventListener != null) {
					mListViewEventListener.onPreNotifyDataSetChanged(listView);
				}
				mAdapter.notifyDataSetChanged();
				
				if (getSectionItems().size() == 0) {
					mHeaderDummyView.setTag(null);
					mFooterDummyView.setTag(null);
				} else {
					HashMap mapHeader = new HashMap();
					mapHeader.put("type", "header");
					
					mHeaderDummyView.setTag(mapHeader);
					
					HashMap mapFooter = new HashMap();
					mapFooter.put("type", "footer");
					
					mFooterDummyView.setTag(mapFooter);
				}
			}
		}
		/**
		 * Only forwards state changes. Paging and the top button react in onScroll instead.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mScrollListener != null) {
				mScrollListener.onScrollStateChanged(view, scrollState);
			}

		}

		
		/**
		 * The outside listener gets the event first. Paging starts when the remaining positions
		 * reach the threshold. For example, with 100 positions, a threshold of 4, a first visible
		 * position of 90 and 6 visible, 100 - 4 ≤ 96 triggers loadNextPage. The total includes the
		 * header and footer frames.
		 */
		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
				final int totalItemCount) {
			if (mScrollListener != null) {
				mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (mPageEnabled && mIsDataLoaded && mIsMoreDataAvailable && 
					totalItemCount - mPagingThreshold <= firstVisibleItem + visibleItemCount) {
				loadNextPage((CListView) view);
			}
			
			// Visibility is changed only when it differs, so repeated scroll events do not keep
			// re-setting the button.
			if (mTopButtonView != null) {
				int curVisibility = mTopButtonView.getVisibility();
				int newVisibility = (firstVisibleItem >= mTopButtonAppearPosition) ? View.VISIBLE : View.GONE;
				
				if (curVisibility != newVisibility) {
					mTopButtonView.setVisibility(newVisibility);
				}
			}
		}

		public boolean isPagingEnabled() {
			return mPageEnabled;
		}
		
		/**
		 * Only a RUNNING task counts. A task that is still PENDING in the executor is reported as
		 * not loading.
		 */
		public boolean isLoadingNextPage() {
			return mPagingTask != null &&
					(AsyncTask.Status.RUNNING.equals(mPagingTask.getStatus()));
		}
		
		/**
		 * Check ListView can load next page.
		 * <br><br><b>IMPORTANT:</b> This method may not return 100% correct result 
		 * because there may be a bit time lag between check and asking to load data.
		 * @return true if listview can load next page otherwise false. 
		 */
		public boolean canLoadNextPage() {
			// The item count check needs full pages. For example, a page size of 90 on page 1
			// needs at least 90 items. Filter, find and limits lower getItemCount and can
			// therefore stop paging early.
			return mPageEnabled
					&& mIsMoreDataAvailable // check more data is available.
					&& mIsDataLoaded // initial load complete. 
					&& !isLoadingNextPage() // check next page request already running.
					&& getItemCount() >= mPageSize * mCurrentPage;
		}
		
		public int getCurrentPage() {
			return mCurrentPage;
		}

		/**
		 * Synchronized with loadNextPage so a page number change and a load decision do not
		 * interleave on this component.
		 */
		public synchronized void updateCurrentPage(int pageNo) {
			mCurrentPage = pageNo;
		}
		
		/**
		 * To load next page, enable paging property is required.<br>
		 * Also, executing this method while loading next page will be ignored.
		 */
		public synchronized void loadNextPage(CListView listView) {
			// Requests the page after the current one. mCurrentPage itself moves forward only when
			// the response succeeds.
			if (canLoadNextPage()) {
				loadPagingData(mContext, listView, mCurrentPage + 1);
			} else if (LogUtil.DEBUG) {
				if (isLoadingNextPage()) {
					LogUtil.w("Component", "Ignore next page request because request is running.");
				} else {
					LogUtil.v("Component", 
							"Paging is not available. mPageEnabled: " + mPageEnabled + 
							" mIsMoreDataAvailable: " + mIsMoreDataAvailable + 
							" mIsDataLoaded: " + mIsDataLoaded + " mPageSize: " + mPageSize + 
							" mCurrentPage: " + mCurrentPage + 
							" mLastPagingItemCount: " + mLastPagingItemCount);
				}
			}
		}
		/**
		 * To append {@code indexNo, pageSize} to Map params
		 * @param params Request parameters.
		 * @param page Page number to load.
		 * @return paging parameters.
		 */
		public Map<String, Object> getPagingParams(Map<String, Object> params, int page) {
			// Adds entries to the given map, or to a new one when it is null. For example, with a
			// page size of 20 and page 3, item index mode sets the index to "60", and page mode
			// sets it to "3". The size parameter is "20" in both cases.
			if (params == null) {
				params = new HashMap<String, Object>();
			}
			
			if (mIsPageItemIndexType) {
				params.put(mPageIndexNoParam, String.valueOf(mPageSize * page));
			} else {
				params.put(mPageIndexNoParam, String.valueOf(page));
			}
			params.put(mPageSizeParam, String.valueOf(mPageSize));
			
			return params;
		}
		
		/**
		 * Uses the "dataUrl" property, with map contents, or null for other contents, as the
		 * source for URL placeholders.
		 */
		public void loadPagingData(Context context, CListView listView, int page) {
			LogUtil.i("Component", "Start loading page: " + page);
			final String dataUrl = DataUtil.getString(mProperties, "dataUrl");
			
			loadPagingData(context, listView, dataUrl, (mContents != null && mContents instanceof HashMap) ? (HashMap) mContents : null, page);
		}
		
		public void loadPagingData(Context context, CListView listView, String url, HashMap mapData, int page) {
			if (url == null || url.length() == 0) return;

			// mLimitPageNo 값이 설정되어 있고, 불러오기 페이지 번호가 이값을 넘으면 로딩 작업을 하지 않는다.
			if (mLimitPageNo > 0 && page > mLimitPageNo) {
				LogUtil.i("Component", "Skip page loading. limit page: " + mLimitPageNo + " request page: " + page);
				return;
			}
			
			// Placeholders in the URL are resolved against the data map before the paging
			// parameters are added to the request URL.
			Object objUrl = ContentsMatcher.getParsedPropertyWithString(context, listView, url, mapData);
			url = objUrl.toString();
				
			Map<String, Object> params = getPagingParams(null, page);
			String requestURL = RequestLoadTask.getRequestURL(context, url, mapData, params);

			// A request that is already running wins, and the new page is dropped instead of
			// queued.
			if ( mPagingTask != null &&
					(AsyncTask.Status.RUNNING.equals(mPagingTask.getStatus()))) {
				LogUtil.d("Component", "Cancel load paging data because of it is being loaded.");
				return;
			}
			
			mPagingTask = new RequestLoadTask(context, requestURL, listView, this, 
					DataLoadTask.RequestType.PAGE_LOAD, null);			
			
			mPagingTask.setTag(page); // save page no to tag.
			if (mProperties.containsKey("dataRoot")) {
				mPagingTask.setDataRootKey((String) mProperties.get("dataRoot"));
			}
			if (mProperties.containsKey("dataSuccess")) {
				mPagingTask.setDataSuccessKey((String) mProperties.get("dataSuccess"));
			}
			if (mProperties.containsKey("errMsg")) {
				mPagingTask.setErrMsgKey((String) mProperties.get("errMsg"));
			}
			if (mProperties.containsKey("dataMethod")) {
				mPagingTask.setPostMethod("POST".equals(
						mProperties.get("dataMethod")));
			}
			if (mProperties.containsKey("urlEncoding")) {
				mPagingTask.setUrlEncoding(DataUtil.getBoolean(mProperties, "urlEncoding"));
			}
		    // Runs on the shared thread pool, so a page request does not wait behind other
		    // AsyncTasks on the serial executor. The listener hears about the start only after the
		    // task has been submitted.
		    mPagingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		    
		    if (mPageLoadingListener != null) {
		    	mPageLoadingListener.onStartPageLoading();
		    }
		}
		/**
		 * To reload component.
		 */
		@Override
		public void reload(ComponentView componentView) {
			// Unlike updateListView, this rebuilds the adapter from the stored section lists
			// without reading the contents again, so new filter or find settings are not applied
			// here.
			super.reload(componentView);
			
			updateHeaderContents(mContents);
			
			// Rebuilds the adapter from the loaded section data.
			reloadDataWithLocalData((CListView) componentView);
			
			updateFooterContents(mContents);
		}
		/**
		 * To update data to component.
		 * @param componentView Self component view.
		 */
		@Override
		public void update(ComponentView componentView) {
			super.update(componentView);
		}
		/**
		 * To update data contents then reload.
		 * @param componentView Self component view.
		 */
		@Override
		public void refresh(ComponentView componentView) {
			super.refresh(componentView);
		}

		/**
		 * With "clearItems", old rows are removed before the request. The no-data view and the
		 * footer frame are hidden until a result arrives. Paging is parsed again for each full
		 * load, and the first request carries the parameters for the start page.
		 */
		@Override
		public void loadData(ComponentView componentView, String dataUrl, Map<String, Object> params, Object contents) {
			if (DataUtil.getBoolean(mProperties, "clearItems")) {
				readyToLoad((CListView) componentView);
			}
			
			if (mNodataView != null) {
				mNodataView.setVisibility(View.GONE);
				mFooterDummyView.setVisibility(View.GONE);
			}
			
			parsePaging((CListView) componentView);
			
			super.loadData(componentView, dataUrl, mPageEnabled ? 
					getPagingParams(params, mCurrentPage) : params, contents);
		}
		
		/**
		 * For page responses, the new rows are appended to the existing section lists and header
		 * and footer maps. The page number comes from the task's tag, or is the current page plus
		 * one if the tag is 0 or less. Any exception clears the task and reports a page error.
		 */
		@Override
		public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType,
				String dataUrl, HashMap mapDataLoadSetting, Object resultData) {
			super.onSuccessLoadRequest(caller, requestType, dataUrl,
					mapDataLoadSetting, resultData);
			try {
				if (requestType == DataLoadTask.RequestType.PAGE_LOAD) {
					LogUtil.d("Component", "Response paging data.");
					CListView listView = (CListView) caller;
					
					if (resultData instanceof HashMap) {
						appendData(listView, (HashMap)resultData, mSectionItems, mSectionHeadersData, mSectionFootersData);
					}
					
					if (mIsMoreDataAvailable) {
						int page = mPagingTask.getTag();
						if (page <= 0) {
							page = mCurrentPage + 1;
						}

						updateCurrentPage(page);
	
						// End detection, traced. With a page size of 90, after page 2 a total of
						// 170 items is below 180, so paging stops. Paging also stops when the last
						// response held fewer than 90 raw rows, even if the total is high.
						if (getItemCount() < mPageSize * page 
								|| mLastPagingItemCount < mPageSize) {
							mIsMoreDataAvailable = false;
						}
					}
					reloadDataWithLocalData(listView);

					if (mPageLoadingListener != null) {
						mPageLoadingListener.onSuccessPageLoading(resultData);
					}
					
					mPagingTask = null;
				}
			} catch (Throwable e) {
				e.printStackTrace();
				if (requestType == DataLoadTask.RequestType.PAGE_LOAD) {
					mPagingTask = null;
					if (mPageLoadingListener != null) {
						mPageLoadingListener.onErrorPageLoading(resultData);
					}
				}
			}
		}

		/**
		 * A failed page clears the task so a later scroll can try again. A failed full load clears
		 * the rows. Both then refresh the extra views so the no-data view can appear. The page
		 * loading listener's error callback runs for every error handled here, whatever the
		 * request type.
		 */
		@Override
		public void onErrorLoadRequest(Object caller, ErrorCode errorCode,
				String errorMessage, DataLoadTask.RequestType requestType, String dataUrl,
				HashMap mapDataLoadSetting, Object resultData) {
			
			super.onErrorLoadRequest(caller, errorCode, errorMessage,
					requestType, dataUrl, mapDataLoadSetting, resultData);
			try {
				if (requestType == DataLoadTask.RequestType.PAGE_LOAD) {
					LogUtil.e("Component", "Error on loading paging data." + resultData);
					
					mPagingTask = null;					
				} else if (requestType == DataLoadTask.RequestType.DATA_LOAD) {
					// Reset the list to clear old data.
					readyToLoad((CListView) caller);
				}
				
				reloadExtraView(caller);
 
				if (mPageLoadingListener != null) {
					mPageLoadingListener.onErrorPageLoading(resultData);
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Hooks into adapter refreshes and into each row view once it is built or reused.
	 */
	public static interface ListViewEventListener {
		void onPreNotifyDataSetChanged(CListView listView);
		
		void onGetSectionItemView(int section, int row, CListView listView, View convertView, View itemView, Object itemData);
	}

	/**
	 * Called from the constructor chain, so it must not depend on anything initialize sets up.
	 */
	@Override
	public void allocate(@NonNull Context context) {
		mComponent  = new ListViewComponent(context);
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
	public void setProperties(@NonNull HashMap properties,
			@Nullable ViewGroup parentView) {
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
	
	/**
	 * Passes the component's current contents as the base for the merge, so callers give only the
	 * new part.
	 */
	@Override
	public void applyContents(@NonNull Object contents) {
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
	public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> params, @Nullable Object caller) {
		mComponent.loadData(this, dataUri, params, caller);
	}

	@Override
	public void loadAction(@NonNull String actionUri, @Nullable HashMap option, @Nullable Object caller) {
		mComponent.loadAction(this, actionUri, option, caller);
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
	public void order(@NonNull String order, @Nullable Object option,
			@Nullable Object caller) {
		mComponent.order(this, order, option, caller);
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
	public ComponentView findChildComponentWithID(@NonNull String id) {
		return mComponent.findChildComponentWithID(this, id);
	}
	
	@Override
	public ComponentView findComponent(@NonNull String key) {
		return mComponent.findComponent(this, key);		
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
	
	/******************************************
	 * Pageable
	 ******************************************/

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
	public void setPageLoadingListener(PageLoadingListener pageLoadingListener) {
		mComponent.setPageLoadingListener(pageLoadingListener);
	}
	
	
	/**
	 * The listener runs before each child is drawn, and the child is always drawn afterward by the
	 * super call.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (drawChildListener != null) 
			drawChildListener.DrawChild(canvas, child, drawingTime);
		
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
	}
}
