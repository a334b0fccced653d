/*
 * Builds one product-detail page for each DetailData entry as a ViewPager page, using component
 * templates. Built pages are cached by position in pageViews, each with a Holder in its tag, and
 * the adapter keeps the hosting DetailActivity's shared like, top, related and floating controls
 * in step with the current page. instantiateItem builds or reuses a page. notifyDataSetChanged
 * then fills the current page's contents list, attaches this adapter as its scroll listener and
 * measures header heights after layout. List scrolling drives a parallax offset and dimming of the
 * main image and pins the detail-info tab under the top bar. A like toggle changes the button at
 * once, sends a request, and then corrects likeno and likeCount from the response.
 */
package net.mivonor.styledo.glb.detail;

import GalteMex.SH_YNFilter;
import GalteMex.thread.SH_Thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import net.mivonor.components.CButton;
import net.mivonor.components.CImageView;
import net.mivonor.components.CLayout;
import net.mivonor.components.CListView;
import net.mivonor.components.CViewPager;
import net.mivonor.components.Component;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.AuthManager;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.styledo.glb.detail.DetailContentsAdapter.DetailContentsData;
import net.mivonor.styledo.glb.login.LoginActivity;
import net.mivonor.styledo.glb.shopmain.ShopMainActivity;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

public class DetailAdapter extends PagerAdapter implements CListView.ScrollListener, AbsListView.OnScrollListener
{

	/**
	 * Template name that createComponent inflates for every pager page.
	 */
	public final static String DETAIL_PAGER_CELL = "detail_pager_cell"; 
	
	/**
	 * Created on the thread that builds the adapter; itemSizeListSetting posts indicator
	 * visibility changes through it from the background executor, since views may only be touched
	 * on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * The value 1 marks "not read yet": instantiateItem reads the main image's "height" property
	 * only while this is still 1, so the first page built sets it for every page. onScrollChanged
	 * uses it, minus topbar_height, as the range for parallax and dimming.
	 */
	int mainImageLayout_height 					= 1;
	/**
	 * Pixel top margin of the contents list, from its "marginTop" property; listviewHeaderHeight
	 * adds it to the header height to place the detail-info tab.
	 */
	int listView_topmargin;
	/**
	 * Pixel height of the top bar, from the "height" of detail_pager_cell_top_dimth; the
	 * detail-info tab is never placed above it while scrolling.
	 */
	int topbar_height = 0;
	/**
	 * Replaced each time itemSizeListSetting runs; the constructor builds one early only so that
	 * size_info_Location can be read.
	 */
	ComponentView sizeInfoComponent;
	ComponentView sizeInfoContentsComponent;
	ComponentView itemDescComponent;
	/**
	 * Component id, read from the size-info template's "size_grid_location" property, that locates
	 * the column holding the scroll view and indicators in each size row.
	 */
	String size_info_Location;
	/**
	 * Pixel height of the detail-info tab, subtracted in listviewHeaderHeight so the tab's bottom
	 * lines up with the bottom of the header.
	 */
	int detailInfoButtonHeight;

	Context context;
	/**
	 * List owned by the caller; addItem appends to it and every pager position indexes into it.
	 */
	ArrayList<DetailData> datas;

	int resource;
	/**
	 * The same object as context; the cast throws ClassCastException when the adapter is built
	 * with any other context.
	 */
	DetailActivity activity;
	LayoutInflater inflater;
	String viaClass;
	

	/**
	 * Stores references, creates both caches and builds a size-info component up front so
	 * size_info_Location is known before any size table is shown. Failures are only logged and
	 * leave the size fields null.
	 */
	public DetailAdapter(Context _context, int _resource, ArrayList<DetailData> _objects, String _via)
	{
		context = _context;
		resource = _resource;
		datas = _objects;
		viaClass = _via;
		activity = (DetailActivity)context;
		inflater = ((Activity)context).getLayoutInflater();
		
		pageViews = new HashMap<Integer, ComponentView>();
		requestMap =  new HashMap<Integer,RequestLoadTask>();
		
		try
		{
			HashMap tempProperty = ComponentManager.getInstance().getTemplateProperty(DetailActivity.DETAIL_SIZE_INFO);
			tempProperty.put("duplication", false);
			sizeInfoComponent = ComponentManager.getInstance().createComponent(_context, null, tempProperty, null, null);
			sizeInfoContentsComponent = sizeInfoComponent.findChildComponentWithID(DetailActivity.DETAIL_SIZE_INFO_CONTENTS);
			
			try
			{
				size_info_Location = DataUtil.getString(sizeInfoComponent.getProperties(), "size_grid_location");
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
			
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing is saved or restored: saveState returns null, so the pager keeps no adapter state
	 * across recreation.
	 */
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
		
	}

	@Override
	public void finishUpdate(View arg0) {
		
	}
	
	/**
	 * Task of the most recent like toggle. requestData overwrites it and each of its callbacks
	 * clears it, so only the latest like request is held here.
	 */
	private RequestLoadTask requestTask = null;
	/**
	 * Cancels the like request and every task in requestMap, destroys every cached page and its
	 * Holder, then nulls the caches and the activity and context references. The adapter must not
	 * be used afterwards: instantiateItem, notifyDataSetChanged and the scroll callbacks
	 * dereference these fields.
	 */
	public void destory() {
	
		if (requestTask != null) {
			requestTask.cancel(true);
			requestTask = null;
		}
		requestCancel();
		requestMap.clear(); 	requestMap = null;
		
		pageViewClear();
		pageViews = null;
		
		activity = null;
		context = null;
	}
	
	/**
	 * Cancels every task in requestMap but leaves the entries in place; once destory has nulled
	 * the map this does nothing.
	 */
	public void requestCancel() {
		if (requestMap != null) {
			Collection<RequestLoadTask> temp = requestMap.values();
			for (RequestLoadTask mTask : temp) 
				mTask.cancel(true);
		}
	}
	
	/**
	 * Each Holder is destroyed and its tag cleared before the page itself, so the contents adapter
	 * and list listeners are released first; the cache is then emptied.
	 */
	public void pageViewClear() {
		if (pageViews != null) {
			Collection<ComponentView> pageViewCollection = pageViews.values();
			for (ComponentView mCV : pageViewCollection) {
				Holder mHolder = (Holder) mCV.getTag();
				if (mHolder != null) {
					mHolder.destroy();
					mCV.setTag(null);
				}
				mCV.destroy();
			}
			pageViews.clear();
		}
	}
	
	/**
	 * Returns null when the template lookup or component creation throws; the exception is only
	 * logged.
	 */
	public ComponentView createComponent(String _template) {
		ComponentView rootcomponent = null;
		
		try
		{
			HashMap tempProperty = ComponentManager.getInstance().getTemplateProperty(_template);
			rootcomponent = ComponentManager.getInstance().createComponent(context, null, tempProperty, null, ((DetailActivity)context));
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		return rootcomponent;
	}
	
	
	/**
	 * Posted so it runs after the header has been laid out and reports a real height. The result
	 * is the tab's top margin with the list unscrolled, for example header 900 px plus list margin
	 * 100 px minus tab height 120 px gives 880 px.
	 */
	public void listviewHeaderHeight(final Holder holder, final int position )
	{
		holder.headerComponent.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The user may have swiped to another page, or the adapter may have been
				// destroyed, before the runnable runs; then the stale measurement is dropped.
				if(activity == null || activity.curr_position != position || holder == null)
					return;
				
				holder.detailinfoButtonTopmargin = (holder.headerComponent.getHeight() + listView_topmargin) - detailInfoButtonHeight;
			}
		});
	}
	
	/**
	 * Same deferred pattern for the header's main image area; its height is stored in the Holder
	 * and passed to the activity to place the floating buttons.
	 */
	public void listviewHeaderMainImageHeight(final Holder holder, final int position )
	{
		holder.layout_headerMainLayout.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(activity == null || activity.curr_position != position || holder == null)
					return;
				
				holder.detailMainImageLayoutHeight = (holder.layout_headerMainLayout.getHeight());
				activity.settingFloatingButtonLayoutPosition(holder.detailMainImageLayoutHeight);
			}
		});
	}
	
	/**
	 * Cache of built pages keyed by pager position. instantiateItem fills it, destroyItem removes
	 * and destroys single entries, and pageViewClear empties it.
	 */
	public HashMap<Integer, ComponentView> pageViews;
	@Override
	public Object instantiateItem(View pager, int position) {

		ComponentView pageView = pageViews.get(position);
		final Holder holder;
		
		if (pageView == null) {
			pageView = createComponent(DETAIL_PAGER_CELL);
			
			holder = new Holder();
			// The Holder goes into the tag before any lookup, so if a lookup throws part-way,
			// later callers still find a Holder, though some of its fields may be null.
			pageView.setTag(holder);
			pageViews.put(position, pageView);

			float displayDensity = UIUtil.getDensity(context);
			try 
			{
				holder.mainLayoutComponent = pageView.findChildComponentWithID("detail_pager_cell_mainlayout");
				
				holder.listView_addContents =  (CListView) holder.mainLayoutComponent.findChildComponentWithID("detail_addContents_listview");
				
				holder.headerComponent = holder.listView_addContents.getHeaderView();
				
				holder.layout_headerMainLayout = (CLayout) holder.headerComponent.findChildComponentWithID("detail_addContents_listview_header_mainlayout");
				
				// The tab is built from its own template and added to the main layout at the next
				// lines instead of living inside the list, so onScrollChanged can move its top
				// margin independently of the list scroll.
				holder.detailInfoButtonComponent = createComponent("detail_item_detailinfo_btn_tab");
				
				holder.imageView_main = (CImageView)holder.mainLayoutComponent.findChildComponentWithID("detail_pager_cell_main_image");
				if(mainImageLayout_height == 1 && ((ComponentView)holder.imageView_main).getProperties().get("height") != null)
					mainImageLayout_height = UIUtil.getPxFromDigitProperty(context, displayDensity, String.valueOf(((ComponentView)holder.imageView_main).getProperties().get("height")));
				
				holder.imageView_main_dimmed = (CImageView)holder.mainLayoutComponent.findChildComponentWithID("detail_pager_cell_main_image_dimmed");
				
				HashMap tempProperties;
				
				tempProperties = holder.listView_addContents.getProperties();
				// These adapter-wide sizes are rewritten by every newly built page, always from
				// the same templates.
				if (tempProperties.containsKey("marginTop")) {
					listView_topmargin = UIUtil.getPxFromDigitProperty(context, DataUtil.getString(tempProperties, "marginTop"));
				}
				tempProperties = holder.detailInfoButtonComponent.getProperties();
				
				if(tempProperties.containsKey("height"))
					detailInfoButtonHeight = UIUtil.getPxFromDigitProperty(context, DataUtil.getString(tempProperties, "height"));
				
				String topbar_height_string = DataUtil.getString(holder.mainLayoutComponent.findChildComponentWithID("detail_pager_cell_top_dimth").getProperties(), "height");
				topbar_height = UIUtil.getPxFromDigitProperty(context, displayDensity, topbar_height_string);
				
				holder.layout_detailInfoButton = (CLayout)holder.detailInfoButtonComponent;
				// The tab starts invisible and far down; onScrollChanged gives it a real position
				// once the list scrolls.
				detailInfoButtonLayoutInit(holder.layout_detailInfoButton);
				((CLayout)holder.mainLayoutComponent).addView(holder.layout_detailInfoButton);
				
				holder.layout_detailInfoContents = (CLayout)holder.headerComponent.findChildComponentWithID("detail_item_detailinfo_contents");
	    		// The contents area spans the full width with wrap-content height so the
	    		// description or size table that showDescription and showSizeinfo put into it sets
	    		// the header's height.
	    		LinearLayout.LayoutParams detailInfoContentsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				holder.layout_detailInfoContents.setLayoutParams(detailInfoContentsLayoutParams);
			
				pageView.updateContents(updateContents(position));
			} 
			catch (Exception e) 
			{ e.printStackTrace(); }
			
		} else 
			holder = (Holder) pageView.getTag();
			
		// Runs for cached pages too, so a reused page shows the current image URL.
		mainImageLoad(holder, position);
		
	  	// The like button belongs to the activity and is shared by all pages, so only the current
	  	// page writes to it; its tag holds the position that toggleLike reads. A likeno of "0"
	  	// gets the normal style and any other value the liked style, while null leaves the style
	  	// unchanged.
	  	if(activity.curr_position == position)
		{
			 CButton btn_like = ((DetailActivity)context).btn_like;
			 btn_like.setTag(position);
			 btn_like.setText(""+ datas.get(position).likeCount);
			 
			 if(datas.get(position).likeno != null){
				if(datas.get(position).likeno.equals("0"))
				{
					btn_like.setTextColor(context.getResources().getColor(R.color.detail_btn_like_normal));
					btn_like.setBackgroundResource(R.drawable.detail_btn_like);
				}
				else
				{
					btn_like.setTextColor(context.getResources().getColor(R.color.white));
					btn_like.setBackgroundResource(R.drawable.detail_btn_likeon);
				}
			 }
		}
	  	
	  	// Resets the dim overlay to transparent; onScrollChanged raises it again as the list
	  	// scrolls.
	  	holder.imageView_main_dimmed.setAlpha(0); 
	  	
		// A cached page can still be attached when the pager asks for it again, and adding a view
		// that already has a parent throws IllegalStateException.
		if (pageView.getParent() == null)
		{
			((ViewPager)pager).addView((View)pageView, 0);
		}
		
		return pageView;

	}

	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		return pager == obj;
	}

	/**
	 * Detaches the page and drops it from the cache. Only pageView.destroy is called, not the
	 * Holder's destroy; a later instantiateItem for this position builds a new page.
	 */
	@Override
	public void destroyItem(View pager, int position, Object view) {
		
		((ViewPager)pager).removeView((View) view);
		
		ComponentView pageView = pageViews.remove(position);
		if (pageView != null) {
			pageView.destroy();
		}
	}


	/**
	 * Copies the tab's current layout params into FrameLayout params and sets a top margin of 4000
	 * px, which keeps it below the visible area until the first scroll callback places it.
	 */
	void detailInfoButtonLayoutInit(CLayout _tabLayout) {
		
		_tabLayout.setVisibility(View.INVISIBLE);
		
		FrameLayout.LayoutParams tabLayoutParams= new FrameLayout.LayoutParams(_tabLayout.getLayoutParams());
		tabLayoutParams.topMargin = 4000;
		_tabLayout.setLayoutParams(tabLayoutParams);
		
	}

	/**
	 * Writes the entry's fields into its own itemData map, not a copy, under the keys the
	 * templates bind to, so these keys remain in itemData for later readers such as toggleLike and
	 * itemSizeListSetting. An out-of-range index or a null itemData gives a new empty map; an
	 * exception part-way returns the partly filled map.
	 */
	public HashMap updateContents(int _index) {
		HashMap map = null;
		
		try 
		{
			if(datas.size() > _index ) {
				DetailData item = datas.get(_index);
				
				map = item.itemData;
				map.put("shop_no", item.shopno); 
				map.put("prd_no", item.itemno);
				map.put("brand_nm", item.shopname);
				map.put("brand_desc", item.shopDesc);
				map.put("prd_nm", item.itemname);
				map.put("prd_desc", item.itemDesc);
				map.put("link_url", item.linkUrl);
				map.put("promo", item.promoDesc);
				map.put("display", item.display);
				map.put("sel_price", item.price_origin);
				map.put("discount_price", item.price_discount);
				map.put("discount_rate", item.dis_rate);
				map.put("cart_type", item.cart_type);
				// item_size is the total page count and position is this entry's index.
				map.put("item_size", getCount());
				map.put("position", _index);
				map.put("stay", item.stay);
				map.put("rel_prd_list", item.relatedData);
				
				// discount_date is written only when non-empty, otherwise whatever itemData
				// already holds under that key stays. dis_date is already formatted by setData,
				// and formatting it again changes nothing because of the "." check.
				if(item.dis_date != null && item.dis_date.length() > 0)
					map.put("discount_date", getFormattedDiscountDate(item.dis_date));
				map.put("putcart_rep_img_url", item.imageurl_main);
				map.put("share_img_url", DetailActivity.url_shareImage);
				map.put("logo_img", item.imageurl_shoplogo);
				map.put("shipping_free", item.shipping_free);
				map.put("like_no",item.likeno);
				map.put("like_cnt", item.likeCount);
			}
		} catch (Throwable e) 
		{
			e.printStackTrace();
		}
		
		if(map == null)
			map = new HashMap();
		
		return map;
	}
	
	/**
	 * Expects at least 12 characters with no "."; the first 12 are split 4-2-2-2-2 into
	 * "~YYYY.MM.DD  HH:MM" with two spaces before the time, and any further characters are
	 * dropped. Null, shorter or already dotted input is returned unchanged, which makes repeated
	 * calls harmless.
	 */
	public static String getFormattedDiscountDate(String _date) {
		String returnData = _date;
		
		if(_date != null && _date.length() >= 12 && !_date.contains("."))
		{
			returnData = "~" + _date.substring(0, 4) + "." + _date.substring(4, 6) + "." + _date.substring(6, 8) + "  " + _date.substring(8, 10) + ":" + _date.substring(10, 12);
		}
		return returnData;
	}
	
	/**
	 * After the base notification, only the current page is refreshed, and only if it is built and
	 * in range. The main image is reloaded when setData flagged a URL change, the page's
	 * DetailContentsAdapter is created or refilled, listeners are attached, header measurements
	 * are scheduled and the page contents are rebound.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		final int position = activity.curr_position;
		if(pageViews.get(position) == null || datas.size() <= position)
			return;
			
		ComponentView pageView = pageViews.get(position);
		Holder holder = (Holder) pageView.getTag();
		
    	if(datas.get(position).mainImageUpdate)
    		mainImageLoad(holder, position);
		
		// The first call for a page creates its contents adapter; later calls reuse it through
		// setDatas.
		if (holder.adapter_addContents == null){
			holder.adapter_addContents = new DetailContentsAdapter(context, 0, datas.get(position).imageurl_themore, datas.get(position).imageurl_main, updateContents(position));
			holder.listView_addContents.setAdapter(holder.adapter_addContents);
		}else
			holder.adapter_addContents.setDatas(datas.get(position).imageurl_themore, updateContents(position));
		holder.adapter_addContents.notifyDataSetChanged();

		// The position tag lets the shared listeners (onScroll, onScrollChanged and the touch
		// listener) find the DetailData and page this list belongs to.
		holder.listView_addContents.setTag(position);
		holder.listView_addContents.setOnScrollListener(this);
		holder.listView_addContents.setScrollPositionListener(this);
		holder.listView_addContents.setOnTouchListener(listview_addContents_Listener);
		holder.listView_addContents.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		holder.layout_headerMainLayout.setListener(holder.adapter_addContents);
		
		// Both measurements are posted, so they run after layout and only if this page is still
		// current.
		listviewHeaderHeight(holder, position);
		listviewHeaderMainImageHeight(holder, position);
		
    	holder.imageView_main_dimmed.setAlpha(0);
    	    	
    	if(datas.get(position).itemData != null && holder.relatedViewpagerComponent != null)
    		holder.relatedViewpagerComponent.updateContents(datas.get(position).itemData);
    	
    	holder.layout_headerMainLayout.setListener(holder.adapter_addContents);
    	
    	pageView.updateContents(updateContents(position));
    	pageView.invalidate();
		
	}
	
	/**
	 * Returning true consumes the touch, so the list cannot be scrolled until setData has set
	 * dataLoadSuccess, which happens only when add_imgs or snap_shot_img_list was present.
	 */
	View.OnTouchListener listview_addContents_Listener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int position = (Integer)v.getTag();
			DetailData item = datas.get(position);
			if(item.dataLoadSuccess == false)
				return true;
            
            return false;
		}
	};
	
	@Override
	public int getCount() {
		return datas.size();
	}
	
	/**
	 * Fills the ${width} and ${height} placeholders twice, with the final dimensions for the full
	 * URL and the temporary ones for the preview URL. For example, "img_${width}x${height}" with
	 * final 1080x1440 and temp 360x480 becomes "img_1080x1440" and "img_360x480". With a null URL
	 * nothing is loaded and the view keeps its previous image.
	 */
	public void mainImageLoad(Holder _holder, int _position)
	{
		String temp_url = datas.get(_position).imageurl_main;
		String full_url = null;
		
    	if(temp_url != null)
    	{
    		full_url = temp_url.replace("${width}", String.valueOf(DetailActivity.finalImageWidth));
    		full_url = full_url.replace("${height}", String.valueOf(DetailActivity.finalImageHeight));
    		temp_url = temp_url.replace("${width}", String.valueOf(DetailActivity.tempImageWidth));
    		temp_url = temp_url.replace("${height}", String.valueOf(DetailActivity.tempImageHeight));
    		
    		_holder.imageView_main.setAdjustViewBounds(true);
			
			ImageLoader.load(context, _holder.imageView_main, "detail", full_url, temp_url);
    	}
	}
	
	/**
	 * Switches the current page to the extra-images view: it refills the contents adapter through
	 * dataCopy, hides the description and size area, clears the tab's contents and shows the
	 * footer only when related products exist. Errors such as a page that is not built yet are
	 * only logged.
	 */
	public void showThemore() {
		try
		{
			int position = activity.curr_position;
			ComponentView pageView = pageViews.get(position);
			Holder holder = (Holder) pageView.getTag();
			
			holder.adapter_addContents.dataCopy(holder.adapter_addContents.copydatas, holder.adapter_addContents.datas);
			holder.adapter_addContents.notifyDataSetChanged();
			
			holder.layout_detailInfoContents.setVisibility(View.GONE);
			holder.detailInfoButtonComponent.updateContents(null);
			
			if(datas.get(position).rel_prd_cnt > 0)
				holder.listView_addContents.getFooterView().setVisibility(View.VISIBLE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the contents list and shows the item description in the header area, hiding the
	 * footer. Unlike showThemore there is no try/catch, so the current page and its contents
	 * adapter must already exist.
	 */
	public void showDescription(){
		int position = activity.curr_position;
		ComponentView pageView = pageViews.get(position);
		final Holder holder = (Holder) pageView.getTag();
		
		holder.adapter_addContents.datas.clear();
		holder.adapter_addContents.notifyDataSetChanged();
		
		holder.layout_detailInfoContents.setVisibility(View.VISIBLE);
		itemDescSetting(holder.layout_detailInfoContents, position);
		holder.listView_addContents.getFooterView().setVisibility(View.GONE);
	}
	
	/**
	 * Same switch as showDescription, but fills the header area with the size table from
	 * itemSizeListSetting.
	 */
	public void showSizeinfo() {
		int position = activity.curr_position;
		ComponentView pageView = pageViews.get(position);
		final Holder holder = (Holder) pageView.getTag();
		
		holder.adapter_addContents.datas.clear();
		holder.adapter_addContents.notifyDataSetChanged();
		
		holder.layout_detailInfoContents.setVisibility(View.VISIBLE);
		itemSizeListSetting(holder.layout_detailInfoContents, position);
		holder.listView_addContents.getFooterView().setVisibility(View.GONE);
	}
	
	public static final String EXECUTE_GO_DETAILONLYIMAGE 	= "go_detailOnlyImage";
	public static final String EXECUTE_SHOW_IMAGETHEMORE 	= "show_imagethemore";
	public static final String EXECUTE_SHOW_ITEMINFO 		= "show_iteminfo";
	public static final String EXECUTE_SHOW_ITEMSIZE 		= "show_itemSize";
	public static final String EXECUTE_DETAIL_LIKE 			= "detail_like";
	public static final String EXECUTE_GO_SHOPMAIN 			= "go_shopmain";
	
	
	/**
	 * Opens the shop main screen with the entry's shop_no as the only contents key.
	 */
	public void goShopmainActivity(int _position) {
		try {
			if(datas == null || datas.size() < _position)
				return;
			
			HashMap contents = new HashMap();
			contents.put("shop_no", datas.get(_position).shopno);
			startComponentActivity(context, ShopMainActivity.class, contents);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the contents map as a JSON "contents" extra, an empty "queryString" and the class name
	 * of the previous activity: ComponentManager's current activity, else the context if it is an
	 * Activity, else an empty string. FLAG_ACTIVITY_CLEAR_TOP finishes activities above an
	 * existing instance of the target. An Activity found directly or as a ContextWrapper's base
	 * context starts it for result with REQUEST_CODE_COMPONENT; failures are only logged.
	 */
	public static void startComponentActivity(Context _context, Class<?> _class, HashMap _contents) {
		try {
			Intent intent = new Intent(_context, _class);
			
			intent.putExtra("queryString", "");
			
			intent.putExtra("contents", DataUtil.toJSONString(_contents));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			Activity previous = ComponentManager.getInstance().getCurrentActivity();
			if (previous == null && _context instanceof Activity) {
				previous = (Activity) _context;
			}
			
			String previousI = "";
			if (previous != null) {
				previousI = previous.getClass().getName();
			}
			intent.putExtra("previous", previousI);			
			
			if(_context instanceof Activity) 
			{
			    ((Activity)_context).startActivityForResult(intent, Component.REQUEST_CODE_COMPONENT);
			} 
			else if(_context instanceof ContextWrapper && ((ContextWrapper) _context).getBaseContext() instanceof Activity) 
			{
			    ((Activity)((ContextWrapper) _context).getBaseContext()).startActivityForResult(intent, Component.REQUEST_CODE_COMPONENT);
			} 
			else 
			{
			    _context.startActivity(intent);
			}
		} catch (Throwable e) {
			LogUtil.e("ComponentActivity", "Error on start activity "+ _class, e);
		}
	}
		
	
	/**
	 * Users who are not signed in only get the login dialog and no request. Otherwise the button
	 * style and animation flip at once, before the server answers; the request callbacks in
	 * requestData then set the final likeno and count. The position comes from the button tag set
	 * by instantiateItem.
	 */
	void toggleLike(CButton btn) {

		if (!AuthManager.getInstance().isAuthenticated(context)) {
			loginRecommendDialog(context, activity.likeButtonLoginError);
			return;
		}
		// getRequestURL receives this template together with requestParams.
		String url = URL.LIKE + "type_cd=${type_cd}&prd_no=${prd_no}&like_no=${like_no}";

		HashMap requestParams = new HashMap();
		
		int position = (Integer)btn.getTag();
		
		String type_cd = "";
		// The button is enabled again here only when building the request fails.
		btn.setEnabled(false);
		
		try {
			// A null likeno throws here; the catch logs it, re-enables the button and sends no
			// request.
			if(datas.get(position).likeno.equals("0")) // like가 0일때(좋아요 안누른 상태)
			{
				type_cd = "01";	// 좋아요로 변경
				requestParams.put("type_cd", type_cd);
				
				btn.setTextColor(context.getResources().getColor(R.color.white));
				btn.setBackgroundResource(R.drawable.detail_btn_likeon);
				
				((DetailActivity)context).likeAnimation(btn);
			}
			else 
			{
				type_cd = "00";	// 좋아요 취소로 변경
				requestParams.put("type_cd", type_cd);
				// Cancelling a like sends the existing like_no so the server knows which like to
				// remove.
				requestParams.put("like_no", datas.get(position).likeno);
				
				btn.setTextColor(context.getResources().getColor(R.color.detail_btn_like_normal));
				btn.setBackgroundResource(R.drawable.detail_btn_like);
				
				((DetailActivity)context).unlikeAnimation(btn);
			}

			requestParams.put("prd_no", datas.get(position).itemno);
			
		} catch (Throwable e) {
			e.printStackTrace();
			btn.setEnabled(true);
			return;
		}

		// The request starts before the optional execute hook below.
		requestData(requestParams, url, btn);
		
		try {
			// When the activity's properties define "toggleLikeExecute", that action runs with the
			// entry's itemData plus type_cd; type_cd stays in itemData afterwards because the map
			// is changed in place.
			if(activity.properties.containsKey("toggleLikeExecute")) {
				Object execute = activity.properties.get("toggleLikeExecute");
				HashMap itemMap = datas.get(position).itemData;
				itemMap.put("type_cd", type_cd);
				ComponentManager.getInstance().execute(activity, activity.rootComponent, execute, itemMap);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The confirm button starts LoginActivity through the adapter's activity field, not through
	 * _context; cancel only dismisses the dialog.
	 */
	public void loginRecommendDialog(final Context _context, String _textMessage)
	{
		new AlertDialog.Builder(_context)
		.setTitle(R.string.alert) //알림[UI정의]
		.setMessage(_textMessage) 
		.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() { //확인
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(_context, LoginActivity.class);
				activity.startActivity(intent);	
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { //취소
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Rebuilds the description component on every call and replaces whatever the area held,
	 * binding only "desc" and "how_to_clean_url".
	 */
	void itemDescSetting(FrameLayout _mainLayout, int _position) {
		
		try {
			_mainLayout.removeAllViews();
			
			HashMap tempProperty = ComponentManager.getInstance().getTemplateProperty(DetailActivity.DETAIL_ITEM_DESC);
			itemDescComponent = ComponentManager.getInstance().createComponent(context, null, tempProperty, null, null);

			if (itemDescComponent.getParent() != null) {		
				ViewGroup parentView = (ViewGroup) itemDescComponent.getParent();
				parentView.removeView((View) itemDescComponent);
			}

			HashMap map = new HashMap(); 
			map.put("desc", datas.get(_position).itemDesc);
			map.put("how_to_clean_url", datas.get(_position).how_to_clean_url);
			
			itemDescComponent.updateContents(map);
			_mainLayout.addView((View) itemDescComponent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Rebuilds the size component into the area and binds the entry's itemData. A background task
	 * then walks each size row to hide its left indicator and attach a scroll listener that shows
	 * or hides the left and right indicators.
	 */
	void itemSizeListSetting(FrameLayout _mainLayout, int _position) {
		
		try
		{
			_mainLayout.removeAllViews();
			
			HashMap tempProperty = ComponentManager.getInstance().getTemplateProperty(DetailActivity.DETAIL_SIZE_INFO);
			tempProperty.put("duplication", false);
			sizeInfoComponent = ComponentManager.getInstance().createComponent(context, null, tempProperty, null, null);
			sizeInfoContentsComponent = sizeInfoComponent.findChildComponentWithID(DetailActivity.DETAIL_SIZE_INFO_CONTENTS);
			
			if (sizeInfoComponent.getParent() != null) {		
				ViewGroup parentView = (ViewGroup) sizeInfoComponent.getParent();
				parentView.removeView((View) sizeInfoComponent);
			}
			
			sizeInfoComponent.updateContents(datas.get(_position).itemData);
			
			_mainLayout.addView((View) sizeInfoComponent); 
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		// Without the shared executor the indicators are never wired and keep their template
		// visibility.
		if(SH_Thread.executorService != null)
		{
			SH_Thread.executorService.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						ViewGroup item_size_list_Viewgroup = (ViewGroup)sizeInfoContentsComponent;
						int size_row_count = item_size_list_Viewgroup.getChildCount();	
										
						ComponentView colComp;
						
						for ( int row_count = 0; row_count < size_row_count ; row_count++ )
						{
							final ComponentView rowComp =  ((ComponentView) item_size_list_Viewgroup.getChildAt(row_count)); 
							// size_info_Location picks the column component within this row that
							// holds the scroll view and both indicators.
							colComp = rowComp.findComponent( size_info_Location);
							
							final ComponentView leftIndicatorView = colComp.findComponent("+size_left_indicator");
							// The visibility change is posted to the handler because this code
							// runs on an executor thread.
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if(leftIndicatorView != null)
										leftIndicatorView.setVisibility(View.INVISIBLE);
								}
							});
							
							final ComponentView rightIndicatorView = colComp.findComponent("+size_right_indicator");
							final ComponentView scrollComponents = colComp.findComponent("+size_scrollview");
							final HashMap contents = (HashMap) scrollComponents.getContents();
							final HorizontalScrollView sizeScrollView = (HorizontalScrollView) scrollComponents;
							final View sizeContent = sizeScrollView.getChildAt(0); 
							
							// Posted to the scroll content so that the widths are read after
							// layout.
							sizeContent.post(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										final int sv_width = sizeScrollView.getWidth();
										// child_width is the content's right edge plus the pixel
										// size that getPxSizeFromProperty returns for "50".
										final int child_width = sizeContent.getRight() + UIUtil.getPxSizeFromProperty(context, UIUtil.getDensity(context), "50");
										
										// 스크롤 상태에 따른 .
										final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener()
										{
											@Override
											public void onScrollChanged()
											{
												try
												{
													// For example, with sv_width 600 and child_width
													// 1000, a scroll of 300 leaves a gap of 100, so the
													// right indicator shows; at 400 the gap is 0 and it
													// hides. The left indicator shows for any scroll
													// above 0.
													int scr = sizeScrollView.getScrollX();
													leftIndicatorView.setVisibility(scr > 0 ? View.VISIBLE : View.INVISIBLE);
													int gap = child_width - (sv_width + scr);
													// The right indicator is only toggled for tables
													// with at least 3 columns; otherwise it keeps its
													// template visibility.
													if(DataUtil.getInt(contents, "size_column_count") >= 3)
														rightIndicatorView.setVisibility(gap > 0 ? View.VISIBLE : View.INVISIBLE);
												}catch(Throwable e)
												{e.printStackTrace();}
											}
										};
										// Registered now and again on each attach, and removed on
										// detach, so a detached and reattached scroll view keeps
										// updating its indicators.
										sizeScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
										sizeScrollView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
										{
											@Override
											public void onViewAttachedToWindow(View v)
											{
												v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
											}
											
											@Override
											public void onViewDetachedFromWindow(View v)
											{
												v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
											}
										});
										
									}catch(Throwable e)
									{e.printStackTrace();}
								}
							});
						}
					}catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	

	/**
	 * Product data parsed from a server map; the adapter reads its package-private fields
	 * directly. The constructor unwraps an "attrs" map if present and sets itemno and shopno once,
	 * then setData fills the rest.
	 */
	static public class DetailData
	{
		String shopname;
		String shopno;
		String shopDesc;
		
		String itemno;
		String itemname;
		String itemDesc;
		String linkUrl;
		String promoDesc;
		String price_origin;
		String price_discount;
		String likeno;
		
		int rel_prd_cnt;
		
		boolean stay;
		boolean display;
		
		ArrayList<DetailContentsData> imageurl_themore;
		String imageurl_main;
		String imageurl_shoplogo;
		
		boolean mainImageUpdate;
		
		String dis_rate;
		int likeCount;
		String cart_type;
		String dis_date;
		String size_chart_url;
		String how_to_clean_url;
		
		String shipping_free;
		
		/**
		 * True only when setData found add_imgs or snap_shot_img_list; it gates touch scrolling
		 * and the parallax in onScrollChanged.
		 */
		boolean dataLoadSuccess;
		
		HashMap itemData;
		
		ArrayList relatedData;
		
		public DetailData(Context _context, HashMap _item)
		{

			try {
				if(_item.containsKey("attrs"))
					_item = (HashMap)_item.get("attrs");
				
				dataLoadSuccess = false;
				
				itemno 	= DataUtil.getString(_item, "prd_no");
				shopno = DataUtil.getString(_item, "shop_no");
				
				setData(_context, _item);
				
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Can run again through setItem to merge newer data. Most fields change only when their
		 * key is present, so earlier values survive for missing keys, but itemData and
		 * imageurl_themore are rebuilt on every call and mainImageUpdate is recomputed.
		 */
		public void setData(Context _context, HashMap _item) {
			try {
				// Shallow copy: updateContents' writes do not reach the caller's map, but nested
				// lists such as rel_prd_list are shared.
				itemData = new HashMap(_item);
				shopname = DataUtil.getString(_item, "brand_nm");
				
				if(_item.containsKey("brand_desc"))
					shopDesc = DataUtil.getString(_item, "brand_desc");
				
				if(_item.containsKey("rel_prd_list"))
					relatedData = (ArrayList)_item.get("rel_prd_list");
				
				if(_item.containsKey("prd_nm")) itemname = DataUtil.getString(_item, "prd_nm");
				if(_item.containsKey("prd_desc")) itemDesc = DataUtil.getString(_item, "prd_desc");
				if(_item.containsKey("link_url")) linkUrl = DataUtil.getString(_item, "link_url");
				if(_item.containsKey("like_no")) likeno = DataUtil.getString(_item, "like_no");
				if(_item.containsKey("promo")) promoDesc = DataUtil.getString(_item, "promo");
				// A non-numeric like_cnt throws NumberFormatException; the outer catch then skips
				// the rest of setData, so later fields keep their previous values.
				if(_item.containsKey("like_cnt")) likeCount = Integer.parseInt(DataUtil.getString(_item, "like_cnt"));
				if(_item.containsKey("display")) display = SH_YNFilter.getBoolean(DataUtil.getString(_item, "display"));
				if(_item.containsKey("sel_price")) price_origin = DataUtil.getString(_item, "sel_price");
				if(_item.containsKey("discount_price")) price_discount = DataUtil.getString(_item, "discount_price");
				// sale_price is read after discount_price, so it wins when both are present.
				if(_item.containsKey("sale_price")) price_discount = DataUtil.getString(_item, "sale_price");
				if(_item.containsKey("discount_rate")) dis_rate = DataUtil.getString(_item, "discount_rate");
				if(_item.containsKey("cart_type")) cart_type = DataUtil.getString(_item, "cart_type");
				if(_item.containsKey("discount_date")) dis_date = getFormattedDiscountDate(DataUtil.getString(_item, "discount_date"));
				if(_item.containsKey("shipping_free")) shipping_free = DataUtil.getString(_item, "shipping_free");
				if(_item.containsKey("rel_prd_cnt")) rel_prd_cnt = DataUtil.getInt(_item, "rel_prd_cnt");
			
				if(_item.containsKey("logo_img"))
					imageurl_shoplogo = DataUtil.getString(_item, "logo_img");
				
				// Recomputes the shared static temp height from width and ratio on each call; the
				// cast truncates, so width 360 and ratio 1.333 give 479.
				DetailActivity.tempImageHeight = (int) (DetailActivity.tempImageWidth * DetailActivity.imageRatio);
				
				
				// On the first call imageurl_main is null, so compareToImageUrl throws internally
				// and returns false; the update flag is set and the URL stored. Later, only a
				// different last path segment sets the flag.
				mainImageUpdate = false;
				if(_item.containsKey("main_img_url"))
				{
					if(!compareToImageUrl(DataUtil.getString(_item, "main_img_url"), imageurl_main))
					{
						mainImageUpdate = true;
						imageurl_main = DataUtil.getString(_item, "main_img_url");
					}
					if(imageurl_main == null)
						imageurl_main = DataUtil.getString(_item, "main_img_url");
						
				}
				else if(_item.containsKey("rep_img_url"))
				{
					// This fallback never sets mainImageUpdate.
					imageurl_main = DataUtil.getString(_item, "rep_img_url").replace("tlc","tsc"); 
				}

				if(_item.containsKey("snap_shot_img_list") )
				{
					ArrayList<HashMap> temp = (ArrayList<HashMap>)_item.get("snap_shot_img_list");

					if(temp != null && temp.size() > 0)
					{
						HashMap map = temp.get(0);
						if(map.containsKey("&width"))
							DataUtil.getInt(map, "&width");
						if(map.containsKey("&height"))
							DataUtil.getInt(map, "&height");
					}else{
						int size = DetailActivity.finalImageWidth;
					}
				}
				
				imageurl_themore = new ArrayList<DetailContentsData>();

				if(imageurl_themore.size() == 0)
				{
					if(_item.containsKey("add_imgs"))
					{
						ArrayList<HashMap> temp = (ArrayList<HashMap>) _item.get("add_imgs");
						int img_size = temp.size();
							
						for (int i = 0; i < img_size; i++)
						{
							HashMap map = temp.get(i);
							// Images of the main-image type are left out; every other additional
							// image is added with type 0.
							if(DetailActivity.mainImageTypeCd.equals(map.get("img_type_cd")) == false)
								imageurl_themore.add(new DetailContentsData(map, 0));
						}
						
						dataLoadSuccess = true;
					}
					
					if(_item.containsKey("snap_shot_img_list"))
					{
						ArrayList<HashMap> temp = (ArrayList<HashMap>) _item.get("snap_shot_img_list");
						// All entries but the last are typed by template (3 for banner, 4 for
						// timesale banner, 1 otherwise). With 4 entries, indexes 0 to 2 are typed
						// by template and index 3 gets type 2. An empty list adds nothing but
						// still sets dataLoadSuccess.
						int img_size = temp.size() - 1;
							
						for (int i = 0; i < img_size; i++)
						{
							HashMap map = temp.get(i);
							if( "detail_contents_banner".equals(map.get("template")) )
								imageurl_themore.add(new DetailContentsData(map, 3));
							else if( "detail_contents_timesale_banner".equals(map.get("template")) )
								imageurl_themore.add(new DetailContentsData(map, 4));
							else
								imageurl_themore.add(new DetailContentsData(map, 1));
						}
						
						// the last snapshot entry is added with its own item type
						if(img_size >= 0)
							imageurl_themore.add(new DetailContentsData(temp.get(img_size), 2));
						
						dataLoadSuccess = true;
					}
				}
				
				if(_item.containsKey("size_chart_url"))
					size_chart_url = DataUtil.getString(_item, "size_chart_url");
				
				if(_item.containsKey("how_to_clean_url"))
					how_to_clean_url = DataUtil.getString(_item, "how_to_clean_url");
				
				// The loading animation is hidden only when the context is a DetailActivity.
				if (_context instanceof DetailActivity) {
					((DetailActivity) _context).hideLoadingAnimationAfterDelayed();
				}
				
			} catch (Throwable e) 
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Compares only the text after the last "/", so ".../a/x.jpg" and ".../b/x.jpg" count as
		 * equal. A null argument throws inside the try and gives false.
		 */
		public boolean compareToImageUrl(String _origin, String _new){
			
			boolean returnData = false;
			
			try 
			{
				returnData = _origin.split("/")[_origin.split("/").length - 1].equals(_new.split("/")[_new.split("/").length - 1]); 
			} catch (Throwable e) 
			{
				e.printStackTrace();
			}
			
			return returnData;
		}
	}
	
	/**
	 * Per-page view references plus two measured values, detailinfoButtonTopmargin and
	 * detailMainImageLayoutHeight, kept in each page's tag.
	 */
	public static class Holder {
		ComponentView mainLayoutComponent;
		ComponentView headerComponent;
		ComponentView detailInfoButtonComponent;
		CViewPager relatedViewpagerComponent;
		
	    CListView listView_addContents;
	    DetailContentsAdapter adapter_addContents;
	    
		CImageView imageView_main;
		CImageView imageView_main_dimmed;
		CLayout layout_headerMainLayout;
		
		CLayout layout_detailInfoButton;
		CLayout layout_detailInfoContents;

		int detailinfoButtonTopmargin = 0;
		int detailMainImageLayoutHeight = 0; 
		
		/**
		 * Clears the contents adapter and unregisters the list's listeners so the list no longer
		 * calls back into the adapter, then drops every reference and resets the measurements.
		 */
		public void destroy()
		{
			if(adapter_addContents != null)
			{
				adapter_addContents.clear();
				adapter_addContents = null;
			}
			
			if(mainLayoutComponent != null)
			{
				mainLayoutComponent.setTag(null);
				mainLayoutComponent = null;
			}
			
			if(listView_addContents != null)
			{
				listView_addContents.setOnScrollListener(null);
				listView_addContents.setScrollPositionListener(null);
				listView_addContents.setOnTouchListener(null);
				listView_addContents = null;
			}
			
			headerComponent = null;
			detailInfoButtonComponent = null;
			relatedViewpagerComponent = null;
			
			imageView_main = null;
			imageView_main_dimmed = null;
			layout_headerMainLayout = null;
			layout_detailInfoButton = null;
			layout_detailInfoContents = null;

			detailinfoButtonTopmargin = 0;
			detailMainImageLayoutHeight = 0; 
		}
		
	}
	
	public HashMap<Integer,RequestLoadTask> requestMap;
	
	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged to show the new page.
	 */
	public void addItem(DetailData item) {
		datas.add(item);
	}
	
	/**
	 * Merges new server data into the existing entry through setData rather than replacing it.
	 */
	public void setItem(Context context, HashMap item, int index) {
		datas.get(index).setData(context, item);
	}
	
	/**
	 * Builds the final URL from the template and parameters and starts the task; every callback
	 * clears requestTask. On success likeno is inverted: "0" takes the server's like_no, any other
	 * value becomes "0". The count comes from the response, the activity's button is refreshed if
	 * that page is still current, and the shared list is updated.
	 */
	private void requestData(HashMap _contents, String _url, final CButton _btn) {
		String url = RequestLoadTask.getRequestURL(context, _url, _contents);
		requestTask = new RequestLoadTask(context,
				url, null, new DataLoadTask.RequestListener() {

					@Override
					public void onSuccessLoadRequest(Object _caller, DataLoadTask.RequestType _reqType, String url, HashMap _params, Object _data) {
						requestTask = null;
						
						// Only like responses are handled, recognised by their URL prefix.
						boolean like = url.startsWith(URL.LIKE);
						
						try {
							if (like) {
								HashMap result = (HashMap) _data;
								
								int position = (Integer)_btn.getTag();
								DetailData item = datas.get(position);
								
								if(item.likeno.equals("0")) // like == 0 비좋아요(좋아요로 변한것) 
								{
									item.likeno = DataUtil.getString(result, "like_no");
								}
								else 				// like != 0  좋아요 (비좋아요 변한 경우
								{
									item.likeno = "0";
								}

								item.likeCount = DataUtil.getInt(result, "like_cnt");
								if(activity != null && activity.curr_position == position)
									activity.likeButtonUpdate(position);
								
								updateSharedData(position);
							}
						}catch (Throwable e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onErrorLoadRequest(Object _caller,
							ErrorCode _errorCode, String _errorMessage,
							DataLoadTask.RequestType _reqType, String _url,
							HashMap _params, Object _data) {
						requestTask = null;
						
						try {
							HashMap result = (HashMap) _data;
							int position = (Integer)_btn.getTag();
							if(result != null) 
							{
								// ALREADY_LIKE takes the server's like_no and DATA_NOT_EXISTS
								// resets likeno to "0"; any other error leaves it unchanged, but
								// the button is refreshed either way.
								if(DataUtil.getString(result, "result_msg_code").equals("ALREADY_LIKE"))
								{
									datas.get(position).likeno = DataUtil.getString(result, "like_no");
								}
								else if(DataUtil.getString(result, "result_msg_code").equals("DATA_NOT_EXISTS"))
								{
									datas.get(position).likeno = "0";
								}
							}
							if(activity != null && activity.curr_position == position)
								activity.likeButtonUpdate(position);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancelledLoadData(Object _caller,
							DataLoadTask.RequestType _reqType, String _url,
							HashMap _params) {
						requestTask = null;
					}
				});
		requestTask.execute();
	}
	
	/**
	 * When the shared data is an ArrayList, copies like_no and like_cnt into the first map whose
	 * prd_no matches this entry; an entry that throws is logged and skipped.
	 */
	void updateSharedData(int position) {

		Object obj = ComponentManager.getInstance().getSharedData();
		if (obj instanceof ArrayList) {
			ArrayList sharedData = (ArrayList) obj;
			int size = sharedData.size();
			for (int i=0; i<size; i++) {
				try {
					HashMap map = (HashMap) sharedData.get(i);
					if (DataUtil.getString(map, "prd_no").equals(datas.get(position).itemno)) {
						map.put("like_no", datas.get(position).likeno);
						map.put("like_cnt", datas.get(position).likeCount);
						break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null when no page is cached for the position.
	 */
	Holder getHolder(int _position) {
		Holder holder = null;
		
		ComponentView v = pageViews.get(_position);
		if (v != null) {
			holder = (Holder) v.getTag();
		}
		return holder;
	}
	
	/**
	 * Runs on a new thread: only the task at _position is cancelled, the rest are dropped from the
	 * map without cancelling, and then a garbage collection is requested.
	 */
	public void requestInit(final int _position) {
		new Thread(new Runnable() {
			public void run() {
				if (requestMap != null) {
					if (requestMap.get(_position) != null)
						requestMap.get(_position).cancel(true);
					requestMap.clear();
				}
				System.gc();
			}
		}).start();
	}
	
	/**
	 * Ignored while the pager is moving, and only the current page's list acts. The top button
	 * shows once the first row has scrolled off. The floating layout hides near the end of the
	 * list when related products exist, and the related button follows the top button.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{	
		if(DetailActivity.pagerScrollState != ViewPager.SCROLL_STATE_IDLE)
			return;
		
		int position = (Integer)view.getTag();
		Holder holder = (Holder) pageViews.get(position).getTag();
		if(position != activity.curr_position)
			return;
		
		if(firstVisibleItem > 0)
			((DetailActivity)context).btn_top.setVisibility(View.VISIBLE);
		else
			((DetailActivity)context).btn_top.setVisibility(View.GONE);
		
		if(holder.listView_addContents == null || holder.listView_addContents.getFooterView() == null)
			return;
		
		// For example, with 20 rows, the first visible at 15 and 4 visible, 19 reaches 19, so the
		// floating layout hides.
		if((firstVisibleItem + visibleItemCount >= totalItemCount - 1) && datas.get(position).rel_prd_cnt > 0)
		     ((DetailActivity)context).layout_floating.setVisibility(View.GONE);
		else if(((DetailActivity)context).layout_floating.getTop() != 0)
			((DetailActivity)context).layout_floating.setVisibility(View.VISIBLE);
			
		if(((DetailActivity)context).btn_top.getVisibility() == View.VISIBLE && datas.get(position).rel_prd_cnt > 0) {
			((DetailActivity)context).btn_related.setVisibility(View.VISIBLE);
		}
		else if(((DetailActivity)context).btn_top.getVisibility() == View.GONE || datas.get(position).rel_prd_cnt == 0) {
			((DetailActivity)context).btn_related.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Drives the parallax while the header is the first visible row and data is loaded; top is how
	 * far the header has scrolled up. With an image height of 1200 and a top bar of 150, the range
	 * is 1050. A scroll of 300 moves the image by -100 and sets alpha 300 × 0.6 / 1050 ≈ 0.17,
	 * reaching 0.6 at 1050.
	 */
	@Override
	public void onScrollChanged(CListView v, int deltaX, int deltaY, int oldScrollX, int oldScrollY)
	{
		
		int position = (Integer)v.getTag();
		try 
		{
			if(datas.size() > position)
			{
				if(datas.get(position).dataLoadSuccess && v.getFirstVisiblePosition() == 0 )
				{
					if(v.getChildCount() > 0)
					{
						int top = v.getChildAt(0).getTop() * -1;
						
						// move the main image by a third of the list scroll
						if(pageViews.get(position) != null)
						{
							ComponentView v0 = pageViews.get(position);
							Holder holder = (Holder) v0.getTag();
							
							FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(holder.imageView_main.getLayoutParams());
							
							// Both sides use integer division, so the image stops moving once a
							// third of the scroll reaches a third of the range.
							if(top/3 < (mainImageLayout_height- topbar_height)/3)
							{
								imgLayoutParams.topMargin = -(top/3);
								holder.imageView_main.setLayoutParams(imgLayoutParams);
							}
							
							FrameLayout.LayoutParams tabLayoutParams = null;
							
							tabLayoutParams= new FrameLayout.LayoutParams(holder.layout_detailInfoButton.getLayoutParams());
							// The tab follows the header until it would cross the top bar. With a
							// stored margin of 880, a scroll of 300 gives 580; a scroll of 800
							// gives 80, below 150, so it is pinned at 150.
							if((holder.detailinfoButtonTopmargin - top) > topbar_height)
							{
								tabLayoutParams.topMargin = holder.detailinfoButtonTopmargin - top;
								holder.layout_detailInfoButton.setLayoutParams(tabLayoutParams);
								
								// The tab becomes visible on the first downward scroll.
								if(holder.layout_detailInfoButton.getVisibility() == View.INVISIBLE && top > 0) 
									holder.layout_detailInfoButton.setVisibility(View.VISIBLE);
							}
							else if(top > 0 && holder.layout_detailInfoButton.getVisibility() == View.VISIBLE)
							{
								tabLayoutParams.topMargin = topbar_height;
								holder.layout_detailInfoButton.setLayoutParams(tabLayoutParams);
							}

							if(top <= (mainImageLayout_height - topbar_height) )
							{
								float mainImageDim =  ((float)top * 0.6f)/(float)(mainImageLayout_height - topbar_height);
								holder.imageView_main_dimmed.setAlpha(mainImageDim);
							}
						}
					}
				}
				else
				{
					// Once the header is out of view or data is not loaded, a visible tab stays
					// pinned directly under the top bar.
					if(v.getChildCount() > 0 && pageViews.get(position) != null )
					{
						ComponentView v0 = pageViews.get(position);
						Holder holder = (Holder) v0.getTag();
						
						if(holder.layout_detailInfoButton.getVisibility() == View.VISIBLE && v.getFirstVisiblePosition() != 0 )
						{
							FrameLayout.LayoutParams tabLayoutParams= new FrameLayout.LayoutParams(holder.layout_detailInfoButton.getLayoutParams());
							tabLayoutParams.topMargin = topbar_height;
							holder.layout_detailInfoButton.setLayoutParams(tabLayoutParams);
						}
					}
				}
			}
		}catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState){
		
	
	}

}
