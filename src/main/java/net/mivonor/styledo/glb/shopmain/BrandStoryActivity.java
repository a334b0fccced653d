/*
 * Fades in a white navigation bar over a brand story list as the list scrolls. onCreate finds the
 * list, bar and header components by ID, registers itself as the list's scroll listener and
 * records the header height on every layout. onScroll then estimates the scroll offset with
 * getScrollY and turns the distance past a configured threshold into the bar's alpha.
 */
package net.mivonor.styledo.glb.shopmain;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import net.mivonor.components.CListView;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseListActivity;
import net.mivonor.util.DataUtil;

public class BrandStoryActivity extends BaseListActivity implements AbsListView.OnScrollListener
{

    private static final String BRANDSTORY_TOPBAR_BAR_WHITE = "brandstory_topbar_bar_white";
    private static final String WHITE_NAVI_SHOW_HEIGHT = "whiteNaviBarShowHeight";
    private static final String BRANDSTORY_LIST_HEADER = "brandstory_list_header";
    private static final String BRANDSTORY_LIST = "brandstory_list";
    /**
     * Offset in pixels below which the bar stays fully transparent; it stays 0 when the main
     * component properties lack the key, so fading starts at once.
     */
    private int whiteNaviShowHeight;
    private View whiteNaviBarView;
    private ComponentView listComponent;

    private int mHeaderHeight;
    private View mHeaderView;

    @Override
    public void onCreate(Bundle savedInstanced)
    {
        super.onCreate(savedInstanced);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        ComponentView component;
        component = this.getComponentWithID(BRANDSTORY_LIST);
        // Only a CListView gets this activity as scroll listener; otherwise onScroll is never
        // called and the bar never fades.
        if (component != null && component instanceof CListView) {
            listComponent = component;
            ((CListView) listComponent).setScrollListener(this);
        }

        // navigation bar(white)
        component = this.getComponentWithID(BRANDSTORY_TOPBAR_BAR_WHITE);
        if (component != null) {
            whiteNaviBarView = (View)component;

            if (this.getMainComponentProperties().containsKey(WHITE_NAVI_SHOW_HEIGHT)) {
                whiteNaviShowHeight = DataUtil.getInt(this.getMainComponentProperties(), "whiteNaviBarShowHeight");
            }
        }

        component = this.getComponentWithID(BRANDSTORY_LIST_HEADER);
        if (component != null) {
            mHeaderView = (View)component;
            mHeaderView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Refreshed on every layout so getScrollY adds the current header height once
                    // the header has scrolled off.
                    mHeaderHeight = mHeaderView.getHeight();
                }
            });
        }
    }

    /**
     * 화면 닫을때 애니메이션 적용을 위해 finish() 재정의
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        int scrollY = getScrollY(view);
        // Example: a threshold of 200 and an offset of 250 leave 50, giving alpha 0.5; full
        // opacity needs 100 px past the threshold, and any offset below it gives 0.
        if (scrollY < whiteNaviShowHeight ) {
            scrollY = 0;
        } else {
            scrollY = scrollY - whiteNaviShowHeight;
        }

        whiteNaviBarView.setAlpha(1.0f * scrollY * 0.01f);
    }



    public int getScrollY(AbsListView listView)
    {
        // Estimates the offset from the first visible row, taking every row after the header to be
        // as tall as that row. Example: position 3, row height 120, top -40 and header 500 give 40
        // + 500 + 360 = 900; at position 0 it is just how far the first row's top sits above the
        // list.
        int pos = listView.getFirstVisiblePosition();
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        // the header height only counts once the header has scrolled out
        if (pos >= 1) {
            return -top + mHeaderHeight + c.getHeight() * pos;
        } else
            return -top + c.getHeight() * pos;
    }

}
