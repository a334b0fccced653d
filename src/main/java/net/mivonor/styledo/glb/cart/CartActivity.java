/*
 * Cart screen that slides in from the right, slides back out to the right on finish, and lays a
 * centered frame-animation loading indicator over the root view. onCreate builds the indicator
 * once. The framework's onStartDataLoading and onFinishDataLoading callbacks then bracket each
 * data load: the first shows the indicator and starts its animation, the second hides it and stops
 * the animation.
 */
package net.mivonor.styledo.glb.cart;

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

public class CartActivity extends BaseActivity {

    public static String cartViewType = "webview";

    ImageView mLoadingImageView;
    ViewGroup mLoadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        addLoadingView();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the exit uses the reverse of the slide chosen in onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The overlay is added visible, but its frame animation is not started here; only
     * onStartDataLoading starts it.
     */
    public void addLoadingView() {
        //progress bar view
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
    public void onStartDataLoading(ComponentView componentView, String url) {
        super.onStartDataLoading(componentView, url);
        // mLoadingLayout is set only in addLoadingView, so this skips the indicator if that has
        // not run.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            // The cast relies on R.drawable.webview_loading, set as the background in
            // addLoadingView, being an animation-list drawable.
            AnimationDrawable frameAnimationDrawable = (AnimationDrawable) mLoadingImageView.getBackground();
            frameAnimationDrawable.start();
        }
    }

    @Override
    public void onFinishDataLoading(ComponentView componentView, String url, Object data) {
        super.onFinishDataLoading(componentView, url, data);
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
            AnimationDrawable frameAnimationDrawable = (AnimationDrawable) mLoadingImageView.getBackground();
            frameAnimationDrawable.stop();
        }

    }

}
