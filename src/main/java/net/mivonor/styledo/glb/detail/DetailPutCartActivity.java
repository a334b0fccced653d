/*
 * Runs the option-selection popup for adding a product to the cart or buying it directly. onCreate
 * reads animation and dialog-text settings from the "@DetailPutCart" component, then init resets
 * the selection state and starts loading option data through DetailRequest. optionButtonSetting
 * renders each option group as rows of three buttons, and each button's tag records its step,
 * group and option number. Taps reach onExecute, which keeps one button selected per group and
 * hands off to selectCheck to record choices and trim later steps. Component references arrive
 * through onInterceptSetContents, and orders go putCart → putCartValidationCheck → product display
 * check → DetailRequest.optionCheck.
 */
package net.mivonor.styledo.glb.detail;

import GalteMex.SH_Dialog;
import GalteMex.SH_YNFilter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CButton;
import net.mivonor.components.CSortableLayout;
import net.mivonor.components.CTextView;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.define.Define;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.AnimationUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

public class DetailPutCartActivity extends BaseActivity {
	/**
	 * These IDs are matched against componentView.getID() in onInterceptSetContents to capture the
	 * views this screen updates later.
	 */
	public static final String			COMPONENT_NAME_TOTAL_PRICE		= "option_totalPrice";
	public static final String			COMPONENT_NAME_OPTION_LAYOUT	= "option_layout";
	public static final String			COMPONENT_NAME_OPTION_BOTTOM_LAYOUT	= "option_bottom_layout";
	
	public static final String			COMPONENT_NAME_ITEM_COUNT_TEXT	= "itemcount_text";

	/**
	 * The plus, minus, selection, buy and cart keys are compared with the execute object in
	 * onExecute.
	 */
	public static final String			EXECUTE_ITEM_COUNT_PLUS		= "itemcount_plus";
	public static final String			EXECUTE_ITEM_COUNT_MINUS	= "itemcount_minus";
	public static final String			EXECUTE_LOAD_OPTION_DATA	= "load_OptionData";
	public static final String			EXECUTE_BUY					= "execute_buy";
	public static final String			EXECUTE_CART				= "execute_cart";
	public static final String			EXECUTE_SELECTED_BUTTON		= "selectedButton";
	
	public static final String			COMPONENT_NAME_CART_COUNT	= "mainHeaderShoppingBasketTextCount";
	
	/**
	 * Property keys read in onCreate; their values are the texts of the "choose options" and
	 * sold-out dialogs.
	 */
	public static final String			TEXT_OPTION_SELECT_MESSAGE		= "option_alert_select_message";
	public static final String			TEXT_OPTION_SOLDOUT_MESSAGE		= "option_soldout_message";
	
	ComponentView totalPriceComponent;
	CSortableLayout layout_optionContents;
	ComponentView bottomLayoutComponent;
	ComponentView itemcountComponent;
	ComponentView cartCountComponent;

	/**
	 * Set from the stckNo tag of the most recently tapped option button; onExecute refuses to
	 * order while it is null, and putCart sends it as stck_no.
	 */
	String					stckNo;
	HashMap					first_stck;
	/**
	 * stepCnt and midStepCnt are copied into each button tag, unitStepCnt counts buttons within a
	 * group and is reset to 0 after each group, and opt_cnt is the number of filled selections
	 * isOptionCheck and putCart expect.
	 */
	int stepCnt, unitStepCnt,midStepCnt, opt_cnt;
	/**
	 * Indexed by step, then by group within the step, then by button; selectCheck and
	 * removeButtonSelected read it this way.
	 */
	ArrayList<ArrayList<ArrayList<Button>>>		arr_option_btn;
	ArrayList<ArrayList<Button>>		arr_option_mid_btn;
	ArrayList<HashMap<String, String>>	arr_selected = new ArrayList<HashMap<String,String>>();
	/**
	 * Holds the chosen optNo per key, keyed by step number for mixed options or by group number
	 * otherwise; an empty string marks a cleared choice.
	 */
	HashMap<Integer, String>		map_selected = new HashMap<Integer, String>();
	/**
	 * Decides how selectCheck keys map_selected and whether a completed step requests the next
	 * step's data.
	 */
	boolean	is_mixed_opt;
	
	String	optionDataUrl;
	int			currentStep;
	int			itemCount;

	Handler		handler = new Handler();
	View		dimth;
	String 		type;
	String option_select_message;
	String option_soldout_message;
	
	/* Common request */
	String			prdNo;
	String			price;
	String 			cart_type;
	
	/**
	 * Gate that lets onExecute process one selection tap at a time; onExecute clears it, and
	 * selectCheck sets it back only when the step is still incomplete or the options are not
	 * mixed.
	 */
	public boolean			selectButtonsyncronized;
	
	/**
	 * enter_animation_delay is passed to Handler.postDelayed, so it is in milliseconds; the
	 * duration is handed to AnimationUtil.fadeIn.
	 */
	int		enter_animation_duration = 500;
	int		enter_animation_delay = 400;
	
	/**
	 * Kept so onExecute can reject a new order while an earlier option check is still running.
	 */
	RequestLoadTask optionCheckTask;
	
	/**
	 * Both property reads sit in one try, so a failing read keeps the defaults for that key and
	 * for every key read after it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sets the popup enter animation before any content is shown.
		overridePendingTransition(R.anim.popup_open_enter_fast, 0);

		ComponentView componentView = getComponentWithID("@DetailPutCart");
		if(null != componentView) {
			try {
				HashMap prop = componentView.getProperties();
				if(prop.containsKey("enterAnimationDuration")) {
					enter_animation_duration = DataUtil.getInt(prop, "enterAnimationDuration");
				}
				if(prop.containsKey("enterAnimationDuration")) {
					enter_animation_delay = DataUtil.getInt(prop, "enterAnimationDuration");
				}
				if(prop.containsKey(TEXT_OPTION_SELECT_MESSAGE)) {
					option_select_message = DataUtil.getString(prop, TEXT_OPTION_SELECT_MESSAGE);
				}
				if(prop.containsKey(TEXT_OPTION_SOLDOUT_MESSAGE)) {
					option_soldout_message = DataUtil.getString(prop, TEXT_OPTION_SOLDOUT_MESSAGE);
				}
	
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		// Runs after the properties are read, so the dialog texts are already set when the option
		// data request goes out.
		init(this);
	}
	
	/**
	 * Refreshes the header cart count each time the screen returns; cartCountComponent stays null
	 * until onInterceptSetContents captures it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DetailRequest.cartCount(this, cartCountComponent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// If init failed before the button lists were created, the first clear() throws, and
			// the catch logs it.
			arr_option_btn.clear();
			arr_option_btn=null;
			
			arr_option_mid_btn.clear();
			arr_option_mid_btn=null;
			
			arr_selected.clear();
			arr_selected=null;
			
			map_selected.clear();
			map_selected=null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Pending callbacks are removed before the hide is posted, so a delayed dim fade-in cannot
		// run after closing, and the new hide runnable is not removed with them.
		handler.removeCallbacksAndMessages(null);
		if(null != dimth) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dimth.setVisibility(View.GONE);
				}
			});
		}
		overridePendingTransition(0, R.anim.popup_close_exit_fast);

	}

	/**
	 * Resets the step counters, the stock number and the item count (to 1), then reads type,
	 * prd_no and cart_type from the component contents and the option URL from its properties.
	 */
	void init(Context context) {
		is_mixed_opt = false;
		stckNo = null;
		first_stck = null;
		unitStepCnt = 0;
		midStepCnt = 0;
		stepCnt = 0;
		opt_cnt = 0;
		itemCount = 1;
		try {
			ComponentView componentView = getComponentWithID("@DetailPutCart");
			HashMap componentInfo = (HashMap) componentView.getContents();
			type = DataUtil.getString(componentInfo, "type");
			prdNo = DataUtil.getString(componentInfo, "prd_no");
			cart_type = DataUtil.getString(componentInfo, "cart_type");

			HashMap property = componentView.getProperties();
			optionDataUrl = DataUtil.getString(property, "optionDataLoadUrl");
			// Starts unlocked so the first option tap is accepted.
			selectButtonsyncronized = true;

			// The option data request is issued before the button lists exist, so a failure in an
			// earlier read leaves both lists null.
			DetailRequest.optionData(this, componentInfo, optionDataUrl);
			arr_option_btn = new ArrayList<ArrayList<ArrayList<Button>>>();
			arr_option_mid_btn = new ArrayList<ArrayList<Button>>();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putCartValidationCheck(HashMap contents, String url) {
		try {
			getDetailData(this, prdNo, contents, url);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the product number to URL.DETAIL followed by the number, and passes the order contents
	 * and order URL on to DetailRequest.productRequest unchanged.
	 */
	void getDetailData(Context context, String itemno, HashMap contents, String url) {
		HashMap postData = new HashMap();
		try {
			postData.put(Define.PRD_NO, itemno);
			DetailRequest.productRequest(context, postData, URL.DETAIL + itemno, contents, url);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the option check only when the product's display flag reads as yes through
	 * SH_YNFilter; otherwise it shows the sold-out message. The started task is stored for the
	 * in-flight test in onExecute.
	 */
	void setDetailOnlyData(Context context, HashMap dataMap, HashMap contents, String url) {
		try {
			HashMap product_obj = (HashMap) dataMap.get("product");
			if (SH_YNFilter.getBoolean(DataUtil.getString(product_obj, "display"))) {
				optionCheckTask = DetailRequest.optionCheck(context, contents, url);
			} else {
				SH_Dialog.SimpleDialog(DetailPutCartActivity.this, getResources().getString(R.string.alert), option_soldout_message);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts non-empty values under keys 0 up to the map size and compares the count with opt_cnt.
	 * Example: opt_cnt 2 and {0:"11", 1:""} gives a count of 1, so the result is false. An empty
	 * map with opt_cnt 0 gives true.
	 */
	public boolean isOptionCheck() {
		boolean check = false;
		int option_count = 0;
		for (int i = 0; i < map_selected.size(); i++) {
			if (map_selected.get(i) != null && !map_selected.get(i).equals("")) {
				option_count++;
			}
		}
		check = option_count == opt_cnt;
		return check;
	}
	
	/**
	 * True while the step being built (zero-based stepCnt) is the final one, e.g. opt_cnt 3 and
	 * stepCnt 2.
	 */
	public boolean isLastOption() {
		boolean check = false;
		check = ((opt_cnt == stepCnt+1));
		return check;
	}

	/**
	 * Formats to two decimals in the device's default locale, e.g. 12.5f gives "12.50".
	 */
	@SuppressLint("DefaultLocale")
	public String priceCalculate(float price) {
		return String.format("%.2f", price);
	}

	/**
	 * Fills contents with the order fields, then builds a query template whose ${...} placeholders
	 * name those contents keys. Buy uses camel-case optNoN names and cart uses opt_noN. Example,
	 * cart with opt_cnt 2:
	 * "prd_no=${prd_no}&stck_no=${stck_no}&cnt=${cnt}&cartType=${cartType}&opt_no1=${opt_no1}&opt_no2=${opt_no2}".
	 */
	@SuppressLint("DefaultLocale")
	public void putCart() {
		HashMap contents = new HashMap();

		try {
			contents.put(Define.PRD_NO, prdNo);
			contents.put("stck_no", stckNo);
			contents.put("cnt", itemCount);
			contents.put("cartType", cart_type);
			
			// Selections are read by index 0..opt_cnt-1 and sent as opt_no1..opt_noN; a missing
			// key puts null.
			for (int i = 0; i < opt_cnt; i++) {
				contents.put("opt_no" + (i + 1), map_selected.get(i));

			}

			if (type.equals("buy")) {
				String buy_arg = "";
				for (int k = 0; k < opt_cnt; k++) {
					contents.put("opt_no" + (k + 1), map_selected.get(k));
					buy_arg += "&" + "optNo" + (k + 1) + "=${opt_no" + (k + 1) + "}";
				}
				buy_arg = "&cartType=${cartType}&stckNo=${stck_no}&cnt=${cnt}&prdNo=${prd_no}" + buy_arg;
				putCartValidationCheck(contents, URL.BUY + buy_arg);
			} else {
				String cart_arg = "";
				for (int k = 0; k < opt_cnt; k++) {
					contents.put("opt_no" + (k + 1), map_selected.get(k));
					cart_arg += "&" + "opt_no" + (k + 1) + "=${opt_no" + (k + 1) + "}";
				}
				cart_arg = "prd_no=${prd_no}&stck_no=${stck_no}&cnt=${cnt}&cartType=${cartType}" + cart_arg;
				putCartValidationCheck(contents, URL.PUT_CART + cart_arg);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks every group of the given step and counts at most one selected button per group (the
	 * inner loop breaks on the first one found), recording its optNo in map_selected.
	 */
	void selectCheck(int step) {
		boolean nextStep = true;
		int selectedCount = 0;

		ArrayList<ArrayList<Button>> arr_arr = arr_option_btn.get(step);
		for (int i = 0; i < arr_arr.size(); i++) {
			for (int j = 0; j < arr_arr.get(i).size(); j++) {
				if (arr_arr.get(i).get(j).isSelected()) {
					HashMap<String, String> btn_info = (HashMap) arr_arr.get(i).get(j).getTag();

					int step_number = Integer.parseInt(btn_info.get("step_number"));
					int step_mid_number = Integer.parseInt(btn_info.get("step_mid_number"));
					int step_unit_number = Integer.parseInt(btn_info.get("step_unit_number"));

					String optNo = (String) btn_info.get("optNo");

					// For mixed options a choice at step 0, 1 or 2 blanks the keys of the later
					// steps, up to key 3, before storing, so downstream picks made under an
					// earlier choice are dropped.
					if (is_mixed_opt) {
						if(map_selected.size() > 0) {
							if(step == 0) {
								map_selected.put(1, "");
								map_selected.put(2, "");
								map_selected.put(3, "");
							} else if(step == 1) {
								map_selected.put(2, "");
								map_selected.put(3, "");

							} else if(step == 2) {
								map_selected.put(3, "");
							}
						}
						map_selected.put(step_number, optNo);
					} else {
						// Non-mixed options are keyed by group index, so each group of the single
						// step holds its own choice.
						map_selected.put(step_mid_number, optNo);
					}
					selectedCount++;
					break;
				}
			}
		}

		// A step is complete only when every group in it has a selected button.
		if (selectedCount < arr_option_btn.get(step).size()) {
			nextStep = false;
			selectButtonsyncronized = true;
		}
		
		// The option layout keeps a final child after the step views. Later steps are removed from
		// just before it, together with their arr_option_btn entries. Example: 5 children and step
		// 1 gives removals at indices 3 then 2, leaving 3 children, so stepCnt becomes 2.
		if (layout_optionContents.getChildCount() - 2 > step) {
			int childLen = layout_optionContents.getChildCount() - 1;
			for (int i = step + 1; i < childLen; i++) {
				layout_optionContents.removeViewAt(layout_optionContents.getChildCount() - 2);
				arr_option_btn.remove(arr_option_btn.size() - 1);
			}
			stepCnt = layout_optionContents.getChildCount() - 1;
		}

		/* 선택상태에서 중첩이 있다면 추가하고, 없다면 옵션 체크 후 장바구니 done */
		if ((opt_cnt >= stepCnt && nextStep)) {
			// Once the step is complete, a URL template with opt_no1..3 is filled from
			// map_selected, with missing keys sent as empty strings. Mixed options request the
			// next step; otherwise the tap gate is reopened.
			String url = URL.OPTION_SUB + "prd_no=${prd_no}&opt_no1=${opt_no1}&opt_no2=${opt_no2}&opt_no3=${opt_no3}";
			HashMap contents = new HashMap();

			try {
				contents.put(Define.PRD_NO, prdNo);
				contents.put("opt_no1", map_selected.get(0));
				for (int i = 0; i < map_selected.size(); i++) {
					if (map_selected.get(i) == null) {
						contents.put("opt_no" + (i + 1), "");
					} else {
						contents.put("opt_no" + (i + 1), map_selected.get(i));
					}
				}
				if(is_mixed_opt) {
					DetailRequest.optionNextData(this, contents, url);
				} else {
					selectButtonsyncronized = true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Converts each raw entry to a string map; an entry that fails is logged and skipped. optNm
	 * ends up as the name from the last entry read. A vertical unit layout holding the title and
	 * button rows is appended to the container.
	 */
	void optionButtonSetting(ArrayList jArray, LinearLayout container) {
		ArrayList<HashMap<String, String>> arr_option = new ArrayList<HashMap<String, String>>();
		HashMap h_map = new HashMap();

		String optNm = null;
		int jsLen = jArray.size();

		for (int index = 0; index < jsLen; index++) {
			try {
				HashMap<String, String> dataMap = new HashMap<String, String>();
				HashMap mapTemp = (HashMap) jArray.get(index);
				String stckStatCd = "";
				if (mapTemp.containsKey("stckStatCd")) {
					stckStatCd = DataUtil.getString(mapTemp, "stckStatCd");
				}
				optNm = DataUtil.getString(mapTemp, "optNm");
				dataMap.put("optDtlNm", DataUtil.getString(mapTemp, "optDtlNm"));
				dataMap.put("text", DataUtil.getString(mapTemp, "optDtlNm"));
				dataMap.put("code", DataUtil.getString(mapTemp, "prdNo"));
				dataMap.put("prdNo", DataUtil.getString(mapTemp, "prdNo"));
				dataMap.put("optNo", DataUtil.getString(mapTemp, "optNo"));
				dataMap.put("stckStatCd", stckStatCd);
				dataMap.put("stckNo", DataUtil.getString(mapTemp, "stckNo"));
				arr_option.add(dataMap);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout layout_option_unit = new LinearLayout(this);
		layout_option_unit.setOrientation(LinearLayout.VERTICAL);
		layout_option_unit.setLayoutParams(params_layout);
		container.addView(layout_option_unit, container.getChildCount());
		
		try {
			HashMap contents = new HashMap();
			contents.put("optNm", optNm);

			/* Option Category Title */				
			HashMap property = ComponentManager.getInstance().getTemplateProperty("detail_putcart_option_title");
			CTextView category_title = (CTextView) ComponentManager.getInstance().createComponent(this, layout_option_unit, property, contents, this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			// Only the first step's title gets the template's firstTopmargin, and only when that
			// key exists.
			if(stepCnt == 0) {
				if(property.containsKey("firstTopmargin")) {
					params.topMargin = UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(DetailPutCartActivity.this), DataUtil.getString(property, "firstTopmargin"));
					params.bottomMargin = UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(DetailPutCartActivity.this), DataUtil.getString(property, "marginBottom"));
					category_title.setLayoutParams(params);
				}
			}
			
			/* Option Row Layout Background */				
			HashMap rowProperty = ComponentManager.getInstance().getTemplateProperty("detail_putcart_option_rowLayout");
			CSortableLayout layout_rowLayout = (CSortableLayout) ComponentManager.getInstance().createComponent(this, null, rowProperty, contents, this);

			ArrayList<Button> arr_unit = new ArrayList<Button>();
			
			/* Option Button */				
			property = ComponentManager.getInstance().getTemplateProperty("detail_putcart_option_select_button");
			for (int i = 0; i < arr_option.size(); i++) {
				CButton optionButton = (CButton) ComponentManager.getInstance().createComponent(this, null, property, contents, this);
				// The view ID is the parsed prdNo. A value that does not parse aborts the
				// remaining buttons and skips adding the group to arr_option_mid_btn.
				optionButton.setId(Integer.parseInt(arr_option.get(i).get("code")));
				int height_marginBottom = UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(DetailPutCartActivity.this), DataUtil.getString(property, "marginBottom"));

				// On the last option step, entries with stock status "02" become disabled, are
				// shown selected, and get a suffix line in their text.
				if(arr_option.get(i).get("stckStatCd").equals("02") && isLastOption()) {
					optionButton.setEnabled(false);
					optionButton.setSelected(true);
					optionButton.setText((String)arr_option.get(i).get("text") + "\n(售罄)");
					optionButton.setBackgroundResource(R.drawable.btn_box_white_selector);
				} else {
					optionButton.setEnabled(true);
					optionButton.setSelected(false);
					optionButton.setText((String)arr_option.get(i).get("text"));
					optionButton.setBackgroundResource(R.drawable.detail_putcart_btn_option);
				}
				
				HashMap<String, String> btn_info = new HashMap<String, String>();
				// Tag values are read back in onExecute and selectCheck; unitStepCnt advances once
				// per button.
				btn_info.put("step_number", String.valueOf(stepCnt));
				btn_info.put("step_mid_number", String.valueOf(midStepCnt));
				btn_info.put("step_unit_number", String.valueOf(unitStepCnt++));
				btn_info.put("optDtlNm", arr_option.get(i).get("optDtlNm"));
				btn_info.put("code", arr_option.get(i).get("code"));
				btn_info.put("text", arr_option.get(i).get("text"));
				btn_info.put("optNo", arr_option.get(i).get("optNo"));
				btn_info.put("prdNo", arr_option.get(i).get("prdNo"));
				btn_info.put("stckNo", arr_option.get(i).get("stckNo"));

				optionButton.setTag(btn_info);

				arr_unit.add(optionButton);
				
				int margin_button_total = UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(DetailPutCartActivity.this), DataUtil.getString(property, "margin_button_total"));
				// Each button takes a third of the device width minus the template margin, e.g.
				// (1080 - 60) / 3 = 340 px.
				int three_width = ((UIUtil.getDeviceWidth(this)-margin_button_total)/3);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(three_width, UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(DetailPutCartActivity.this), DataUtil.getString(property, "height")) );
				lp.bottomMargin = height_marginBottom;
				
				// Only the middle column gets side margins, which separate it from its neighbours.
				if(i%3 == 1) {
					int margin_extra = UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(DetailPutCartActivity.this), DataUtil.getString(property, "marginDefault"));
					lp.rightMargin = margin_extra;
					lp.leftMargin = margin_extra;
				}
				
				optionButton.setLayoutParams(lp);
				// The current row is appended after its third button or the group's last button,
				// and then a fresh row is created; the row made after the final flush stays
				// unused.
				layout_rowLayout.addView(optionButton);
				
				/* Three buttons per row */
				if (i%3 == 2 || i == arr_option.size()-1) {
					layout_option_unit.addView(layout_rowLayout);
					layout_rowLayout = (CSortableLayout) ComponentManager.getInstance().createComponent(this, null, rowProperty, contents, this);
				}
			}
			// Reset so the next group's tags count from 0.
			unitStepCnt = 0;
			arr_option_mid_btn.add(arr_unit);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears every button in one group so that at most one stays selected after the following
	 * toggle.
	 */
	void removeButtonSelected(int stepCnt, int childCnt) {
		ArrayList<Button> arr_btn = arr_option_btn.get(stepCnt).get(childCnt);
		for (int i = 0; i < arr_btn.size(); i++) {
			arr_btn.get(i).setSelected(false);
		}
	}

	/**
	 * Reads item_cnt from the passed contents; plus always adds one, while minus only acts above
	 * 1. The total is discount_price times the count, e.g. 19.99 × 3 gives "59.97". The local
	 * count shadows the field, which is not updated here.
	 */
	@SuppressLint("DefaultLocale")
	void updateItemCount(ComponentView componentView, Object execute, Object contents) {
		try {
			HashMap target = (HashMap) contents;
			int itemCount = DataUtil.getInt(target, "item_cnt" );

			if(execute.equals(EXECUTE_ITEM_COUNT_PLUS)) {
				itemCount += 1;
				target.put("item_cnt", itemCount);
				componentView.updateContents(target);
			}
			if(execute.equals(EXECUTE_ITEM_COUNT_MINUS) && itemCount > 1) {
				itemCount -= 1;
				target.put("item_cnt", itemCount);
				componentView.updateContents(target);
			}
			
			float  totalPrice = DataUtil.getFloat(target, "discount_price") * itemCount;
			String price = priceCalculate(totalPrice);
			
			target.put("total_price", price);
			totalPriceComponent.updateContents(target);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches count changes, option taps and buy/cart actions; it always returns false.
	 */
	@Override
	public boolean onExecute(ComponentView componentView, Object execute, Object contents) {

		/* 수량증가 */
		if (execute.equals(EXECUTE_ITEM_COUNT_PLUS) || execute.equals(EXECUTE_ITEM_COUNT_MINUS)) {
			updateItemCount(itemcountComponent, execute, contents);
		}
		/* 선택토글 */
		else if(execute.equals(EXECUTE_SELECTED_BUTTON)) {
			// Because the group is cleared first, tapping an already selected button leaves it
			// selected rather than deselecting it.
			if(selectButtonsyncronized) {
				selectButtonsyncronized = false;
				View child = (View) componentView;

				HashMap<String, String> btn_info = (HashMap) child.getTag();
				int step_number = Integer.parseInt(btn_info.get("step_number"));
				int step_mid_number = Integer.parseInt(btn_info.get("step_mid_number"));
				stckNo = DataUtil.getString(btn_info,"stckNo");

				removeButtonSelected(step_number, step_mid_number);
				if(child.isSelected()) {
					child.setSelected(false);
				} else {
					child.setSelected(true);
				}
				selectCheck(step_number);
			}
		}
		
		/* 장바구니 담기 */
		else if(execute.equals(EXECUTE_BUY) || execute.equals(EXECUTE_CART)) {
			// The "choose options" dialog is shown only when options exist; with opt_cnt 0, a
			// failing check does nothing.
			if(!isOptionCheck() || stckNo == null) {
				if(opt_cnt > 0) {
					SH_Dialog.SimpleDialog(this, getResources().getString(R.string.alert), option_select_message);
				}
			} else {
				// A new order starts only when no option check has run yet or the last one has
				// finished.
				if(optionCheckTask == null || optionCheckTask.getStatus() == AsyncTask.Status.FINISHED) {
					putCart();
				} else {
					SH_Dialog.SystemDialog(this, getResources().getString(R.string.api_err_not_ready));
				}
			}
		}

		return false;
	}
	
	/**
	 * Captures each component reference by ID as its contents are set; the item-count component
	 * also seeds the itemCount field.
	 */
	@Override
	public boolean onInterceptSetContents(ComponentView componentView, Object contents) {

		try
		{
			String id = componentView.getID();

			if(id != null )
			{
				/* 수량 */
				if (COMPONENT_NAME_ITEM_COUNT_TEXT.equals(id)) {
					itemcountComponent = componentView;
					if (contents instanceof HashMap) {
						HashMap componentContents = (HashMap) contents;
						int cnt = DataUtil.getInt(componentContents, "item_cnt" );
						itemCount = cnt;
					}
				}
				/* 총금액 */
				else if (COMPONENT_NAME_TOTAL_PRICE.equals(id)) {
					totalPriceComponent = componentView;
				}
				/* 옵션 레이아웃 */
				else if (COMPONENT_NAME_OPTION_LAYOUT.equals(id)) {
					layout_optionContents = (CSortableLayout) componentView;
				}
				/* 옵션 하단 레이아웃 */
				else if (COMPONENT_NAME_OPTION_BOTTOM_LAYOUT.equals(id)) {
					bottomLayoutComponent = componentView;
				}
				/* 장바구니 숫자 */
				else if (COMPONENT_NAME_CART_COUNT.equals(id)) {
					cartCountComponent = componentView;
				}
				/* 딤화면 */
				else if ("detailputcart_dimth".equals(id)) {
					// The dim view is assigned and faded in only after enter_animation_delay, so
					// finish removes this callback if the screen closes first.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dimth = (View) componentView;
							dimth.setVisibility(View.VISIBLE);
							AnimationUtil.fadeIn(dimth, enter_animation_duration);
						}
					}, enter_animation_delay);
				} 
			}
		}
		catch (Throwable ex)
		{
			ex.printStackTrace();
		}

		// The superclass still processes every component after capture.
		return super.onInterceptSetContents(componentView, contents);
	}
}
