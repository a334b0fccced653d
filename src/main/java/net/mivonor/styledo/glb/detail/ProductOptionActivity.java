/*
 * Runs a product option popup: it loads option data for a product, builds rows of option buttons
 * step by step, and then sends the chosen options, stock number and quantity to a buy or cart
 * request. requestOption builds the first step, or every option group at once when options are not
 * mixed. For mixed options each completed selection goes through selectCheck to requestNextOption,
 * which appends the next step. Selections live in map_selected and the buttons in arr_option_btn,
 * while selectButtonsyncronized and mIsRequesting block new taps or submits while work is pending.
 * A buy or cart action is first checked through requestOptionCheck, which then either runs the
 * onBuy action or calls requestPutCart.
 */
package net.mivonor.styledo.glb.detail;

import GalteMex.SH_Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CButton;
import net.mivonor.components.CFlowLayout;
import net.mivonor.components.CScrollView;
import net.mivonor.components.CSortableLayout;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.common.LoadingView;
import net.mivonor.styledo.glb.tracking.Tracker;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.AnimationUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;
import net.mivonor.util.URLUtil;

public class ProductOptionActivity extends BaseActivity {
	
	/**
	 * The dim, scroll, loading and image views are found with getComponentWithID, while the item
	 * count, total price, option layout and bottom layout views are captured in onCreatedComponent
	 * as they are created.
	 */
	public static final String COMPONENT_NAME_OPTION_DIM 				= "option_dim";
	
	public static final String COMPONENT_NAME_OPTION_SCROLL_LAYOUT 	= "option_scroll_layout";
	
	public static final String COMPONENT_NAME_OPTION_LAYOUT 			= "option_layout";
	public static final String COMPONENT_NAME_OPTION_TITLE 				= "option_title";
	public static final String COMPONENT_NAME_OPTION_ROW_LAYOUT 		= "option_row_layout";
	public static final String COMPONENT_NAME_OPTION_SELECT_BUTTON 		= "option_select_button";
	
	public static final String COMPONENT_NAME_OPTION_BOTTOM_LAYOUT 		= "option_bottom_layout";
	public static final String COMPONENT_NAME_OPTION_ITEM_COUNT_TEXT 	= "option_item_count_text";
	public static final String COMPONENT_NAME_TOTAL_PRICE 				= "option_total_price";
	
	public static final String COMPONENT_NAME_LOADING_LAYOUT 			= "loading_layout";
	public static final String COMPONENT_NAME_OPTION_IMAGE 				= "option_image";
	
	/**
	 * These names are dispatched in onExecute. EXECUTE_SELECT_IMAGE_OPTION arrives as the
	 * "execute" value of a HashMap rather than as a plain string.
	 */
	public static final String EXECUTE_SELECT_OPTION 					= "execute_select_option";
	public static final String EXECUTE_SELECT_IMAGE_OPTION 				= "execute_select_image_option";
	public static final String EXECUTE_ITEM_COUNT_PLUS 					= "execute_item_count_plus";
	public static final String EXECUTE_ITEM_COUNT_MINUS 				= "execute_item_count_minus";
	public static final String EXECUTE_BUY 								= "execute_buy";
	public static final String EXECUTE_CART 							= "execute_cart";
	public static final String EXECUTE_OPTION_IMAGE 					= "execute_option_image";
	
	public static final String COMMAND_OPTION_PHOTO 					= "*optionPhotoCommand";
	
	/**
	 * ON_BUY, OPTION_URL, SUB_OPTION_URL and TEXT_OPTION_SELECT_MESSAGE are read from the main
	 * component's properties, and MARGIN_TOTAL from the scroll view's properties. BUY_URL is a key
	 * written into the contents handed to the onBuy action.
	 */
	public static final String ON_BUY 									= "onBuy";
	public static final String BUY_URL 									= "buyUrl";
	public static final String OPTION_URL 								= "optionUrl";
	public static final String SUB_OPTION_URL 							= "subOptionUrl";
	public static final String TEXT_OPTION_SELECT_MESSAGE 				= "option_alert_select_message";
	public static final String MARGIN_TOTAL 							= "marginTotal";
	
	/**
	 * IMG_URL is read from the option button tags, while LIST and INDEX are the keys of the
	 * contents sent with COMMAND_OPTION_PHOTO.
	 */
	public static final String IMG_URL 									= "img_url";
	public static final String REP_IMG_URL 								= "rep_img_url";
	public static final String LIST 									= "list";
	public static final String INDEX 									= "index";
	
	public static final int MAX_OPTION_COUNT_IN_ROW 					= 3;
	
	
	
	/**
	 * opt_cnt is the number of option steps the server reports. It is compared with the filled
	 * entries of map_selected and with stepCnt.
	 */
	int opt_cnt;
	
	/**
	 * Each step row is inserted before the layout's last child, so that child stays last and child
	 * count minus one equals the number of step rows built.
	 */
	CSortableLayout optionContentsLayout;
	
	ComponentView itemCountView;
	ComponentView optionImageView;
	ComponentView totalPriceView;
	ComponentView dimView;
	ComponentView bottomLayout;
	ComponentView mLoadingLayout;
	ComponentView mScrollView;
	
	LoadingView mLoadingView;
	
	String prdNo;
	String optionUrl;
	String subOptionUrl;
	String option_select_message;
	String type;
	String serviceId;
	String stckNo;
	String cart_type;
	
	/**
	 * arr_option_btn is indexed as [step][group][button]. arr_option_mid_btn collects the groups
	 * of the step being built, is appended to arr_option_btn, and is then replaced with a new
	 * list.
	 */
	ArrayList<ArrayList<ArrayList<CButton>>> arr_option_btn = new ArrayList<ArrayList<ArrayList<CButton>>>();
	ArrayList<ArrayList<CButton>> arr_option_mid_btn = new ArrayList<ArrayList<CButton>>();

	/**
	 * midStepCnt is the group index within a step, stepCnt is the number of steps built so far,
	 * and unitStepCnt is the button index within a group, reset to 0 after each group.
	 */
	int midStepCnt;
	int stepCnt;
	int unitStepCnt;
	boolean is_mixed_opt;
	/**
	 * While false, option taps are ignored. It stays false only while a next-step request is
	 * pending.
	 */
	boolean selectButtonsyncronized;
	Object mOnBuyExecute;
	/**
	 * itemCount is the quantity sent as "cnt". It starts at 1 and is updated by updateItemCount.
	 */
	int itemCount;
	
	HashMap first_stck;
	
	String repImgUrl;

	/**
	 * The first step's option detail list, kept only when its use_img_flag is "T". Its order
	 * matches step_unit_number, which is how the image viewer index is derived.
	 */
	ArrayList<HashMap> mImageOptions = new ArrayList<HashMap>();
	
	/**
	 * Maps a step index (mixed options) or a group index (non-mixed options) to the selected
	 * optNo. An empty string marks a selection cleared by an earlier step.
	 */
	HashMap<Integer, String> map_selected = new HashMap<Integer, String>();
	
	
	
	/**
	 * init runs before the dim view is touched, because init loads the components and starts the
	 * option request. The dim view is then hidden and faded in over 500 ms after a 500 ms delay.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.popup_open_enter_fast, 0);
		
		init();
		
		dimView = getComponentWithID(COMPONENT_NAME_OPTION_DIM);
		if(dimView != null) {
			dimView.setVisibility(View.GONE);			
			dimView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// This check skips showing the dim view if the popup was closed or the view
					// was lost during the delay.
					if(dimView != null && !isFinishing()) {
						dimView.setVisibility(View.VISIBLE);
						AnimationUtil.fadeIn((View)dimView, 500);
					}
				}
			}, 500);
		}
	}
	
	/**
	 * Clears and drops the button lists, image options and selections when the activity is
	 * destroyed. Any failure is only printed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			arr_option_btn.clear();
			arr_option_btn = null;
			
			arr_option_mid_btn.clear();
			arr_option_mid_btn = null;
			
			mImageOptions.clear();
			mImageOptions = null;
			
			map_selected.clear();
			map_selected = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the dim view at once and swaps in the fast close animation for the exit.
	 */
	@Override
	public void finish() {
		super.finish();
		
		if(dimView != null) {
			dimView.setVisibility(View.GONE);
		}
		
		overridePendingTransition(0, R.anim.popup_close_exit_fast);
	}
	
	/**
	 * Resets the step counters and quantity, reads the URLs and messages from the main component,
	 * sets up the loading and scroll views, and starts the first option request.
	 */
	void init() {
		is_mixed_opt = false;
		stckNo = null;
		first_stck = null;
		unitStepCnt = 0;
		midStepCnt = 0;
		stepCnt = 0;
		opt_cnt = 0;
		itemCount = 1;
		
		try {
			ComponentView cView = getMainComponent();
			HashMap properties = cView.getProperties();
			HashMap contents = (HashMap)cView.getContents();
			
			mOnBuyExecute = properties.get(ON_BUY);
			optionUrl = DataUtil.getString(properties, OPTION_URL);
			subOptionUrl = DataUtil.getString(properties, SUB_OPTION_URL);
			
			option_select_message = DataUtil.getString(properties, TEXT_OPTION_SELECT_MESSAGE);
			
			ComponentManager cm = ComponentManager.getInstance();
			
			serviceId = cm.getServiceID(this);
			
			repImgUrl = DataUtil.getString(contents, REP_IMG_URL);
			type = DataUtil.getString(contents, "type");
			prdNo = DataUtil.getString(contents, "prd_no");
			cart_type = DataUtil.getString(contents, "cart_type");
			
			// Opened here so the first option tap is accepted.
			selectButtonsyncronized = true;
			
			optionImageView = getComponentWithID(COMPONENT_NAME_OPTION_IMAGE);
			
			mLoadingLayout = getComponentWithID(COMPONENT_NAME_LOADING_LAYOUT);
			// The loading view is created only when its layout exists; startRequesting and
			// finishRequesting make the same null check.
			if(mLoadingLayout != null) {
				mLoadingView = new LoadingView(this);
				((ViewGroup)mLoadingLayout).addView(mLoadingView.getLoadingView());
			}
			
			mScrollView = getComponentWithID(COMPONENT_NAME_OPTION_SCROLL_LAYOUT);
			// The height cap is applied in a post so the main component has been measured. For
			// example, a main height of 1800 px with a marginTotal of 300 px caps the scroll view
			// at 1500 px.
			if(mScrollView instanceof CScrollView) {
				if(mScrollView.getProperties().containsKey(MARGIN_TOTAL)) {
					final int marginTotal = UIUtil.getPxFromDigitProperty(this, DataUtil.getString(mScrollView.getProperties(), MARGIN_TOTAL));
					getMainComponent().post(new Runnable() {
						@Override
						public void run() {
							int maxHeight = getMainComponent().getHeight() - marginTotal;
							
							((CScrollView)mScrollView).setMaxHeight(maxHeight);
						}
					});
				}
			}
			
			// The ${prd_no} placeholder is passed, together with the contents map, to
			// getRequestURL inside requestOption.
			String url = URLUtil.addParamsToURL(optionUrl, "prd_no=${prd_no}");
			
			requestOption(this, contents, url);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Counts the non-empty entries under keys 0 to size-1 and returns true only when that count
	 * equals opt_cnt. For example, with opt_cnt 2 and {0:"11", 1:""} the count is 1, so the result
	 * is false. With no options and an empty map, 0 == 0 gives true.
	 */
	public boolean isSelectAllOptions() {
		
		int rtnCnt = 0;
		
		for(int i = 0; i < map_selected.size(); i++) {
			
			if(!TextUtils.isEmpty(map_selected.get(i))) {
				rtnCnt++;
			}
			
		}
		
		if(rtnCnt == opt_cnt) {
			return true;
		}else {
			return false;
		}
		
	}
	
	/**
	 * True when the step being built is the last one. For example, opt_cnt 3 with stepCnt 2 gives
	 * 3 == 2 + 1. optionButtonSetting reads this before stepCnt is incremented.
	 */
	public boolean isLastOption() {
		
		boolean rtnState = false;
		
		if(opt_cnt == stepCnt + 1) {
			rtnState = true;
		}
		
		return rtnState;
	}
	
	/**
	 * For service "tw" or "lnf" the price is truncated to a whole number by the int cast; every
	 * other service gets two decimals. For example, 1234.56 becomes "1234" or "1234.56". The
	 * format uses the device's default locale, so the decimal separator can vary.
	 */
	@SuppressLint("DefaultLocale")
	public String priceCalculate(float price) {
		
		String rtnStr = "";
		
		switch(serviceId) {
			case "tw" :
			case "lnf" :
				rtnStr = String.format("%d", (int)price);
				break;
			default :
				rtnStr = String.format("%.2f", price);
				break;
		}
		
		return rtnStr;
	}
	
	
	
	/**
	 * Blocks a second submit while a check or cart request is running. Every failure, error and
	 * cancel path calls finishRequesting, while successful paths end by closing the activity.
	 */
	boolean mIsRequesting;
	protected boolean isRequesting() {
		return mIsRequesting;
	}
	/**
	 * You must call {@link #finishRequesting} to make isRequesting false.
	 */
	protected void startRequesting() {
		mIsRequesting = true;
		
		if(mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mLoadingView.show();
		}
	}
	protected void finishRequesting() {
		mIsRequesting = false;
		if(mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.GONE);
			mLoadingView.hidden();
		}
	}
	
	
	
	/**
	 * Builds the parameter map and a URL template for either buy or cart, then hands both to
	 * requestOptionCheck. The check request uses the parameters, and the template is kept for the
	 * step that follows a successful check.
	 */
	@SuppressLint("DefaultLocale")
	public void putCartOrBuy() { //putCart, onBuy
		
		HashMap addParam = new HashMap();
		
		try {
			
			if(isRequesting()) {
				LogUtil.w(TAG, "Ignore adding to cart or buying because of request is running.");
				return;
			}
			
			// Set before any work so a second tap is ignored. The catch resets it so a thrown
			// exception does not leave the popup locked.
			startRequesting();		
			
			addParam.put("prd_no", prdNo);
			addParam.put("stck_no", stckNo);
			addParam.put("cnt", itemCount);
			addParam.put("cartType", cart_type);
			
			// The opt_no keys are 1-based, while map_selected is 0-based.
			for(int i = 0; i < opt_cnt; i++) {
				addParam.put("opt_no" + (i+1), map_selected.get(i));
			}			
			
			String url = "";
			
			// The buy template uses optNo names and the cart template uses opt_no names, but both
			// use the same placeholder keys. For example, with opt_cnt 2 the buy template ends in
			// "&optNo1=${opt_no1}&optNo2=${opt_no2}".
			if(type.equals("buy")) {
				
				String opt_url = "";
				
				for(int i = 0; i < opt_cnt; i++) {
					addParam.put("opt_no" + (i+1), map_selected.get(i));
					opt_url += "&optNo"+(i+1)+"=${opt_no"+(i+1)+"}";
				}
				
				url = "&cartType=${cartType}&stckNo=${stck_no}&cnt=${cnt}&prdNo=${prd_no}" +opt_url;
				url = URL.BUY + url;
			}else {
				
				String opt_url = "";
				
				for(int i = 0; i < opt_cnt; i++) {
					addParam.put("opt_no" + (i+1), map_selected.get(i));
					opt_url += "&opt_no"+(i+1)+"=${opt_no"+(i+1)+"}";
				}
				
				url = "prd_no=${prd_no}&stck_no=${stck_no}&cnt=${cnt}&cartType=${cartType}" +opt_url;
				url = URL.PUT_CART + url;
			}
			
			requestOptionCheck(this, addParam, url);
			
		} catch (Throwable e) {
			finishRequesting();
			
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Records the selected option of a step, removes any step rows after it, and for mixed options
	 * requests the next step once every group of this step has a selection.
	 */
	void selectCheck(int step) {
		
		String optNo = null;
		int step_mid;
		int step_number;
		
		boolean isAllSelected = true;
		int count = 0;
		
		// clearSubOptionSelected leaves at most one selected button per group. The inner break
		// leaves only the group, so count ends up as the number of groups with a selection.
		ArrayList<ArrayList<CButton>> arr_btn = arr_option_btn.get(step);
		
		for(ArrayList<CButton> arr : arr_btn) {
			for(Button btn : arr) {
				
				if(btn.isSelected()) {
					
					HashMap btn_info = (HashMap)btn.getTag();
					
					step_number = DataUtil.getInt(btn_info, "step_number");
					step_mid = DataUtil.getInt(btn_info, "step_mid_number");
					optNo = DataUtil.getString(btn_info, "optNo");
					
					// For mixed options, reselecting at an earlier step blanks the later step
					// keys, up to key 3, before storing this step's choice. For example, changing
					// step 0 after three steps were chosen sets keys 1 to 3 to "" and then stores
					// key 0.
					if(is_mixed_opt) {
						if(map_selected.size() > 0) {
							if(step == 0) {
								map_selected.put(1, "");
								map_selected.put(2, "");
								map_selected.put(3, "");
							}else if(step == 1) {
								map_selected.put(2, "");
								map_selected.put(3, "");
							}else if(step == 2) {
								map_selected.put(3, "");
							}							
						}
						map_selected.put(step_number, optNo);
					}else{
						map_selected.put(step_mid, optNo);
					}					
					count++;
					break;
				}
				
			}
			
		}
		
		// For non-mixed options with 3 groups and 2 selections, count is 2, which is less than 3,
		// so not everything is selected.
		if(count < arr_btn.size()) {
			isAllSelected = false;
		}
		
		// Step rows equal child count minus the trailing child. If rows exist past this step, each
		// pass removes the row just before the trailing child and drops the last entry of
		// arr_option_btn. For example, 4 children (3 rows) at step 0 removes two rows and sets
		// stepCnt to 1.
		if( (optionContentsLayout.getChildCount()-2) > step) {
			int end = optionContentsLayout.getChildCount()-1;
			for(int i = step + 1; i < end; i++) {
				optionContentsLayout.removeViewAt(optionContentsLayout.getChildCount()-2);
				arr_option_btn.remove(arr_option_btn.size()-1);
			}
			stepCnt = optionContentsLayout.getChildCount()-1;
		}
		
		// The gate stays closed only when a next-step request is about to be sent;
		// requestNextOption reopens it on success, error or cancel.
		selectButtonsyncronized = !(is_mixed_opt && isAllSelected && opt_cnt >= stepCnt);
		
		if(opt_cnt >= stepCnt) {
			if(isAllSelected) {
				try {
					if(is_mixed_opt) {
						HashMap addParam = new HashMap();
						addParam.put("prd_no", prdNo);
						addParam.put("opt_no1", map_selected.get(0));
						
						int len = map_selected.size();
						
						// Missing selections are sent as "", and the URL template below has slots
						// for up to three option numbers.
						for(int i = 0; i < len; i++) {
							optNo = map_selected.get(i);
							addParam.put("opt_no"+(i+1), optNo != null ? optNo : "");
						}
						
						String url = URLUtil.addParamsToURL(subOptionUrl, "prd_no=${prd_no}&opt_no1=${opt_no1}&opt_no2=${opt_no2}&opt_no3=${opt_no3}");
						
						requestNextOption(this, addParam, url);
					} else {
						selectButtonsyncronized = true;
					}
					
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Builds one option group: a vertical container appended to the given layout, holding a title
	 * from the first entry's optNm and a flow row of buttons. Each button's data is tagged with
	 * its step, group and position, and the group's buttons are added to arr_option_mid_btn.
	 */
	@SuppressWarnings("unchecked")
	void optionButtonSetting(ArrayList<HashMap<String, Object>> arr_list, LinearLayout layout) {
		
		try {
			
			String optNm = null;
			int count = arr_list.size();
			
			if(count > 0) {
				optNm = DataUtil.getString(arr_list.get(0), "optNm");
			}			
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			LinearLayout layout_option_unit = new LinearLayout(this);
			layout_option_unit.setOrientation(LinearLayout.VERTICAL);
			layout_option_unit.setLayoutParams(lp);
			
			layout.addView(layout_option_unit, layout.getChildCount());
			
			ComponentManager cm = ComponentManager.getInstance();
			
			HashMap title_param = new HashMap();
			title_param.put("optNm", optNm);
			
			HashMap property_title_data = cm.getTemplateProperty(COMPONENT_NAME_OPTION_TITLE); 
			cm.createComponent(this, layout_option_unit, property_title_data, title_param, this);			
			
			HashMap row_property_data = cm.getTemplateProperty(COMPONENT_NAME_OPTION_ROW_LAYOUT);
			CFlowLayout rowLayout = (CFlowLayout)cm.createComponent(this, null, row_property_data, title_param, this);
			
			ArrayList<CButton> arr_btn = new ArrayList<CButton>();
			
			HashMap btn_property_data = cm.getTemplateProperty(COMPONENT_NAME_OPTION_SELECT_BUTTON);
			HashMap btn_property_col = new HashMap(btn_property_data);
			
			// optionButtonWidthCalculate edits the copied template in place. The loop stops at the
			// first entry whose text changes it, so every button in the group shares the widened
			// or width-free template.
			for(HashMap<String, Object> data : arr_list) {
				btn_property_col = optionButtonWidthCalculate(btn_property_col, data);
				
				if(!btn_property_data.equals(btn_property_col)) {
					break;
				}				
			}
			
			for(int i = 0; i < count; i++) {
				
				HashMap<String, Object> data = arr_list.get(i);
				
				CButton selectButton = (CButton)cm.createComponent(this, rowLayout, btn_property_col, data, this);								
				
				// Items with stckStatCd "02" are disabled only on the last step. Disabled buttons
				// are skipped by autoOptionCheck.
				if("02".equals(data.get("stckStatCd"))) {
					if(isLastOption()) {
						selectButton.setEnabled(false);
					}
				}
				
				
				// These numbers are written into the server's own data map, which becomes the
				// button's tag. onExecute and selectCheck read them back, and the image viewer
				// uses step_unit_number as an index.
				data.put("step_number", stepCnt);
				data.put("step_mid_number", midStepCnt);
				data.put("step_unit_number", unitStepCnt++);
				
				selectButton.setTag(data);
				
				arr_btn.add(selectButton);
			}
			
			layout_option_unit.addView(rowLayout);
			
			// Resets so the next group numbers its buttons from 0.
			unitStepCnt = 0; 
			
			arr_option_mid_btn.add(arr_btn);
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Measures optDtlNm with the paint of a throwaway button. If the text is wider than width ×
	 * maxLine, the width is replaced by widthBymaxHeightExceed, or removed when that value is
	 * empty. For example, width 100 px with maxLine 2 against 230 px of text gives 200 < 230, so
	 * the width changes.
	 */
	@SuppressWarnings("deprecation")
	HashMap optionButtonWidthCalculate(HashMap btn_property_col, HashMap data) {
		
		ComponentManager cm = ComponentManager.getInstance();
		
		CButton btn = (CButton)cm.createComponent(this, null, btn_property_col, data, this);
		
		String temp_width = String.valueOf(DataUtil.getInt(btn_property_col, "width"));
		
		if(data.containsKey("optDtlNm") && temp_width != null && !temp_width.equals("")) {
			
			String optDtlNm = DataUtil.getString(data, "optDtlNm");
			
			int text_width = (int)btn.getPaint().measureText(optDtlNm);
			
			int custom_width = UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(this), temp_width);
			int line = DataUtil.getInt(btn_property_col, "maxLine");
			
			if(custom_width * line < text_width) {
				String widthByDouble = DataUtil.getString(btn_property_col, "widthBymaxHeightExceed");
				
				if(widthByDouble.equals("")) {
					btn_property_col.remove("width");
				}else {
					btn_property_col.put("width", widthByDouble);
				}
				
				btn.refresh();
			}
			
		}
		
		return btn_property_col;
	}

	/**
	 * Deselects every button in one group. The bounds checks make it a no-op for a step or group
	 * that has not been built.
	 */
	void clearSubOptionSelected(int step, int selected_step_mid) {
		
		if(arr_option_btn.size() > step) {
			
			ArrayList<ArrayList<CButton>> arr_step_mid = arr_option_btn.get(step);
			
			if(arr_step_mid != null) {
				if(arr_step_mid.size() > selected_step_mid) {
					ArrayList<CButton> arr_btn = arr_step_mid.get(selected_step_mid);
					
					for(Button btn : arr_btn) {
						btn.setSelected(false);
					}
				}
			}					
		}
		
	}
	
	/**
	 * The counter component's contents map is updated in place. Plus always increments, while
	 * minus only acts above 1, so the quantity never drops below 1. The total is discount_price ×
	 * count; for example, 12.5 × 3 = 37.5 is shown as "37.50", or "37" for the whole-number
	 * services.
	 */
	@SuppressLint("DefaultLocale")
	void updateItemCount(ComponentView cView, Object exec, Object contents) {
		
		try {
			
			int item_cnt;
			float price;
			
			HashMap properties = (HashMap)contents;
			item_cnt = DataUtil.getInt(properties, "item_cnt");
			
			if(exec.equals(EXECUTE_ITEM_COUNT_PLUS)) {
				properties.put("item_cnt", ++item_cnt);
				cView.updateContents(properties);
			}
			
			if(exec.equals(EXECUTE_ITEM_COUNT_MINUS) && item_cnt > 1) {
				properties.put("item_cnt", --item_cnt);
				cView.updateContents(properties);
			}
			
			itemCount = item_cnt;
			
			price = DataUtil.getFloat(properties, "discount_price");
			price = price * item_cnt;
			
			properties.put("total_price", priceCalculate(price));
			
			totalPriceView.updateContents(properties);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	
	
	/**
	 * Keeps references to the views that the other methods update later, as each one is created.
	 */
	@Override
	public void onCreatedComponent(Context context, ViewGroup parentView,
			HashMap properties, Object contents, ComponentView createdView) {
		super.onCreatedComponent(context, parentView, properties, contents, createdView);
		
		String cID = createdView.getID();
		
		if(cID.equals(COMPONENT_NAME_OPTION_ITEM_COUNT_TEXT)) { //init global views if needs
			itemCountView = createdView;
		} else if(cID.equals(COMPONENT_NAME_TOTAL_PRICE)) {
			totalPriceView = createdView;
		} else if(cID.equals(COMPONENT_NAME_OPTION_LAYOUT)) {
			optionContentsLayout = (CSortableLayout)createdView;
		} else if(cID.equals(COMPONENT_NAME_OPTION_BOTTOM_LAYOUT)) {
			bottomLayout = createdView;
		}
	}
	
	/**
	 * Handles option taps, quantity changes, the image viewer, and buy or cart actions. Handled
	 * string actions return true; anything else falls through to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean onExecute(ComponentView componentView, Object execute, Object contents) {
				
		try {
			if(execute instanceof String) {
				if(execute.equals(EXECUTE_ITEM_COUNT_PLUS) || execute.equals(EXECUTE_ITEM_COUNT_MINUS)) {
					updateItemCount(itemCountView, execute, contents);
					return true;
				} else if(execute.equals(EXECUTE_SELECT_OPTION)) {
					// Closes the gate before the work is done. selectCheck decides whether it
					// opens again right away or after the next-step request.
					if(selectButtonsyncronized) {
						selectButtonsyncronized = false;
						
						View cView = (View) componentView;
						
						HashMap btn_info = (HashMap)cView.getTag();
						
						int step = DataUtil.getInt(btn_info, "step_number");
						int selected_step_mid = DataUtil.getInt(btn_info, "step_mid_number");
						
						// Whatever stckNo the tapped button carries becomes the stock number sent
						// with buy or cart.
						stckNo = DataUtil.getString(btn_info, "stckNo");	
						clearSubOptionSelected(step, selected_step_mid);
						
						// The whole group, including this button, was just cleared, so this always
						// leaves the tapped button selected.
						if(cView.isSelected()) {
							cView.setSelected(false);
						}else {
							cView.setSelected(true);
						}
						
						// Shows the option's own image when it has one; otherwise the image view
						// goes back to the representative image.
						if(btn_info.containsKey(IMG_URL) && optionImageView != null) {
							if(cView.isSelected() && DataUtil.getString(btn_info, IMG_URL).length() > 0) {
								optionImageView.updateContents(btn_info);
							} else {
								optionImageView.clearContents();
								HashMap default_btn_info = new HashMap();
								default_btn_info.put(IMG_URL, repImgUrl);
								optionImageView.updateContents(default_btn_info);
							}
						}						
						
						selectCheck(step);
					}
					
					
					return true;
				} else if(execute.equals(EXECUTE_OPTION_IMAGE)) {
					HashMap sendContents = new HashMap(getInitialContents());
					if(mImageOptions != null && !mImageOptions.isEmpty()) {
						HashMap repImg = new HashMap();
						repImg.put(IMG_URL, repImgUrl);
						
						ArrayList imgList = new ArrayList();
						imgList.add(repImg);
						imgList.addAll(mImageOptions);
						
						int index = 0;
						String selectedImgUrl = DataUtil.getString((HashMap)contents, IMG_URL);
						if(selectedImgUrl.length() > 0 && !selectedImgUrl.equals(repImgUrl)) {
							index = DataUtil.getInt((HashMap)contents, "step_unit_number") + 1;
						}
						
						sendContents.put(LIST, imgList);
						sendContents.put(INDEX, index);
					} else {
						ArrayList list = new ArrayList();
						list.add(contents);
						sendContents.put(LIST, list);
						sendContents.put(INDEX, 0);
					}
					ComponentManager.getInstance().execute(this, componentView, COMMAND_OPTION_PHOTO, sendContents);
					return true;
				} else if(execute.equals(EXECUTE_BUY) || execute.equals(EXECUTE_CART)) {
					
					// Needs a full selection and a stock number. The alert appears only when the
					// product has options; with no options and no stock number, nothing happens.
					if(isSelectAllOptions() && stckNo != null) {
						putCartOrBuy();
					} else if(opt_cnt > 0) {
						SH_Dialog.SimpleDialog(this, ComponentManager.getInstance().getServiceLocalizedText(this, R.string.alert), option_select_message);
					}
					
					return true;
				}
			} else if(execute instanceof HashMap) {
				// Finds the first step row, then its first group container, whose child 1 is the
				// button row placed after the title. It then runs the button at the given index.
				HashMap dataMap = (HashMap)execute;
				if(dataMap.containsKey("execute")) {
					if(EXECUTE_SELECT_IMAGE_OPTION.equals(dataMap.get("execute"))) {
						int index = DataUtil.getInt(dataMap, INDEX);
						ViewGroup optionHeader = (ViewGroup)((ViewGroup)optionContentsLayout.getChildAt(0)).getChildAt(0);
						if(optionHeader.getChildCount() > 1) {
							ViewGroup optionList = (ViewGroup)optionHeader.getChildAt(1);
							if(optionList.getChildCount() > index) {
								((ComponentView)optionList.getChildAt(index)).execute();
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return super.onExecute(componentView, execute, contents);
	}
	

	/**
	 * Loads the first option data. The response holds either opt_info or an opt_list whose first
	 * entry is used, and one of three layouts is then built from it.
	 */
	public RequestLoadTask requestOption(final Context context, HashMap contents, String urlString) {
		String requestURL = RequestLoadTask.getRequestURL(context, urlString, contents);

		RequestLoadTask loadTask = new RequestLoadTask(context, requestURL, null, new DataLoadTask.RequestListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
				
				try {
					HashMap method_obj;
					
					// opt_info, when present, takes precedence over opt_list.
					if(((HashMap)data).containsKey("opt_info")) {
						method_obj = (HashMap)((HashMap)data).get("opt_info");
					}else {
						ArrayList<HashMap> arrayList = (ArrayList<HashMap>)((HashMap)data).get("opt_list");
						method_obj = arrayList.get(0);
					}
					
					opt_cnt = DataUtil.getInt(method_obj, "opt_cnt");
					is_mixed_opt = DataUtil.getBoolean(method_obj, "is_mixed_opt");
					
					LinearLayout layout_option_row = new LinearLayout(context);
					layout_option_row.setOrientation(LinearLayout.VERTICAL);
					
					// Without any options only the stock number is kept. An empty row is still
					// added and stepCnt becomes 1.
					if(!is_mixed_opt && opt_cnt == 0) {

						if(method_obj.containsKey("stck_no")) {
							stckNo = DataUtil.getString(method_obj, "stck_no");	
						}
						
					}else if(!is_mixed_opt && opt_cnt > 0) {

						// For non-mixed options every group is built now in one row, each with its
						// own group index, and only when stck_no is present.
						if(method_obj.containsKey("stck_no")) {
							stckNo = DataUtil.getString(method_obj, "stck_no");
							first_stck = (HashMap)method_obj.get("first_stck");

							ArrayList<HashMap> arr_list = (ArrayList<HashMap>)method_obj.get("opt_list");
							
							int count = arr_list.size();
							
							for(int i = 0; i < count; i++) {
								HashMap data_map = arr_list.get(i);
								ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>)data_map.get("optDtlList");
								
								optionButtonSetting(data_list, layout_option_row);
								
								midStepCnt++;
							}
						}

					}else {
						// For mixed options only the first step is built here, and later steps
						// come from requestNextOption. mImageOptions shares the same maps, so it
						// sees the step tags added in optionButtonSetting.
						ArrayList<HashMap> arr_list = (ArrayList<HashMap>)method_obj.get("opt_list");
						HashMap first_obj = arr_list.get(0);
						ArrayList<HashMap<String, Object>> data_list = (ArrayList<HashMap<String, Object>>)first_obj.get("optDtlList");
						
						if("T".equals(first_obj.get("use_img_flag"))) {
							mImageOptions = (ArrayList)data_list;	
						}
						
						optionButtonSetting(data_list, layout_option_row);
						
						midStepCnt++;
					}
					
					// The first step goes to index 0, ahead of the trailing child.
					optionContentsLayout.addView(layout_option_row, 0);
					
					arr_option_btn.add(arr_option_mid_btn);
					
					stepCnt++;
					midStepCnt = 0;
					
					// Must run before arr_option_mid_btn is replaced, because it scans only the
					// step just built.
					autoOptionCheck();
					
					arr_option_mid_btn = new ArrayList<ArrayList<CButton>>();
					
				} catch (Throwable e) {
					e.printStackTrace();
				}				
				
			}

			@Override
			public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
				showErrorMessage(context, errorCode, errorMessage, requestType, uri, option, data);
			}

			@Override
			public void onCancelledLoadData(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option) {
			}
		});
		
		loadTask.execute();

		return loadTask;
	}
	
	/**
	 * Adds the next mixed step before the trailing child. Even when no buttons are built because
	 * opt_cnt is not above stepCnt, an empty container is added and stepCnt still increments.
	 */
	public RequestLoadTask requestNextOption(final Context context, HashMap contents, String urlString) {
		String requestURL = RequestLoadTask.getRequestURL(context, urlString, contents);

		RequestLoadTask loadTask = new RequestLoadTask(context, requestURL, null, new DataLoadTask.RequestListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
				
				try {
					
					LinearLayout layout_mid_mixed_title = new LinearLayout(context);
					layout_mid_mixed_title.setOrientation(LinearLayout.VERTICAL);
					
					ArrayList<HashMap<String, Object>> arr_list = (ArrayList<HashMap<String, Object>>)((HashMap)data).get("opt_list");
					
					if(opt_cnt > stepCnt) {
						optionButtonSetting(arr_list, layout_mid_mixed_title);
					}
					
					optionContentsLayout.addView(layout_mid_mixed_title, optionContentsLayout.getChildCount()-1);
					
					arr_option_btn.add(arr_option_mid_btn);
					
					stepCnt++;
					midStepCnt = 0;
					// Reopens option taps that selectCheck left closed.
					selectButtonsyncronized = true;
					
					autoOptionCheck();
					
					arr_option_mid_btn = new ArrayList<ArrayList<CButton>>();
					
				} catch (Throwable e) {
					e.printStackTrace();
				}				
				
				
			}

			@Override
			public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
				selectButtonsyncronized = true;
				showErrorMessage(context, errorCode, errorMessage, requestType, uri, option, data);
			}

			@Override
			public void onCancelledLoadData(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option) {
				selectButtonsyncronized = true;
			}
		});
		
		loadTask.execute();

		return loadTask;
	}
	
	/**
	 * Checks the selection against URL.OPTION_CHECK using the same parameters. The urlString
	 * argument is the buy or cart template, which is used only after the check succeeds.
	 */
	public RequestLoadTask requestOptionCheck(final Context context, final HashMap contents, final String urlString) {
		String requestURL = RequestLoadTask.getRequestURL(context, URL.OPTION_CHECK, contents);

		RequestLoadTask loadTask = new RequestLoadTask(context, requestURL, null, new DataLoadTask.RequestListener() {

			@Override
			public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
				
				try {
					if(ContentsMatcher.isTrue(DataUtil.getString((HashMap)data, "SUCCESS"))) {
						// For buy, the response data plus the resolved buy URL are passed to the
						// onBuy action, and the popup closes whether or not that action exists.
						// For cart, mIsRequesting stays set while requestPutCart runs.
						if(type.equals("buy")) {
							if(mOnBuyExecute != null) {
								HashMap executeContents = new HashMap();
								if(data instanceof HashMap) {
									executeContents.putAll((HashMap)data);
								}
								
								String url = RequestLoadTask.getRequestURL(context, urlString, contents);
								executeContents.put(BUY_URL, url);
								ComponentManager.getInstance().execute(ProductOptionActivity.this, getMainComponent(), mOnBuyExecute, executeContents);
							} else {
								LogUtil.e(TAG, "Need onBuy execute in main component.");
							}
							finish();
						} else {
							// On a failed check, the flag is reset and the server's result_msg is
							// shown.
							requestPutCart(context, contents, urlString);
						}
					} else {
						finishRequesting();
						SH_Dialog.SimpleDialog(context, ComponentManager.getInstance().getServiceLocalizedText(context, R.string.alert), DataUtil.getString((HashMap)data, "result_msg"));
					}
				} catch (Throwable e) {
					finishRequesting();
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
				finishRequesting();
				showErrorMessage(context, errorCode, errorMessage, requestType, uri, option, data);
			}

			@Override
			public void onCancelledLoadData(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option) {
				finishRequesting();
			}
		});
		
		loadTask.execute();

		return loadTask;
	}
	
	/**
	 * Starts the cart animation and request, then sends add-to-cart tracking right away, before
	 * the result is known, using the main component's contents.
	 */
	public RequestLoadTask requestPutCart(final Context context, HashMap contents, String urlString) {
		final long startTime = SystemClock.elapsedRealtime();
		getMainComponent().execute("cart_animation_on");
		
		String requestURL = RequestLoadTask.getRequestURL(context, urlString, contents);

		RequestLoadTask loadTask = new RequestLoadTask(context, requestURL, null, new DataLoadTask.RequestListener() {

			@Override
			public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
				try {
					if(ContentsMatcher.isTrue(DataUtil.getString((HashMap)data, "SUCCESS"))) {
						// Keeps the popup open until about 1400 ms after the start, so the
						// animation can play. For example, a reply at 500 ms waits another 900 ms,
						// while a reply at 1300 ms leaves 100 ms, below 200, so the popup closes
						// at once.
						long passedTime = SystemClock.elapsedRealtime() - startTime;
						long remainTime = 1400 - passedTime;
						
						if(remainTime < 200) {
							finish();
						} else {
							getMainComponent().postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!isFinishing()) {
										finish();
									}
								}
							}, remainTime);
						}
					} else {
						// A non-success reply only unlocks the popup, without showing a message.
						finishRequesting();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
				finishRequesting();
				showErrorMessage(context, errorCode, errorMessage, requestType, uri, option, data);
			}

			@Override
			public void onCancelledLoadData(Object caller, DataLoadTask.RequestType requestType, String uri, HashMap option) {
				finishRequesting();
			}
		});
		
		loadTask.execute();
		
		// The quantity tracked here is the main component's item_cnt, not the itemCount field.
		Object contentContainer = getMainComponent().getContents();
		if(contentContainer instanceof HashMap) {
			HashMap tracking = (HashMap)contentContainer;
			String prdNo = DataUtil.getString(tracking, "prd_no");
			String cateName = DataUtil.getString(tracking, "cate_nm");
			String name = DataUtil.getString(tracking, "prd_nm");
			int currency = Tracker.convertUnitPrice(tracking.get("discount_price"));
			int quantity = DataUtil.getInt(tracking, "item_cnt");
			
			Tracker.trackAddCart(context, prdNo, cateName, name, currency, quantity);
		}

		return loadTask;
	}
	
	@SuppressWarnings("unchecked")
	public void showErrorMessage(Context context, ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String uri, HashMap option, Object data) {
		try {
			// Shows a message only when data is a map: result_msg if it has one, otherwise the
			// error message. Any other data shows nothing.
			if(data instanceof HashMap) {
				HashMap joData = (HashMap)data;
				
				if(joData.containsKey("result_msg")) {
					SH_Dialog.SimpleDialog(context, DataUtil.getString(joData, "result_msg"));
				} else {				
					SH_Dialog.SystemDialog(context, errorMessage);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// Selects the option automatically when only one button is enabled.
	public void autoOptionCheck() {
		// Scans only arr_option_mid_btn, the step just built. It returns as soon as a second
		// enabled button is found, and with no enabled buttons targetButton stays null and nothing
		// runs.
		int count = 0;
		CButton targetButton = null;
		
		for(ArrayList<CButton> arr_btn : arr_option_mid_btn) {
			for(CButton btn : arr_btn) {
				if(btn.isEnabled()) {
					targetButton = btn;
					count++;
					
					if(count > 1) {
						return;
					}
				}
			}
		}
		
		if(targetButton != null) {
			targetButton.execute(EXECUTE_SELECT_OPTION);
		}
	}
}
