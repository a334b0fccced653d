/*
 * Builds a full-screen loading overlay: a translucent dark FrameLayout that fills its parent, with
 * a large indeterminate 80 dp spinner centred in it. The returned view is added over other content
 * by the caller.
 */
package net.mivonor.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressUtil {

    public static ViewGroup createProgressLayout(Context context) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

        int size = UIUtil.dpToPx(context, 80.0f);
        FrameLayout.LayoutParams lpProgress = new FrameLayout.LayoutParams(size, size);
        lpProgress.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        progressBar.setLayoutParams(lpProgress);
        progressBar.setIndeterminate(true);

        FrameLayout layout = new FrameLayout(context);
        ViewGroup.LayoutParams lpLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lpLayout);
        // 0x22000000 is black at alpha 0x22, about 13% opacity. The layout is clickable, so
        // touches on the overlay are consumed instead of reaching the views beneath.
        layout.setBackgroundColor(0x22000000);
        layout.setClickable(true);
        layout.addView(progressBar);
        return layout;
    }
}
