package net.mivonor.styledo.glb.detail;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.FragmentUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

/**
 * Product detail screen ("@ProductDetail"). Products are pages of a horizontal pager, each built
 * from the "detail_page_layout" template by ProductDetailAdapter. The snapshot fragment, opened
 * over it from a page, slides in from the bottom while this screen moves up, and slides back out
 * on its "close" order or the back key.
 */
public class ProductDetailActivity extends BaseActivity {

    private static final String INDEX = "index";
    private static final String MAX_ACTIVITY = "maxActivity";
    private static final int DEFAULT_ACTIVITY_COUNT = 5;
    private static final int FRAGMENT_ANIMATION_DURATION = 300;

    /**
     * Open detail screens, oldest first. Weak references, so finished screens are not kept.
     */
    private static Queue<WeakReference<ComponentActivity>> sActivityQueue = new LinkedList<WeakReference<ComponentActivity>>();

    private ViewPager mPager;
    private ProductDetailAdapter mAdapter;
    private ProductSnapshotFragment mSnapshotFragment;

    /**
     * Forgets every queued detail screen.
     */
    public static void clearActivityQueue() {
        sActivityQueue.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        if (this.getMainComponent() == null && this.isFinishing()) {
            return;
        }

        // At most maxActivity (default 5) detail screens stay open; opening one more finishes the
        // oldest. Zero or less keeps them all.
        int recycle = DataUtil.getInt(this.getMainComponentProperties(), MAX_ACTIVITY, DEFAULT_ACTIVITY_COUNT);
        if (recycle > 0) {
            if (sActivityQueue.size() >= recycle) {
                ComponentActivity removed = sActivityQueue.remove().get();
                if (removed != null) {
                    LogUtil.i(TAG, "Remove first activity in queue: " + removed);
                    removed.finish();
                }
            }
            sActivityQueue.add(new WeakReference<ComponentActivity>(this));
        }

        mAdapter = new ProductDetailAdapter(this);
        mPager = new ViewPager(this);
        mPager.setId(UIUtil.generateViewId());

        // The pager lies under the other children of the screen's main layout.
        ViewGroup pagerParent = (getMainComponent() instanceof ViewGroup) ? (ViewGroup) getMainComponent() : getRootView();
        pagerParent.addView(mPager, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // A list shared by the previous screen with an "index" gives one page per product,
        // starting at that index; otherwise the initial contents are the one product.
        HashMap initData = getInitialContents();
        int position = 0;
        Object shared = ComponentManager.getInstance().getSharedData();
        if (initData != null && initData.containsKey(INDEX) && shared instanceof ArrayList) {
            mAdapter.addItems(DataUtil.copyArray((ArrayList) shared));
            position = DataUtil.getInt(initData, INDEX, 0);
        } else {
            mAdapter.addItem(initData != null ? initData : new HashMap());
        }

        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(position, false);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // The back key first takes the snapshot away.
        if (mSnapshotFragment != null && mSnapshotFragment.getVisibleState()) {
            zeroPositionFragmentView();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Called by the snapshot fragment when it is attached. Its view exists once the fragment
     * transaction has run, and then slides in.
     */
    public void setFragment(ProductSnapshotFragment fragment) {
        mSnapshotFragment = fragment;

        getRootView().post(new Runnable() {
            @Override
            public void run() {
                showFragmentView();
            }
        });
    }

    void showFragmentView() {
        if (mSnapshotFragment == null || mSnapshotFragment.getView() == null) {
            return;
        }

        try {
            mSnapshotFragment.setScrollPositionInit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mSnapshotFragment.setVisibleState(true);

        int height = UIUtil.getDeviceHeight(this);
        moveViews(mSnapshotFragment.getView(), -height, 0, null);
    }

    /**
     * Moves this screen back to position zero and the snapshot fragment below the screen, then
     * removes the fragment.
     */
    public void zeroPositionFragmentView() {
        final ProductSnapshotFragment fragment = mSnapshotFragment;
        mSnapshotFragment = null;

        if (fragment == null || fragment.getView() == null) {
            getRootView().setTranslationY(0);
            return;
        }

        fragment.setVisibleState(false);
        moveViews(fragment.getView(), 0, UIUtil.getDeviceHeight(this), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isFinishing()) {
                    FragmentUtil.removeFragment(ProductDetailActivity.this, fragment);
                }
            }
        });
    }

    /**
     * Animates this screen's root to screenY and the fragment view to fragmentY together.
     */
    private void moveViews(View fragmentView, float screenY, float fragmentY, Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(getRootView(), "translationY", screenY),
                ObjectAnimator.ofFloat(fragmentView, "translationY", fragmentY));
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(FRAGMENT_ANIMATION_DURATION);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
