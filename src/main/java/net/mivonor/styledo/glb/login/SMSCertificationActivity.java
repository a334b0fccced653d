/*
 * Drives an SMS verification screen configured through the main component's properties. onCreate
 * reads the action maps and countdown settings, registers a receiver for incoming SMS, and on
 * Android M and later requests RECEIVE_SMS if it is missing. Messages containing a configured
 * filter string have their digits extracted and passed to the receiveMessage action. A countdown,
 * in which a Handler re-posts message 1 every second, is started and stopped by onExecute
 * commands. It publishes the remaining time to the deadline component and the timeCount action and
 * runs the end action at zero. onDestroy cancels the countdown and unregisters the receiver.
 */
package net.mivonor.styledo.glb.login;

import GalteMex.Slog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CEditText;
import net.mivonor.components.Component;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.PermissionUtil;

public class SMSCertificationActivity extends BaseActivity {

	BroadcastReceiver mReceiver;
	/**
	 * Action maps from the main component properties, run through ComponentManager; a key absent
	 * from the properties leaves its field null.
	 */
	HashMap execute_timecount;
	HashMap execute_timecount_start;
	HashMap execute_timecount_stop;
	HashMap execute_timecount_end;
	HashMap execute_receiveMessage;
    HashMap execute_hasNoPhoneNumber;

	ComponentView component_text_deadline_count;

	private final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	private final String SMS_CERTIFICATION_INPUT_PHONE_NUMBER	= "sms_certification_input_phone_number";
	private final String SMS_CERTIFICATION_DEADLINE_COUNT		= "sms_certification_deadline_count";

	private final String EXECUTION_CERTIFICATION_TIME_COUNT		= "execution_certification_time_count";
	private final String EXECUTION_CERTIFICATION_TIME_COUNT_STOP = "execution_certification_time_count_stop";
	private final String EXECUTION_SET_MAX_LENGTH = "excution_set_max_length";


	private final String PROPERTY_RECEIVE_MESSAGE = "receiveMessage";
	private final String PROPERTY_TIME_COUNT = "timeCount";
	private final String PROPERTY_TIME_COUNT_START = "start_timeCount";
	private final String PROPERTY_TIME_COUNT_STOP = "stop_timeCount";
	private final String PROPERTY_TIME_COUNT_END = "end_timeCount";
	private final String PROPERTY_HAS_NO_PHONE_NUMBER_ALERT = "hasNoPhonenumberAler";
	private final String PROPERTY_TIMECOUNT_MIN = "timeCount_min";
	private final String PROPERTY_TIMECOUNT_SEC = "timeCount_sec";
	private final String PROPERTY_TIMECOUNT_FORMAT = "timeCount_format";
	private final String PROPERTY_TIMECOUNT_FORMAT_TEN_UNDER = "timeCount_format_ten_under";


	/**
	 * Countdown settings from the properties: start minutes and seconds, and two format strings
	 * that both receive min and sec, one used when sec is above 9 and one otherwise.
	 */
	String timecount_format;
	String timecount_format_ten_under;
	int timecount_min;
	int timecount_sec;

	String[] permissions = {
		"android.permission.RECEIVE_SMS"
	};

	/**
	 * Read by every countdown tick; the stop command sets it so a tick already queued stops the
	 * timer instead of rescheduling.
	 */
	boolean stopTimeFlag;
	/**
	 * Ticks elapsed since startTimer reset it; each tick derives the remaining time from this
	 * count.
	 */
	int mainTime = 0;

	/**
	 * Fallback for the phone input's max length when the set-max-length contents carry no
	 * maxLength entry.
	 */
	int maxLength = 11;


	@Override
	public void onCreate(Bundle bundleSaveInstant) {
		super.onCreate(bundleSaveInstant);

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


		HashMap mainProperties = getMainComponentProperties();

		try {
			if (mainProperties.containsKey(PROPERTY_TIME_COUNT)) {
				execute_timecount = (HashMap)mainProperties.get(PROPERTY_TIME_COUNT);
			}
			if (mainProperties.containsKey(PROPERTY_TIME_COUNT_START)) {
				execute_timecount_start = (HashMap)mainProperties.get(PROPERTY_TIME_COUNT_START);
			}
			if (mainProperties.containsKey(PROPERTY_TIME_COUNT_STOP)) {
				execute_timecount_stop = (HashMap)mainProperties.get(PROPERTY_TIME_COUNT_STOP);
			}
			if (mainProperties.containsKey(PROPERTY_TIME_COUNT_END)) {
				execute_timecount_end = (HashMap)mainProperties.get(PROPERTY_TIME_COUNT_END);
			}
			if (mainProperties.containsKey(PROPERTY_RECEIVE_MESSAGE)) {
				execute_receiveMessage = (HashMap)mainProperties.get(PROPERTY_RECEIVE_MESSAGE);
			}
			if (mainProperties.containsKey(PROPERTY_HAS_NO_PHONE_NUMBER_ALERT)) {
				execute_hasNoPhoneNumber = (HashMap)mainProperties.get(PROPERTY_HAS_NO_PHONE_NUMBER_ALERT);
			}

			if (mainProperties.containsKey(PROPERTY_TIMECOUNT_MIN)) {
				timecount_min = DataUtil.getInt(mainProperties,PROPERTY_TIMECOUNT_MIN);
			}
			if (mainProperties.containsKey(PROPERTY_TIMECOUNT_SEC)) {
				timecount_sec = DataUtil.getInt(mainProperties,PROPERTY_TIMECOUNT_SEC);
			}
			if (mainProperties.containsKey(PROPERTY_TIMECOUNT_FORMAT)) {
				timecount_format = DataUtil.getString(mainProperties,PROPERTY_TIMECOUNT_FORMAT);
			}
			if (mainProperties.containsKey(PROPERTY_TIMECOUNT_FORMAT_TEN_UNDER)) {
				timecount_format_ten_under = DataUtil.getString(mainProperties,PROPERTY_TIMECOUNT_FORMAT_TEN_UNDER);
			}

			component_text_deadline_count = getComponentWithID(SMS_CERTIFICATION_DEADLINE_COUNT);

			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context arg0, Intent intent) {

					try {

						// The filter strings are read again on every broadcast; a message is used
						// only if it contains at least one of them.
						ArrayList<String> filterStringArr = DataUtil.getArrayList(getMainComponentProperties(),"filterString");
						String pattern = "[^0-9]";

						Bundle bundle = intent.getExtras();

						String result = null;
						HashMap contents = new HashMap();
						if (bundle == null) {
							Slog.e("Message bundle is null !!");
						} else {
							// Each PDU is one SMS segment; on API 23 and later the format extra is
							// passed so the PDU is decoded with the matching encoding.
							Object[] pdusObj = (Object[]) bundle.get("pdus");
							if (pdusObj == null) {
								Slog.e("Message pdu's are null !!");
							} else {
								SmsMessage[] messages = new SmsMessage[pdusObj.length];
								Slog.e("retrieving : " + pdusObj.length + "messages");
								for (int i = 0; i < messages.length; i++) {
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
										messages[i] = SmsMessage.createFromPdu((byte[])pdusObj[i],bundle.getString("format"));
									}else{
										messages[i] = SmsMessage.createFromPdu((byte[])pdusObj[i]);
									}
									String number = messages[i].getOriginatingAddress();
									String message = messages[i].getMessageBody();

									Slog.e("message = " + number + "::" + message);

									boolean parsingState = false;

									for(String compareStr : filterStringArr){
										if(message != null && message.contains(compareStr)){
											parsingState = true;
										}
									}

									// Every non-digit is stripped, so a body such as "Code 4821 (3
									// min)" gives 48213; a later matching segment overwrites the
									// earlier entries in contents.
									if((message != null ) && parsingState) {
										// 숫자만 추출
										result = message.replaceAll(pattern, "");

										Slog.e("result = " + result);

										try {

											contents.put("receiveMessage", message);
											contents.put("certification_number",result);


										} catch (Throwable e) {
											e.printStackTrace();
										}

									}
								}

								// Runs once per broadcast after all segments are read, with empty
								// contents when no segment matched.
								ComponentManager.getInstance().execute(SMSCertificationActivity.this, getMainComponent(), execute_receiveMessage, contents);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};
			registerReceiver(mReceiver, new IntentFilter(SMS_RECEIVED));


			if(Build.VERSION_CODES.M <= Build.VERSION.SDK_INT){
				if(!PermissionUtil.check(this,permissions)){
					PermissionUtil.request(this,permissions,Component.PERMISSION_RECEIVE_SMS);
				}
			}

		} catch (Throwable e) {
			e.printStackTrace();

            // Any failure while reading properties or setting up the receiver runs the
            // hasNoPhonenumber action with the main contents.
            ComponentManager.getInstance().execute(this, getMainComponent(),execute_hasNoPhoneNumber,getMainComponentContents());
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping any queued tick keeps the handler from updating components after destruction;
		// mReceiver stays null if setup failed before registration.
		handler.removeMessages(1);
        if(mReceiver != null) {
			unregisterReceiver(mReceiver);
        }
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the reverse of the slide animation set in onCreate.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	public boolean onExecute(ComponentView component, Object strExecution, Object contentsObj) {
		// Only string commands are handled here, and every call is still passed on to the base
		// class.
		if (strExecution instanceof String) {
			if (EXECUTION_CERTIFICATION_TIME_COUNT.equals(strExecution)) {
				stopTimeFlag = false;
				startTimer();
			}else if(EXECUTION_CERTIFICATION_TIME_COUNT_STOP.equals(strExecution)){
				stopTimeFlag = true;
				stopTimer();
			}else if(EXECUTION_SET_MAX_LENGTH.equals(strExecution)){
				setMaxLength(contentsObj);
			}
		}

		return super.onExecute(component, strExecution, contentsObj);
	}


	private void startTimer(){
		// Resetting mainTime and removing any pending tick before sending a new one keeps a
		// restart from running two countdowns at once.
		mainTime = 0;
		ComponentManager.getInstance().execute(this, getMainComponent(), execute_timecount_start, getMainComponentContents());
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
	}

	private void stopTimer(){
		ComponentManager.getInstance().execute(this, getMainComponent(), execute_timecount_stop, getMainComponentContents());
		handler.removeMessages(1);
		try {
			HashMap contents = new HashMap();
			// The deadline text is forced to 0:00 whether the countdown ended or was stopped
			// early; a missing deadline component only prints the exception.
			contents.put("remain_time", "0:00");
			component_text_deadline_count.updateContents(contents);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{

				// Example with timeCount_min 0 and timeCount_sec 60: tick 0 gives min 0 and sec
				// 59, and tick 59 gives min 0 and sec 0, which ends the countdown.
				int min = timecount_min - mainTime/60;
				int sec = timecount_sec - mainTime%60 - 1;

				String time;

				// For sec 10 the regular format is used; for sec 5 the ten-under format is used.
				if(sec > 9){
					time = String.format(timecount_format, min, sec);
				}else{
					time = String.format(timecount_format_ten_under, min, sec);
				}



				HashMap contents = new HashMap();
				contents.put("remain_time",time);
				contents.put("min", min);
				contents.put("sec", sec);
				contents.put("mainTime", mainTime);

				if(component_text_deadline_count != null){
					component_text_deadline_count.updateContents(contents);
				}

				// The timeCount action receives the same contents as the deadline text, including
				// the raw mainTime.
				ComponentManager.getInstance().execute(SMSCertificationActivity.this, getMainComponent(), execute_timecount, contents);

				// The countdown ends only when both values are exactly zero; the stop action then
				// runs before the end action.
				if(min == 0 && sec == 0){
					//종료처리
					stopTimer();
					ComponentManager.getInstance().execute(SMSCertificationActivity.this, getMainComponent(), execute_timecount_end, contents);
				}else {
					if (stopTimeFlag) {
						stopTimer();
					} else {
						// 1초 후 다시 갱신
						sendEmptyMessageDelayed(1, 1000);
						// mainTime is incremented after scheduling, and the next tick reads the
						// new value when it runs a second later.
						mainTime++;
					}
				}
			}catch (Throwable e){
				e.printStackTrace();
			}
		}
	};


	public void setMaxLength(Object contentsObj){

		if(contentsObj instanceof HashMap) {
			HashMap contents = (HashMap) contentsObj;

			// maxLength starts at 11 and nothing in this class changes it; the limit is applied
			// only when the phone input is a CEditText.
			if(maxLength > 0){
				ComponentView input_phone = getComponentWithID(SMS_CERTIFICATION_INPUT_PHONE_NUMBER);

				if(input_phone instanceof CEditText){
					((CEditText) input_phone).setMaxLength(DataUtil.getInt(contents,"maxLength",maxLength));
				}

			}
		}
	}
}
