/*
 * Shows products one per page in a ViewPager whose pages DetailAdapter builds from DetailData
 * entries. On creation it reads settings from the "@Detail" component, builds the top bar, bottom
 * bar and floating buttons from templates, and fills the pages from one of three sources: list
 * data shared by the previous screen, a related-items list in the initial contents, or a single
 * product number. Page changes move the current and previous positions. When scrolling settles,
 * the current page's details are requested or refreshed, and reaching the last page asks the
 * previous list screen for its next page and appends those items. Public static fields hold image
 * sizes, share data and the cart-animation flag, readable without an instance.
 */
package net.mivonor.styledo.glb.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CButton;
import net.mivonor.components.CLayout;
import net.mivonor.components.CListView;
import net.mivonor.components.ComponentView;
import net.mivonor.components.PageLoadingListener;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.cart.CartActivity;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.common.BaseListActivity;
import net.mivonor.styledo.glb.common.LoadingView;
import net.mivonor.styledo.glb.define.Define;
import net.mivonor.styledo.glb.detail.DetailAdapter.DetailData;
import net.mivonor.styledo.glb.detail.DetailAdapter.Holder;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.DataUtil;
import net.mivonor.util.StorageUtil;
import net.mivonor.util.UIUtil;

import org.json.JSONException;

public class DetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	ComponentView 	rootComponent;
	ComponentView 	topBarComponent;
	ComponentView 	bottomBarComponent;
	ComponentView 	layerTopComponent;
	DetailAdapter 	adapter;
	ViewPager 		pager;
	/**
	 * Execute descriptor run through ComponentManager on every page selection with that page's
	 * item data; it stays null when the properties lack the key.
	 */
	Object	 		detail_page_selected;
	FrameLayout 	layout_root;
	String			likeButtonLoginError;

	/**
	 * Kept in step by positionSetting; pre_position starts at -1 and is handed to
	 * adapter.requestInit once scrolling settles.
	 */
	int curr_position;
	int pre_position;
	/**
	 * Reset to "0" in init and shown in the top bar as "cart_cnt".
	 */
	public static String cart_count;
	
	public static String prd_name;
	public static String prd_no;
	public static String shop_name;	
	public static String url_mainImage;
	public static String url_shareImage;	
	
	LoadingView 	loadingView;
	
	ArrayList<DetailData> datas;
	
	FrameLayout 	loadingAnimationLayout;

	FrameLayout layout_putcart_animation;
	FrameLayout layout_coach;
	FrameLayout layout_like;
	FrameLayout layout_unlike;
	
	ComponentView btn_top;
	CButton 		btn_like;
	ComponentView 	btn_related;
	CLayout 		layout_floating;

	HashMap properties;
	/**
	 * The previous activity when it was a list screen; its list component supplies the next page
	 * when the last page is reached, and onDestroy detaches the listener set on it.
	 */
	BaseListActivity baseListActivity;
	
	/**
	 * Both are property sizes, converted to pixels only in settingFloatingButtonLayoutPosition.
	 */
	int floatingButtonHeight;
	int topdimthDeadlineHeight;
	
	
	int firstPosition = 0;
	/**
	 * When true, the loading animation is shown each time scrolling settles, and the last page may
	 * pull more items from the list screen.
	 */
	boolean extraDataLoadEnabled;
	
	boolean clearState = false;
	/**
	 * True when the pages come from a related-items list, which blocks next-page loading from the
	 * list screen.
	 */
	boolean relatedItemState = false;
	
	public static String DETAIL_ACTIVITY = "@Detail";
	public static String DETAIL_UPDATE_EXEUTE = "updateDetailExecute";
	public static String DETAIL_PAGE_SELECTED_EXEUTE = "pageSelectedExecute";
	public static String DETAIL_SIZE_INFO = "size_info";
	public static String DETAIL_SIZE_INFO_CONTENTS = "size_info_contents";
	public static String DETAIL_ITEM_DESC = "item_desc";
	public static String DETAIL_EXTRA_DATA_LOAD_ENABLED = "extraData_load_enabled";
	
	public static String INDEX = "index";

	public static final String DETAIL_BTN_PUTCART = "detail_btn_putcart";
	public static final String DETAIL_BTN_BUY = "detail_btn_buy";
	public static final String DETAIL_BTN_SHARE = "detail_btn_share";
	public static final String EXECUTE_GO_TOP = "gotop";
	
	public static String logurl = URL.LOG_DETAIL;
	public static String mainImageTypeCd = "00";
	public static int tempImageWidth = 0;
	public static int tempImageHeight = 0;
	/**
	 * Defaults that init overwrites from properties; the heights are derived as width times
	 * imageRatio, so a width of 480 with ratio "3 4" gives 480 * 1.3333 = 640.
	 */
	public static int finalImageHeight = 480;
	public static int finalImageWidth = 480;
	
	public static int addImageWidth = 600;
	public static int addImageHeight = 600;
	public static int shareImageSize = 300;

	public static float imageRatio = 1.0f;	
	/**
	 * Last state passed to onPageScrollStateChanged, where 0 means the pager is idle.
	 */
	public static int pagerScrollState = 0;
	
	/**
	 * Used as a property key; when present, its value goes into text_save_image.
	 */
	public static final String TEXT_SAVE_IMAGE = "保存该图片到相册";
	public static String text_save_image;

	/**
	 * Checked in onResume, which clears it and plays the cart animation once.
	 */
	public static boolean cart_animation_state = false;
	
	/**
	 * init must run after setContentView because it looks up views by id; the previous activity is
	 * captured afterwards and only read later, when scrolling settles on the last page.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		init(this);
		
		Activity pre = ComponentManager.getInstance().getPreviousActivity();
		if(pre != null && pre instanceof BaseListActivity){
			baseListActivity = (BaseListActivity)pre;			
		}
		else{
			baseListActivity = null;
		} 
	}
	
	/**
	 * The slide-back transition is skipped while RelatedActivity.created is true.
	 */
	@Override	
	public void finish() {
		
		super.finish();			
		if(!RelatedActivity.created){			
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/**
	 * Requests the cart count on every resume. When returning from the related screen, it adds a
	 * footer to the current page's list if that page's detail info area is hidden.
	 */
	@Override
    public void onResume() {
    	
    	super.onResume();	
    	
    	try{
    		DetailRequest.requestCartCount(this, new HashMap<String, Object>() ,  URL.PUT_CART_COUNT);
    		if(cart_animation_state){
    			cart_animation_state = false;
    			putCartAnimation();
    		}
    	}catch(Throwable e){
    		e.printStackTrace();
    	} 
    	
    	
    	// Stops here unless the related screen was created and the adapter and its page views
    	// exist.
    	if(!RelatedActivity.created || adapter == null || adapter.pageViews == null) return;
    	ComponentView view = adapter.pageViews.get(curr_position);
    	
    	if(view != null){
    	    	
	    	Holder holder = (Holder)view.getTag();
	    	
	    	if(holder != null){
	    		
				if(holder.layout_detailInfoContents.getVisibility() == View.GONE){
					holder.listView_addContents.addFooterView();
					adapter.notifyDataSetChanged();
				}
	    	}
    	}
    }

	public FrameLayout getLoadingAnimationLayout(){
		return loadingAnimationLayout;
	}
	
	/**
	 * Hides the loading animation 100 ms later; the null check covers onDestroy having cleared the
	 * field before the runnable runs.
	 */
	public void hideLoadingAnimationAfterDelayed(){
		
		loadingAnimationLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(loadingAnimationLayout != null){ 
					loadingAnimationLayout.setVisibility(View.INVISIBLE);
				} 
			}
		}, 100);
	}
	
	/**
	 * Order matters: adapter and pager first, then settings and template components, then the data
	 * source, then the bars. Any throwable in the outer block stops the remaining setup, but the
	 * inner settings block fails alone.
	 */
	void init(Context context){
		
		try{
			
			curr_position = 0;
			pre_position = -1;
			cart_count = "0";
			
			datas = new ArrayList<DetailData>();
			adapter = new DetailAdapter(this, 0, datas, getIntent().getClass().toString());		
	
			pager = (ViewPager) findViewById(R.id.detail_pager);
			pager.setPageMargin(0);
			pager.setOnPageChangeListener(this);	
			
			layout_root = (FrameLayout) findViewById(R.id.detail_layout_root);
			loadingAnimationLayout = (FrameLayout)findViewById(R.id.detail_layout_lodingAni);	
			layout_putcart_animation = (FrameLayout)findViewById(R.id.detail_layout_putcart_animation);
			layout_like = (FrameLayout)findViewById(R.id.detail_layout_like);
			layout_unlike = (FrameLayout)findViewById(R.id.detail_layout_unlike);
			layout_coach = (FrameLayout)findViewById(R.id.detail_layout_coach);
			
			loadingAnimationLayout.setVisibility(View.INVISIBLE);
			
			Typeface font = ComponentManager.getInstance().getDefaultFont();
			if(font != null){
				
				TextView text_like = (TextView)findViewById(R.id.detail_layout_like_text);
				text_like.setTypeface(font);
				TextView text_unlike = (TextView)findViewById(R.id.detail_layout_unlike_text);
				text_unlike.setTypeface(font);
			}
			
			ComponentView temp;			
			temp = getComponentWithID(DETAIL_ACTIVITY);				
			HashMap initData = (HashMap) temp.getContents();
			properties = temp.getProperties();
			
			// A failure in here, such as a missing or malformed "imageRatio", skips the rest of
			// the component building, while the data loading below still runs.
			try {
				if(properties.containsKey("mainImageTypeCd"))
					mainImageTypeCd = DataUtil.getString(properties, "mainImageTypeCd");
			
				if(properties.containsKey("clearState"))
					clearState = DataUtil.getBoolean(properties, "clearState");			
				
				if(properties.containsKey("topdimthdeadlineHeight"))
					topdimthDeadlineHeight = DataUtil.getInt(properties, "topdimthdeadlineHeight");
			
				if(properties.containsKey("likeButtonLoginError"))
					likeButtonLoginError = DataUtil.getString(properties, "likeButtonLoginError");
				
				// These keys are read without a containsKey check, unlike the optional ones above.
				CartActivity.cartViewType = DataUtil.getString(properties, "cartViewType");			
				
				tempImageWidth = DataUtil.getInt(properties, "tempImageWidth");
				finalImageWidth = DataUtil.getInt(properties, "finalImageWidth");	
				imageRatio = getImageRatio(DataUtil.getString(properties, "imageRatio"));
				tempImageHeight = (int)(tempImageWidth * imageRatio);
				finalImageHeight = (int)(finalImageWidth * imageRatio);
				
				if(properties.containsKey("addImageWidth"))
					addImageWidth = DataUtil.getInt(properties, "addImageWidth");
			
				if(properties.containsKey("addImageHeight"))
					addImageHeight = DataUtil.getInt(properties, "addImageHeight");
			
				if(properties.containsKey(DETAIL_PAGE_SELECTED_EXEUTE))
					detail_page_selected = properties.get(DETAIL_PAGE_SELECTED_EXEUTE);
			
				if(properties.containsKey(TEXT_SAVE_IMAGE))
					text_save_image = DataUtil.getString(properties, TEXT_SAVE_IMAGE);
				
				shareImageSize = DataUtil.getInt(properties, "shareImageSize");
				

				// This local shadows the field; the field keeps the "@Detail" properties that
				// updateDetailData reads later.
				HashMap properties = ComponentManager.getInstance().getTemplateProperty("detail_layout_root");					
				rootComponent = ComponentManager.getInstance().createComponent(this, null , properties, null, this);	
				layout_root.addView((View)rootComponent, 0);			
				
				properties = ComponentManager.getInstance().getTemplateProperty("detail_layout_order_top");							
				layerTopComponent = ComponentManager.getInstance().createComponent(this,layout_root, properties, null, this);
				
				topBarComponent = layerTopComponent.findChildComponentWithID("detail_topbar");
				bottomBarComponent = layerTopComponent.findChildComponentWithID("detail_Bottombar");
				
				temp = layerTopComponent.findChildComponentWithID("detail_floating_btn_layout");					
				layout_floating = (CLayout)temp;	
				
				// Paths reach through right_btn_layout to the top and like buttons; the like
				// button's "height" property sizes the floating layout.
				btn_top = temp.findComponent("+right_btn_layout>+detail_btn_top");
				ComponentView likeButton = temp.findComponent("+right_btn_layout>+detail_btn_like");
				btn_like = (CButton)likeButton;	
				HashMap likebutonProperty = likeButton.getProperties();
				floatingButtonHeight = DataUtil.getInt(likebutonProperty, "height");			
				
				btn_related = temp.findChildComponentWithID("detail_btn_related_ballon");					
				
				properties = ComponentManager.getInstance().getTemplateProperty("detail_coachmark");							
				// The coach mark is built only while the stored "detail_coachState" preference is
				// "false", which is also its default when unset.
				if(StorageUtil.getAppDataPreference(this, "detail_coachState", "false").equals("false"))
					ComponentManager.getInstance().createComponent(this, layout_coach, properties, null, null);			
				
				loadingView = new LoadingView(this);
				layout_coach.addView(loadingView.getLoadingView());
				
				
			}catch(Exception e) {
				e.printStackTrace();	
			}
			
			extraDataLoadEnabled = true;
			if (initData.containsKey(DETAIL_EXTRA_DATA_LOAD_ENABLED)) {
				extraDataLoadEnabled = DataUtil.getBoolean(initData, DETAIL_EXTRA_DATA_LOAD_ENABLED);
			}
			
			// With a shop number, shared ArrayList data from the previous screen is copied and
			// opened at the "index" from the initial contents (default -1); other shared data
			// falls back to loading the single product number at page 0.
			if(initData.containsKey(Define.SHOP_NO)){
				try {
					Object obj = ComponentManager.getInstance().getSharedData();
					if(obj instanceof ArrayList) {
						ArrayList value = (ArrayList)obj;
						ArrayList preActData = DataUtil.copyArray(value);
						
						firstPosition = DataUtil.getInt(getInitialContents(), INDEX, -1);
						preActivityDataExport(preActData, firstPosition);
					}
					else {
						pager.setAdapter(adapter);
						curr_position = 0; pager.setCurrentItem(curr_position);
			    		getDetailData(this, DataUtil.getString(initData,Define.PRD_NO), curr_position);
					}
		    	} catch(Exception e) {
		    		e.printStackTrace();
		    	}			
			}
			else if(initData.containsKey(Define.RELATED)){
				try {
						relatedItemState = true;
						preActivityDataExport((ArrayList) initData.get(Define.RELATED), DataUtil.getInt(initData, "idx"));
			    } catch(Exception e) {
		    		e.printStackTrace();
		    	}
			}
			else {
				try {
					
	    			// Single product: the pager starts empty at page 0 and the details are
	    			// requested for that page.
	    			pager.setAdapter(adapter);
					curr_position = 0; pager.setCurrentItem(curr_position);
		    		getDetailData(this, DataUtil.getString(initData,Define.PRD_NO), curr_position);
		    		
		    	}catch(Throwable e){
		    		e.printStackTrace();
		    	}
			}
			
			// Fills the bars from the current page only if its data already exists; on the
			// single-product path the list can still be empty here.
			if(datas != null && datas.size() > curr_position) {
				DetailData detailData = datas.get(curr_position);
				
				if(detailData != null){
					HashMap contents = new HashMap();
					contents.put("shopnm", detailData.shopname);
					contents.put("shopno", detailData.shopno);
					topBarComponent.updateContents(contents);
					
					contents = new HashMap();			
					contents.put("prd_nm", detailData.itemname);
					bottomBarComponent.updateContents(contents);
				}
			}
						
			HashMap contents = new HashMap();
			contents.put("cart_cnt", cart_count);			
			topBarComponent.updateContents(contents);

		}catch(Throwable e){
    		e.printStackTrace();
    	}		
	}
	
	/**
	 * Idle (0) cancels the adapter's pending requests, marks the current page as staying and runs
	 * the settle update; any other state marks it as not staying.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
		pagerScrollState = state;
		
		try{
			if(state == 0){
				adapter.requestCancel();
				adapter.datas.get(curr_position).stay = true;
				onPageScrolledUpdate(curr_position);
			}
			else{				
				adapter.datas.get(curr_position).stay = false; 
			}
		}catch(Throwable e){
    		e.printStackTrace();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Refreshes the bottom bar, shifts the positions, then updates the like button, so
	 * likeButtonUpdate sees the new curr_position.
	 */
	@Override
	public void onPageSelected(int position) {		
			
		HashMap contents = adapter.updateContents(position);		
		bottomBarComponent.updateContents(contents);
		
		positionSetting(position);
		likeButtonUpdate(position);
		
		//pager page select 일때만 실행하도록 한다. on onpagescroll발생시하지 않음
		ComponentManager.getInstance().execute(this,rootComponent, detail_page_selected, adapter.datas.get(position).itemData);
		
	}
	
	/**
	 * Moving from page 2 to page 3 leaves pre_position 2 and curr_position 3.
	 */
	void positionSetting(int position){
		
		pre_position = curr_position;
		curr_position = position;		
	}

	/**
	 * Runs after scrolling settles. If the page's data loaded earlier it is refreshed without a
	 * new request; otherwise it is requested again. The shop name in the top bar changes only when
	 * the page has a non-empty one.
	 */
	void onPageScrolledUpdate(int position){
			
		//스크롤 후 resource 실행되도록 한다.
		adapter.requestInit(pre_position);
		DetailData detailData = datas.get(position);

		if(detailData != null){			
			
			try{
			
				//데이터 load 성공 상태에 따 update영역 선택한다.
				if(detailData.dataLoadSuccess)
					updateDetailDataNoLaunchNotify(this, position);
				else
					getDetailData(this, detailData.itemno, position);					
				
				//상점명이 있으면 상단바의 상점 정보를 갱신한다.
				if(datas.get(position).shopname != null && !datas.get(position).shopname.equals("")){
					HashMap newshopName = new HashMap();
					newshopName.put("shopnm", datas.get(position).shopname);
					newshopName.put("shopno", datas.get(position).shopno);
					topBarComponent.updateContents(newshopName);
				}
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
				
		//Extra Data 내려받기 설정시 로딩 아이콘을 동작시켜준다.
		if(extraDataLoadEnabled){
			// Made visible here and hidden through hideLoadingAnimationAfterDelayed.
			loadingAnimationLayout.setVisibility(View.VISIBLE);
			
			// With 20 items this fires on position 19.
			if(position == datas.size() - 1 && !relatedItemState){				
				/*
				* 마지막 페이지에서 이전 BaseListActivity 목록의 다음 페이지 데이터를 불러온다.
				*/				
				try{
					if(baseListActivity != null){
						// The listener is replaced on each visit to the last page; a successful
						// load appends the items through the single-argument
						// preActivityDataExport, and the finally block hides the loading view even
						// if that fails.
						baseListActivity.listViewComponent.setPageLoadingListener((new PageLoadingListener() {
							@Override
							public void onStartPageLoading() {
								if (loadingView != null)
									loadingView.show();
							}

							@Override
							public void onSuccessPageLoading(Object result) {
								try {
									preActivityDataExport(result);
								} catch (Throwable e) {
									e.printStackTrace();
								} finally {
									if (loadingView != null)
										loadingView.hidden();
								}
							}

							@Override
							public void onErrorPageLoading(Object result) {
								if (loadingView != null)
									loadingView.hidden();
							}
						}));
						
						baseListActivity.listViewComponent.loadNextPage();
					}
				}catch(Throwable e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Scrolls the current page's content list to the top and resets the main image's vertical
	 * translation to 0.
	 */
	void goTop(){
		ComponentView view = adapter.pageViews.get(curr_position);
		Holder holder = (Holder)view.getTag();
		
		holder.listView_addContents.setSelection(0);
		UIUtil.scrollToTop(holder.listView_addContents);
		
		// image reset
	   	holder.imageView_main.setTranslationY(0);
	}	
	

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Releases the adapter and removes the page-loading listener from the list screen, so that
	 * screen no longer calls back into this destroyed activity, then drops view references.
	 */
	@Override
	public void onDestroy() {	
		
		super.onDestroy();
			
		try{
		    	
			if(adapter != null){
				adapter.destory();
				adapter = null;
			}
			if(baseListActivity != null){
				CListView list = baseListActivity.listViewComponent;
				if(list != null){
					list.setPageLoadingListener(null);
				}
				baseListActivity = null;
			}
			
			loadingAnimationLayout = null;
			loadingView = null; 
			pager = null;
			datas = null;
			layout_root = null;
			
			layout_like = null;
			layout_unlike = null;		
			layout_putcart_animation = null;
			layout_coach = null;
			
			btn_top = null;	
			btn_like = null;
			btn_related = null;
			layout_floating = null;	
			
			rootComponent = null;
			topBarComponent = null;
			bottomBarComponent = null;
			layerTopComponent = null;
			
		}catch(Throwable e){
			e.printStackTrace();
		}  	
	}
	
	/**
	 * Adds one page per non-null map, then opens the pager at the adjusted position and requests
	 * that page's details. For example, [A, null, B, C] with position 3 has one null before index
	 * 3, so the position becomes 2, which is C's page.
	 */
	void preActivityDataExport(ArrayList arrayList , int position) throws JSONException{
				   	
		//priView map add data.
		int i, size;		
		size = arrayList.size();		
				
		DetailData data;
		
		HashMap map;
		// Keeps the original index, since position is decremented inside the loop.
		int target = position;
		for(i =0; i<size; i++){			
			try {
				// Null entries are skipped, so the pages after one shift down by one relative to
				// the given list, and the position moves down for each one before it.
				if(arrayList.get(i) != null){	
					map = (HashMap) arrayList.get(i);
			    	data = new DetailData(this, map);
			    	adapter.addItem(data);
				}
				else if(i < target){
					position--;
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}			
		}

		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
	
		curr_position = position; 
   		getDetailData(this, this.datas.get(curr_position).itemno, curr_position);

	}
	
	/**
	 * Takes a next-page result map. It uses the key containing "list", or the last such key in
	 * iteration order if several match. Without one, it reads the "matches" array and builds each
	 * item from its "attrs" map. The adapter is notified at the end even when parsing failed.
	 */
	void preActivityDataExport(Object value) throws JSONException{
		
		int i, size;
		try{
			HashMap preActData = (HashMap)value;	
			
			String listKeyValue = "list";

			for(Object key : preActData.keySet()){
				if(((String)key).contains("list")){
					listKeyValue = (String)key;
				}
			}			

			if(preActData.get(listKeyValue) != null)
			{
				ArrayList arrayData = (ArrayList) preActData.get(listKeyValue);
				size = arrayData.size();		
						
				HashMap map;
				DetailData data;
				
				for(i =0; i<size; i++){			
					try {			
								
						map = (HashMap) arrayData.get(i);			    				
				    	data = new DetailData(this, map);
				    	adapter.addItem(data);	    			
				    	
					} catch(Throwable e) {
						e.printStackTrace();
					}			
				}				
			}
			else
			{
				ArrayList arrayData = (ArrayList)preActData.get("matches");
				size = arrayData.size();				
				
				HashMap map;
				DetailData data;
				
				for(i =0; i<size; i++){		

					try {			
						map= (HashMap) arrayData.get(i);
						map = (HashMap)map.get("attrs");
				    	data = new DetailData(this, map);
				    	adapter.addItem(data);	
				    	
					} catch(Throwable e) {
						e.printStackTrace();
					}						
				}
			}
			
	    }catch(Throwable e){
			e.printStackTrace();
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Requests the details from URL.DETAIL with the product number appended, passing the page
	 * position and the adapter's requestMap along.
	 */
	void getDetailData(Context context, String itemno, int position){
		
		HashMap map = new HashMap();
		
		try{
			map.put(Define.PRD_NO, itemno);				
			DetailRequest.requestDetailData(this, map, URL.DETAIL+itemno, adapter.requestMap, position);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Calling notify first and keeping two pages loaded on each side lets neighbouring pages keep
	 * their content. Bars and the like button change only when position is the current page, so a
	 * page the user has already left does not overwrite them.
	 */
	void updateDetailData(Context context, int position){

		try{
			this.adapter.notifyDataSetChanged();		
			
			pager.setOffscreenPageLimit(2);				
			
			HashMap mapDetailData = adapter.updateContents(position);
			
			if(position == curr_position){
				bottomBarComponent.updateContents(mapDetailData);  	
	       	   	topBarComponent.updateContents(mapDetailData);
				likeButtonUpdate(curr_position);
			}
			
			if (properties.containsKey(DETAIL_UPDATE_EXEUTE)) {
				Object execute = properties.get(DETAIL_UPDATE_EXEUTE);
				
				// Guards against a position beyond the list before running the configured update
				// action and clearing stay.
				if(adapter.datas.size() > position ){				
					DetailData detailData = adapter.datas.get(position);	
					
					ComponentManager.getInstance().execute(this, rootComponent, execute , detailData.itemData);
					detailData.stay = false;
				}				
			}
								
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Refreshes a page without a new layout load. If the shown add-contents list is empty while
	 * its copy has items, it expands "the more" images; if the page has no such images, it
	 * requests the details again; otherwise it just notifies. The update action and bottom bar
	 * always use curr_position.
	 */
	void updateDetailDataNoLaunchNotify(Context context, int position){
		
		try{
			//layout 변경 loading notify에서 동작하지 않음 
			Holder holder = adapter.getHolder(position);				
			
			if(holder.adapter_addContents != null){
				if(holder.adapter_addContents.datas.size() == 0 && holder.adapter_addContents.copydatas.size() != 0){
					adapter.showThemore();
				}
				else{
					if(adapter.datas.get(position).imageurl_themore.size() == 0){
						getDetailData(context, adapter.datas.get(position).itemno, position);
					}
					else{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else
				adapter.notifyDataSetChanged();
				
			if (properties.containsKey(DETAIL_UPDATE_EXEUTE)) {
				Object execute = properties.get(DETAIL_UPDATE_EXEUTE);	
				ComponentManager.getInstance().execute(this, rootComponent, execute, 
														adapter.datas.get(curr_position).itemData);					
				adapter.datas.get(curr_position).stay = false;
			}
			
			HashMap mapDetailData = adapter.updateContents(curr_position);
		
			bottomBarComponent.updateContents(mapDetailData);			

		}catch(Throwable e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * Callers pass curr_position or call right after positionSetting, so the tag and the data read
	 * here refer to the same page. A likeno of "0" gives the normal style; null or any other value
	 * gives the liked style.
	 */
	void likeButtonUpdate(int position){
		
		btn_like.setTag(position);	
		btn_like.setText(""+datas.get(curr_position).likeCount);	

		if( datas.get(curr_position).likeno != null && 
				datas.get(curr_position).likeno.equals("0")){
			
			btn_like.setTextColor(getResources().getColor(R.color.detail_btn_like_normal));
			btn_like.setBackgroundResource(R.drawable.detail_btn_like);
		}
		else{
			
			btn_like.setTextColor(getResources().getColor(R.color.white));
			btn_like.setBackgroundResource(R.drawable.detail_btn_likeon);
		}
	}
				
	/**
	 * All three animations go through the inherited startBookmarkAnimation, each with its own
	 * overlay layout.
	 */
	public void putCartAnimation(){
    	startBookmarkAnimation(layout_putcart_animation);
	}
    
	public void likeAnimation(Button btn){
		startBookmarkAnimation(layout_like, btn);
	}
	    
	public void unlikeAnimation(Button btn){
		startBookmarkAnimation(layout_unlike, btn);
	}
	 		
	/**
	 * Expects "width height" separated by one space and returns height / width, so "600 800" gives
	 * 1.3333. Outer spaces are trimmed, but two inner spaces make the second token empty and
	 * parsing throws.
	 */
	public float getImageRatio(String size){
		
		size = size.trim();
		float widh = Float.parseFloat(size.split(" ")[0]);
		float height = Float.parseFloat(size.split(" ")[1]);
		
		float ratio = height/widh;	
		
		return ratio;
	}
	 
	/**
	 * Centres the floating buttons on a line offset height pixels below the deadline: top margin =
	 * deadline px + height - half the button px, so 50 + 400 - 20 = 430. Side margins are 12 and
	 * 18 property units.
	 */
	public void settingFloatingButtonLayoutPosition(int height){
		
		FrameLayout.LayoutParams buttonLayoutparms = new FrameLayout.LayoutParams(layout_floating.getLayoutParams());
		
		buttonLayoutparms.topMargin = UIUtil.getPxSizeFromProperty(this, topdimthDeadlineHeight + "")+height
				- UIUtil.getPxSizeFromProperty(this, floatingButtonHeight + "")/2;
		
		buttonLayoutparms.leftMargin = UIUtil.getPxSizeFromProperty(this, 12 + "");
		buttonLayoutparms.rightMargin = UIUtil.getPxSizeFromProperty(this, 18 + "");

		buttonLayoutparms.gravity = Gravity.TOP|Gravity.LEFT;		

		layout_floating.setLayoutParams(buttonLayoutparms);
	}
	
	/**
	 * Maps string actions to the adapter or goTop; non-string actions are ignored, and it returns
	 * false in every case.
	 */
	@Override
	public boolean onExecute(ComponentView componentView, Object execute, Object contents) {

		if (execute instanceof String) {
			String e = (String)execute;
			if (e.equals("detail_like")) {				
				this.adapter.toggleLike((CButton)componentView);
			} else if (e.equals("show_imagethemore")) {		
				adapter.showThemore();
			} else if(e.equals("show_iteminfo")) {		
				adapter.showDescription();
			} else if(e.equals("show_itemSize")) {
				adapter.showSizeinfo();
			} else if(e.equals("go_shopmain")) {
				adapter.goShopmainActivity(curr_position);
			} else if(e.equals("gotop")) {
				goTop();				
			}
		}
		
		return false;
	}
	
	/**
	 * Before delegating to the base class, gives the cart, buy and share buttons the current
	 * page's contents. Share also stores the product fields and the main image URL, with ${width}
	 * and ${height} both replaced by shareImageSize, such as 300.
	 */
	@Override
	public boolean onInterceptExecute(ComponentView componentView, Object execute, Object contents) {
		try {
			String id = componentView.getID();		
			
			if (DETAIL_BTN_PUTCART.equals(id)) {
				componentView.updateContents(adapter.updateContents(curr_position));
			} else if (DETAIL_BTN_BUY.equals(id)) {
				componentView.updateContents(adapter.updateContents(curr_position));
			} else if (DETAIL_BTN_SHARE.equals(id)) {		
				prd_name = datas.get(curr_position).itemname;
				prd_no = datas.get(curr_position).itemno;
				shop_name = datas.get(curr_position).shopname;
				url_shareImage = datas.get(curr_position).imageurl_main.replace("${width}", String.valueOf(shareImageSize)).replace("${height}", String.valueOf(shareImageSize));
				
				componentView.updateContents(adapter.updateContents(curr_position));
			}   		
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		return super.onInterceptExecute(componentView, execute, contents);		
	}
}
