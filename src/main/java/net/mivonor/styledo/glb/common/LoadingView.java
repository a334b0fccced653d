/*
 * Builds the same centered frame-animation loading overlay that CartActivity creates, but as a
 * standalone object that starts hidden. The constructor creates the views, and the caller must add
 * getLoadingView() to its own layout. show() and hidden() then toggle visibility while starting or
 * stopping the animation, and isShow() reports the current state.
 */
package net.mivonor.styledo.glb.common;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.mivonor.styledo.glb.R;

public class LoadingView {


    //progress bar view
    ViewGroup mLoadingLayout;
    ImageView mLoadingImageView;

    public LoadingView(Activity activity) {
        createLoadingView(activity);
    }

    void createLoadingView(Activity activity) {
        mLoadingLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams lpLoadingLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLoadingLayout.gravity = Gravity.CENTER;
        mLoadingLayout.setLayoutParams(lpLoadingLayout);
        mLoadingLayout.setBackgroundResource(R.drawable.loading_base);

        mLoadingImageView = new ImageView(activity);
        FrameLayout.LayoutParams lpLoadingImageView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpLoadingImageView.gravity = Gravity.CENTER;
        mLoadingImageView.setLayoutParams(lpLoadingImageView);
        mLoadingImageView.setBackgroundResource(R.drawable.webview_loading);
        mLoadingLayout.addView(mLoadingImageView);
        // Starts GONE, so adding it to a layout shows nothing until show() is called.
        mLoadingLayout.setVisibility(View.GONE);
    }

    public ViewGroup getLoadingView() {
        return mLoadingLayout;
    }

    public void show() {
        if (mLoadingLayout != null ) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            // Relies on R.drawable.webview_loading being an AnimationDrawable; the cast throws a
            // ClassCastException otherwise.
            AnimationDrawable frameAnimationDrawable = (AnimationDrawable) mLoadingImageView.getBackground();
            frameAnimationDrawable.start();
        }
    }

    /**
     * Only VISIBLE counts as shown; GONE and INVISIBLE both give false.
     */
    public Boolean isShow() {
        return (mLoadingLayout.getVisibility() == View.VISIBLE) ? true : false;
    }

    /**
     * Hides the overlay and also stops its frames, so the animation does not keep running while
     * hidden.
     */
    public void hidden() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
            AnimationDrawable frameAnimationDrawable = (AnimationDrawable) mLoadingImageView.getBackground();
            frameAnimationDrawable.stop();
        }
    }


}
