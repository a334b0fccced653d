/*
 * Shows a countdown as rows of digit cells whose numbers slide upward when they change. Setters
 * store styling and the field pattern. startCountDonw rebuilds the cells through typeSetting,
 * parses the time string into the day_base, hour_base, min_base and sec_base counters, and posts a
 * start or end message to a Handler. The start message takes off one second and sends a tick that
 * reposts itself every timeDuration milliseconds until all parts reach zero. Each tick goes
 * through updateContents, which splits values into tens and ones and hands them to timeUpdate or
 * secondLineUpdateForSecond.
 */
package net.mivonor.styledo.glb.timesale;

import GalteMex.Slog;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.mivonor.styledo.glb.R;
import net.mivonor.util.UIUtil;

/**
 * The view is its own container: each cell is a FrameLayout child holding TextViews that are moved
 * with translationY.
 */
public class TimeAnimationView extends LinearLayout{

	/**
	 * Read by typeSetting to build cells and by startCountDonw and updateContents to pick fields;
	 * while it is null, startCountDonw builds no cells.
	 */
	String disp_type = null; // dd-hh-mm-ss // hh-mm-ss // mm-ss // ss // dd-hh // hh-mm // dd-hh-mm
	/**
	 * Parts joined by "-", read by startCountDonw in the order of disp_type; for "ss" the whole
	 * string must be a single number.
	 */
	String time;
	private float mTextWidth;
	private float mTextHeight;
	private TextPaint mTextPaint;
	/**
	 * Last digit shown per cell key, so timeUpdate animates only when a digit changes; typeSetting
	 * recreates it.
	 */
	HashMap<String, Integer> pretimeMap;
	/**
	 * Cell layouts keyed by field name plus "_f" for the tens cell or "_s" for the ones cell, e.g.
	 * "mm_f" and "mm_s".
	 */
	HashMap<String, FrameLayout> layoutMap;
	/**
	 * The tick checks this and calls stopCountDown instead of posting the next tick.
	 */
	boolean stopTimeFlag;
	TimeCountViewListener listener;
	/**
	 * setTextHeight sets these three together, and startCountDonw sets them from the measured
	 * height; marginTop is also the distance a digit slides.
	 */
	int textview_height = 0;
	int marginTop = 0;
	int parentViewHight = 0;
	/**
	 * Remaining countdown parts; the tick derives minutes and seconds from min_base and mainTime,
	 * not from sec_base.
	 */
	int hour_base,min_base,sec_base ;
	/**
	 * Milliseconds: ani_duration is the length of each slide, timeDuration the gap between ticks.
	 */
	int ani_duration = 500, timeDuration = 1000;
	int day_base;
	int text_Align;
	int text_color;
	int text_size;
	int divider_resouceId, resourceId;
	int divider_width, divider_height, divider_top, divider_right, divider_bottom, divider_left;
	int offset;
	/**
	 * Seconds counted down from min_base:59; a tick shows min_base - mainTime/60 minutes and 59 -
	 * mainTime%60 seconds, e.g. mainTime 31 shows min_base:28.
	 */
	int mainTime = 0;
	/**
	 * Its parity picks which of the two seconds-ones views slides in next.
	 */
	int layoutChangeCount = 0;
	boolean boldState;
	int text_day_color;
	int text_day_size;
	int text_day_offset;
	/**
	 * Appended after the day count in each day text view.
	 */
	String day_suffix;
	/**
	 * Kept by the one-argument setStartDateEndDate so restart can recompute the remaining time
	 * from the current clock.
	 */
	String str_enddate;
	
	/**
	 * While set, the handler drops each message without reposting, so the tick chain ends.
	 */
	boolean isDettached;

	/**
	 * Created by initHandler on each start and set to null by stopCountDown, which also discards
	 * its pending messages.
	 */
	Handler handler;
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isDettached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isDettached = true;
		// After detaching, callbacks such as countDownStop reach nobody until a listener is set
		// again.
		listener = null;
	}
	
	/**
	 * Called by startCountDonw before the rebuild and after the first message is posted, and by
	 * stopCountDown.
	 */
	public interface TimeCountViewListener{
		public void countDownPreStart();
		public void countDownStart();
		public void countDownStop();
	}

	public static TimeAnimationView defaultSetting(Context context){
		TimeAnimationView timeCountView = new TimeAnimationView(context);
		// This runs first, so its cells use the constructor defaults; startCountDonw rebuilds them
		// with the height, offset and divider set below.
		timeCountView.setTextDispType("dd-hh-mm-ss");
		float density = UIUtil.getDensity(context);
		timeCountView.setTextViewOffset(UIUtil.getPxSizeFromProperty(context, density, "4")); 	          	
		timeCountView.setTextBackgroudResource(R.drawable.timesale_box_clock);
		timeCountView.setTextSize(17);
		timeCountView.setTextColor(Color.WHITE);
		timeCountView.setTextAlign(Gravity.CENTER);
		timeCountView.setTextHeight(UIUtil.getPxSizeFromProperty(context, density, "54"));
		timeCountView.setTextDayColor(UIUtil.parseColor("525256"));
		timeCountView.setTextDaySize(15);
		timeCountView.setTextDayOffset(UIUtil.getPxSizeFromProperty(context, density, "12"));
		timeCountView.setDateDividerDrawalbe(R.drawable.timesale_dot, UIUtil.getPxSizeFromProperty(context, density, "14"), UIUtil.getPxSizeFromProperty(context, density, "54"), "0 0 0 0");
		return timeCountView;
	}

	/** Default **/
	/* * @param context : Parent View Context */
	public TimeAnimationView(Context context) {
		super(context);
		// disp_type is still null here, so no cells exist until setTextDispType is called.
		init(null, 0, disp_type);
	}
	/** Layout **/
	/**@param context : Parent View Context
	 * @param attrs : .xml contents*/
	public TimeAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0, disp_type);
	}
	/** Layout **/
	/**@param context : Parent View Context
	 * @param attrs : .xml contents
	 * @param defStyle :  style(not used)*/
	public TimeAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle, disp_type);
	}
	/** By Java **/
	/* * @param context : Parent View Context
	 * * @param dispType : time progress type(Date Type)*/
	public TimeAnimationView(Context context, String dispType) {
		super(context);
		// The pattern is stored, but init does not build cells; typeSetting first runs in
		// startCountDonw.
		disp_type = dispType;
		init(null, 0, disp_type);
	}
	
	public static enum Type{
		Default,
	}
	
	/**
	 * attrs, defStyle and the disp_type argument are not read; only orientation and divider
	 * defaults are set, and divider margins stay zero.
	 */
	private void init(AttributeSet attrs, int defStyle, String disp_type) {
		setOrientation(HORIZONTAL);
		divider_resouceId = 0;
		resourceId = 0;
		divider_height = LinearLayout.LayoutParams.WRAP_CONTENT;
		divider_width = LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	// number background resource
	public void setTextBackgroudResource(int _resourceId){
		resourceId = _resourceId;
	}
	
	// progress type setting
	public void setTextDispType(String _disp_type){
		// Each call builds and appends a new set of cells and replaces both maps; children from
		// earlier calls remain until startCountDonw removes all views.
		disp_type = _disp_type;
		typeSetting(disp_type);
	}

	// number color
	public void setTextColor(int _text_color){
		text_color = _text_color;
	}

	// number size
	public void setTextSize(int _text_Size){
		text_size = _text_Size;
	}

	//number align
	public void setTextAlign(int _text_Align){
		text_Align = _text_Align;
	}

	// between number layout
	public void setTextViewOffset(int _offset){
		offset = _offset;
	}

	// number textstyle
	public void setTextBoldType(boolean _boldState){
		boldState = _boldState;
	}

	// time value ex ) dd-hh-mm-ss, ss
	public void setTime(String _time){
		time = _time;
	}

	// day string color
	public void setTextDayColor(int _text_day_color){
		text_day_color = _text_day_color;
	}

	// daystring size
	public void setTextDaySize(int _text_day_size){
		text_day_size = _text_day_size;
	}

	// hour
	public void setHour(int hour){
		// Counters set directly are overwritten by startCountDonw for each field that disp_type
		// names, whenever time is set.
		hour_base = hour;
	}
	// min
	public void setMinute(int min){
		min_base = min;
	}

	// sec
	public void setSecond(int sec){
		sec_base = sec;
	}

	// day
	public void setDay(int day){
		day_base = day;
	}

	// animation duration
	public void setAniDuration(int ani_time ){
		// timeUpdate also waits twice this long before sliding, so a tens or hour change completes
		// 3 x ani_duration after it starts, e.g. 1500 ms at the default 500.
		ani_duration = ani_time;
	}

	// time change duration
	public void setTimeDuration(int dur_time){
		timeDuration = dur_time;
	}

	// number layout height
	public void setTextHeight(int _textheight){
		// One value serves as cell height, text view height and slide distance.
		parentViewHight = _textheight;
		textview_height = _textheight;
		marginTop = _textheight;
	}

	// margin right of the day text layout
	public void setTextDayOffset(int _offset){
		text_day_offset = _offset;
	}

	// daystring
	public void setDaySuffix(String suffix){
		day_suffix = suffix;
	}
	
	// divider, margin = "top right bottom left"
	public void setDateDividerDrawalbe( int _resourceId,int _width, int _height, String _margin){
		// Stored values apply at the next typeSetting; margins are used as pixels in the divider's
		// LayoutParams.
		divider_resouceId = _resourceId;
		divider_width = _width;
		divider_height = _height;
		try{
			// Expects four space-separated integers in top, right, bottom, left order; a parse
			// error stops at the failing part and keeps the margins already read, e.g. "3 4" sets
			// top 3 and right 4, then fails on the third.
			String[] margin = _margin.trim().split(" ");		
			divider_top = Integer.parseInt(margin[0]);
			divider_right = Integer.parseInt(margin[1]);
			divider_bottom = Integer.parseInt(margin[2]);
			divider_left = Integer.parseInt(margin[3]);
		} catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	// event listener
	public void setTimeCountViewListener( TimeCountViewListener _listener){
		listener = _listener;
	}
	
	/**
	 * time string valid check
	 */
	private boolean isValidType(String disp_type){
		// Accepts exactly the seven patterns that typeSetting and startCountDonw handle.
		switch(disp_type){
		case "dd-hh-mm-ss" :
		case "hh-mm-ss" :
		case "mm-ss" :
		case "ss" :
		case "dd-hh" :
		case "hh-mm" :
		case "dd-hh-mm" :
			return true;
		}
		return false;
	}
	
	/**
	 * display by typeString
	 */
	private void typeSetting(String disp_type){
		// Other strings build nothing and leave both maps as they were.
		if(isValidType(disp_type)){
			// Field names come from splitting the pattern, e.g. "hh-mm-ss" gives hh, mm and ss,
			// and each gets a tens cell and a ones cell.
			String type[] = disp_type.split("-");
			pretimeMap = new HashMap<>(type.length);
			layoutMap = new HashMap<>(type.length);

			// One LayoutParams object is shared by every divider image.
			LinearLayout.LayoutParams params_divider = new LinearLayout.LayoutParams(divider_width, divider_height);
			params_divider.topMargin = divider_top;
			params_divider.rightMargin = divider_right;
			params_divider.bottomMargin = divider_bottom;
			params_divider.leftMargin = divider_left;
			for(String type_name : type){
				// Cells take the height current at this call; startCountDonw sets it from the
				// measured height before calling here.
				LinearLayout.LayoutParams params_firstlayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, parentViewHight);
				LinearLayout.LayoutParams params_secondlayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, parentViewHight);
				params_firstlayout.rightMargin = offset;
				params_secondlayout.rightMargin = offset;
				
				FrameLayout firstLayout = new FrameLayout(getContext());
				FrameLayout secondLayout = new FrameLayout(getContext());
				ImageView imageView = new ImageView(getContext());

				addView(firstLayout);
				addView(secondLayout);

				// A divider follows every field but the last; comparing names is enough because
				// the pattern names are distinct.
				if(divider_resouceId != 0 && !type_name.equals(type[type.length-1])){
					imageView.setLayoutParams(params_divider);
					imageView.setBackgroundResource(divider_resouceId);
					addView(imageView);
					
					// With a divider, the ones cell drops its right margin because spacing comes
					// from the divider margins; the day cell keeps text_day_offset instead.
					if(type_name.contains("dd")){
						params_secondlayout.rightMargin = text_day_offset;
					} else {
						params_secondlayout.rightMargin = 0;
					}
				}


				firstLayout.setLayoutParams(params_firstlayout);
				secondLayout.setLayoutParams(params_secondlayout);

				layoutMap.put(type_name+"_f", firstLayout);
				layoutMap.put(type_name+"_s", secondLayout);
				// The day field shows the whole day count with day_suffix in the second layout,
				// so its first layout and its divider are hidden.
				if(type_name.contains("dd")){
					firstLayout.setVisibility(View.GONE);
					imageView.setVisibility(View.GONE);
				}
			}	
		}
	}
	
	/**
	 * Start date() ~ End date() setting (Case By)
	 * @param startDate (YYYYMMDDHHMMSS)
	 * @param endDate (YYYYMMDDHHMMSS)
	 */
	public void setStartDateEndDate(String startDate, String endDate){
		try{
			long startTimeMillis = dateToTimeMillis(startDate);
			long endTimeMillis = dateToTimeMillis(endDate);
			// This Calendar only feeds the log line below and plays no part in the count.
			Calendar cal = Calendar.getInstance();
			Date formatTime = new Date(endTimeMillis - startTimeMillis);
			cal.setTime(formatTime);
			
			Slog.e("time start = "+startDate);
			Slog.e("time end = "+endDate);
			
			Slog.e("time day = "+cal.get(Calendar.DAY_OF_MONTH) + " // time hour = "+cal.get(Calendar.HOUR_OF_DAY)+" // time min = "+cal.get(Calendar.MINUTE) + " // time sec = "+cal.get(Calendar.SECOND));

			// Parts come from whole seconds between the dates, e.g. 3725 s gives "0-1-2-5"; unlike
			// the one-argument form, an end before the start is not clamped, so the parts come out
			// negative.
			long diffSec = (endTimeMillis - startTimeMillis)/1000;
			setTime(diffSec/(24*60*60)+"-"+(diffSec%(24*60*60))/(60*60)+"-"+(diffSec%(60*60))/60+"-"+diffSec%60);
		} catch(Throwable e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Start date(now) ~ End date() setting(Case 2)
	 * @param endDate (YYYYMMDDHHMMSS)
	 */
	public void setStartDateEndDate(String endDate){
		try{
			str_enddate = endDate;
			long startTimeMillis = System.currentTimeMillis();
			long endTimeMillis = dateToTimeMillis(endDate);
	        // dateToTimeMillis pads a short end date such as yyyyMMdd to that day's 00:00:00.
	        // Taking off one second makes the count end at 23:59:59 of the previous day.
	        if(endDate.length() != 14){
	        	endTimeMillis = endTimeMillis-1000;
	        }
			Calendar cal = Calendar.getInstance();
			
			// Whole seconds to the end are split into parts, e.g. 90061 s gives 1 day, 1 hour, 1
			// minute, 1 second. Once the end has passed, all parts are zero.
			long diffSec = (endTimeMillis - startTimeMillis)/1000;
			if(diffSec < 0){
				diffSec = 0;
			}
			long remain_day = diffSec/(24*60*60);
			long remain_hour = (diffSec - (remain_day *(24*60*60)))/(60*60);
			long remain_min = (diffSec - (remain_day *(24*60*60)) - (remain_hour * (60*60)))/60;
			long remain_sec = diffSec - (remain_day *(24*60*60)) - (remain_hour * (60*60)) - (remain_min*60);
			
			// As in the two-argument form, this Calendar only feeds the log.
			Date formatTime = new Date(diffSec);
			cal.setTime(formatTime);
			
			Slog.e("time start = "+startTimeMillis);
			Slog.e("time end = "+endDate);
			
			Slog.e("time day = "+cal.get(Calendar.DAY_OF_MONTH) + " // time hour = "+cal.get(Calendar.HOUR_OF_DAY)+" // time min = "+cal.get(Calendar.MINUTE) + " // time sec = "+cal.get(Calendar.SECOND));
			setTime(remain_day+"-"+remain_hour+"-"+remain_min+"-"+remain_sec);
		} catch(Throwable e){
			e.printStackTrace();
		}
		
	}
	
	public long dateToTimeMillis(String date){
		// 0 doubles as the result when parsing fails.
		long timeMillis = 0;
		Date time;
		// pad short dates with zeros up to yyyyMMddHHmmss
		if(date.length() != 14){
			// Strings longer than 14 characters go to the parser unchanged.
			int temp = 14 - date.length();
			for(int i = 0; i < temp; i++){
				date+="0";
			}
		}
		try{
			// SimpleDateFormat parses in the device's default time zone.
			DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			time = formatter.parse(date);
			timeMillis = time.getTime();
		} catch(Throwable e){
			e.printStackTrace();
			return timeMillis;
		}
		return timeMillis;
	}
	
	public String millisToDate(long timeMillis, String formatString){
		// Formats in the device's default time zone and locale, using the given SimpleDateFormat
		// pattern.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);
		DateFormat formatter = new SimpleDateFormat(formatString);
		String string = formatter.format(cal.getTime());
		return string;
	}
	
	/**
	 * Start time out -> progress
	 */
	public void startCountDonw(){
		// Called before any rebuild, so the old cells are still in place when the listener runs.
		if(listener != null)
			listener.countDownPreStart();
		
		// layoutMap stays null until typeSetting first runs, which happens below when
		// setTextDispType was not called before the first start.
		if(layoutMap != null && layoutMap.size() != 0){
			removeAllViews();
			// A running count is stopped only by dropping its handler's messages; stopCountDown is
			// not called, so countDownStop does not fire here.
			stopTimeFlag = true;
			if(handler != null){
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}
		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the UI thread.
		initHandler();

		// Once the view is laid out, the measured height replaces the setTextHeight value for
		// cells, text views and slide distance.
		if(getHeight() != 0 && getHeight() != -1){
			parentViewHight = getHeight();
			textview_height = parentViewHight;
			marginTop = textview_height;
		}
		
		if(disp_type != null){
			typeSetting(disp_type);
		}
		
		// Every cell except the day cells gets the number background.
		Iterator<Map.Entry<String, FrameLayout>> layoutIt = layoutMap.entrySet().iterator();
		while(layoutIt.hasNext()){
			Map.Entry<String, FrameLayout> temp = layoutIt.next();
			if(!temp.getKey().contains("dd")){
				FrameLayout layout = temp.getValue();
				if( layout != null){
					layout.setBackgroundResource(resourceId);
				}
			}
		}
		
		try{
			if(time != null){
				// Each pattern reads the leading parts in order, so the part count should match,
				// e.g. "hh-mm-ss" with "1-2-3-4" reads 1 h 2 min 3 s.
				String settingTime[] = time.split("-");
				if(disp_type.equals("dd-hh-mm-ss")){
					setDay(Integer.parseInt(settingTime[0]));
					setHour(Integer.parseInt(settingTime[1]));
					setMinute(Integer.parseInt(settingTime[2]));
					setSecond(Integer.parseInt(settingTime[3]));
				} else if(disp_type.equals("hh-mm-ss")){
					setHour(Integer.parseInt(settingTime[0]));
					setMinute(Integer.parseInt(settingTime[1]));
					setSecond(Integer.parseInt(settingTime[2]));
				} else if(disp_type.equals("mm-ss")){
					setMinute(Integer.parseInt(settingTime[0]));
					setSecond(Integer.parseInt(settingTime[1]));
				} else if(disp_type.equals("ss")){
					setSecond(Integer.parseInt(time));
				} else if(disp_type.equals("dd-hh")){
					setDay(Integer.parseInt(settingTime[0]));
					setHour(Integer.parseInt(settingTime[1]));
				} else if(disp_type.equals("hh-mm")){
					setHour(Integer.parseInt(settingTime[0]));
					setMinute(Integer.parseInt(settingTime[1]));
				} else if(disp_type.equals("dd-hh-mm")){
					setDay(Integer.parseInt(settingTime[0]));
					setHour(Integer.parseInt(settingTime[1]));
					setMinute(Integer.parseInt(settingTime[2]));
				} else {
					// Only a pattern outside the seven reaches here; it returns before posting any
					// message or calling countDownStart.
					return;
				}
			}
		} catch(Throwable e){
			// A malformed part sets all four counters to zero, so the end message below shows
			// zeros and stops.
			e.printStackTrace();
			setDay(0);
			setHour(0);
			setMinute(0);
			setSecond(0);
		}

		// When all parts are zero, message 2 (end) is posted at once; otherwise message 1 (start)
		// is posted.
		if(day_base == 0 && hour_base == 0 && min_base == 0 && sec_base == 0 ){
			stopTimeFlag = true;
			if(handler != null)
				handler.sendEmptyMessage(2);
		} else {
			stopTimeFlag = false;
			if(handler != null)
				handler.sendEmptyMessage(1);
			// Messages run later on the Looper, so this runs before message 1 does. E.g. sec_base
			// 30 gives 30, the start message raises it to 31, and the first tick shows
			// min_base:28.
			if(sec_base != 0){
				mainTime = 60 - sec_base;
			}
		}
		if(listener != null)
			listener.countDownStart();
	}
	
	/**
	 * time restart	
	 */
	public void restart(){
		// Recomputes from str_enddate and the current clock, so an earlier call of the
		// one-argument setStartDateEndDate is needed.
		removeAllViews();
		setStartDateEndDate(str_enddate);
		startCountDonw();
	}
	
	public void resetCountDown(){
		removeAllViews();
		// Zero in every field leads to the end path; with "ss" this string fails to parse as one
		// number, and the catch sets the same zeros.
		setTime("0-0-0-0");
		startCountDonw();
	}
	
	/**
	 * Stop count down	
	 */
	public void stopCountDown(){
		// Reached from the tick when stopTimeFlag is set and from the end message, so
		// countDownStop fires from either path.
		stopTimeFlag = true;
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(listener != null)
			listener.countDownStop();
	}
	
	/**
	 * TextView Setting	
	 */
	public void SettingTextView(TextView textview){
		// Shows the whole time string rather than a digit and leaves the typeface unchanged; the
		// digit cells use the int overload.
		textview.setText(String.valueOf(time));
		textview.setTextColor(text_color);
		textview.setGravity(text_Align);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP
                , UIUtil.getScaledFontSize(getContext(), text_size));		
	}
	
	/**
	 * Applies the shared digit style; for day cells, callers then overwrite the text, color and
	 * size.
	 */
	public void SettingTextView(TextView textview, int time){
		textview.setText(String.valueOf(time));
		textview.setTextColor(text_color);
		textview.setGravity(text_Align);
		textview.setTextSize(TypedValue.COMPLEX_UNIT_SP
                , UIUtil.getScaledFontSize(getContext(), text_size));		
		if(boldState){
			textview.setTypeface(Typeface.DEFAULT_BOLD);
		} else {
			textview.setTypeface(Typeface.DEFAULT);
		}
	}
	
	private void initHandler(){
		// Message 0 is a tick, 1 is the start, and any other value (2 in this code) is the end.
		handler = new Handler(){
		
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Returning without reposting ends the tick chain, and attaching again does not
				// resume it.
				if(isDettached)
					return;
				try{
					HashMap<String, Integer> timemap;
						switch (msg.what) {
						case 0 :	// time tick
							// Minutes and seconds come from mainTime, e.g. min_base 4 and mainTime
							// 65 give 3:54.
							int day_temp = day_base;
							int hour_temp = hour_base;
							int min_temp = min_base- mainTime/60;
							int sec_temp = 60 - (mainTime%60)-1;							
							updateContents(day_temp, hour_temp, min_temp, sec_temp);
							timemap = new HashMap<>();
							timemap.put("day", day_temp);
							timemap.put("hour", hour_temp);
							timemap.put("min", min_temp);
							timemap.put("sec", sec_temp);
							
							if(day_temp == 0 && hour_temp == 0 && min_temp == 0 && sec_temp == 0){ 
								// At all zeros, the end message follows one interval later, shows
								// the final zeros and stops.
								sendEmptyMessageDelayed(2, timeDuration);	    // 작업 종료 확인
							} else {
								if(stopTimeFlag){
									stopCountDown();
								} else {
									sendEmptyMessageDelayed(0, timeDuration);
									// Counted after posting, so the next tick shows one second
									// less.
									mainTime ++;
									// At mm:ss 00:00 with hours or days left it borrows, e.g. a
									// tick showing 1-0-0-0 sets day 0, hour 23, min_base 59 and
									// mainTime 0, so the next tick shows 0-23-59-59.
									if(min_temp == 0 && sec_temp == 0){
										if(hour_temp > 0 ){
											hour_base -- ;
										} else {													// hour == 0
											if( day_temp > 0 && hour_temp == 0){			// min : 59 , hour : 23 , day - 1
												day_base -- ;
												hour_base = 23;
											}
										}
										min_base = 59;
										mainTime = 0;
									}
								}
							}
							break;
						case 1 :	// time start
							// The start message takes one second off right away. At mm:ss 00:00 it
							// borrows in the same way as the tick and sets 59:59; at mm:00 it sets
							// (mm-1):59.
							if(day_base != 0 || hour_base != 0 || min_base != 0 || sec_base != 0){
								if( min_base == 0 && sec_base == 0){
									if(hour_base > 0 ){
										hour_base -- ;
									} else {													// hour == 0
										if( day_base > 0 && hour_base == 0){			// min : 59 , hour : 23 , day - 1
											day_base -- ;
											hour_base = 23;
										}
									}
									min_base = 59;
									sec_base = 59;
									mainTime = 0;
								} else if( sec_base == 0){
									// mm:00 borrows a minute, e.g. 05:00 goes to 04:59.
									min_base -- ;
									sec_base = 59;
									mainTime = 0;
								} else {
									sec_base -- ;
									if(min_base == 0 && sec_base == 0){
										// 58 plus the increment below gives 59, so the first tick
										// computes 0:00 and posts the end message.
										mainTime = 58;
									}
								}

							}
							// Every path adds one here, e.g. 05:00 resets mainTime to 0 and then
							// 1, so the first tick shows 04:58.
							mainTime ++;
							
							updateContents(day_base,hour_base,min_base,sec_base);
							// The first tick is sent without delay, right after the start update.
							sendEmptyMessage(0);
							
							break;
						default :
							// For seconds, 9 displays as 0 because the seconds ones cell shows its
							// digit plus one; the tens cell and the other fields show 0.
							updateContents(0,0,0,9);
							stopCountDown();
							break;
						}
					} catch(Throwable e){
						e.printStackTrace();
					}
				}
		};
	}

	private void updateContents(int day, int hour, int min, int sec) {
		if(disp_type.contains("dd")){
			int dt[] = new int[2];
            // Tens and ones come from the first two characters of the decimal string, e.g. day 123
            // gives 1 and 2.
            if(day > 9){
                dt[0] = Integer.parseInt(String.valueOf(day).subSequence(0, 1).toString());
                dt[1] = Integer.parseInt(String.valueOf(day).subSequence(1, 2).toString());
            } else {
            	dt[0] = 0;
            	dt[1] = day;
            }
            timeUpdate(dt[0], "dd_f", 3);
            // The day cell gets the whole count, not a digit, with 9 following 0; typeSetting
            // hides the tens cell.
            timeUpdate(day, "dd_s", 9);
		}


		if(disp_type.contains("hh")){
			int ht[] = new int[2];
            if(hour > 9){
                ht[0] = Integer.parseInt(String.valueOf(hour).subSequence(0, 1).toString());
                ht[1] = Integer.parseInt(String.valueOf(hour).subSequence(1, 2).toString());
            } else {
            	ht[0] = 0;
            	ht[1] = hour;
            }
            timeUpdate(ht[0], "hh_f", 2);
            // Hour 00 is followed by 23, so after 0 the ones cell prepares 3; at 10 or 20 it
            // prepares 9.
            if(ht[0] == 0){
            	timeUpdate(ht[1], "hh_s", 3);
            } else {
            	timeUpdate(ht[1], "hh_s", 9);
            }
		}

		if(disp_type.contains("mm")){
			int mt[] = new int[2];
            if(min > 9){
                mt[0] = Integer.parseInt(String.valueOf(min).subSequence(0, 1).toString());
                mt[1] = Integer.parseInt(String.valueOf(min).subSequence(1, 2).toString());
            } else {
            	mt[0] = 0;
            	mt[1] = min;
            }
            // After 0 these cells prepare 5 and 9, because minutes wrap from 00 to 59.
            timeUpdate(mt[0], "mm_f", 5);
            timeUpdate(mt[1], "mm_s", 9);
		}

		if(disp_type.contains("ss")){
			int st[] = new int[2];
            if(sec > 9){
                st[0] = Integer.parseInt(String.valueOf(sec).subSequence(0, 1).toString());
                st[1] = Integer.parseInt(String.valueOf(sec).subSequence(1, 2).toString());
            } else {
            	st[0] = 0;
            	st[1] = sec;
            }
			timeUpdate(st[0], "ss_f", 5);
			// The seconds ones digit uses its own two-view animation, which runs on every tick.
			secondLineUpdateForSecond(st[1],"ss_s");
		}
	}

	private void timeUpdate(int time, String typename, int lastTimeNumber){
		final FrameLayout layout = layoutMap.get(typename);
		// Each cell holds the shown digit at the top and the next lower value one slide distance
		// below; a change moves both up one step.
		if(layout.getChildCount()==0 ){
			pretimeMap.put(typename, time);
			TextView textView1 = new TextView(getContext());
			TextView temp1 = new TextView(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, textview_height);
			textView1.setLayoutParams(params);
			SettingTextView(textView1, time );
			if(typename.contains("dd")){
				textView1.setText(time+day_suffix);
				textView1.setTextColor(text_day_color);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP
		                , UIUtil.getScaledFontSize(getContext(), text_day_size));
			}
			
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, textview_height);
			params.topMargin = marginTop;
			// The prepared value is the next one down, or lastTimeNumber after 0, e.g. 7 prepares
			// 6 and 0 with lastTimeNumber 5 prepares 5.
			int temp = time == 0 ? lastTimeNumber : time-1;
			temp1.setLayoutParams(params);
			SettingTextView(temp1, temp );
			if(typename.contains("dd")){
				temp1.setText(temp + day_suffix);
				temp1.setTextColor(text_day_color);
				temp1.setTextSize(TypedValue.COMPLEX_UNIT_SP
		                , UIUtil.getScaledFontSize(getContext(), text_day_size));
			}

			layout.addView(textView1);
			layout.addView(temp1);

		} else {
			// Only a changed digit animates; pretimeMap stays in step because typeSetting
			// recreates it along with fresh empty cells.
			int pretime = pretimeMap.get(typename);
			if(pretime != time){
				pretimeMap.put(typename, time);
				
				TextView textView1 = (TextView) layout.getChildAt(0);
				TextView textView2 = (TextView) layout.getChildAt(1);
				
				TextView temp = new TextView(getContext());
				// The top view leaves upward by twice the slide distance and is removed at the
				// end. Translation is absolute, so the second view, placed one distance down,
				// lands at the top.
				textView1.animate().setDuration(ani_duration).translationY(-marginTop*2).setListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						layout.removeViewAt(0);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				}).setStartDelay(ani_duration*2);
				textView2.animate().setDuration(ani_duration).translationY(-marginTop).setStartDelay(ani_duration*2);
				// The new view is placed below and holds the next value down, so it slides in at
				// the following change.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, marginTop);
				params.topMargin = marginTop;
				SettingTextView(temp, time);
				temp.setLayoutParams(params);
				if(typename.contains("dd")){
					temp.setText(time+day_suffix);
					temp.setTextColor(text_day_color);
					temp.setTextSize(TypedValue.COMPLEX_UNIT_SP
			                , UIUtil.getScaledFontSize(getContext(), text_day_size));
				}
				int t = time == 0 ? lastTimeNumber : time-1;
				// This text replaces the one set above, so the view shows t rather than time.
				temp.setText(typename.contains("dd") ? t + day_suffix : String.valueOf(t));
				layout.addView(temp);
			}
		}
	}

	private void secondLineUpdateForSecond(int time, String typename){
		final FrameLayout layout = layoutMap.get(typename);
		// On first build, the second view starts one slide distance below and both move up one
		// step, or jump there when all counters are zero, leaving the upper view hidden.
		if(layout.getChildCount()==0 ){
			TextView textView1 = new TextView(getContext());
			TextView temp1 = new TextView(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, textview_height);
			SettingTextView(textView1, time );
			textView1.setLayoutParams(params);

			// The displayed value is the given digit plus one, with 9 wrapping to 0, e.g. 4 shows
			// 5.
			int temp = time+1 == 10 ? 0 : time+1;
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, textview_height);
			SettingTextView(temp1, temp );
			temp1.setTranslationY(marginTop);
			temp1.setLayoutParams(params);

			layout.addView(textView1);
			layout.addView(temp1);
			
			if(day_base == 0 && hour_base == 0 && min_base == 0 && sec_base == 0 ){
				textView1.setTranslationY(-marginTop);
				temp1.setTranslationY(0);
			} else {
				textView1.animate().setDuration(ani_duration).translationY(-marginTop).setStartDelay(0);
				temp1.animate().setDuration(ani_duration).translationY(0).setStartDelay(0);
			}
			
		} else {
			// the two text views take turns sliding in from below
			TextView textView1 = (TextView) layout.getChildAt(layoutChangeCount%2);
			TextView textView2 = (TextView) layout.getChildAt((layoutChangeCount+1)%2);
			
			int temp = time+1 == 10 ? 0 : time+1;
			// The hidden view is moved below while invisible, relabelled with the digit plus one,
			// and slid to the top while the other view moves out above.
			textView1.setVisibility(View.INVISIBLE);
			textView1.setTranslationY(marginTop);
			textView1.setText(String.valueOf(temp));
			textView1.setVisibility(View.VISIBLE);
			textView1.animate().setDuration(ani_duration).translationY(0).start();
			textView2.animate().setDuration(ani_duration).translationY(-marginTop).start();
			// Flipping the parity makes the other view slide in next.
			layoutChangeCount++;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn beyond the superclass, since the digits are child TextViews.
		super.onDraw(canvas);
		
	}
}
