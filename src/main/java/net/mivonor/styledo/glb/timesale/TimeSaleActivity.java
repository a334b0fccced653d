/*
 * Runs a time-sale screen. It finds the countdown container and the sale list among its named
 * components, and reads the countdown executes, an impression cutoff and a day suffix from the
 * main component properties. The first contents that carry header data build a TimeAnimationView
 * countdown from that header's end_dt. The view's start and stop callbacks become ComponentManager
 * executes, and the execute_countdown_start, stop and reset strings that reach onExecute rebuild,
 * stop or reset the view. Item and header-layout content maps gain an enddt_long value in epoch
 * millis before binding, and scrolling together with row binding decides when a per-item
 * impression log is sent.
 */
package net.mivonor.styledo.glb.timesale;

import GalteMex.SH_Log;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.mivonor.components.CListView;
import net.mivonor.components.CSortableLayout;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.DataUtil;

public class TimeSaleActivity extends BaseActivity implements AbsListView.OnScrollListener, CListView.ListViewEventListener{
	
	/**
	 * Container that receives the countdown view, cast to CSortableLayout whenever a view is
	 * added.
	 */
	ComponentView componentView_count_down;
	ComponentView componentView_listView;

	private final String TIME_SALE_HEADER = "time_sale_header";	//타임세일 헤드
	private final String TIME_SALE_ITEM = "time_sale_item";		//타임세일 아이템
	private final String TIME_SALE_LISTVIEW = "time_sale_listview"; //리스트뷰
	private final String TIMESALE_HEADER_DATA = "timesale_header_data";	//타임헤더 
	
	//listViewHeader Widgets
	private final String TIME_SALE_LISTVIEW_HEADER_MAIN_LAYOUT = "time_sale_listview_header_main_layout";			//리스트뷰 헤더 메인
	private final String TIME_SALE_LISTVIEW_HEADER_COUNTDOWN_LAYOUT = "time_sale_listview_header_countdown_layout";	//카운트다운 레이아웃
	
	private final String TIME_SALE_DAY_SUFFIX_KEY = "day_suffix_key";
	private final String FIRST_VISIBLE_ITEM_CUTLINE_POSITION = "firstVisibleItemCutLinePosition";
	
	/**
	 * Raw execute values from the main properties, passed unchanged to ComponentManager.execute
	 * when the countdown view reports that it started or stopped.
	 */
	private Object execute_countdown_start, execute_countdown_stop;
	
	 /**
	  * Current countdown view; onExecute removes it from its parent before adding a replacement,
	  * and onStop and the stop and reset executes act on whichever one is current.
	  */
	 TimeAnimationView timeCountView;
	/**
	 * Created once together with the header countdown and reused by every replacement view, so the
	 * callbacks stay the same.
	 */
	TimeAnimationView.TimeCountViewListener timeCountViewListener;
	String end_dt, day_suffix;
	/**
	 * Set by createTimeCountView and only checked for null here, so the header countdown is built
	 * from contents just once.
	 */
	String start_dt;
	/**
	 * Written by onScroll and compared with cutline_position to unlock the row 0 impression log.
	 */
	int firstVisibleItemPosition =0;
	int cutline_position = 0;
	/**
	 * Once set to true it is never cleared while the activity lives.
	 */
	boolean firstItemLogState = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slides in from the right, matching the reverse transition in finish.
		overridePendingTransition(R.anim.right_enter,R.anim.fade_out);
		
		// 타임라인 하단에 widget
		/**
		 * countDown
		 */
		ComponentView componentView  = getNamedComponent(TIME_SALE_LISTVIEW_HEADER_COUNTDOWN_LAYOUT);
		// Any failure below is printed and swallowed, which leaves the affected fields at null or
		// 0, and later casts of those fields then fail inside their own catch blocks.
		try {
			if(null != componentView){
				componentView_count_down = componentView;
			}
			
			/* 리스트뷰 */
			componentView  = getNamedComponent(TIME_SALE_LISTVIEW);
			if(null != componentView){
				// Registering here routes this list's scroll and bind events to onScroll and
				// onGetSectionItemView.
				componentView_listView = componentView;
				((CListView)componentView_listView).setScrollListener(this);
				((CListView)componentView_listView).setListViewEventListener(this);
			}
			
			//main properties
			HashMap timeSaleProperties = getMainComponentProperties();
			
			 if(null != timeSaleProperties){
				 if(timeSaleProperties.size() > 0){
					execute_countdown_start  = DataUtil.getString(timeSaleProperties, "execute_countdown_start");
					execute_countdown_stop  = DataUtil.getString(timeSaleProperties, "execute_countdown_stop");
					cutline_position = DataUtil.getInt(timeSaleProperties, FIRST_VISIBLE_ITEM_CUTLINE_POSITION);
					// Falls back to "天" when the property is absent.
					day_suffix = DataUtil.getString(timeSaleProperties, TIME_SALE_DAY_SUFFIX_KEY, "天");
				 }
			 }
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean onInterceptSetContents(ComponentView view, Object contents) {
		try {
			if(start_dt == null){
				HashMap mapContents = (HashMap) contents;
			
				if(null != contents){
					// Only contents that carry header data create the countdown; other contents
					// pass through until one does.
					if(mapContents.containsKey(TIMESALE_HEADER_DATA)){
						HashMap timesale_headerData = (HashMap) mapContents.get(TIMESALE_HEADER_DATA);
						timeCountView = createTimeCountView(String.valueOf(timesale_headerData.get("end_dt")));
						//add ComponentView
						((CSortableLayout)componentView_count_down).addView(timeCountView);
						
						// The assignment keeps the listener in a field so that onExecute can
						// attach it to the replacement views.
						timeCountView.setTimeCountViewListener(timeCountViewListener = new TimeAnimationView.TimeCountViewListener() {
							
							@Override
							public void countDownStop() {
								ComponentManager.getInstance().execute(TimeSaleActivity.this, getMainComponent(), execute_countdown_stop, null);
							}
							
							@Override
							public void countDownStart() {
								ComponentManager.getInstance().execute(TimeSaleActivity.this, getMainComponent(), execute_countdown_start, null);
							}
							
							@Override
							public void countDownPreStart() {
							}
						});
					}
				}
				
			}
			
			
			
			// Both item rows and the header main layout need the end time as a number.
			if(view.getName().equals(TIME_SALE_ITEM) || view.getName().equals(TIME_SALE_LISTVIEW_HEADER_MAIN_LAYOUT)){
			    if(contents != null){
			    	//정각 add time millis
			    	HashMap map = (HashMap) contents;
			    	
			    	// The map is changed in place, so super and the bound view see enddt_long; a
			    	// missing end_dt becomes the text "null", which fails to parse, so the value
			    	// is 0.
			    	long enddt_long = dateToTimeMillis(String.valueOf(map.get("end_dt")));
			    	((HashMap)contents).put("enddt_long", enddt_long);
			    }
			}
			
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The parent's handling always runs, whether or not anything above failed.
		return super.onInterceptSetContents(view, contents);
	}
	
	@Override
	public boolean onExecute(ComponentView view, Object execute,
			Object contents) {
			
		if(execute instanceof String){
			if("execute_countdown_start".equals(execute)){
				if(timeCountView != null){
					if(timeCountView.getParent() != null){
						ViewGroup parent = ((ViewGroup)timeCountView.getParent());
						parent.removeView(timeCountView);
					}
					
					// Expects contents to be a map holding a sale_list; only the first entry's
					// end_dt sets the new deadline, and an empty list leaves no countdown shown.
					ArrayList arr  = (ArrayList) ((HashMap)contents).get("sale_list");
					
					if(arr.size() > 0){
						String end_dt =  String.valueOf(((HashMap)arr.get(0)).get("end_dt"));
						
						timeCountView = createTimeCountView(end_dt);
						
						((CSortableLayout)componentView_count_down).addView(timeCountView);
						// The new view gets the header's listener, so the start and stop executes still run.
						timeCountView.setTimeCountViewListener(timeCountViewListener);
					
						// Unlike the header view, the replacement starts counting as soon as it is
						// attached.
						timeCountView.startCountDonw();
					}
				
				
				}
			}
			
			// Stop and reset act on the current view in place and do not replace it.
			if("execute_countdown_stop".equals(execute)){
				if(timeCountView != null){
					timeCountView.stopCountDown();
				}
			}
			
			if("execute_countdown_reset".equals(execute)){
				if(timeCountView !=null){
					timeCountView.resetCountDown();
				}
			}
			
		}
		
		// The parent still handles every execute, including the three strings handled here.
		return super.onExecute(view, execute, contents);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stops the ticking when the screen is no longer visible; nothing in this class restarts
		// it.
		if(timeCountView != null){
			timeCountView.stopCountDown();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that this exit animation is used when the screen closes.
		overridePendingTransition(R.anim.fade_in,R.anim.right_exit);
	}
	
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			// Only recorded here; the value takes effect the next time a row is bound.
			firstVisibleItemPosition =  firstVisibleItem;
	}


	@Override
	public void onPreNotifyDataSetChanged(CListView parent) {
		
	}



	@Override
	public void onGetSectionItemView(int section, int row, CListView parent,
			View itemContainer, View itemView, Object objItem) {
		// Row 0 is logged only after the list has once scrolled past the cutoff. For example, with
		// cutline_position 3, the flag is set when a later row is bound while the first visible
		// position is 4 or more, and row 0 is logged whenever it is bound after that.
		if(row == 0){
			if(firstItemLogState){
				HashMap contents = (HashMap) objItem;
				String log_url = URL.TIMESALE_ITEM_IMPRESSION + contents.get("tno");
				SH_Log.sendLog(TimeSaleActivity.this, log_url);
			}
		}else{
			// Every other row sends an impression each time it is bound, using the URL prefix
			// followed by the item's tno.
			HashMap contents = (HashMap) objItem;
			String log_url = URL.TIMESALE_ITEM_IMPRESSION + contents.get("tno");
			SH_Log.sendLog(TimeSaleActivity.this, log_url);
			if(firstVisibleItemPosition > cutline_position){
				firstItemLogState = true;
			}
		}
		
	}
	
	//create TimeAnimationView
	private TimeAnimationView createTimeCountView(String end_dt){
		TimeAnimationView view = null;
		view = TimeAnimationView.defaultSetting(TimeSaleActivity.this);
	
		// Records the time of creation as text; within this class it serves only as the marker
		// that a countdown exists.
		start_dt = String.valueOf(System.currentTimeMillis());
		
		view.setStartDateEndDate(String.valueOf(end_dt));
		// Passes on the suffix read in onCreate, or null when no properties were read.
		view.setDaySuffix(day_suffix);
		return view;
	}
	
	
	//e.g. '2016062516' -> millis (padded with zeros to yyyyMMddHHmmss)
	public long dateToTimeMillis(String date){
		long mills =0;
		
		 // Right-pads shorter input with zeros, so hour-only input such as 2016062516 means
		 // 16:00:00. Input longer than 14 characters gives a negative count, and the loop adds
		 // nothing.
		 if(date.length() != 14){
			 int length = 14 - date.length();
			 for (int i = 0; i < length; i++) {
				date = date + "0";
			}
		 }
		 
		 DateFormat formatter ; 
		 Date dates;
		 try {
			// Parsed in the device's default time zone.
			formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			dates = (Date) formatter.parse(date); 
			mills = dates.getTime();
		} catch (Throwable e) {
			// Any parse failure returns 0.
			e.printStackTrace();
		}
		 
		return mills;
	}
}
