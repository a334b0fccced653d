/*
 * Category list screen with two scroll effects. A sticky view sized to the header slides up as the
 * list scrolls and stops once only a minimum height is left visible. A go-to-top button appears
 * once the list passes a set row. onCreatedComponent picks up the list, header, sticky view and
 * top button by type or ID as the framework builds them, in any order. The header's layout
 * listener keeps mHeaderHeight, mMinStickyTranslation and the sticky view's height in step, and
 * onScroll reads those fields on every scroll event. onExecute adds one command that scrolls the
 * list to its second row.
 */
package net.mivonor.styledo.glb.category;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.HashMap;

import net.mivonor.components.CListView;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseListActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.ListViewScrollTracker;
import net.mivonor.util.UIUtil;

public class CategoryBaseActivity extends BaseListActivity implements AbsListView.OnScrollListener {
    //// component
    public static final String HEADER_ID = "category_sub_header";
    public static final String STICKY_VIEW_ID = "category_sticky_view";
    public static final String TOP_BUTTON_ID = "listview_go_top";

    ////properties
    public static final String STICKY_MIN_HEIGHT = "stickyMinHeight";
    public static final String TOP_BUTTON_SHOW_POSITION = "topButtonshowPosition";

    //// execute
    public final static String EXECUTE_SCROLL_TO_SORT_LAYOUT = "execute_scroll_to_sort_layout";

    //// components
    protected CListView mListView;
    protected ComponentView mHeaderView;
    protected ComponentView mStickyView;
    protected ComponentView mTopButton;

    /**
     * Used by onScroll to turn the list's visible rows into a scroll distance in pixels.
     */
    protected ListViewScrollTracker mListViewScrollTracker = new ListViewScrollTracker();

    protected int mHeaderHeight;
    protected int mMinStickyHeight;

    /**
     * Most negative translation the sticky view may take: minus the header height plus the minimum
     * sticky height, so mMinStickyHeight pixels stay visible.
     */
    protected int mMinStickyTranslation;
    /**
     * Index of the first visible row at which the top button is shown; it stays 0 if no top button
     * component is created.
     */
    protected int mTopViewShowPosition;

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCreatedComponent(Context context, ViewGroup parent, HashMap definition, Object componentScope, ComponentView component) {
        // The base class records the same CListView in listViewComponent.
        super.onCreatedComponent(context, parent, definition, componentScope, component);

        if (component instanceof CListView) {
            this.mListView = (CListView) component;
            this.mListView.setScrollListener(this);

        } else {
            String componentID = component.getID();

            switch (componentID) {
                case HEADER_ID: {
                    this.mHeaderView = component;
                    // The "stickyMinHeight" property defaults to "80" and is turned into pixels by
                    // UIUtil. The header may not be laid out yet and report height 0, so max falls
                    // back to the minimum.
                    this.mMinStickyHeight = UIUtil.getPxFromDigitProperty(context, DataUtil.getString(
                            mHeaderView.getProperties(), STICKY_MIN_HEIGHT, "80"));
                    this.mHeaderHeight = Math.max(mHeaderView.getHeight(), mMinStickyHeight);

                    // Example: with a 300 px header and an 80 px minimum this is -220, so the
                    // sticky view can move up at most 220 px and keeps 80 px showing.
                    this.mMinStickyTranslation = -mHeaderHeight + mMinStickyHeight;

                    ((View) mHeaderView).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Recomputed from the laid-out bounds, which replace the estimate
                            // taken at creation.
                            mHeaderHeight = bottom - top;
                            mMinStickyTranslation = -mHeaderHeight + mMinStickyHeight;

                            if (mStickyView != null) {
                                // Posted rather than applied inside the layout callback, so the
                                // sticky view's new height is set after the current layout
                                // callback returns.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ViewGroup.LayoutParams lpStickyView = mStickyView.getLayoutParams();
                                        lpStickyView.height = mHeaderHeight;
                                        mStickyView.setLayoutParams(lpStickyView);
                                    }
                                });
                            }
                        }
                    });
                    break;
                }

                case STICKY_VIEW_ID: {
                    this.mStickyView = component;

                    // Sized here only if the header already exists and has been measured;
                    // otherwise the header's layout listener sizes it later.
                    if (mHeaderView != null && mHeaderView.getHeight() > 0) {
                        ViewGroup.LayoutParams lpStickyView = mStickyView.getLayoutParams();
                        lpStickyView.height = this.mHeaderHeight;
                        mStickyView.setLayoutParams(lpStickyView);
                    }
                    break;
                }

                case TOP_BUTTON_ID: {
                    this.mTopButton = component;
                    // With the default of 4, the button appears once row index 4 or a later row is
                    // the first visible one.
                    this.mTopViewShowPosition = DataUtil.getInt(
                            mTopButton.getProperties(), TOP_BUTTON_SHOW_POSITION, 4);
                    break;
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int scrollY = mListViewScrollTracker.calculateScrollY(view, firstVisibleItem, visibleItemCount);

        // Example with mMinStickyTranslation at -220: a scroll of 100 px gives -100, and a scroll
        // of 500 px gives max(-500, -220) = -220, so the view stops moving there.
        int stickyTransY = Math.max(-scrollY, this.mMinStickyTranslation);

        if (this.mStickyView != null) {
            this.mStickyView.setTranslationY(stickyTransY);

        }

        if (firstVisibleItem >= mTopViewShowPosition) {
            if (mTopButton != null) {
                // Visibility is set only when it differs, so repeated scroll events don't reapply
                // it each time.
                if (mTopButton.getVisibility() != View.VISIBLE) {
                    this.mTopButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mTopButton != null) {
                if (mTopButton.getVisibility() == View.VISIBLE) {
                    this.mTopButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onExecute(ComponentView sender, Object execute, Object componentScope) {
        boolean bRet = true;

        if (execute instanceof String) {
            if (EXECUTE_SCROLL_TO_SORT_LAYOUT.equals(execute)) {
                // Places row 1 mMinStickyHeight pixels from the top. That equals the height the
                // sticky view keeps visible when fully collapsed (mHeaderHeight +
                // mMinStickyTranslation).
                UIUtil.setSelectionFromTop(mListView, 1, mMinStickyHeight);
            } else {
                bRet = super.onExecute(sender, execute, componentScope);
            }

        } else {
            // Non-string commands go to BaseActivity, which handles tracking maps before the
            // framework.
            bRet = super.onExecute(sender, execute, componentScope);
        }

        return bRet;
    }
}
