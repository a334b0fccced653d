package net.mivonor.styledo.glb.shipping;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;

/**
 * Shipping list screen with the same slide transitions and loading overlay as the detail screen.
 */
public class ShippingListActivity extends BaseActivity {
	ViewGroup mLoadingLayout;
	ImageView mLoadingImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate so the enter transition replaces the default one.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		addLoadingView();
	}
	
	/**
	 * 화면 닫을때 애니메이션 적용을 위해 finish() 재정의 
	 */
	@Override
	public void finish() 
	{
		super.finish();
		// Must come after super.finish(); before it, the exit transition would not apply.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	
	/**
	 * 간이 로딩뷰를 붙인다.
	 */
	public void addLoadingView()
	{
		mLoadingLayout = new FrameLayout(this);
		FrameLayout.LayoutParams lpLoadingLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		lpLoadingLayout.gravity = Gravity.CENTER;
        mLoadingLayout.setLayoutParams(lpLoadingLayout);
        mLoadingLayout.setBackgroundResource(R.drawable.loading_base);
        
        mLoadingImageView = new ImageView(this);
        FrameLayout.LayoutParams lpLoadingImageView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        lpLoadingImageView.gravity = Gravity.CENTER;
        mLoadingImageView.setLayoutParams(lpLoadingImageView);
        mLoadingImageView.setBackgroundResource(R.drawable.webview_loading);
        
        mLoadingLayout.addView(mLoadingImageView);
        // Appended to the root view so it sits above the existing content.
        getRootView().addView(mLoadingLayout);
        
        // Consumes taps so the list underneath cannot be used while loading. Hidden until
        // onStartDataLoading.
        mLoadingLayout.setClickable(true);
        mLoadingLayout.setVisibility(View.GONE);
	}
	
	
	/**
	 * 액티비티에서 데이터 로딩이 시작할 때 호출하는 메소드이다. 기본은 간이로딩뷰를 보여주도록 되어 있다.<br>
	 * 
	 * @param comp
	 *            - 로딩을 시작할 컴포넌트뷰
	 * @param uri
	 *            - 로딩 할 데이터의 uri
	 * @see net.mivonor.activity.ComponentActivity#onStartDataLoading(net.mivonor.components.ComponentView,
	 *      java.lang.String)
	 */
	@Override
	public void onStartDataLoading(ComponentView comp, String uri) {	
		super.onStartDataLoading(comp, uri);

		// Null while addLoadingView has not yet run. Loading events are then ignored.
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			// Requires webview_loading to be a frame animation; otherwise the cast throws.
			AnimationDrawable frameAnimationDrawable = (AnimationDrawable) this.mLoadingImageView.getBackground();
			frameAnimationDrawable.start();
		}
	}

	/**
	 * 액티비티에서 데이터 로딩이 끝날 때 호출하는 메소드이다. 기본은 간이로딩뷰를 숨기도록 되어 있다.<br>
	 * 
	 * @param comp
	 *            - 로딩을 끝낸 컴포넌트뷰
	 * @param uri
	 *            - 로딩 할 데이터의 uri
	 * @param contents
	 *            - 로딩해온 데이터(Hash, 또는 String등...)
	 * @see net.mivonor.activity.ComponentActivity#onFinishDataLoading(net.mivonor.components.ComponentView,
	 *      java.lang.String, java.lang.Object)
	 */
	@Override
	public void onFinishDataLoading(ComponentView comp, String uri, Object contents) {
		super.onFinishDataLoading(comp, uri, contents);
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility(View.GONE);

			AnimationDrawable frameAnimationDrawable = (AnimationDrawable) this.mLoadingImageView.getBackground();
			frameAnimationDrawable.stop();
		}
	}
}
