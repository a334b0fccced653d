/*
 * Drives a shop main screen whose order menu tab floats over a scrolling list and sticks under a
 * white navigation bar that fades in. onCreate caps how many instances stay open through a shared
 * queue, copies shop identifiers from the main component's contents into static fields, and finds
 * the header, tab, bar and list components by ID, registering itself as the list's scroll
 * listener. The header's layout listener fixes the tab's resting offset, and onScroll moves the
 * tab and sets the bar's alpha from the offset estimated by getScrollY. onExecute reports
 * subscription changes to the main activity and jumps the list when a filter is chosen.
 */
package net.mivonor.styledo.glb.shopmain;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import net.mivonor.activity.ComponentActivity;
import net.mivonor.components.CListView;
import net.mivonor.components.Component;
import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseListActivity;
import net.mivonor.styledo.glb.main.MainActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.UIUtil;

public class ShopMainActivity extends BaseListActivity implements AbsListView.OnScrollListener
{

    private static final String SUBSCRIPTION_SUCCESS_OFF = "subscription_success_off";
    private static final String SUBSCRIPTION_SUCCESS_ON = "subscription_success_on";
    private static final String SHOPMAIN_BTN_GOTOP = "shopmain_btn_gotop";
    private static final String WHITE_NAVI_SHOW_HEIGHT = "whiteNaviBarShowHeight";
    private static final String SHOPMAIN_LIST = "shopmain_list";
    private static final String SHOPMAIN_ORDER_MENU_TAB = "shopmain_order_menu_tab";
    private static final String SHOPMAIN_NAVI_BAR_WHITE = "shopmain_navi_bar_white";
    private static final String SHOPMAIN_HEADER = "shopmain_header";
    private static final String FILTER_SELECTED_TRANSITION = "filter_selected_transition";
    private static final String TAG = "ShopMainActivity";

    /**
     * Static, so every instance shares these and the most recent onCreate wins; shopno is what
     * onExecute sends with subscription changes.
     */
    public static String cate_no1;
    public static String cate_no2; // 미사용
    public static String cate_no3; // 미사용
    public static String cate_name;
    public static String shopno;
    public static String prdno;
    public static String sort_type;

    /**
     * Tab height as a digit property string, replaced by the template's height value and turned
     * into pixels in the header layout listener; being static, a replaced value carries over to
     * later instances.
     */
    private static String ORDER_MENU_TAB_HEIGHT = "80";
    private int orderMenuTabHeight;

    protected static final String MAX_ACTIVITY = "maxActivity";

    /**
     * Weak references to instances in creation order; holding them weakly means a finished or
     * collected activity is not kept alive by the queue.
     */
    protected static Queue<WeakReference<ComponentActivity>> sActivityQueue = new LinkedList<WeakReference<ComponentActivity>>();

    private View mHeaderView;
    public HashMap shopTopData;
    private View orderMenuView;
    private View whiteNaviBarView;
    private ComponentView listComponent;

    private int mHeaderHeight;
    private int mOrderMenuTopMargin;
    private int whiteNaviShowHeight;

    protected static final int DEFAULT_ACTIVITY_COUNT = 5;

    /**
     * 큐에 쌓여있는 액티비티를 모두 초기화 한다.<br>
     */
    public static void clearActivityQueue()
    {
        sActivityQueue.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        //! available check.
        if (this.getMainComponent() == null && this.isFinishing()) {
            return;
        }

        // Example: with the default 5 and five entries queued, the oldest is removed and finished
        // if still alive, then this one is added, leaving five. Only one entry is removed per
        // creation, and a limit of 0 or less leaves the queue untouched.
        int recycle = DataUtil.getInt(this.getMainComponentProperties(), MAX_ACTIVITY, DEFAULT_ACTIVITY_COUNT);
        if (recycle > 0) {

            if (sActivityQueue.size() >= recycle) {
                WeakReference<ComponentActivity> removedRef = sActivityQueue.remove();
                ComponentActivity removed = removedRef.get();
                if (removed != null) {
                    LogUtil.i(TAG, "Remove first activity in queue: " + removed);
                    removed.finish();
                }
            }

            sActivityQueue.add(new WeakReference<ComponentActivity>(this));
        }

        try
        {
            HashMap styleTabData = ComponentManager.getInstance().getTemplateProperty(SHOPMAIN_ORDER_MENU_TAB);
            if (styleTabData != null) {
                ORDER_MENU_TAB_HEIGHT = DataUtil.getString(styleTabData, "height");
            }

            if (this.getMainComponentProperties().containsKey(WHITE_NAVI_SHOW_HEIGHT)) {
                whiteNaviShowHeight = DataUtil.getInt(this.getMainComponentProperties(), "whiteNaviBarShowHeight");
            }

            // get name event parameter data from shop templates
            ComponentView mainComp = getMainComponent();
            // sort_type is cleared first so a missing key leaves it null, while shopno and prdno
            // keep the previous instance's values when their keys are absent.
            sort_type = null;
            if (mainComp != null) {
                HashMap contents = null;
                contents = (HashMap) mainComp.getContents();
                if (contents != null) {
                    try
                    {
                        if (contents.containsKey("shop_no")) {
                            shopno = DataUtil.getString(contents, "shop_no");
                        }
                        if (contents.containsKey("prd_no")) {
                            prdno = DataUtil.getString(contents, "prd_no");
                        }
                        if (contents.containsKey("sort_type")) {
                            sort_type = DataUtil.getString(contents, "sort_type");
                        }
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            //header
            ComponentView component = this.getComponentWithID(SHOPMAIN_HEADER);
            if (component != null) {
                mHeaderView = (View)component;
                shopTopData = (HashMap) component.getContents();
                // Runs after each header layout, by which time orderMenuView has been looked up
                // below; it sets the tab's resting position at the header's bottom edge, header
                // height minus tab height in pixels.
                mHeaderView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {

                        final float density = UIUtil.getDensity(ShopMainActivity.this);
                        orderMenuTabHeight = UIUtil.getPxFromDigitProperty(ShopMainActivity.this , density, ORDER_MENU_TAB_HEIGHT);
                        mHeaderHeight = mHeaderView.getHeight();
                        mOrderMenuTopMargin = mHeaderHeight - orderMenuTabHeight;
                        orderMenuView.setTranslationY(mOrderMenuTopMargin);
                    }
                });
            }

            // order menu tab
            component = this.getComponentWithID(SHOPMAIN_ORDER_MENU_TAB);
            if (component != null) {
                orderMenuView = (View)component;
            }

            // navigation bar(white)
            component = this.getComponentWithID(SHOPMAIN_NAVI_BAR_WHITE);
            if (component != null) {
                whiteNaviBarView = (View)component;
            }

            component = this.getComponentWithID(SHOPMAIN_LIST);
            if (component != null && component instanceof CListView) {
                listComponent = component;
                ((CListView) listComponent).setScrollListener(this);
            }

            // Starting margin before the first header layout, which puts the tab a full device
            // height down if onScroll runs first; the listener replaces it.
            mOrderMenuTopMargin = UIUtil.getDeviceHeight(this);

        } catch (Throwable e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onStart()
    {
        super.onStart();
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

    /** call at the time of Activity was destroyed.*/
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // With mHeaderView cleared, any later onScroll call does nothing.
        shopTopData = null;
        mHeaderView = null;
        orderMenuView = null;
        listComponent = null;

        mHeaderHeight = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (mHeaderView != null) {
            // The bar's alpha is the offset divided by whiteNaviShowHeight, so 150 of 300 gives
            // 0.5; without a positive threshold it jumps to 1 on any scroll.
            int scrollY = getScrollY(view);

            // The tab follows the scroll upward but stops at the bottom of the white bar. Example:
            // header 600, tab 80, bar 100 give a floor of -420 and a resting margin of 520; a
            // scroll of 200 puts the tab at 320, and any scroll of 420 or more leaves it at 100,
            // right under the bar.
            int transY = Math.max(-scrollY, -mHeaderHeight + orderMenuTabHeight + whiteNaviBarView.getHeight());
            if (orderMenuView != null) {
                orderMenuView.setTranslationY(mOrderMenuTopMargin + transY);
            }

            // fade navigation bar in
            whiteNaviBarView.setAlpha(whiteNaviShowHeight > 0 ? 1.0f / whiteNaviShowHeight * scrollY : (scrollY > 0 ? 1.0f : 0.0f));

        }
    }

    public int getScrollY(AbsListView listView)
    {
        // Same estimate as the brand story screen: the first visible row's top offset plus, past
        // position 0, the header height and the row height times the position, taking all rows as
        // equally tall.
        int pos = listView.getFirstVisiblePosition();
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        if (pos >= 1) {
            return -top + mHeaderHeight + c.getHeight() * pos;
        } else
            return -top + c.getHeight() * pos;
    }

    @Override
    public boolean onExecute(ComponentView source, Object event, Object parameter)
    {
        // Only string events are handled here; every event, handled or not, still reaches the
        // superclass afterwards.
        if (event instanceof String) {
            if (event.equals(SUBSCRIPTION_SUCCESS_ON)) {
                try
                {
                    // Appends a record of this shop's new subscription count marked T to the main
                    // activity's shop subscription list; it is added, not merged with an earlier
                    // record for the same shop. Nothing happens when the Main activity is not a
                    // MainActivity, and any failure is only printed.
                    HashMap subsOnData = new HashMap();
                    subsOnData.put("shop_no",shopno);
                    Object subs_cnt = Component.getContentsByDataName(this, parameter, "shop_subs_bo>subs_cnt");
                    subsOnData.put("subs_cnt",subs_cnt);
                    subsOnData.put("is_my_subs","T");
                    Activity activity = ComponentManager.getInstance().getActivity("Main");
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity)activity;
                        ArrayList shopSubsDataArray = mainActivity.getShopSubsDataArray();
                        shopSubsDataArray.add(subsOnData);
                        mainActivity.setShopSubsDataArray(shopSubsDataArray);
                    }
                } catch (Throwable e)
                {
                    e.printStackTrace();
                }
            } else if (event.equals(SUBSCRIPTION_SUCCESS_OFF)) {
                try
                {
                    // Same record as above, marked F for an unsubscribe.
                    HashMap subsOnData = new HashMap();
                    subsOnData.put("shop_no",shopno);
                    Object subs_cnt = Component.getContentsByDataName(this, parameter, "shop_subs_bo>subs_cnt");
                    subsOnData.put("subs_cnt",subs_cnt);
                    subsOnData.put("is_my_subs","F");

                    Activity activity = ComponentManager.getInstance().getActivity("Main");
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity)activity;
                        ArrayList shopSubsDataArray = mainActivity.getShopSubsDataArray();
                        shopSubsDataArray.add(subsOnData);
                        mainActivity.setShopSubsDataArray(shopSubsDataArray);
                    }
                } catch (Throwable e)
                {
                    e.printStackTrace();
                }
            } else if (event.equals(FILTER_SELECTED_TRANSITION)) {
                // Brings the tab to its pinned spot. Example with a floor of -420: at an offset of
                // 200 the tab is not yet pinned, so the list smooth-scrolls until row 0's top sits
                // 420 px above the list top; at 500 it is pinned already, so row 1 jumps to 180
                // px, just below the bar and tab.
                int y = getScrollY((CListView) listComponent);
                if (-mHeaderHeight + orderMenuTabHeight + whiteNaviBarView.getHeight() < -y) {
                    ((CListView) listComponent).smoothScrollToPositionFromTop(0, -mHeaderHeight + orderMenuTabHeight + whiteNaviBarView.getHeight());
                } else {
                    ((ListView) listComponent).setSelectionFromTop(1, orderMenuTabHeight + whiteNaviBarView.getHeight());
                }
            }
        }

        return super.onExecute(source, event, parameter);
    }
}
