/*
 * Runs a share sheet that sends one piece of content, made of a title, description, link, image
 * and optional app scheme, to QQ Qzone, WeChat chat or Moments, Weibo, Facebook, Line, KakaoTalk,
 * or the clipboard. onCreate reads tuning values from the "@Share" component's properties and
 * creates the Tencent and WeChat API handles. onExecute first calls getShareData, which fills the
 * shared per-share fields from the "@Share" contents, and only then calls the network method that
 * reads them. The WeChat and Moments paths load the image asynchronously and post from the load
 * callback, and the Weibo path does so unless the image URL names the bundled icon. Each path that
 * sends a request ends in onSendShare, which finishes the activity, cancels pending handler work,
 * hides the dim overlay and plays the close animation.
 */
package net.mivonor.styledo.glb.share;

import GalteMex.SH_Dialog;
import GalteMex.Slog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.styledo.glb.message.Message;
import net.mivonor.styledo.glb.otherApp.AppConstants;
import net.mivonor.util.AnimationUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.DeviceUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StringUtil;

/**
 * Share sheet activity; results from the QQ and Facebook SDK screens return through
 * onActivityResult and are forwarded to the listeners created by those share paths.
 */
public class ShareActivity extends BaseActivity{
	/**
	 * WeChat handle created in onCreate; used for the install check and for sending both chat and
	 * Moments requests.
	 */
	private IWXAPI api;
	/**
	 * Created lazily by doShareToQzone and then reused; while it is null, onActivityResult does
	 * not forward QQ results.
	 */
	private IUiListener mQQUiListener;
	/**
	 * Replaced with a new manager on every Facebook share; onActivityResult forwards only when one
	 * has been created.
	 */
	private CallbackManager facebookCallbackManager;
	private ShareDialog facebookShareDialog;
	/**
	 * Written by getShareData before each share; if no entry matches the execute string they keep
	 * the values from the previous share (null on the first).
	 */
	private String title, desc, imageurl, linkurl, appScheme, linePackageName;
	/**
	 * Execute spec run through ComponentManager when the Line package has no launch intent; stays
	 * null unless the property is set.
	 */
	private HashMap notInstalledLineExecute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(net.mivonor.styledo.glb.R.anim.related_open_enter, net.mivonor.styledo.glb.R.anim.popup_open_exit);

		// Kept in the package-visible field so doShareToQzone can reuse it for every QQ share.
		tencent = Tencent.createInstance(AppConstants.QQ_ID, this);

        api = WXAPIFactory.createWXAPI(this, AppConstants.WE_CHAT_APP_ID);

        // read animation and share settings from the root component's properties
		ComponentView main = getComponentWithID("@Share");
		// If "@Share" is missing, main.getProperties() throws and the catch leaves every field at
		// its default, so the Weibo title and message and linePackageName stay null.
		try {
			HashMap properties = main.getProperties();
			// Each key is optional; a missing key keeps the field initializer's value, for example
			// a 400 ms delay and a 500 duration.
			if(properties.containsKey("enterAnimationDuration")){
				enter_animation_duration = DataUtil.getInt(properties, "enterAnimationDuration");
			}
			if(properties.containsKey("enterAnimationDelay")){
				enter_animation_delay = DataUtil.getInt(properties, "enterAnimationDelay");
			}
			if(properties.containsKey("share_info_name")){
				share_info_name = DataUtil.getString(properties, "share_info_name");
			}
			if(properties.containsKey("thumb_imageSize")){
				// Side length, in pixels, of the square thumbnails built for Weibo and WeChat.
				thumeSize = DataUtil.getInt(properties, "thumb_imageSize");
			}
			if(properties.containsKey("share_image_width")){
				// Kept as strings because they replace the ${width} and ${height} placeholders in
				// image URLs; kakaoShare parses them back to int.
				share_image_width = DataUtil.getString(properties, "share_image_width");
			}
			if(properties.containsKey("share_image_height")){
				share_image_height = DataUtil.getString(properties, "share_image_height");
			}
			if(properties.containsKey("not_installed_line_execute")){
				notInstalledLineExecute = DataUtil.getHashMap(properties, "not_installed_line_execute");
			}
			// These three use literal fallbacks, so unlike the keys above they get non-null values
			// whenever the properties map was read.
			weibo_media_title = DataUtil.getString(properties, "weibo_media_title_key", "私蜜搭");
			weibo_media_message = DataUtil.getString(properties, "weibo_media_message_key", "韩国直购必备神器");
			linePackageName = DataUtil.getString(properties, "line_package_name", "jp.naver.line.android");
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
	@Override
	public void finish() {
		// The handler work runs after super.finish(); removing callbacks first cancels a fade-in
		// still waiting on its delay, and the hide runnable is posted after the removal so it
		// survives.
		super.finish();
		try {
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// dimth is assigned only inside the delayed fade-in, so a sheet closed before
					// that delay has nothing to hide.
					if (dimth != null) {
						dimth.setVisibility(View.INVISIBLE);
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Called right after finish so the close animation replaces the default exit transition.
		overridePendingTransition(net.mivonor.styledo.glb.R.anim.popup_close_enter, net.mivonor.styledo.glb.R.anim.popup_close_exit);
	}

	@Override
	public boolean onInterceptSetContents(final ComponentView componentView, Object contents){
		// When the overlay component "share_dimth" receives contents, it fades in after
		// enter_animation_delay ms; the method always defers to the base class for the return
		// value.
		if("share_dimth".equals(componentView.getID())){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dimth = (View)componentView;
					dimth.setVisibility(View.VISIBLE);
					AnimationUtil.fadeIn(dimth, enter_animation_duration);
				}
			}, enter_animation_delay);
		}
		
		return super.onInterceptSetContents(componentView, contents);
	}

    /**
     * Common exit after a share request is handed off; it closes the sheet without waiting for the
     * target app's result.
     */
    private void onSendShare(){
    	finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both forwards use the same result, and each runs only if that SDK's share path has
        // already created its listener or manager.
        if (mQQUiListener != null)
        	Tencent.handleResultData(data, mQQUiListener);
        if (facebookCallbackManager != null)
        	facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onExecute(ComponentView fromComponent, Object execute,
			Object executeContents) {
		// Only string executes are treated as share commands; any other string falls through to
		// the base class after getShareData has already run.
		if (execute instanceof String) {
			String strExecute = (String)execute;
			// Must run before the switch because every share method reads the fields this fills.
			getShareData(strExecute);
			switch(strExecute) {
				case SHARE_QQ:
					qqShare();
					return true;
				case SHARE_WECHAT:
					wechatShare();
					return true;
				case SHARE_MOMENTS:
					momentShare();
					return true;
				case SHARE_WEIBO:
					weiboShare();
					return true;
				case SHARE_COPY:
					copyShare();
					return true;
				case SHARE_FACEBOOK:
					facebookShare();
					return true;
				case SHARE_LINE:
					lineShare();
					return true;
				case SHARE_KAKAO:
					kakaoShare();
					return true;
			}
		}
		return super.onExecute(fromComponent, execute, executeContents);
	}
	
	/**
	 * Copies only the link and, unlike the other paths, does not call onSendShare, so the sheet
	 * stays open.
	 */
	void copyShare(){
		StringUtil.copyToclipboard(this, linkurl);
	}

	void getShareData(String execute){
		ComponentView component;
		component = getComponentWithID("@Share");
		if (component != null) {
			try {
				HashMap contents = (HashMap)component.getContents();
				// A missing or non-list value gives a length of zero, so the loop is skipped and
				// the fields keep their previous values.
				ArrayList content_arr = contents.get(share_info_name) instanceof ArrayList ? (ArrayList)contents.get(share_info_name) : null;
				int content_arr_length = content_arr != null ? content_arr.size() : 0;
				for (int i = 0; i < content_arr_length; i++) {
					try {
						HashMap obj = (HashMap)content_arr.get(i);
						// The prefix is taken from whichever key the HashMap iterator yields
						// first, so every key in one entry must share the same prefix.
						String key = (String) obj.keySet().iterator().next();
						key = key.split("_")[0];
						if (execute.contains(key)) {
							title = DataUtil.getString(obj, key + "_title");
							desc = DataUtil.getString(obj, key + "_desc");
							linkurl = DataUtil.getString(obj, key + "_linkurl");
							appScheme = DataUtil.getString(obj, key + "_scheme");
							// With the default sizes, "…?w=${width}&h=${height}" becomes
							// "…?w=300&h=300".
							imageurl = DataUtil.getString(obj, key + "_imageUrl").replace("${width}", share_image_width).replace("${height}", share_image_height);
							// An empty image URL falls back to the main component's
							// defaultImageUrl when that property exists.
							if (imageurl.equals("") && getMainComponentProperties().containsKey("defaultImageUrl")) {
								imageurl = DataUtil.getString(getMainComponentProperties(), "defaultImageUrl");
							}
						}
					} catch (Throwable e) {
						// A malformed entry is skipped, and later entries are still examined.
						e.printStackTrace();
					}
					Slog.e("content_arr_length = " + content_arr.get(i));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	void kakaoShare(){
		// The not-installed toast applies only for the Play Store and styledo MIDs; for other MIDs
		// the send is attempted whether or not KakaoTalk is installed.
		if(DeviceUtil.isPackageInstalled(this, AppConstants.PACKAGE_KAKAO) == false && (AppConstants.MID_PLAYSTORE.equalsIgnoreCase(ComponentManager.getInstance().getMID(this))||AppConstants.MID_STYLEDO.equalsIgnoreCase(ComponentManager.getInstance().getMID(this)))){
			Toast.makeText(this, ComponentManager.getInstance().getServiceLocalizedText(this, net.mivonor.styledo.glb.R.string.sns_retry_after_install), Toast.LENGTH_SHORT).show();
		}else {
			try {
				final KakaoLink kakaoLink = KakaoLink.getKakaoLink(getApplicationContext());
				final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink
						.createKakaoTalkLinkMessageBuilder();

				kakaoTalkLinkMessageBuilder.addText(desc);
				// Non-numeric size strings make parseInt throw, and the outer catch then ends the
				// method without sending or closing the sheet.
				kakaoTalkLinkMessageBuilder.addImage(imageurl,
						Integer.parseInt(share_image_width),
						Integer.parseInt(share_image_height));

				if (TextUtils.isEmpty(appScheme)) {
					kakaoTalkLinkMessageBuilder.addWebButton(
							getString(net.mivonor.styledo.glb.R.string.app_name), linkurl);
				} else {
					String executeParam = "scheme=" + URLEncoder.encode(appScheme, "UTF-8");
					kakaoTalkLinkMessageBuilder.addAppButton(
							getString(net.mivonor.styledo.glb.R.string.app_name),
							new AppActionBuilder()
									.addActionInfo(
											AppActionInfoBuilder.createAndroidActionInfoBuilder()
													.setExecuteParam(executeParam)
													.setMarketParam("referrer=kakaotalklink")
													.build())
									.addActionInfo(
											AppActionInfoBuilder
													.createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE.PHONE)
													.setExecuteParam(executeParam)
													.build())
									.setUrl(linkurl)
									.build()
					);
				}
				kakaoTalkLinkMessageBuilder.setForwardable(true);
				kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, this);
				// The sheet closes as soon as sendMessage returns; it does not wait for a delivery
				// result.
				onSendShare();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	void lineShare() {
		// The not-installed toast is shown only for the Play Store MID.
		if(DeviceUtil.isPackageInstalled(this, AppConstants.PACKAGE_LINE) == false && AppConstants.MID_PLAYSTORE.equalsIgnoreCase(ComponentManager.getInstance().getMID(this))){
			Toast.makeText(this, ComponentManager.getInstance().getServiceLocalizedText(this, net.mivonor.styledo.glb.R.string.sns_retry_after_install), Toast.LENGTH_SHORT).show();
		}else {
			try {
				// Line is used only if the configured package has a launch intent; otherwise the
				// optional fallback execute runs, and if neither applies nothing happens.
				if(TextUtils.isEmpty(linePackageName) == false && getPackageManager().getLaunchIntentForPackage(linePackageName) != null) {
					try {
						String lineLinkUrl = "line://msg/text/" + URLEncoder.encode(linkurl, "utf-8");
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lineLinkUrl));
						startActivity(intent);
						onSendShare();
					} catch (Throwable e) {
						//fail to encode message for Line
						e.printStackTrace();
					}
				}else if(notInstalledLineExecute != null){
					ComponentManager.getInstance().execute(this, null, notInstalledLineExecute, null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	void facebookShare() {
		if(DeviceUtil.isPackageInstalled(this, AppConstants.PACKAGE_FACEBOOK) == false && AppConstants.MID_PLAYSTORE.equalsIgnoreCase(ComponentManager.getInstance().getMID(this))){
			Toast.makeText(this, ComponentManager.getInstance().getServiceLocalizedText(this, net.mivonor.styledo.glb.R.string.sns_retry_after_install), Toast.LENGTH_SHORT).show();
		}else {
				// A new manager and dialog are built on each call; only the latest pair receives
				// results from onActivityResult.
				facebookCallbackManager = CallbackManager.Factory.create();
				facebookShareDialog = new ShareDialog(this);
				facebookShareDialog.registerCallback(facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						LogUtil.i(TAG, "facebook share onSuccess " + result);
						// Only success closes the sheet; cancel and error just log, leaving the
						// sheet open for another choice.
						onSendShare();
					}

					@Override
					public void onCancel() {
						LogUtil.w(TAG, "facebook share onCancel");
					}

					@Override
					public void onError(FacebookException error) {
						LogUtil.w(TAG, "facebook share onError");
					}
				});
				// If the dialog cannot show link content, nothing is shown and the sheet stays
				// open.
				if (ShareDialog.canShow(ShareLinkContent.class)) {
					ShareLinkContent linkContent = new ShareLinkContent.Builder()
							.setContentTitle(title)
							.setContentDescription(desc)
							.setContentUrl(Uri.parse(linkurl))
							.setImageUrl(Uri.parse(imageurl))
							.build();
					facebookShareDialog.show(linkContent);
				}
		}
	}

	private IWeiboShareAPI mWeiboShareAPI;

	void weiboShare() {
		if(DeviceUtil.isPackageInstalled(this, AppConstants.PACKAGE_WEIBO) == false && AppConstants.MID_PLAYSTORE.equalsIgnoreCase(ComponentManager.getInstance().getMID(this))){
			Toast.makeText(this, ComponentManager.getInstance().getServiceLocalizedText(this, net.mivonor.styledo.glb.R.string.sns_retry_after_install), Toast.LENGTH_SHORT).show();
		}else {
			// The Weibo API is created and registered on every share; the stored handle is reused
			// by postWeiboWithImage.
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, AppConstants.WEIBO_ID);
			mWeiboShareAPI.registerApp();
			if (mWeiboShareAPI.isWeiboAppInstalled()) {
				// An image URL naming the bundled 144 icon skips the download and sends without an
				// image object; any other URL is posted only from the image-load callback.
				if(imageurl.contains("icon_rect_144")){
					postWeiboWithImage(null);
				}else {
					ImageLoader.load(this, new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
							postWeiboWithImage(bitmap);
						}
					}, "share weibo", imageurl);
				}
			} else {
				// Reached when the SDK reports Weibo missing, which can happen for non-Play Store
				// MIDs that skipped the package check above.
				SH_Dialog.weiboDownloadAlert(this);
			}
		}
	}

	/**
	 * Same flow as wechatShare except the callback posts to the Moments timeline instead of a
	 * chat.
	 */
	void momentShare() {
		if(DeviceUtil.isPackageInstalled(this, AppConstants.PACKAGE_WECHAT) == false && AppConstants.MID_PLAYSTORE.equalsIgnoreCase(ComponentManager.getInstance().getMID(this))){
			Toast.makeText(this, ComponentManager.getInstance().getServiceLocalizedText(this, net.mivonor.styledo.glb.R.string.sns_retry_after_install), Toast.LENGTH_SHORT).show();
		}else {
			if (api.isWXAppInstalled()) {
				ImageLoader.load(this, new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						postMomentsWithImage(bitmap);
					}
				}, "share moment", imageurl);
			} else {
				SH_Dialog.SimpleDialog(this, Message.WECHAT_UNINSTALLED);
			}
		}
	}

	void wechatShare() {
		if(DeviceUtil.isPackageInstalled(this, AppConstants.PACKAGE_WECHAT) == false && AppConstants.MID_PLAYSTORE.equalsIgnoreCase(ComponentManager.getInstance().getMID(this))){
			Toast.makeText(this, ComponentManager.getInstance().getServiceLocalizedText(this, net.mivonor.styledo.glb.R.string.sns_retry_after_install), Toast.LENGTH_SHORT).show();
		}else {
			if (api.isWXAppInstalled()) {
				ImageLoader.load(this, new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						postWeChatWithImage(bitmap);
					}
				}, "share wechat", imageurl);
			} else {
				SH_Dialog.SimpleDialog(this, Message.WECHAT_UNINSTALLED);
			}
		}
	}

	/**
	 * Builds the Qzone parameter bundle: req_type 0, title, summary, target link, and a
	 * one-element image URL list.
	 */
	void qqShare() {
		if(DeviceUtil.isPackageInstalled(this, AppConstants.PACKAGE_QQ) == false && AppConstants.MID_PLAYSTORE.equalsIgnoreCase(ComponentManager.getInstance().getMID(this))){
			Toast.makeText(this, ComponentManager.getInstance().getServiceLocalizedText(this, net.mivonor.styledo.glb.R.string.sns_retry_after_install), Toast.LENGTH_SHORT).show();
		}else {
			Bundle params = new Bundle();
			params.putInt("req_type", 0);
			params.putString("title", title);
			params.putString("summary", desc);
			params.putString("targetUrl", linkurl);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(imageurl);
			params.putStringArrayList("imageUrl", imageUrls);

			doShareToQzone(params);
		}
	}

	/**
	 * The Weibo message carries desc as text, an image only when a bitmap is given, and a webpage
	 * card built from the configured media title and message plus linkurl.
	 */
	public void postWeiboWithImage(Bitmap image){
		try{
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

			TextObject textObject = new TextObject();
			if(image != null){
				// Scaling to a square ignores aspect ratio; with the default size, a 600×400
				// bitmap becomes 300×300.
				image = Bitmap.createScaledBitmap(image, thumeSize, thumeSize, true);
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(image);
				weiboMessage.imageObject = imageObject;
			}

			textObject.text = desc;
			weiboMessage.textObject = textObject;

			WebpageObject mediaObject = getWeiboWebpageObj(weibo_media_title, weibo_media_message, linkurl);

			weiboMessage.mediaObject = mediaObject;


			// The transaction is the current time in milliseconds, so two sends within the same
			// millisecond share an id.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			mWeiboShareAPI.sendRequest(this, request);
			onSendShare();
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Sends a webpage message to the WeChat timeline scene; the thumbnail is added only when a
	 * bitmap is given.
	 */
	public void postMomentsWithImage(Bitmap image){
		try{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = linkurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			if(image != null) {
				image = Bitmap.createScaledBitmap(image, thumeSize, thumeSize, true);
				msg.setThumbImage(image);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is "webpage" followed by the current milliseconds, built by
			// buildTransaction.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			onSendShare();
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * Identical to the Moments post except it targets the chat session scene and uses the
	 * "appdata" transaction prefix.
	 */
	public void postWeChatWithImage(Bitmap image){
		try{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = linkurl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = desc;
			if(image != null) {
				image = Bitmap.createScaledBitmap(image, thumeSize, thumeSize, true);
				msg.setThumbImage(image);
			}

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("appdata");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);

			onSendShare();
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 *
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWeiboWebpageObj(String title, String desc, String url) {
		// Each card gets a fresh GUID, and its thumbnail is always the bundled Weibo drawable
		// rather than the shared image.
		WebpageObject mediaObject = new WebpageObject();

		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), net.mivonor.styledo.glb.R.drawable.ic_weibo_share);
		mediaObject.setThumbImage(bmp);
		// A null link falls back to the fixed example URL, so the card always has an action
		// target.
		mediaObject.actionUrl = url == null ? "http://www.sharehub.example" : url;
		mediaObject.defaultText = "sharehub.example";
		return mediaObject;
	}

	private String buildTransaction(final String type) {
		// A null type yields just the millisecond count; otherwise the type is prefixed, as in
		// "appdata" followed by the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void doShareToQzone(final Bundle params) {

		// The listener is built once and reused; cancel, error and completion all close the sheet,
		// unlike Facebook, where only success does.
		if(mQQUiListener == null){
			mQQUiListener = new IUiListener() {
				public void onCancel() {
					Slog.e("QQ Share canceled.");
					onSendShare();
				}
				public void onError(UiError e) {
					Slog.e("QQ Share error occurred. " + e.errorMessage);
					onSendShare();
				}
				public void onComplete(Object response) {
					Slog.e("QQ Share is completed. " + response);
					onSendShare();
				}
			};
		}
		try{
			tencent.shareToQzone(this, params, mQQUiListener);
		}catch (Throwable e){
			// A failure starting the share also closes the sheet, so the user is not left on a
			// dead sheet.
			e.printStackTrace();
			onSendShare();
		}

	}

	public Bitmap getStylewishIcon(){
		Drawable drawable = ContextCompat.getDrawable(this, net.mivonor.styledo.glb.R.drawable.icon_144_rect);
		// The cast assumes the drawable resource is a bitmap; any other drawable type would throw
		// ClassCastException here.
		Bitmap bitmapOrg = ((BitmapDrawable) drawable).getBitmap();
		return bitmapOrg;
	}

    Tencent tencent;
    View dimth;
    /**
     * Created at field initialization, so it is bound to the thread constructing the activity; it
     * runs both the delayed fade-in and the hide on finish.
     */
    Handler handler = new Handler();
    int enter_animation_duration = 500;
    /**
     * Delay in milliseconds before the dim overlay fades in.
     */
    int enter_animation_delay = 400;
    int thumeSize = 300;
	String share_image_width = "300", share_image_height = "300";
    private String share_info_name = "share_info";
    String weibo_media_title, weibo_media_message;

	/**
	 * Execute strings handled by onExecute; getShareData also matches entry prefixes against them
	 * by substring.
	 */
	public static final String SHARE_QQ = "share_qq", SHARE_WECHAT = "share_wechat", SHARE_MOMENTS = "share_moments", SHARE_WEIBO = "share_weibo", SHARE_COPY = "share_copy", SHARE_FACEBOOK = "share_facebook", SHARE_LINE = "share_line", SHARE_KAKAO = "share_kakao";
}
