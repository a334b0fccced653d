/*
 * Web page screen that lays a centered, frame-animated loading indicator over the page. The
 * indicator is shown when a page starts and hidden when it finishes; unless the
 * "loadingViewInProgress" property is false, it also follows load progress, hiding at 100. The
 * last touch position is recorded in dispatchTouchEvent. A layout listener scrolls the web view
 * when it becomes shorter than its first measured height and the last touch was in the lower half
 * of the screen, so an input near the bottom stays in view. Page begin and end, and "tracking"
 * execute commands, are reported to Tracker.
 */
package net.mivonor.styledo.glb.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.open.utils.Global;

import java.util.HashMap;

import net.mivonor.activity.CommonWebViewActivity;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.tracking.Tracker;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

public class WebViewActivity extends CommonWebViewActivity 
{
	ViewGroup mLoadingLayout;
	ImageView mLoadingImageView;
	TouchPosition mTouchPosition;
	/**
	 * Web view property giving the extra scroll distance added when keeping an input visible; the
	 * default "200" is converted to pixels by UIUtil.getPxSizeFromProperty.
	 */
	private final String WEBVIEW_INPUT_CLICK_SCROLL_POSITION = "inputClickScrollPosition";
	private final String WEBVIEW_INPUT_CLICK_SCROLL_POSITION_DEFAULT = "200";
	/**
	 * When false, only onPageStarted and onPageFinished show or hide the indicator;
	 * onProgressChanged leaves it alone.
	 */
	boolean mLoadingViewInProgress = true;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		LogUtil.e("task", this + "is task root? " + isTaskRoot());
		addLoadingView();
		
		HashMap properties = getMainComponentProperties();
		if(properties != null && properties.containsKey("loadingViewInProgress"))
		{
			mLoadingViewInProgress = DataUtil.getBoolean(properties, "loadingViewInProgress", true);
		}
		
		mTouchPosition = new TouchPosition();
		
		if(mWebView != null) {
			// Posted so the height is read after the first layout. Until then originHeight is 0,
			// so the shrink test below cannot pass.
			mWebView.post(new Runnable(){
				@Override
				public void run() {
					originHeight = mWebView.getHeight();
				}
			});

			mWebView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// Allows only one scroll per shrink; it is cleared once the height returns to at
				// least the original.
				boolean scrolledWhileShrunk = false;
				
				@Override
				public void onGlobalLayout() {
					int deviceHeight = UIUtil.getDeviceHeight(WebViewActivity.this) /2;
					
					String str = DataUtil.getString(mWebView.getProperties(), WEBVIEW_INPUT_CLICK_SCROLL_POSITION, WEBVIEW_INPUT_CLICK_SCROLL_POSITION_DEFAULT);
					int moveScrollHeight = UIUtil.getPxSizeFromProperty(Global.getContext(), str);
					
					// 웹뷰 높이가 줄었고 화면 아래쪽을 터치했으면 입력 위치가 보이도록 스크롤한다.
					if(originHeight <= mWebView.getHeight()) {
						scrolledWhileShrunk = false;
					}
					if(!scrolledWhileShrunk && mTouchPosition.getPositionY() > deviceHeight && (originHeight > mWebView.getHeight())) {
						try {
							// Example: device height 1920 gives a threshold of 960. A touch at
							// y=1500 with a moveScrollHeight of 400 px scrolls by 1500 - 960 + 400
							// = 940.
							int moveY = (mTouchPosition.getPositionY() - deviceHeight) + moveScrollHeight;
							scrolledWhileShrunk = true;
							mWebView.scrollBy(0, moveY);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// Reverse slide so closing mirrors the opening animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	/**
	 *  로딩뷰 추가
	 */
	public void addLoadingView() {
		// Builds a wrap-content frame with the base background, centered over the root view. Its
		// child image view's background is what the progress and page callbacks cast to
		// AnimationDrawable to start and stop.
		mLoadingLayout = new FrameLayout(this);

		FrameLayout.LayoutParams lpLoadingLayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLoadingLayout.gravity = Gravity.CENTER;
		mLoadingLayout.setLayoutParams(lpLoadingLayout);

		mLoadingLayout.setBackgroundResource(R.drawable.loading_base);

		mLoadingImageView = new ImageView(this);
		FrameLayout.LayoutParams lpLoadingImageView = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLoadingImageView.gravity = Gravity.CENTER;
		mLoadingImageView.setLayoutParams(lpLoadingImageView);

		mLoadingImageView
				.setBackgroundResource(R.drawable.webview_loading);
		mLoadingLayout.addView(mLoadingImageView);

		getRootView().addView(mLoadingLayout);
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		LogUtil.w("task", this + "is task root? " + isTaskRoot());
	}
	
	@Override
	public void onTrackingBegin(String command)
	{
		Tracker.trackPageBegin(this, command);
	}
	
	@Override
	public void onTrackingEnd(String command)
	{
		Tracker.trackPageEnd(this, command);
	}
	
	@Override
	public void shouldOverrideUrlLoading(WebView webView, String urlNewString)
	{
		super.shouldOverrideUrlLoading(webView, urlNewString);
	}
	
	@Override
	public void onPageStarted(WebView webView, String url, Bitmap favicon)
	{
		super.onPageStarted(webView, url, favicon);
		
		// Each new page clears the stored touch and scrolls the web view back to the top.
		mTouchPosition.init();
		
		if(mLoadingLayout != null)
		{
			mLoadingLayout.setVisibility(View.VISIBLE);
			
			AnimationDrawable frameAnimationDrawable = (AnimationDrawable)mLoadingImageView.getBackground();
			frameAnimationDrawable.start();
		}
	}
	
	@Override
	public void onPageFinished(WebView wv, String command)
	{
		super.onPageFinished(wv, command);
		
		if(mLoadingLayout != null)
		{
			mLoadingLayout.setVisibility(View.GONE);
			
			AnimationDrawable frameAnimationDrawable = (AnimationDrawable)mLoadingImageView.getBackground();
			frameAnimationDrawable.stop();
		}
	}
	
	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(webView, errorCode, description, failingUrl);
	}
	
	@Override
	public void shouldInterceptRequest(WebView view, String url)
	{
		super.shouldInterceptRequest(view, url);
	}
	
	@Override
	public void onProgressChanged(WebView webView, int newProgress)
	{
		super.onProgressChanged(webView, newProgress);
		if(mLoadingViewInProgress) {
			if(newProgress == 100)
			{
				if(mLoadingLayout != null && mLoadingLayout.getVisibility() == View.VISIBLE)
				{
					mLoadingLayout.setVisibility(View.GONE);
					AnimationDrawable frameAnimationDrawable = (AnimationDrawable)mLoadingImageView.getBackground();
					frameAnimationDrawable.stop();
				}
			}else
			{
				// Progress below 100 shows the indicator again if it was hidden, for example when
				// a new load follows a finished one.
				if(mLoadingLayout != null && mLoadingLayout.getVisibility() != View.VISIBLE)
				{
					mLoadingLayout.setVisibility(View.VISIBLE);
					AnimationDrawable frameAnimationDrawable = (AnimationDrawable)mLoadingImageView.getBackground();
					frameAnimationDrawable.start();
				}
			}
		}
	}
	
	@Override
	public boolean onExecute(ComponentView componentView, Object execute, Object contents)
	{
		// A map with a "tracking" key is consumed here and returns true without reaching the
		// superclass.
		if(execute instanceof HashMap)
		{
			HashMap mapExecute = (HashMap)execute;
			if(mapExecute.containsKey("tracking"))
			{
				Tracker.track(this, mapExecute.get("tracking"));
				return true;
			}
		}
		
		return super.onExecute(componentView, execute, contents);
	}
	
	/**
	 * Web view height recorded after the first layout, used by the layout listener as the unshrunk
	 * height.
	 */
	int originHeight = 0;
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Updated on every touch event before normal dispatch, so the layout listener sees the
		// latest position.
		mTouchPosition.setPositionX(event.getX());
		mTouchPosition.setPositionY(event.getY());
		return super.dispatchTouchEvent(event);
	}
	
	
	/**
	 * Holds the last touch coordinates. Its constructor and init also scroll mWebView to the top.
	 */
	class TouchPosition {
		float x = 0;
		float y = 0;
		
		TouchPosition() {
			init();
		}
		
		void init() {
			x = 0;
			y = 0;
			mWebView.scrollTo(0, 0);
		}
		
		void setPositionX(float _x) {
			x = _x;
		}
		
		void setPositionY(float _y) {
			y = _y;
		}
		
		int getPositionX() {
			return (int)x;
		}
		
		/**
		 * Truncates the stored float toward zero.
		 */
		int getPositionY() {
			return (int)y;
		}
	}
}
