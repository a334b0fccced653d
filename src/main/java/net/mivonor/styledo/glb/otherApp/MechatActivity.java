/*
 * Opens a customer-service chat for the signed-in user. Once the loading component gets a user
 * record whose "success" flag is true, the user map is built, and the "@Mechat" template property
 * supplies the chat id, the timeout and three key/value lists. initMechat starts the chat client
 * while a watchdog thread re-initialises it after each timeout, showing a dialog on the fourth. On
 * success, the user info and online config are sent, MechatConversationActivity is launched and
 * this activity finishes. A second thread then polls that screen's private fields by reflection
 * and sends a first text message through its own input box and send method.
 */
package net.mivonor.styledo.glb.otherApp;

import GalteMex.SH_Dialog;
import GalteMex.Slog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mechat.loopj.android.http.AsyncHttpClient;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCMessageManager;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCOptions;
import com.mechat.mechatlibrary.MCUserConfig;
import com.mechat.mechatlibrary.bean.MCImageMessage;
import com.mechat.mechatlibrary.bean.MCMessage;
import com.mechat.mechatlibrary.bean.MCService;
import com.mechat.mechatlibrary.bean.MCTextMessage;
import com.mechat.mechatlibrary.bean.MCVoiceMessage;
import com.mechat.mechatlibrary.callback.OnInitCallback;
import com.mechat.mechatlibrary.callback.UpdateUserInfoCallback;
import com.mechat.mechatlibrary.callback.UserOnlineCallback;
import com.mechat.mechatlibrary.ui.ConversationActivity;
import com.mechat.mechatlibrary.utils.HttpUtils_2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mivonor.components.ComponentView;
import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.manager.ComponentManager;
import net.mivonor.net.NetworkUtil;
import net.mivonor.styledo.glb.StyleDoApplication;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.common.LoadingView;
import net.mivonor.util.DataUtil;

public class MechatActivity extends BaseActivity {
	public static final String MECHAT_ID = "mechatId";
	public static final String USER_INFO_MAPKEY = "mechatUserinfoMapKey";
	public static final String ONLINE_CONFIG = "mechatOnlineConfig";
	public static final String EXTRA_PARAMS = "mechatExtraParams";

	/**
	 * When present, this property value is executed through ComponentManager after the chat screen
	 * has been launched.
	 */
	public static final String ON_OPEN_MECHAT = "onOpenMechat";

	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String MECHAT_ID_SANDBOX = "mechatIdSandbox";
	public static final String CONNECTION_TIMEOUT = "connectionTimeOut";

    /**
     * Created while the activity is constructed, so it is bound to the main looper. Background
     * threads use it to run screen and library calls on that thread.
     */
    Handler handler = new Handler();
    /**
     * Only contents arriving for the component with this ID start the chat setup.
     */
    public static final String MECHAT_LOADINGVIEW = "mechat_loadingview";
	LoadingView loadingView;

	//component static Field value
	Object executeOnOpenMechat;
	String mechatId;
	ArrayList userinfo_mapkeyArr;
	ArrayList onlineconfig_mapkeyArr;
	ArrayList extra_mapkeyArr;
    /**
     * Volatile because the init callback writes it and the watchdog thread reads it.
     */
    volatile boolean mechatInitSuccessState;
    MessageReceiver messagereceiver;
    /**
     * Milliseconds per retry round. It can be overridden by the connectionTimeOut property.
     */
    int timeOut = 5000;

    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 리시버 해제
        if (messagereceiver != null)
            unregisterReceiver(messagereceiver);
    }
    
    @Override
    public void onCreatedComponent(Context context, ViewGroup parentView,
    		HashMap properties, Object contents, ComponentView componentView) {
    	super.onCreatedComponent(context, parentView, properties, contents, componentView);
    	{
    		// Stays visible until startConversationActivity hides it.
    		loadingView = new LoadingView(this);
    		mRootLayout.addView(loadingView.getLoadingView());
    		loadingView.show();
    	}
    }

    HashMap userInfo; 

    int totalUserUpdateCount = 0;
    @Override    
    public boolean onInterceptSetContents(ComponentView componentView,
    		Object contents) {
    	if(componentView.getID().equals(MECHAT_LOADINGVIEW)) {
        	try {
        		userInfo = (HashMap) contents;
        		// Contents must be a map with a true "success" flag and a "user" map. A wrong type
        		// or a missing entry is caught below, and the call still reaches the superclass.
        		if(contents != null && userInfo.containsKey("success") && DataUtil.getBoolean(userInfo, "success")) {
        			userInfo = (HashMap)userInfo.get("user");
        			String birth_year = DataUtil.getString(userInfo, "birth_year");
        			String birth_month = DataUtil.getString(userInfo, "birth_month");
        			String birth_day = DataUtil.getString(userInfo, "birth_day");
        			// Joins the three parts with dashes, e.g. "1990", "5" and "12" give
        			// "1990-5-12".
        			userInfo.put("birth", birth_year+"-"+birth_month+"-"+birth_day);
        			// The merged map replaces userInfo, so later lookups such as "type" in
        			// sendFirstMessage see both the fetched user and the component's own contents.
        			userInfo = DataUtil.mergeToOrigin((HashMap) componentView.getContents(), userInfo);
        			Slog.e("totalInfo = "+userInfo);
                    // Chat setup starts only from here, after a successful user response.
                    dataLoadFromProperty(componentView);
				}
        	}catch(Throwable e){
                e.printStackTrace();
            }
    	}
    	return super.onInterceptSetContents(componentView, contents);
    }
    
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isNeedOnline", true);
		outState.putBoolean("isHasService", true);
		super.onSaveInstanceState(outState);
	}
	
    void dataLoadFromProperty(ComponentView componentView){
        try{
            HashMap property = ComponentManager.getInstance().getTemplateProperty("@Mechat");
            if(property != null) {
                if(property.containsKey(ON_OPEN_MECHAT))
                	executeOnOpenMechat = property.get(ON_OPEN_MECHAT);
            	if(property.containsKey(MECHAT_ID)) {
            		// The sandbox domain takes its id from mechatIdSandbox. Without a mechatId
            		// key, mechatId stays null: initMechat does nothing and the watchdog runs out
            		// to its dialog.
            		if(StyleDoApplication.DOMAIN.SANDBOX.equals(StyleDoApplication.domain))
            			mechatId = DataUtil.getString(property, MECHAT_ID_SANDBOX);
            		else
                		mechatId = DataUtil.getString(property, MECHAT_ID);
            	}
				if(property.containsKey(CONNECTION_TIMEOUT))
					timeOut = DataUtil.getInt(property, CONNECTION_TIMEOUT);
				// startConversationActivity and sendFirstMessage iterate these lists, so the
				// property is expected to define all three keys.
				if(property.containsKey(USER_INFO_MAPKEY))
					userinfo_mapkeyArr = ContentsMatcher.getParsedPropertyWithJSONArray(this, componentView, (ArrayList) property.get(USER_INFO_MAPKEY), userInfo, "");
				if(property.containsKey(ONLINE_CONFIG))
					onlineconfig_mapkeyArr = ContentsMatcher.getParsedPropertyWithJSONArray(this, componentView, (ArrayList) property.get(ONLINE_CONFIG), userInfo, "");
				if(property.containsKey(EXTRA_PARAMS))
					extra_mapkeyArr = ContentsMatcher.getParsedPropertyWithJSONArray(this, componentView, (ArrayList) property.get(EXTRA_PARAMS), userInfo, "");
            }

            // Init is asynchronous, so the watchdog starts right after it and ends as soon as the
            // callback sets the success flag.
            initMechat(mechatId);
            retryThreadLaunch();
        }catch(Throwable e){
        	e.printStackTrace();
        }
        
    }

	void retryThreadLaunch(){
    	Thread retryThread = new Thread(new Runnable() {
			@Override
			public void run() {
                try{
                    int loopwaitCount = 0;
                    int sleeptime = 500;
                	int totalLoopCount = 0;
                    // Trace with timeOut 5000: after 11 sleeps of 500 ms, 5500 > 5000 ends a
                    // round. Rounds 1 to 3 cancel requests and re-init. Round 4 shows a dialog,
                    // and the next check of totalLoopCount > 3 stops the loop, roughly 22 s in
                    // all.
                    while (!mechatInitSuccessState) {
                    	if(totalLoopCount > 3)
                    		break;
                        Thread.sleep(sleeptime);
                        loopwaitCount ++;
                        int eclipsedTime = loopwaitCount * sleeptime;
                        if(eclipsedTime > timeOut) {
                        	// Reads the library's private static "client" field by reflection. For
                        	// a static field the argument to get is ignored. All pending requests
                        	// are cancelled so the stalled attempt cannot finish late.
                        	Field clientf = HttpUtils_2.class.getDeclaredField("client");
                        	clientf.setAccessible(true);
                        	AsyncHttpClient client = (AsyncHttpClient) clientf.get(HttpUtils_2.class);
                        	client.cancelAllRequests(true);
                        	
                        	loopwaitCount = 0;
                        	totalLoopCount++;
                        	if(totalLoopCount == 4) {
                        		// Chooses between a no-network dialog and an init-error dialog,
                        		// and shows neither once the activity is finishing.
                        		if(!isFinishing()) {
			                		if(!NetworkUtil.isConnected(MechatActivity.this))
			                			SH_Dialog.mechatAlertDialog(MechatActivity.this);
			            			else
			            				SH_Dialog.mechatInitErrorAlertDialog(MechatActivity.this);
                        		}
            				} else {
	                        	// Re-init runs on the main thread. Any open conversation screen is
	                        	// closed first and its static reference cleared, so getObject
	                        	// cannot reach a stale instance.
	                        	handler.post(new Runnable() {
									
									@Override
									public void run() {
										try{
											if(MechatConversationActivity.activity!=null) {
												MechatConversationActivity.activity.finish();
												MechatConversationActivity.activity = null;
											}
			                        		initMechat(mechatId);
										}catch(Throwable e){
		                                	e.printStackTrace();
		                                }
									}
								});
            				}
                        }
                    }
                }catch(Throwable e){
                	e.printStackTrace();
                }
			}
		});
    	retryThread.start();
    }
    
	void initMechat(String mechatId) {
        // Cleared so that the watchdog treats the new attempt as pending.
        mechatInitSuccessState = false;
		if(mechatId != null) {
			try{
				// onFailed does nothing; recovery from a failed or stalled init is left to the
				// watchdog's timeout.
				MCClient.init(this, mechatId, new OnInitCallback() {

					@Override
					public void onSuccess(String message) {
                        mechatInitSuccessState = true;
						mechatInitNextFloor();
					}

					@Override
					public void onFailed(String message) {
					}
				});
			}catch(Throwable e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The config returned by startConversationActivity is needed later for letUserOnline, so the
	 * launch must come before the first-message thread.
	 */
	void mechatInitNextFloor(){
	    MCOnlineConfig onlineconfig = startConversationActivity();
	    sendFirstMessage(onlineconfig);
	}
	
	MCOnlineConfig startConversationActivity() {
        Map<String, String> userInfo_t = new HashMap<String, String>();
        // A value that is empty or contains a newline is skipped. An item without a "value" entry
        // adds nothing.
        for(int i=0, size=userinfo_mapkeyArr.size(); i<size; i++) {
        	try{
        		HashMap info = (HashMap) userinfo_mapkeyArr.get(i);
                if(info != null) {
                	String key = DataUtil.getString(info, KEY);
                	if(info.containsKey(VALUE)) {
                		String value = DataUtil.getString(info, VALUE);
                		if(!value.equals("") && !value.contains("\n"))
                			userInfo_t.put(key, value);
                	}
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        Map<String, String> userInfoExtra = new HashMap<String, String>();
        for(int i=0,size=extra_mapkeyArr.size(); i<size; i++) {
        	try{
        		HashMap info = (HashMap) extra_mapkeyArr.get(i);
                if(info != null) {
                	String key = DataUtil.getString(info, KEY);
                	if(info.containsKey(VALUE)) {
                		String value = DataUtil.getString(info, VALUE);
                		// Besides empty and multi-line values, values equal to either first-text
                		// name are dropped from the extra info.
                		if(!value.equals("") && !value.contains("\n") && 
                				!value.equals("firtTextToProductDetail") && !value.equals("firtTextToOrder"))
                			userInfoExtra.put(key, value);
                	}
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
        MCOnlineConfig onlineConfig = new MCOnlineConfig();
        // Only the keys "channel", "customer" and "group" are applied. "customer" sets a specific
        // agent with the flag false, and any other key is ignored.
        for(int i=0,size=onlineconfig_mapkeyArr.size(); i<size ;i++) {
        	try{
        		HashMap info = (HashMap) onlineconfig_mapkeyArr.get(i);
                if(info != null && info.containsKey(VALUE)) {
                	String value = DataUtil.getString(info, VALUE);
                	String key = DataUtil.getString(info, KEY);
                	if(key.equals("channel")) {
                		onlineConfig.setChannel(value);
                	}
                	if(key.equals("customer")) {
                		onlineConfig.setSpecifyAgent(value, false);
                	}
                	if(key.equals("group")) {
                		onlineConfig.setSpecifyGroup(value);
                	}
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        MCUserConfig mcUserConfig = new MCUserConfig();
        // The user info upload runs independently of the launch and retries on its own through its
        // callback.
        updateUserData(mcUserConfig, userInfo_t, userInfoExtra);
        MCOptions options = new MCOptions(this);
        options.setShowAgentJoinEvent(true);
        options.setShowVoiceMessage(true); // ui 보이기 여부

        // The online config travels to the conversation screen as the "onlineConfig" extra.
        Intent intent = new Intent(this, MechatConversationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|
        		Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("onlineConfig", onlineConfig); // 上线配置
        startActivity(intent);

    	if(executeOnOpenMechat != null) {
            ComponentManager.getInstance().execute(this, getMainComponent(), executeOnOpenMechat, getMainComponentContents());
        }
        
		// This activity finishes here, but the threads started afterwards still use its handler
		// and fields.
		loadingView.hidden();
		finish();
		return onlineConfig;
	}

    void updateUserData(MCUserConfig mcUserConfig, Map<String, String> userInfo_t,
    		Map<String, String> userInfoExtra) {
    	mcUserConfig.setUserInfo(this, userInfo_t, userInfoExtra, new UpdateUserInfoCallback() {
			
			@Override
			public void onSuccess() {
			}
			
			@Override
			public void onFailure(String error) {
                // retry up to 3 attempts in total
                totalUserUpdateCount++;
                if(totalUserUpdateCount <3 ) {
                    updateUserData(mcUserConfig, userInfo_t, userInfoExtra);
                }
			}
		});
    }  

	public void sendFirstMessage(final MCOnlineConfig mconlineconfig) {
		Thread autoSendThread = new Thread(new Runnable() {
			@Override
			public void run() {
                try {
                    Boolean hasLoadData = false;
                    int loopcount = 0;
                    // Checks the screen's hasLoadData every 500 ms, up to 20 times (about 10 s). A
                    // null read counts as false. If the flag never turns true, no message is sent.
                    while(!hasLoadData) {
                        if(loopcount >= 20)
                            break;
                        Thread.sleep(500);
                        hasLoadData = (Boolean) getObject(ConversationActivity.class, "hasLoadData");
                        hasLoadData = hasLoadData == null ? false : hasLoadData;
                        loopcount++;
                    }

                    if(hasLoadData)
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                try{
                                	String content = null;
                                	int size = extra_mapkeyArr.size();
                                	for(int i=0; i<size; i++) {
                                		HashMap info = (HashMap)extra_mapkeyArr.get(i);
	                                	String key = DataUtil.getString(info, KEY);
	                                	String value = DataUtil.getString(info, VALUE);
	                                	// The last matching item wins. The product-detail text
	                                	// applies only when userInfo "type" is "detail", and the
	                                	// order text applies when it is not empty, so content can
	                                	// stay null.
	                                	if (key.equals("firtTextToProductDetail")) 
	    									if (DataUtil.getString(userInfo, "type").equals("detail"))
	    										content = value;
	                                	if (key.equals("firtTextToOrder")) 
	    									if (!value.equals(""))
	    										content = value;
                                	}
			                        // 先上线
									sendMessageByCustomerOnline(mconlineconfig, content);
	                            }catch(Exception e){
	                                e.printStackTrace();
	                            }
                            }
                        });
                }catch(Throwable e){
                    e.printStackTrace();
                }
			}
		});

		autoSendThread.start();
	}

	void sendMessageByCustomerOnline(MCOnlineConfig mconlineconfig, final String content) {
		// When the user comes online, the message is sent at once. Otherwise offlineGetMessage
		// loads the conversation first. onFailure does nothing.
		MCClient.getInstance().letUserOnline(new UserOnlineCallback() { // 上线
			@Override
			public void onSuccess(boolean isOnline, MCService onlineKFInfo) {
				try{
					if (isOnline) {
						// 成功上线后发消息
						List<MCMessage> messageList = (List<MCMessage>) getObject(ConversationActivity.class, "chatMessageList");
						for (MCMessage mcMessage : messageList) {
							Slog.e("message Id = " + mcMessage.getCreatedTime());
						}
						sendMessage(content);

					} else {
						// 离线消息
						offlineGetMessage(content);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(String msg) {
			}
		}, mconlineconfig);
	}

	void offlineGetMessage(final String content) {
		try{
			Boolean isChatDataReady = (Boolean) getObject(ConversationActivity.class, "isChatDataReady");
			Boolean isHasUnreadMsg = false;
			Boolean isInitSuc = (Boolean) getObject(MCClient.class, "isInitSuc");
			Boolean ifTurnToPerson = true;
			// Calls the screen's private requestMessageData on the live instance, then waits on a
			// separate thread until its data is ready.
			Method requestMessageData = ConversationActivity.class.getDeclaredMethod("requestMessageData", new Class[]{});
			requestMessageData.setAccessible(true);
			
			Boolean isHasService = (Boolean) getObject(ConversationActivity.class, "isHasService");
			if(isHasService != null) 
				ifTurnToPerson = true;
			requestMessageData.invoke(MechatConversationActivity.activity, new Object[]{});
			
			Thread autoSendThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Boolean isChatDataReady = false;
						// Has no iteration limit and keeps polling every 500 ms until
						// isChatDataReady reads true.
						while(!isChatDataReady) {
							Thread.sleep(500);
							isChatDataReady = (Boolean) getObject(ConversationActivity.class, "isChatDataReady");
						}
						
						// 离线加载会话消息
						List<MCMessage> messageList = (List<MCMessage>) getObject(ConversationActivity.class, "chatMessageList");
						for (MCMessage mcMessage : messageList) {
							Slog.e("message Id = " + mcMessage.getId());
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								sendMessage(content);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			autoSendThread.start();
		}catch(Throwable e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Sends as if the user had typed: the text goes into the screen's private inputEt, then its
	 * private no-argument send method runs. Without a network, the box is emptied again
	 * afterwards.
	 */
	void sendMessage(String content) {
		try{
			Method createAndSendTextMessage = ConversationActivity.class.getDeclaredMethod("createAndSendTextMessage", new Class[]{});
			if(createAndSendTextMessage != null) {
				createAndSendTextMessage.setAccessible(true);
				EditText inputEt = (EditText) getObject(ConversationActivity.class, "inputEt");
				inputEt.setText(content);
				
				createAndSendTextMessage.invoke(MechatConversationActivity.activity, new Object[]{});
				if(!NetworkUtil.isConnected(this))
					inputEt.setText("");
			}
		}catch(Throwable e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * Returns null, after printing the error, when no such declared method exists.
	 */
	public Method getMethod(Class classObj, String methodName, Class parameterType) {
        Method method = null;
        try{
        	method = classObj.getDeclaredMethod(methodName, parameterType);
            method.setAccessible(true);
        }catch(Throwable e){
            e.printStackTrace();
        }
		return method;
	}
	
	/**
	 * Reads an instance field from the current MechatConversationActivity.activity. It returns
	 * null if the field lookup fails or no screen instance is set, because the exception is
	 * caught.
	 */
	public Object getObject(Class classObj, String fieldName) {
        Object obj = null;
        try{
            Field field = classObj.getDeclaredField(fieldName);
            field.setAccessible(true);
            obj = field.get(MechatConversationActivity.activity);
        }catch(Throwable e){
            e.printStackTrace();
        }
		return obj;
	}

	/**
	 * 接受消息回调
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each branch matches the intent action against an action string from the library's
			// message manager.
			if (MCMessageManager.getInstance().getNewMessageReceivedAction().equals(action)) {
				// 接收信息
				String msgId = intent.getStringExtra("msgId");
				MCMessage msg = MCMessageManager.getInstance().getMessage(msgId);
				Slog.e("message = " + msg.getContent());
				// 区分消息类型 ： 文字、图片或语音
				int msgType = msg.getType();
				// Type numbers 0, 1 and 2 match the text, image and voice message classes they are
				// cast to.
				if (msgType == 0) {
					MCTextMessage textMsg = (MCTextMessage) msg;
				}
				if (msgType == 1) {
					MCImageMessage imageMsg = (MCImageMessage) msg;
				}
				if (msgType == 2) {
					MCVoiceMessage voiceMsg = (MCVoiceMessage) msg;
				}

			} else if (MCMessageManager.getInstance().getServiceInputtingAction().equals(action)) {
				// 客服正在输入

			} else if (MCMessageManager.getInstance().getUserIsRedirectedEventAction().equals(action)) {
				// 收到用户转接信息
				String eventId = intent.getStringExtra("eventId");
				MCMessageManager.getInstance().getEvent(eventId); // 转接事件id

			} else if (MCMessageManager.getInstance().getReAllocationEventAction().equals(action)) {
				// 用户再分配事件
				String eventId = intent.getStringExtra("eventId");
				MCMessageManager.getInstance().getEvent(eventId); // 再分配事件id

			}
		}
	}
}
