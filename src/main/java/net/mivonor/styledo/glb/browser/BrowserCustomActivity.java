/*
 * Shows cart and purchase pages in a component-built screen. onCreate builds the "order" template
 * and finds its webview child. If one is found, it adds a loading overlay and loads a URL chosen
 * from the intent's type extra. The page start and finish callbacks show and hide that overlay,
 * and resume and pause report to Umeng analytics.
 */
package net.mivonor.styledo.glb.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.mivonor.activity.CommonBrowserActivity;
import net.mivonor.components.CWebView;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.LogUtil;

public class BrowserCustomActivity extends CommonBrowserActivity {
	ViewGroup mLoadingLayout;
	ImageView mLoadingImageView;
	String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.e("task", this+"is task root? "+isTaskRoot());

		HashMap properties = ComponentManager.getInstance().getTemplateProperty("order");
		if (properties != null) {
			ComponentView cv = ComponentManager.getInstance().createComponent(this, getRootView(), properties, null, this);

			try{
				mWebView = (CWebView) cv.findChildComponentWithID("webview");
			}catch(Throwable th){
				LogUtil.e(TAG, "Not found order properties", th);
			}

		}

		// Without a webview nothing is loaded and no loading view is added, so mLoadingLayout
		// stays null and the page callbacks skip it.
		if(mWebView == null){
			LogUtil.e(TAG, "Not found webview properties");
		}else{
			addLoadingView();

			//카트 바로가기, 구매 바로가기 처리
			type = getIntent().getExtras().getString("type");
			// "buy" loads the URL passed in webViewUrl; "cart" and any other type load URL.CART.
			if("buy".equals(type)){
				String webViewUrl = getIntent().getExtras().getString("webViewUrl");
				mWebView.loadUrl(webViewUrl);
			}else if("cart".equals(type)){
				mWebView.loadUrl(URL.CART);
			}else{
				mWebView.loadUrl(URL.CART);
			}
		}


	}


	/**
	 * Builds a centred frame with the loading_base background, holding an ImageView whose
	 * webview_loading background must be an AnimationDrawable, because the page callbacks cast it
	 * to start and stop the animation. The frame is then added to the root view.
	 */
	public void addLoadingView(){

		mLoadingLayout = new FrameLayout(this);

		FrameLayout.LayoutParams lpLoadingLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpLoadingLayout.gravity = Gravity.CENTER;

		mLoadingLayout.setLayoutParams(lpLoadingLayout);
		mLoadingLayout.setBackgroundResource(R.drawable.loading_base);

		mLoadingImageView = new ImageView(this);

		FrameLayout.LayoutParams lpLoadingImageView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpLoadingImageView.gravity = Gravity.CENTER;

		mLoadingImageView.setLayoutParams(lpLoadingImageView);
		mLoadingImageView.setBackgroundResource(R.drawable.webview_loading);

		mLoadingLayout.addView(mLoadingImageView);

		getRootView().addView(mLoadingLayout);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.w("task", this+"is task root? "+isTaskRoot());
	}

	protected void onResume() {
		super.onResume();
		// Umeng session tracking expects onResume and onPause to be paired for each activity. The
		// soft keyboard is kept hidden whenever the screen comes back.
		MobclickAgent.onResume(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void shouldOverrideUrlLoading(WebView view, String url){
		super.shouldOverrideUrlLoading(view,url);
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon){
		super.onPageStarted(view, url, favicon);
		// Each page load shows the overlay and restarts its frame animation; onPageFinished hides
		// it and stops the animation.
		if(mLoadingLayout!=null){
			mLoadingLayout.setVisibility(View.VISIBLE);

			AnimationDrawable frameAnimationDrawable = (AnimationDrawable)mLoadingImageView.getBackground();

			frameAnimationDrawable.start();

		}
	}

	@Override
	public void onPageFinished(WebView view, String url){
		super.onPageFinished(view, url);
		if(mLoadingLayout!=null){

			mLoadingLayout.setVisibility(View.GONE);
			AnimationDrawable frameAnimationDrawable = (AnimationDrawable)mLoadingImageView.getBackground();

			frameAnimationDrawable.stop();

		}
	}
}
