/*
 * Runs the app's main tabbed screen: home, category, style talk, brand shop and my info.
 * ComponentManager builds the views from templates and reports each new component back through
 * onCreatedComponent, where the activity keeps the ones it needs and attaches itself as their
 * scroll or event listener. Template actions arrive in onExecute as string commands, which switch
 * tabs, reset header motion, jump lists to the top and reload data. List and recycler scroll
 * callbacks pass incremental offsets to scrollAnimation and onScrollFinished; these share
 * mHeaderTransY, mListViewScrollY and mTempOffset to slide and fade the main header and to move
 * the brand shop or my info header with it. Every tab-open command first resets that shared state,
 * then sets mTabIndex, then destroys the other tabs' components.
 */
package net.mivonor.styledo.glb.main;

import GalteMex.SH_YNFilter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.mivonor.components.CImageView;
import net.mivonor.components.CLayout;
import net.mivonor.components.CListView;
import net.mivonor.components.CRecyclerView;
import net.mivonor.components.CTextView;
import net.mivonor.components.Component;
import net.mivonor.components.ComponentView;
import net.mivonor.components.util.DataLoadTask;
import net.mivonor.components.util.RequestLoadTask;
import net.mivonor.manager.AuthManager;
import net.mivonor.manager.ComponentManager;
import net.mivonor.manager.SchemeManager;
import net.mivonor.net.ErrorCode;
import net.mivonor.push.PushManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.StartActivity;
import net.mivonor.styledo.glb.common.BaseListActivity;
import net.mivonor.styledo.glb.define.Define;
import net.mivonor.styledo.glb.detail.ProductDetailActivity;
import net.mivonor.styledo.glb.main.home.PreferredShop;
import net.mivonor.styledo.glb.main.home.SnowAnimationView;
import net.mivonor.styledo.glb.shopmain.ShopMainActivity;
import net.mivonor.styledo.glb.start.Splash;
import net.mivonor.styledo.glb.tracking.FacebookTracker;
import net.mivonor.styledo.glb.url.URL;
import net.mivonor.util.DataUtil;
import net.mivonor.util.KeyboardUtil;
import net.mivonor.util.ListViewScrollTracker;
import net.mivonor.util.LogUtil;
import net.mivonor.util.MessageUtil;
import net.mivonor.util.ReCyclerViewScrollTracker;
import net.mivonor.util.StorageUtil;
import net.mivonor.util.UIUtil;

/**
 * Acts as the AbsListView scroll listener for the category, featured talk, brand shop and my info
 * lists, as the list event and draw-child listener for the my info list, and as the recycler event
 * listener for the home grid. List scrolling and recycler scrolling both end in the same header
 * translation methods.
 */
public class MainActivity extends BaseListActivity implements AbsListView.OnScrollListener, CListView.ListViewEventListener, CListView.DrawChildListener, CRecyclerView.RecyclerViewEventListener {

    public static final String MAIN_PAGE_CONTENTS = "mainPageContents";

    // 메인 헤더 부분 ================================================================
    public static final String MAIN_HEADER = "mainHeader";
    /**
     * Looked up by name in initLayout. requestUserInfo selects the cart image and shows the count
     * text only when the reported cart count is a text other than "0".
     */
    public static final String MAIN_HEADER_CART_COUNT_TEXT = "mainHeaderShoppingBasketTextCount";
    public static final String MAIN_HEADER_CART_IMAGE = "mainHeaderShoppingBasketImage";

    // ==================== 헤더 버튼 ====================
    public static final String BUTTON_HOME = "buttonHome";
    public static final String BUTTON_HOTITEM_GO_TOP = "buttonhotItemGoTop";
    /**
     * Besides naming a button, this value is also an execute command: onExecute sends it to
     * styletalkListviewGoTop.
     */
    public static final String BUTTON_STYLETALK_GO_TOP = "buttonhotStyletalkGoTop";
    public static final String BUTTON_MYINFO = "buttonMyinfo";

    private ComponentView tab_home_button;

    private ViewGroup main_header;
    private CTextView main_header_cart_count;
    private CImageView main_header_cart;
    // ==================== 홈 ====================
    public static final String EXECUTE_INIT_TRANSLATION = "execute_init_translation";
    public static final String EXECUTE_CLEAR_TRANSLATION = "execute_clear_translation";
    public static final String EXECUTE_OPEN_HOME = "execute_open_home";
    public static final String EXECUTE_CLOSE_HOME = "execute_close_home";
    public static final String EXECUTE_FALLING_SNOW_IN_HOME = "falling_snow_in_home";
    public static final String EXECUTE_STOP_SNOW_IN_HOME = "stop_snow_in_home";

    public static final String SUBSCRIPTION_ANIMATION_LIST = "subscription_animation";

    /**
     * onExecute passes the tapped component to scrollToCenter, which expects it to sit in a tab
     * bar inside a HorizontalScrollView.
     */
    public static final String EXECUTE_SCROLL_TO_CENTER = "execute_scroll_to_center";

    private static final String HOME = "Home";
    /**
     * Execute command whose data is the home response map; onExecute hands the map and the
     * component to homeDataProcessing.
     */
    private static final String HOME_DATA_PROCESSING = "homeDataProcessing";
    public static final String HOTITEM = "HotItem";
    // ==================== 카테고리 ====================
    private CListView category_listview;
    private ComponentView category_btn_gotop;
    // 카테고리 탭으로 이동.
    public static final String EXECUTE_OPEN_CATEGORY = "execute_open_category";
    // 카테고리 탑으로 이동.
    public static final String CATEGORY_GO_TOP = "category_go_top";

    // ==================== 스타일메이트 토크 ====================
    public static final String EXECUTE_OPEN_STYLETALK = "execute_open_styletalk";
    public static final String EXECUTE_RESTART_LOGDATA = "restartLogData";
    // log_count 가 이 값을 넘으면 로그 파라미터를 초기화한다.
    private int REQUEST_LOG_COUNT = 9;
    /**
     * Number of item binds since the last reset. onBindItemView increments it until it exceeds
     * REQUEST_LOG_COUNT, then resets it to 0. With the default of 9 the values stored on items run
     * 1, 2, ..., 10, 0, 1, and so on. The home grid template's requestLogCount replaces the limit.
     */
    private int log_count;

    /**
     * Set in onCreatedComponent for the styletalk_grid ID. clearStyleTalkReference destroys it and
     * nulls it when another tab opens, so every use checks for null first.
     */
    private CRecyclerView styletalk_recyclerview;
    private ComponentView styletalk_btn_gotop;
    // FOR REQUEST PARAM
    private StringBuffer log_params = new StringBuffer();
    // 스타일메이트 토크 TAG.
    public static final String STYLE_TALK_SUBCATE = "styleTalkSubCate";
    /**
     * Component ID of a list that executeOpenStyletalk wires to this activity's scroll listener,
     * provided it is a CListView.
     */
    public static final String FEATURED_TALK_LIST_TABLE = "featuredTalkListTable";

    // ==================== 브랜드샵 ====================
    public static final String BRANDSHOP_SEARCH_BUTTON = "brandshop_search_button";
    public static final String BRANDSHOP_CLOSE_SEARCH_BUTTON = "brandshop_close_search_button";
    public static final String BRANDSHOP_INPUT_CLEAR_BUTTON = "brandshop_input_clear_button";
    public static final String EXECUTE_OPEN_BRAND_SHOP = "execute_open_brand_shop";
    public static final String EXECUTE_BRANDSHOP_GO_TOP = "execute_brandshop_go_top";
    /**
     * The list header's laid-out height, minus the floating brandshop_header height and the item
     * top padding, gives the floating header's top margin.
     */
    private ComponentView brandshop_listview_header;
    private ComponentView brandshop_header;
    /**
     * Assigned only in executeOpenBrandShop from the BRANDSHOP_LIST component, and nulled by
     * clearBrandShopReference.
     */
    private CListView brandshop_listview;

    /**
     * The three search controls are kept so onBackPressed can close search mode and
     * brandshopListViewGoTop can tell a search-related jump from a plain go-top request.
     */
    private ComponentView brandshop_search_button;
    private ComponentView brandshop_close_search_button;
    private ComponentView brandshop_input_clear_button;

    /**
     * Item top padding in px, read from the brand shop list's shop_item_paddingTop property in
     * executeOpenBrandShop. It is 0 until that method has run, so a layout pass before then
     * computes the filter tab margin without it.
     */
    private int shopItemPaddginTop;

    // 브랜드샵 탭에서 구독 상태가 변경된 데이터.
    public ArrayList shopSubsDataArray;
    /**
     * Brand shop component IDs. The header and list header are matched in onCreatedComponent; the
     * list is looked up by name.
     */
    public static final String BRANDSHOP_HEADER = "brandShopHeader";
    public static final String BRANDSHOP_LIST = "brandShopList";
    /**
     * Property key on the brand shop list that holds the item top padding as a digit string.
     */
    public static final String BRANDSHOP_SHOP_ITEM_PADDINGTOP = "shop_item_paddingTop";
    public static final String BRANDSHOP_LIST_HEADER = "brandshop_list_header";
    public static final String EXECUTE_RELOAD_BRANDSHOP = "execute_reload_brandshop";

    // ==================== 마이인포 ====================
    public static final String EXECUTE_OPEN_MY_INFO = "execute_open_my_info";
    /**
     * Execute command that stops the my info list's scroll. If the my info header is moved at that
     * moment, it also sets mMyInfoToTopFlag so that DrawChild performs the return scroll.
     */
    public static final String EXECUTE_STOP_SCROLL = "execute_stop_scroll";

    public static final String MYINFO_HEADER = "myinfo_header";
    /**
     * Set in executeOpenMyInfo when the MYINFO_HEADER component is a ViewGroup, and nulled by
     * clearMyInfoReference. translateMyTabHeader moves it along with the list.
     */
    private ViewGroup my_header;

    private CListView myinfo_listview;
    /**
     * Pixel sizes computed once in initTranslateLayout from defaults or main component properties.
     * They are the my info header's lowest translation (stored negative), the per-row heights used
     * to size the footer, and the footer minimum.
     */
    private int mMyInfoHeaderMinTransY;
    private int mInterestItemHeight;
    private int mFavoriteShopItemHeight;
    private int mMyInfoMinFooterHeight;

    /**
     * The latest user info request, or null once it has succeeded, failed or been cancelled.
     * requestUserInfo cancels an unfinished one before starting another.
     */
    private RequestLoadTask mUserInfoRequest;

    /**
     * Component IDs inside the my info tab that requestUserInfo updates, through
     * getComponentWithID, with the cart, subscription and new product counts.
     */
    public static final String MYINFO_CART_COUNT = "myinfo_cart_cnt";
    public static final String MYINFO_SUB_MENU = "myinfo_sub_menu";
    public static final String MYINFO_CONTENTS_LIST = "myinfo_contents_list";

    public static final String MYINFO_SUBS_SHOP_NEW_ITEM_BUTTON = "subs_shop_new_item_button";
    public static final String MYINFO_FAVORITE_SHOP_ITEM_BUTTON = "favorite_shop_item_button";
    /**
     * 메인 헤더가 뷰 영역 상단으로 사라지는데 걸리는 거리
     */
    private static final String DEFAULT_MAIN_HEADER_HEIGHT = "100";
    /**
     * Digit-string defaults that initTranslateLayout converts with UIUtil.getPxFromDigitProperty
     * and the screen density. Each default is used only when the main component's properties lack
     * the matching key.
     */
    private static final String DEFAULT_PROFILE_HEIGHT = "520";
    /**
     * 마이 인포 페이지 리스트 아이템 기본 아이템 1개당 높이
     */
    private static final String DEFAULT_INTEREST_ITEM_HEIGHT = "628";
    private static final String DEFAULT_FAVORITE_SHOP_ITEM_HEIGHT = "484";
    /**
     * 마이 인포 페이지 푸터 영역의 최소 기본 높이
     */
    private static final String DEFAULT_MYINFO_MIN_FOOTER_HEIGHT = "100";

    /**
     * Main component property keys that override the defaults above. Their values are digit
     * strings converted the same way.
     */
    private static final String MYINFO_HEADER_PROFILE_HEIGHT = "myinfo_header_profile_height";
    private static final String MYINFO_INTEREST_ITEM_HEIGHT = "myinfo_interest_item_height";
    private static final String MYINFO_FAVORITE_SHOP_ITEM_HEIGHT = "myinfo_favorite_shop_item_height";
    private static final String MYINFO_MIN_FOOTER_HEIGHT = "myinfo_min_footer_height";

    // ==================== 브랜드샵 ====================
    private static final String BRANDSHOP_HEADER_HEIGHT = "brandshop_header_height";
    private static final String BRANDSHOP_HEADER_WITH_BANNER_HEIGHT = "brandshop_header_with_banner_height";

    private static final String DEFAULT_BRANDSHOP_CATEGORY_TOPMARGIN_BANNER = "2333"; // 브랜드 샵의 배너가 표시되는 경우 필터탭 위치
    private static final String DEFAULT_BRANDSHOP_CATEGORY_TOPMARGIN = "2243";
    /**
     * Threshold in dp, converted with UIUtil.dpToPx. Unlike the other defaults it is an int, not a
     * digit string.
     */
    private static final int DEFAULT_TRANSLATE_THRESHOLD = 50;

    /**
     * Top margin in px of the floating brand shop header, recomputed on each layout change of the
     * list header view.
     */
    private int mBrandshopFilterTabTopmargin;

    /**
     * Current main header translation in px. It runs from 0 when the header is fully shown down to
     * mHeaderMinTransY when it is fully hidden. translateHeaders writes it and
     * initHeaderTranslation resets it to 0.
     */
    private int mHeaderTransY;
    /**
     * Negative header height: the translation at which the header sits fully off the top.
     */
    private int mHeaderMinTransY;
    /**
     * 해당 값을 기준으로 헤더 애니메이션 동작 처리
     */
    private int mHeaderHeight;
    /**
     * Pixel distance that reverse scrolling must collect in mTempOffset before a fully hidden
     * header starts to come back.
     */
    private int mTransThreshold;
    /**
     * Estimated content offset in px, which grows as the user scrolls further down the list. It is
     * replaced by an exact value from the first child's top whenever item 0 is visible.
     */
    private int mListViewScrollY;
    /**
     * Reverse-scroll distance collected while the header is held hidden. It is reset when the
     * header moves, when the list returns to the top, and on clearTranslation.
     */
    private int mTempOffset;
    /**
     * Scroll distance in px beyond which the category and style talk go-top buttons appear. Only
     * the creation of the category list sets it.
     */
    private int mScrollShowTop;
    /**
     * Negative filter tab margin: the lowest translation of the brand shop header while the main
     * header is hidden.
     */
    private int mBrandshopMinTransY;
    /**
     * True during the two-second window after the first back press, in which a second press
     * finishes the activity.
     */
    private boolean mExitFlag = false;

    // 메인 홈 컴포넌트.
    private ComponentView main_home;
    /**
     * home_layout receives the snow view. main_home_grid is looked up by name again on every home
     * data command.
     */
    private CLayout home_layout;
    private ComponentView main_home_grid;
    // HOME RECYCLERVIEW
    private CRecyclerView home_recyclerview;

    // HOME RECYCLERVIEW EVENT
    private Object onPreNotifyDataSetChanged;
    /**
     * Action payloads read from the home grid template in onCreatedComponent and handed to
     * ComponentManager.execute by the matching recycler callbacks. A payload stays null when the
     * template lacks its key.
     */
    private Object onBindHeaderView;
    private Object onBindFooterView;
    private Object onBindSectionHeaderView;
    private Object onBindSectionFooterView;
    private Object onBindItemView;

    /**
     * Created on the first home data pass and reused afterwards; dataLoad is called on each pass
     * with the current component.
     */
    private PreferredShop preferredShop;
    /**
     * Snow view currently added to home_layout, or null. createSnowAnimation removes an existing
     * one first, so at most one is shown.
     */
    private SnowAnimationView snowAnimationView;

    // ==================== Static 변수 ====================
    public static final String EXECUTE_SET_LISTVIEW_SCROLL_LISTENER = "execute_set_listview_scroll_listener";

    public static final String MYINFO_REFRESH_KEY = "myInfoRefreshkey";

    /**
     * Main component property key that overrides mTransThreshold.
     */
    private static final String HEADER_TRANSLATE_THRESHOLD = "header_translate_threshold";

    private static final String HOME_STYLE_PREVIOUS = "previousHome";
    private static final String HOME_STYLE_NEW = "newHome";
    private static final String HOME_STYLE = "homestyle";

    /**
     * ID of the home recycler grid. Its template also carries the listener payload keys and the
     * log limit below.
     */
    private static final String HOME_GRID = "home_grid";
    private static final String HOME_GRID_LISTENER_ONPRENOTIFYDATASETCHANGED = "onPreNotifyDataSetChanged";
    private static final String HOME_GRID_LISTENER_ONBINDHEADERVIEW = "onBindHeaderView";
    private static final String HOME_GRID_LISTENER_ONBINDFOOTERVIEW = "onBindFooterView";
    private static final String HOME_GRID_LISTENER_ONBINDSECTIONHEADERVIEW = "onBindSectionHeaderView";
    private static final String HOME_GRID_LISTENER_ONBINDSECTIONFOOTERVIEW = "onBindSectionFooterView";
    private static final String HOME_GRID_LISTENER_ONBINDITEMVIEW = "onBindItemView";
    private static final String HOME_REQUEST_LOG_COUNT = "requestLogCount";

    /**
     * Trackers that turn successive scroll callbacks into incremental pixel offsets.
     * initHeaderTranslation clears both, so the next offset is not measured against a position
     * taken from another list.
     */
    private ListViewScrollTracker mListViewScrollTracker = new ListViewScrollTracker();
    private ReCyclerViewScrollTracker mRecyclerViewScrollTracker = new ReCyclerViewScrollTracker();

    /**
     * Set when brandshopListViewGoTop jumps the list. While it is set, scrollAnimation ignores
     * positive offsets, and the first ignored or zero offset clears it.
     */
    private boolean mBrandShopToTopFlag = false;
    /**
     * Set by EXECUTE_STOP_SCROLL. While it is set, scrollAnimation ignores every offset; DrawChild
     * clears it when it performs the return scroll.
     */
    private boolean mMyInfoToTopFlag = false;
    /**
     * 현재 앱에 로그인된 user의 API 토큰.
     */
    private String mApiToken;

    /**
     * ID of the category list. Its properties may hold topButtonShowRatio for the go-top
     * threshold.
     */
    public static final String CATEGORY_MAIN_LIST = "category_main_list";

    /**
     * 메인 페이지 각 탭 번호.
     */
    public enum TAB_INDEX {
        /**
         * clearNotUseReference keeps only the components of the value passed and releases the
         * other four tabs.
         */
        TAB_HOME, TAB_CATEGORY, TAB_STYLETALK, TAB_BRAND_SHOP, TAB_MY_INFO
    }

    /**
     * 현재 선택된 탭 번호.
     */
    private TAB_INDEX mTabIndex = TAB_INDEX.TAB_HOME;

    /**
     * 유저 정보 요청 종류 구분.
     */
    public enum RequestType {
        BASIC_USERINFO, DELIVERY_INFO, MY_WISHLIST, CART_COUNT
    }

    /**
     * Handler bound to the looper of the thread that constructs the activity. It runs the reset of
     * the back-press window and the delayed no-data display in DrawChild.
     */
    private Handler mExitHandler = new Handler();
    /**
     * Created three seconds after onCreate, and cancelled in onDestroy when it exists.
     */
    private Splash.SplashDownloader mSplashImageDownloader;

    /**
     * 홈 및 스타일톡 RecyclerView 의 스크롤에 따라 헤더 애니메이션 처리.
     */
    RecyclerView.OnScrollListener mainHomeScrollListener = new RecyclerView.OnScrollListener() {
        // Idle reports the first visible position and its child's top to onScrollFinished.
        // Dragging cancels running header animations through onScrollStarted. Settling is ignored,
        // so a fling is snapped only once it stops.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int top = 0;
            switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                int firstVisibleItem = 0;
                // For a staggered grid, findFirstVisibleItemPositions fills one entry per span;
                // only the first span's position is used.
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPositions(new int[2])[0];
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                }
                if (recyclerView.getChildAt(firstVisibleItem) != null) {
                    top = recyclerView.getChildAt(firstVisibleItem).getTop();
                }
                // A recycler has no AbsListView, so null is passed; onScrollFinished does not read
                // that argument.
                onScrollFinished(null, firstVisibleItem, top);
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                onScrollStarted();
                break;
            }
        }

        // Each scroll step becomes an incremental offset from the recycler tracker, which
        // scrollAnimation turns into header movement. Errors are logged, so a failed step does not
        // stop scrolling.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            try {
                int top = 0;
                int firstVisibleItem = 0;
                int visibleCountItem = 0;
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPositions(new int[2])[0];
                    // The visible count is the absolute difference between the first position and
                    // the attached child count; for example, position 6 with 4 children gives 2.
                    visibleCountItem = Math.abs(firstVisibleItem - layoutManager.getChildCount());
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    visibleCountItem = Math.abs(firstVisibleItem - layoutManager.getChildCount());
                }
                // top stays 0 when no child exists at that index.
                if (recyclerView.getChildAt(firstVisibleItem) != null) {
                    top = recyclerView.getChildAt(firstVisibleItem).getTop();
                }
                int scrollY = mRecyclerViewScrollTracker.calculateIncrementalOffset(recyclerView, firstVisibleItem, recyclerView.getChildCount());
                scrollAnimation(scrollY, firstVisibleItem, visibleCountItem, top);
            } catch (Throwable e) {
                LogUtil.e(TAG, "Error on translate main header view in onScroll.", e);
            }
        }
    };

    /**
     * The component history and both activity queues are cleared before super.onCreate runs. Then
     * the layout is built and the launch hook runs with this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 이전 화면 히스토리 및 액티비티 큐 초기화.
        ComponentManager.getInstance().clearActivityHistory();
        ProductDetailActivity.clearActivityQueue();
        ShopMainActivity.clearActivityQueue();
        super.onCreate(savedInstanceState);

        LogUtil.i("task", "main onCreate " + this);

        // 페이드 전환 애니메이션.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        initLayout ();
        
        ComponentManager.getInstance().executeLaunchIfNeeded(this);

        // 스플래시 이미지 다운로드.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs three seconds after creation. The isFinishing check skips the download when
                // the activity is already closing, for example after initLayout called
                // restartApplication.
                if (!isFinishing()) {
                    mSplashImageDownloader = new Splash.SplashDownloader(MainActivity.this);
                    mSplashImageDownloader.downloadSplashImages(MainActivity.this);
                }
            }
        }, 3000);

        // 현재 API 토큰 저장.
        mApiToken = AuthManager.getInstance().getAPIToken(MainActivity.this);

        // 인텐트에 포함된 URI 처리.
        SchemeManager.getInstance().openUriFromIntentIfNeeded(MainActivity.this);

        // Stores false under firstApplicationLaunch each time the main screen is created.
        StorageUtil.putDataToPreference(this, "firstApplicationLaunch", false);

        // 페이스북 트래커 초기화
        FacebookTracker.init(this);

    }

    /**
     * 시작 화면부터 앱을 다시 시작한다.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void restartApplication() {
        // NEW_TASK together with CLEAR_TASK discards the current task, so StartActivity becomes
        // its root. CLEAR_TASK needs API level 11, which the TargetApi annotation declares. finish
        // then closes this instance.
        Intent start = new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(start);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to the running instance go to SchemeManager the same way as in
        // onCreate.
        super.onNewIntent(intent);
        LogUtil.i("task", "main onNewIntent " + this);

        // 인텐트에 포함된 URI 처리.
        SchemeManager.getInstance().openUriFromIntentIfNeeded(MainActivity.this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i("task", "main onRestart " + this);
        // API 토큰이 변경된 경우 마이인포 화면을 갱신한다.
        refreshViews();
        // The token check in refreshViews runs before header alpha is restored. A changed login on
        // the my info tab therefore refreshes the list and resets its translation first.
        initHeaderAlpha();

        // On the brand shop tab, the keyboard is reopened for a focused edit text after 400 ms.
        // The runnable looks up focus again and checks isShown, because focus or visibility may
        // change during the delay.
        if (TAB_INDEX.TAB_BRAND_SHOP.equals(mTabIndex)) {
            final EditText editText = getFocusedEditText();
            if (editText != null) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditText et = getFocusedEditText();
                        if (et != null && et.isShown()) {
                            KeyboardUtil.openKeyboard(et);
                        }
                    }
                }, 400);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i("task", "main onStart " + this);

        // User info is requested on every start, so the cart badge picks up changes made in other
        // screens.
        requestUserInfo();

        // 푸시 재등록이 필요한 경우 PushManager 초기화.
        if (PushManager.getInstance().shouldReregister(getApplicationContext())) {
            // Push is initialized again, with the app id from Define and the URLs and MQTT expiry
            // from ComponentManager. This happens only when PushManager reports that registration
            // must be redone.
            ComponentManager componentManager = ComponentManager.getInstance();
            String appId = Define.getPushAppId(getApplicationContext());
            PushManager.getInstance().initialize(getApplicationContext(), appId, componentManager.getPushBaseUrl(), componentManager.getPushDetailUrl(), componentManager.getPushReadUrl(), componentManager.getMqttExpiredSeconds());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("task", "main onResume " + this);
        FacebookTracker.activate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("task", "main onPause " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("task", "main onStop " + this);
    }

    @Override
    public void onBackPressed() {
        try {
            // A selected search button means search mode is open, so back runs the close-search
            // component instead of starting the exit check.
            if (brandshop_search_button != null && brandshop_search_button.isSelected()) {
                brandshop_close_search_button.execute();
            } else {
                checkFinish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // overridePendingTransition(0, 0) right after super.finish replaces the exit transition
        // with none.
        super.finish();
        // 종료 시 애니메이션 제거.
        overridePendingTransition(0, 0);
        LogUtil.i("task", "main finish " + this);
        ProductDetailActivity.clearActivityQueue();
        ShopMainActivity.clearActivityQueue();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("task", "main onDestroy " + this);
        // The terminate hook pairs with executeLaunchIfNeeded in onCreate. The splash downloader
        // exists only if the delayed task ran.
        ComponentManager.getInstance().executeTerminateIfNeeded(this);

        if (mSplashImageDownloader != null) {
            mSplashImageDownloader.cancel();
        }
    }

    /**
     * 메인 레이아웃 관련 컨트롤 초기화.
     */
    void initLayout() {
        // Clears the stored profile image value; requestUserInfo later stores the value from the
        // server response.
        StorageUtil.putDataToPreference(this, "prof_img", "");
        // Without an initialized ComponentManager no template can be built. The app is then
        // restarted from the start screen, and none of the fields below are set.
        if (!ComponentManager.getInstance().isInitialized()) {
            restartApplication();
        } else {
            // 서브탭 구독 애니메이션
            HashMap propSubscription = ComponentManager.getInstance().getTemplateProperty("subscription_animation");
            // Building the subscription animation template with this activity as listener triggers
            // onCreatedComponent for each created component. That fills the component fields
            // matched there before the lookups below run.
            ComponentManager.getInstance().createComponent(this, getRootView(), propSubscription, null, this);

            ComponentView temp = getNamedComponent(BUTTON_HOME);
            if (temp != null) {
                tab_home_button = temp;
                // The home tab button is marked selected and its action is executed, so the screen
                // opens on home.
                tab_home_button.setSelected(true);
                tab_home_button.execute();
            }

            // 장바구니 관련 컴포넌트.
            temp = getNamedComponent(MAIN_HEADER_CART_COUNT_TEXT);
            if (temp != null) {
                main_header_cart_count = (CTextView) temp;
                // The count stays hidden until requestUserInfo reports a cart count other than
                // "0".
                main_header_cart_count.setVisibility(View.GONE);
            }

            temp = getNamedComponent(MAIN_HEADER_CART_IMAGE);
            if (temp != null) {
                main_header_cart = (CImageView) temp;
            }

            // Header sizes are read only after the components exist, because the main header's
            // height property is found through a name lookup.
            initTranslateLayout();
        }
    }

    /**
     * 마이인포 탭에서 API 토큰이 변경된 경우 마이인포 리스트를 갱신한다.
     */
    public void refreshViews() {
        // Only the my info tab reacts to a token change, but mApiToken is updated on every call
        // regardless of the current tab.
        String token =  AuthManager.getInstance().getAPIToken(this);

        if (TAB_INDEX.TAB_MY_INFO.equals(mTabIndex)) {
            if (!token.equals(mApiToken)) {
                if (myinfo_listview == null) {
                    myinfo_listview = (CListView) getNamedComponent(MYINFO_CONTENTS_LIST);
                }

                clearTranslation();

                if (myinfo_listview != null) {
                    myinfo_listview.refresh();
                }
            }
        }
        mApiToken = token;
    }

    /**
     * 사용자 정보를 요청하여 장바구니 개수 및 마이인포 카운트를 갱신한다. 진행 중인 이전 요청은 취소한다.
     */
    public void requestUserInfo() {
        if (AuthManager.getInstance().isAuthenticated(this)) {
            // Cancels an unfinished earlier request so that only one user info request runs at a
            // time. Every callback clears the reference; the cancel callback only when the current request was cancelled.
            if (mUserInfoRequest != null && !AsyncTask.Status.FINISHED.equals(mUserInfoRequest.getStatus())) {
                mUserInfoRequest.cancel(true);
            }

            // On success, the user map's login_id and prof_img are stored in preferences, then the
            // header badge and my info counts are updated. Any failure while parsing is printed,
            // and the finally block still drops the request reference.
            mUserInfoRequest = new RequestLoadTask(this, URL.GET_USERINFO, null, new DataLoadTask.RequestListener() {
                @Override
                public void onSuccessLoadRequest(Object caller, DataLoadTask.RequestType requestType, String url, HashMap param, Object objResponse) {
                    try {
                    	HashMap joResponse = (HashMap) objResponse;
                    	HashMap joUser = (HashMap) joResponse.get("user");
                    	if(joUser != null){
                    		//유저정보를 저장한다.
                    		StorageUtil.putDataToPreference( MainActivity.this, "email", DataUtil.getString(joUser,"login_id"));
                    		StorageUtil.putDataToPreference( MainActivity.this, "prof_img", DataUtil.getString(joUser,"prof_img")); 
                    		
                            // 장바구니 존재 시 
                        	if(joUser.containsKey("cart_cnt")) {
	                            String cart_cnt = DataUtil.getString(joUser, "cart_cnt", "0");
	                            // cart_cnt is compared as text. Exactly "0" unselects the cart
	                            // image and hides the count; any other value, such as "3", selects
	                            // the image and shows that text.
	                            if(cart_cnt.equals("0")){
	                            	if (main_header_cart != null) {
	                            		main_header_cart.setSelected(false);
	                            	}
	                            	if(main_header_cart_count != null) {
	                            		main_header_cart_count.setText(cart_cnt);
	                            		main_header_cart_count.setVisibility(View.GONE);
	                            	}
	                            }else{
	                            	if (main_header_cart != null) {
	                            		main_header_cart.setSelected(true);
	                            	}
	                            	if(main_header_cart_count != null) {
	                            		main_header_cart_count.setText(cart_cnt);
	                            		main_header_cart_count.setVisibility(View.VISIBLE);
	                            	}
	                            }
	                            
		                        // 마이인포 장바구니 개수 업데이트.
		                        ComponentView temp = getComponentWithID(MYINFO_CART_COUNT);
		                        // The my info cart count is written only when that component is a
		                        // TextView, and it is made visible even when the count is "0".
		                        if (temp instanceof TextView) {
		                            ((TextView) temp).setText(cart_cnt);
		                            if (temp.getVisibility() != View.VISIBLE) {
		                            	temp.setVisibility(View.VISIBLE);
		                            }
		                        }
                        	}

                        	  //마이인포탭 데이터 업데이트
                        	  if (TAB_INDEX.TAB_MY_INFO.equals(mTabIndex)) {
                        		  // Subscription and new product counts are pushed only while my
                        		  // info is the current tab, each as a one-key map passed to
                        		  // updateContents.
                        		  if (joUser.containsKey("subs_cnt")) {
                                      //"내 관심 브랜드" 리스트 카운트 업데이트
                        			  ComponentView temp = getComponentWithID(MYINFO_FAVORITE_SHOP_ITEM_BUTTON);
                        			  if (temp != null) {
                        				  String subs_cnt = DataUtil.getString(joUser, "subs_cnt", "0"); 
                        				  HashMap tempItem = new HashMap();
                        				  tempItem.put("subs_cnt", subs_cnt);
                        				  temp.updateContents(tempItem);
                        			  }
                        		  }
                        		  
                        		  if (joUser.containsKey("new_prd_cnt")) {
                        			  ComponentView temp = getComponentWithID(MYINFO_SUBS_SHOP_NEW_ITEM_BUTTON);
                        			  if (temp != null) {
                                          // 관심 브랜드 신상품 개수 업데이트.
                        				  String new_prd_cnt = DataUtil.getString(joUser, "new_prd_cnt", "0"); 
                                          HashMap tempItem = new HashMap();
                                          tempItem.put("new_prd_cnt", new_prd_cnt);
                                          temp.updateContents(tempItem);
                        			  }
                        		  }
                        	  } 
                    	}
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        mUserInfoRequest = null;
                    }
                }

                @Override
                public void onErrorLoadRequest(Object caller, ErrorCode errorCode, String errorMessage, DataLoadTask.RequestType requestType, String url, HashMap param, Object response) {
                    // A failed request leaves the badge as it was and only drops the reference.
                    mUserInfoRequest = null;
                }

                @Override
                public void onCancelledLoadData(Object caller, DataLoadTask.RequestType requestType, String url, HashMap param) {
                    // A cancel notification can arrive after a newer request has been assigned;
                    // checking isCancelled keeps the newer request's reference.
                    if (mUserInfoRequest != null && mUserInfoRequest.isCancelled()) {
                        mUserInfoRequest = null;
                    }
                }
            });
            mUserInfoRequest.execute();
        } else {
            // Without authentication the badge is reset to its empty state and no request is made.
            if (main_header_cart != null) {
                main_header_cart.setSelected(false);
            }

            if (main_header_cart_count != null) {
                main_header_cart_count.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Returns the component's height. If the component is not laid out yet (height 0 or less), it
     * returns the device height minus 73 dp; for example, 1920 px at density 3 gives 1920 - 219 =
     * 1701.
     */
    public static int getViewHeight(Context context, ComponentView component) {
        int screenHeight = component.getHeight();
        if (screenHeight <= 0) {
            screenHeight = UIUtil.getDeviceHeight(context) - UIUtil.dpToPx(context, 73.0f);
        }

        return screenHeight;
    }

    /**
     * Called for each component built from a template. The base class runs first; then the switch
     * on the component ID keeps references and attaches listeners. IDs not listed are ignored.
     */
    @Override
    public void onCreatedComponent(Context context, ViewGroup component_container, HashMap template, Object data, ComponentView component) {
        super.onCreatedComponent(context, component_container, template, data, component);
        String componentID = component.getID();
        switch (componentID) {
        case HOME_GRID:
            home_recyclerview = (CRecyclerView) component;
            home_recyclerview.setRecyclerViewEventListener(this);

            // The template map carries the recycler action payloads. A key that is absent leaves
            // the previous field value in place.
            HashMap map = template;
            if (map.containsKey(HOME_GRID_LISTENER_ONPRENOTIFYDATASETCHANGED)) {
                onPreNotifyDataSetChanged = map.get(HOME_GRID_LISTENER_ONPRENOTIFYDATASETCHANGED);
            }
            if (map.containsKey(HOME_GRID_LISTENER_ONBINDHEADERVIEW)) {
                onBindHeaderView = map.get(HOME_GRID_LISTENER_ONBINDHEADERVIEW);
            }
            if (map.containsKey(HOME_GRID_LISTENER_ONBINDFOOTERVIEW)) {
                onBindFooterView = map.get(HOME_GRID_LISTENER_ONBINDFOOTERVIEW);
            }
            if (map.containsKey(HOME_GRID_LISTENER_ONBINDSECTIONHEADERVIEW)) {
                onBindSectionHeaderView = map.get(HOME_GRID_LISTENER_ONBINDSECTIONHEADERVIEW);
            }
            if (map.containsKey(HOME_GRID_LISTENER_ONBINDSECTIONFOOTERVIEW)) {
                onBindSectionFooterView = map.get(HOME_GRID_LISTENER_ONBINDSECTIONFOOTERVIEW);
            }
            if (map.containsKey(HOME_GRID_LISTENER_ONBINDITEMVIEW)) {
                onBindItemView = map.get(HOME_GRID_LISTENER_ONBINDITEMVIEW);
            }
            // requestLogCount in the grid template replaces the item-bind log limit used by
            // onBindItemView.
            if (map.containsKey(HOME_REQUEST_LOG_COUNT)) {
                REQUEST_LOG_COUNT = DataUtil.getInt(map, HOME_REQUEST_LOG_COUNT);
            }
            break;
        case "styletalk_grid":
            styletalk_recyclerview = (CRecyclerView) component;
            // The style talk grid shares the home grid's scroll listener, so both drive the main
            // header the same way.
            styletalk_recyclerview.addOnScrollListener(mainHomeScrollListener);
            break;
        case "styletalk_btn_listview_go_top":
            styletalk_btn_gotop = component;
            // Hidden when created; scrollAnimation shows it once mListViewScrollY passes
            // mScrollShowTop.
            styletalk_btn_gotop.setVisibility(View.GONE);
            break;
        case CATEGORY_MAIN_LIST:
            category_listview = (CListView) component;
            category_listview.setScrollListener(this);

            // The go-top threshold is the view height times topButtonShowRatio, or twice the
            // height when that property is absent. For example, a 1700 px list with ratio 1.5
            // gives 2550 px.
            if (component.getProperties().containsKey("topButtonShowRatio")) {
                float ratio = DataUtil.getFloat(component.getProperties(), "topButtonShowRatio");
                mScrollShowTop = (int) (getViewHeight(context, component) * ratio);
            } else {
                mScrollShowTop = getViewHeight(context, component) * 2;
            }
            break;
        case CATEGORY_GO_TOP:
            category_btn_gotop = component;
            break;
        case BRANDSHOP_HEADER:
            brandshop_header = component;
            break;
        case BRANDSHOP_LIST_HEADER:
            // The filter tab margin is recomputed on each layout change. For example, a 900 px
            // list header, a 150 px floating header and 30 px padding give a 720 px top margin and
            // a lowest translation of -720. The floating header becomes visible from the first
            // layout onward.
            brandshop_listview_header = component;
            ((View) brandshop_listview_header).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // listview_header 의 height 에서 brandshop_header 의 height 와 아이템 상단 패딩을 빼서 필터탭 위치 계산.
                    mBrandshopFilterTabTopmargin = brandshop_listview_header.getHeight() - ((View) brandshop_header).getMeasuredHeight() - shopItemPaddginTop;
                    FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) brandshop_header.getLayoutParams();

                    brandshop_header.setVisibility(View.VISIBLE);

                    mBrandshopMinTransY = -mBrandshopFilterTabTopmargin; // distance to translated
                    param.topMargin = mBrandshopFilterTabTopmargin;
                    brandshop_header.setLayoutParams(param);
                }
            });
            break;
        case BRANDSHOP_SEARCH_BUTTON:
            brandshop_search_button = component;
            break;
        case BRANDSHOP_INPUT_CLEAR_BUTTON:
            brandshop_input_clear_button = component;
            break;
        case BRANDSHOP_CLOSE_SEARCH_BUTTON:
            brandshop_close_search_button = component;
            break;
        case MYINFO_CONTENTS_LIST:
            myinfo_listview = (CListView) component;
            break;
        case HOME:
        	home_layout = (CLayout) component;
        	break;
        }
    }

    @Override
    public boolean onExecute(ComponentView component, Object executeData, Object data) {
        // Only string commands are matched here. Anything not handled, including non-string data,
        // goes to the base class. The two snow commands leave handled false, so the base class
        // also receives them.
        boolean handled = false;
        if (executeData instanceof String) {
            String execute = (String) executeData;
            switch (execute) {
            case HOME_DATA_PROCESSING:
                homeDataProcessing(component, data);
                handled = true;
                break;
            case EXECUTE_CLEAR_TRANSLATION:
                clearTranslation();
                handled = true;
                break;
            case EXECUTE_SET_LISTVIEW_SCROLL_LISTENER:
                setListViewScrollListener(component);
                handled = true;
                break;
            case EXECUTE_CLOSE_HOME:
                executeCloseHome();
                handled = true;
                break;
            case EXECUTE_OPEN_HOME:
                executeOpenHome();
                handled = true;
                break;
            case EXECUTE_OPEN_CATEGORY:
                executeOpenCategory();
                handled = true;
                break;
            case EXECUTE_OPEN_STYLETALK:
                executeOpenStyletalk();
                handled = true;
                break;
            case EXECUTE_OPEN_BRAND_SHOP:
                executeOpenBrandShop();
                handled = true;
                break;
            case EXECUTE_OPEN_MY_INFO:
                executeOpenMyInfo();
                handled = true;
                break;
            case BUTTON_STYLETALK_GO_TOP:
                styletalkListviewGoTop();
                handled = true;
                break;
            case EXECUTE_SCROLL_TO_CENTER:
                scrollToCenter(component);
                handled = true;
                break;
            case EXECUTE_BRANDSHOP_GO_TOP:
                brandshopListViewGoTop(component);
                handled = true;
                break;
            case EXECUTE_RELOAD_BRANDSHOP:
                // Reloading the brand shop list also merges the subscription changes collected in
                // shopSubsDataArray.
                ComponentView temp = getNamedComponent(BRANDSHOP_LIST);
                if (temp != null) {
                    refreshSubsInfo(temp);
                }
                handled = true;
                break;
            case EXECUTE_STOP_SCROLL:
                if (myinfo_listview != null) {
                    // The to-top flag is set only when the my info header is moved, so stopping
                    // with the header at rest does not trigger DrawChild's return scroll.
                    if (my_header != null && my_header.getTranslationY() != 0) {
                        mMyInfoToTopFlag = true;
                    }
                    UIUtil.stopScroll(myinfo_listview);
                }
                handled = true;
                break;
            case EXECUTE_FALLING_SNOW_IN_HOME:
                createSnowAnimation();
                break;
            case EXECUTE_STOP_SNOW_IN_HOME:
                removeSnowAnimation();
                break;
            }
        }

        if (!handled) {
            handled = super.onExecute(component, executeData, data);
        }

        return handled;
    }

    /**
     * 홈 데이터를 재구성한 뒤 컴포넌트에 설정한다.
     * 
     * @param component
     * @param data
     */
    private void homeDataProcessing(ComponentView component, Object data) {
    	// mainHomeScrollListener is added to the home grid each time this command runs. The
    	// md_pick products are then regrouped and time-sale items inserted into the plan list
    	// before the map becomes the component's contents.
    	HashMap homedata = (HashMap) data;
        main_home = component;
        if(getNamedComponent(HOME_GRID) != null) {
            main_home_grid = getNamedComponent(HOME_GRID);
        	((CRecyclerView) main_home_grid).addOnScrollListener(mainHomeScrollListener);
        }
        
        // With null data nothing is rebuilt. Any exception while reshaping is printed and leaves
        // the component's contents unchanged.
        if (homedata != null) {
            try {
                // dataUnit is the number of products per group; dataArrange lists the top-level
                // keys placed into the groups in order.
                int unit = DataUtil.getInt(component.getProperties(), "dataUnit");
                ArrayList<String> dataNames =  (ArrayList<String>)component.getProperties().get("dataArrange");
            	homeDataReArrange(component, homedata, dataNames, unit);
                // 타임세일 항목을 플랜 목록에 배치.
                settingPlan(homedata);

                component.setContents(homedata);
                component.refresh();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * md_pick_list 를 dataUnit 개씩 묶고, dataArrange 순서의 데이터 또는 배너와 함께 재구성.
     */
    private void homeDataReArrange(ComponentView component, HashMap originalMap, ArrayList<String> dataNames, int dataUnit) {
        // Splits md_pick.md_pick_list into groups of dataUnit products. Group i is paired with the
        // i-th dataArrange entry, or, once those run out, with the next banner while banners
        // remain. With 10 products and a unit of 4 there are 10 / 4 + 1 = 3 groups, holding
        // products 0-3, 4-7 and 8-9; with 8 products the third group's list is empty.
        final String MD_PICK = "md_pick";
        final String MD_PICK_DESC = "md_pick_desc";
        final String MD_PICK_LIST = "md_pick_list";
        final String BANNER = "banner";

        // The rebuilt list later replaces md_pick_list inside this same md_pick map, so the
        // caller's map is changed in place. The preferred shop step receives the flat product list
        // before it is regrouped.
        HashMap mdPickData = DataUtil.getHashMap(originalMap, MD_PICK);
        ArrayList arryMdPickData = DataUtil.getArrayList(mdPickData, MD_PICK_LIST);
        ArrayList arryBannerData = DataUtil.getArrayList(mdPickData, BANNER);

        // 선호샵 데이터 처리.
        settingPreferredShop(component, arryMdPickData);

        int ideaSiteDataSize = arryMdPickData.size();
        int descriptionSiteDataSize = dataUnit;

        ArrayList<HashMap> arryRebuildMdPickData = new ArrayList<>();

        // maxCount adds one group beyond the whole groups, so any remainder still gets its own
        // group.
        int maxCount = (ideaSiteDataSize / descriptionSiteDataSize) + 1;
        int bannerPoint = 0;
        for (int i = 0; i < maxCount; i++) {
            HashMap innerMap = new HashMap<>();
            // 1. 데이터 구조대로 들어간다.
            if (dataNames.size() > i) {
                String nowProperty = dataNames.get(i);
                // md_pick_desc is accepted even when it is absent at the top level, because it is
                // then taken from the md_pick map. The condition entry marks a group that carries
                // something besides its products.
                if (originalMap.get(nowProperty) != null || nowProperty.equals(MD_PICK_DESC)) {
                    Object data = originalMap.get(nowProperty);
                    if (data != null) {
                        innerMap.put(nowProperty, data);
                    } else if (nowProperty.equals(MD_PICK_DESC)) {
                        innerMap.put(nowProperty, mdPickData.get(MD_PICK_DESC));
                    } else {
                        continue;
                    }
                    innerMap.put("condition", true);
                }
            }
            // 2. BANNER를 넣는다.
            // 정형화된 데이터 구조 이상으로 데이터가 계속 들어오면 미리 등록된 BANNER속으로 데이터를 돌려가며 집어넣는다.
            else if (bannerPoint <  arryBannerData.size()) {
                // Banners are used one per group, in order, after the dataArrange entries run out.
                // Later groups carry only products and no condition flag.
                innerMap.put(BANNER, arryBannerData.get(bannerPoint % arryBannerData.size()));
                bannerPoint++;
                innerMap.put("condition", true);
            }

            ArrayList<HashMap> list = new ArrayList<HashMap>();
            // 정해진 숫자 만큼만 부분적으로 데이터를 집어넣는다.
            for (int j = (i * descriptionSiteDataSize); j < (i + 1) * descriptionSiteDataSize; j++) {
                // Indices past the end are skipped, so the last group may hold fewer than dataUnit
                // products.
                if (j >= arryMdPickData.size()) {
                    continue;
                } else {
                    HashMap product = (HashMap) arryMdPickData.get(j);
                    list.add(product);
                }
            }
            innerMap.put(MD_PICK_LIST, list);
            arryRebuildMdPickData.add(innerMap);
        }

        mdPickData.remove(MD_PICK_LIST);
        mdPickData.put(MD_PICK_LIST, arryRebuildMdPickData);
    }

	/**
	 * 선호샵 처리.
	 * @param  componentView 
	 * @param  md_pick_list 
	 */
	private void settingPreferredShop(ComponentView componentView, ArrayList md_pick_list) {
		
		// The PreferredShop is created with the first component seen. Later passes reuse it and
		// call dataLoad with the current component before processing the products.
		if (preferredShop == null) {
			preferredShop = new PreferredShop(MainActivity.this, componentView);
	    }
	    preferredShop.dataLoad(componentView);
	    preferredShop.dataProcessing(md_pick_list);
	}
	
	
	/**
     * PLAN 처리. 타임세일 항목을 weight 에 따라 플랜 목록에 삽입한다.
     * @param hashMap 
     */
    private void settingPlan (HashMap hashMap) {
    	// Places one time-sale entry into the plan list. If there is a single sale item whose
    	// display value SH_YNFilter.getBoolean reads as false, it is appended to the end and no
    	// weighted insertion happens. Otherwise a random sale item is inserted before the first
    	// plan entry whose weight is below the time sale's weight; with plan weights 9, 7, 3 and a
    	// time-sale weight of 5, it goes to index 2. If no entry is lower, nothing is inserted.
    	final String PLAN = "plan";
    	final String TIMESALE = "time_sale";
    	final String TIMESALE_LIST =  "sale_list";
    	final String TIMESALE_WEIGHT =  "weight";
    	ArrayList plan = ((ArrayList) hashMap.get(PLAN));
    	HashMap time_sale = ((HashMap) hashMap.get(TIMESALE));
    	ArrayList sale_list = (ArrayList) time_sale.get(TIMESALE_LIST);
    	int timesale_weight = DataUtil.getInt(time_sale, TIMESALE_WEIGHT);
    	boolean timesaleDisplay = true;

    	if (sale_list.size() == 1) {
    		HashMap item = (HashMap)sale_list.get(0);
    		 String display_str = DataUtil.getString(item, "display");
    		if (!SH_YNFilter.getBoolean(display_str)) {
    			timesaleDisplay = false;
    			plan.add(item);
    		}
    	}

    	if (timesaleDisplay) {

    		int planSize = plan.size();

    		for (int i = 0; i < planSize; i++) {
    			int weight = DataUtil.getInt(((HashMap)plan.get(i)), "weight");

    			if (weight < timesale_weight) {
    				if (sale_list != null && sale_list.size() > 0) {
    					// A new Random seeded from System.nanoTime is made for each pick.
    					Random generator = new Random(System.nanoTime());
    					int random_idx = 0;

    					random_idx = generator.nextInt(sale_list.size());
    					HashMap item = (HashMap)sale_list.get(random_idx);

    					plan.add(i, item);
    				}
    				// The break after the insert means at most one sale item is added, and
    				// planSize, fixed before the loop, does not count it.
    				break;
    			}
    		}
    		
    	}
    }
    
    /**
     * 스타일 톡 리스트뷰 탑으로 이동.
     */
    public void styletalkListviewGoTop() {
        if (styletalk_recyclerview != null) {
            styletalk_recyclerview.scrollToTop();
        }

        if (styletalk_btn_gotop != null) {
            styletalk_btn_gotop.setVisibility(View.GONE);
        }
    }

    /**
     * The first back press shows the exit toast and opens a 2000 ms window through mExitHandler. A
     * second press inside that window finishes the activity; a later press starts the window
     * again.
     */
    public void checkFinish() {
        if (!mExitFlag) {
            mExitFlag = true;
            MessageUtil.showAlertToast(MainActivity.this, ComponentManager.getInstance().getServiceLocalizedText(MainActivity.this, R.string.exit_check), Toast.LENGTH_SHORT);

            mExitHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mExitFlag = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * 사용하지 않는 카테고리 컴포넌트 레퍼런스 해제.
     */
    public void clearCategoryReference() {
        if (category_listview != null) {
            category_listview.destroy();
        }

        if (category_btn_gotop != null) {
            category_btn_gotop = null;
        }
    }

    /**
     * 사용하지 않는 스타일 토크 컴포넌트 레퍼런스 해제.
     */
    public void clearStyleTalkReference() {
        // Destroys the style talk grid and its go-top button and nulls both fields. The scroll
        // code checks these fields for null, so it skips style talk until onCreatedComponent sets
        // them again.
        if (styletalk_recyclerview != null) {
            styletalk_recyclerview.destroy();
            styletalk_recyclerview = null;
        }

        if (styletalk_btn_gotop != null) {
            styletalk_btn_gotop.destroy();
            styletalk_btn_gotop = null;
        }
    }

    /**
     * 사용하지 않는 브랜드샵 컴포넌트 레퍼런스 해제.
     */
    public void clearBrandShopReference() {
        // While these fields are null, translateBrandshop and the search-mode branch of
        // onBackPressed do nothing for the brand shop.
        if (brandshop_listview != null) {
            brandshop_listview.destroy();
            brandshop_listview = null;
        }

        if (brandshop_header != null) {
            brandshop_header.destroy();
            brandshop_header = null;
        }

        if (brandshop_search_button != null) {
            brandshop_search_button.destroy();
            brandshop_search_button = null;
        }

        if (brandshop_close_search_button != null) {
            brandshop_close_search_button.destroy();
            brandshop_close_search_button = null;
        }

        if (brandshop_input_clear_button != null) {
            brandshop_input_clear_button.destroy();
            brandshop_input_clear_button = null;
        }
    }

    /**
     * 사용하지 않는 마이인포 컴포넌트 레퍼런스 해제.
     */
    public void clearMyInfoReference() {
        if (myinfo_listview != null) {
            myinfo_listview.destroy();
            myinfo_listview = null;
        }

        if (my_header != null) {
            my_header = null;
        }
    }

    /**
     * 현재 선택된 탭이 아닌 나머지 탭의 컴포넌트 레퍼런스 해제.
     * 
     * @param currentTabIndex 요청된 탭 번호.
     */
    public void clearNotUseReference(TAB_INDEX currentTabIndex) {
        // Each case releases the four tabs other than the requested one.
        switch (currentTabIndex) {
        case TAB_HOME:
            clearCategoryReference();
            clearStyleTalkReference();
            clearBrandShopReference();
            clearMyInfoReference();
            break;
        case TAB_CATEGORY:
            clearStyleTalkReference();
            clearBrandShopReference();
            clearMyInfoReference();
            break;
        case TAB_STYLETALK:
            clearCategoryReference();
            clearBrandShopReference();
            clearMyInfoReference();
            break;
        case TAB_BRAND_SHOP:
            clearCategoryReference();
            clearStyleTalkReference();
            clearMyInfoReference();
            break;
        case TAB_MY_INFO:
            clearCategoryReference();
            clearStyleTalkReference();
            clearBrandShopReference();
            break;
        }
    }

    /**
     * 홈에서 눈날리는 에니메이션 뷰 생성 후 메인 뷰에 포함.
     */
    public void createSnowAnimation() {
        // Removing first means repeated start commands never stack snow views. Nothing is created
        // before home_layout has been captured.
        removeSnowAnimation();

        if (home_layout != null) {
            snowAnimationView = new SnowAnimationView(this);
            home_layout.addView(snowAnimationView);
            snowAnimationView.startAnimation();
        }
    }

    /**
     * 홈에서 눈날리는 에니메이션 뷰 제거.
     */
    public void removeSnowAnimation() {
        // The animation is cancelled before the view leaves the layout.
        if (snowAnimationView != null) {
            snowAnimationView.cancelAnimation();
            if (home_layout != null) {
                home_layout.removeView(snowAnimationView);
            }
            snowAnimationView = null;
        }
    }

    /**
     * EXECUTE_CLOSE_HOME
     * ============================================================================================== 홈 영역을 벗어날 때 실행되는 JAVA CODE
     */
    public void executeCloseHome() {
        // Every tab-open method calls this first. Each tab therefore starts with the main header
        // shown, its children opaque and both scroll trackers cleared.
        clearTranslation();
    }

    /**
     * EXECUTE_OPEN_HOME
     * ============================================================================================== 홈 탭으로 진입하는 타이밍에 실행되는 JAVA CODE OPEN HOME
     */
    public void executeOpenHome() {
        executeCloseHome();
        mTabIndex = TAB_INDEX.TAB_HOME;
        clearNotUseReference(mTabIndex);
    }

    /**
     * EXECUTE_OPEN_CATEGORY
     * ============================================================================================== 카테고리로 진입하는 타이밍에 실행되는 JAVA CODE OPEN CATEGORY
     */
    public void executeOpenCategory() {
        executeCloseHome();
        // 사용하지 않는 컴포넌트 레퍼런스 제기.
        mTabIndex = TAB_INDEX.TAB_CATEGORY;
        clearNotUseReference(mTabIndex);
    }

    /**
     * EXECUTE_OPEN_STYLETALK
     * ============================================================================================== 스타일톡 탭으로 진입하는 타이밍에 실행되는 JAVA CODE OPEN STYLETALK
     */
    public void executeOpenStyletalk() {
        executeCloseHome();
        // 사용하지 않는 컴포넌트 레퍼런스 제기.
        mTabIndex = TAB_INDEX.TAB_STYLETALK;

        // The featured talk list is attached to the scroll listener before the other tabs are
        // released; any other component type is left alone.
        ComponentView temp = getComponentWithID(FEATURED_TALK_LIST_TABLE);
        if (temp instanceof CListView) {
            ((CListView) temp).setScrollListener(this);
        }

        clearNotUseReference(mTabIndex);
    }

    /**
     * EXECUTE_OPEN_BRAND_SHOP
     * ============================================================================================== 브랜드샵 탭으로 진입하는 타이밍에 실행되는 JAVA CODE OPEN BRANDSHOP
     */
    public void executeOpenBrandShop() {
        executeCloseHome();
        // 사용하지 않는 컴포넌트 레퍼런스 제기.
        mTabIndex = TAB_INDEX.TAB_BRAND_SHOP;
        ComponentView temp = getNamedComponent(BRANDSHOP_LIST);

        // The brand shop list gets both listeners: scroll events move its floating header, and
        // list events reach the CListView callbacks here.
        if (temp instanceof CListView) {
            brandshop_listview = (CListView) temp;
            brandshop_listview.setScrollListener(this);
            brandshop_listview.setListViewEventListener(this);

            // 아이템 상단 패딩을 프로퍼티에서 읽어 px 로 변환.
            float density = UIUtil.getDensity(this);
            String padding = DataUtil.getString(temp.getProperties(), BRANDSHOP_SHOP_ITEM_PADDINGTOP);

            // The padding property is converted to px with the screen density. It feeds the filter
            // tab margin computed on the list header's next layout.
            shopItemPaddginTop = UIUtil.getPxFromDigitProperty(MainActivity.this, density, padding);
        }

        clearNotUseReference(mTabIndex);

    }

    /**
     * EXECUTE_OPEN_MY_INFO
     * ============================================================================================== 마이인포 탭으로 진입하는 타이밍에 실행되는 JAVA CODE OPEN MYINFO
     */
    public void executeOpenMyInfo() {
        executeCloseHome();
        // 사용하지 않는 컴포넌트 레퍼런스 제기.
        mTabIndex = TAB_INDEX.TAB_MY_INFO;
        // mTabIndex is already my info when this block runs. If the list is missing or a call
        // fails, the exception is printed and the other tabs are not released.
        try {
            if (myinfo_listview == null) {
                myinfo_listview = (CListView) getNamedComponent(MYINFO_CONTENTS_LIST);
            }

            // The my info list also needs the draw-child listener, because DrawChild performs the
            // return scroll after EXECUTE_STOP_SCROLL.
            myinfo_listview.setScrollListener(this);
            myinfo_listview.setListViewEventListener(this);
            myinfo_listview.setDrawChildListener(this);
            ComponentView temp = getNamedComponent(MYINFO_HEADER);
            if (temp instanceof ViewGroup) {
                my_header = (ViewGroup) temp;
            }
            
            clearNotUseReference(mTabIndex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the sizes the header motion needs, once, from initLayout. The main header height comes
     * from that header's own height property; the my info sizes and the threshold come from the
     * main component's properties, each with a digit-string default.
     */
    public void initTranslateLayout() {
        float density = UIUtil.getDensity(MainActivity.this);
        ComponentView temp = getNamedComponent(MAIN_HEADER);
        HashMap componetProperties = getMainComponent().getProperties();
        if (temp != null) {
            main_header = (ViewGroup) temp;
            mHeaderHeight = UIUtil.getPxSizeFromProperty(MainActivity.this, UIUtil.getDensity(MainActivity.this), DataUtil.getString(temp.getProperties(), "height"));
            mHeaderMinTransY = -mHeaderHeight;
            // A missing or non-positive height property falls back to the default, and
            // mHeaderMinTransY is set again to match.
            if (mHeaderHeight <= 0) {
                // 메인 헤더가 뷰 영역 상단으로 사라질 때까지 이동하는 거리.
                mHeaderHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DEFAULT_MAIN_HEADER_HEIGHT);
                mHeaderMinTransY = -mHeaderHeight;
            }
        }

        // Stored negated, because it is the lowest translation of the my info header.
        mMyInfoHeaderMinTransY = -UIUtil.getPxFromDigitProperty(MainActivity.this, density, DEFAULT_PROFILE_HEIGHT);
        if (componetProperties.containsKey(MYINFO_HEADER_PROFILE_HEIGHT)) {
            mMyInfoHeaderMinTransY = -UIUtil.getPxFromDigitProperty(MainActivity.this, density, DataUtil.getString(componetProperties, MYINFO_HEADER_PROFILE_HEIGHT));
        }

        mTransThreshold = UIUtil.dpToPx(MainActivity.this, DEFAULT_TRANSLATE_THRESHOLD);
        if (componetProperties.containsKey(HEADER_TRANSLATE_THRESHOLD)) {
            mTransThreshold = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DataUtil.getString(componetProperties, HEADER_TRANSLATE_THRESHOLD));
        }

        mInterestItemHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DEFAULT_INTEREST_ITEM_HEIGHT);
        if (componetProperties.containsKey(MYINFO_INTEREST_ITEM_HEIGHT)) {
            mInterestItemHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DataUtil.getString(componetProperties, MYINFO_INTEREST_ITEM_HEIGHT));
        }

        mFavoriteShopItemHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DEFAULT_FAVORITE_SHOP_ITEM_HEIGHT);
        if (componetProperties.containsKey(MYINFO_FAVORITE_SHOP_ITEM_HEIGHT)) {
            mFavoriteShopItemHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DataUtil.getString(componetProperties, MYINFO_FAVORITE_SHOP_ITEM_HEIGHT));
        }

        mMyInfoMinFooterHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DEFAULT_MYINFO_MIN_FOOTER_HEIGHT);
        if (componetProperties.containsKey(MYINFO_MIN_FOOTER_HEIGHT)) {
            mMyInfoMinFooterHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DataUtil.getString(componetProperties, MYINFO_MIN_FOOTER_HEIGHT));
        }
    }

    /**
     * Resets translations first and then alpha. Used when leaving or entering a tab, and when the
     * login token changes on my info.
     */
    public void clearTranslation() {
        initHeaderTranslation(null);
        initHeaderAlpha();
    }

    public void initHeaderTranslation(ComponentView listviewComponent) {
        // Both trackers are cleared so the first offset after a reset is not measured against
        // another list's positions. The three accumulators return to 0 with them.
        mListViewScrollTracker.clear();
        mRecyclerViewScrollTracker.clear();
        mListViewScrollY = 0;
        mHeaderTransY = 0;
        mTempOffset = 0;
        if (main_header != null) {
            // A zero-length animation is used rather than setTranslationY, which also replaces the
            // target of any running header animation.
            main_header.animate().setDuration(0).translationY(0);
        }
        if (brandshop_header != null) {
            brandshop_header.setTranslationY(0);
        }

        if (my_header != null) {
            my_header.animate().setDuration(0).translationY(0);
        }

        if (listviewComponent instanceof CListView) {
            ((CListView) listviewComponent).setScrollListener(this);
        }
    }

    public void setListViewScrollListener(ComponentView listviewComponent) {
        if (listviewComponent instanceof CListView) {
            ((CListView) listviewComponent).setScrollListener(this);
        }
    }

    /**
     * Only visible children are touched, matching translateHeaders, which also fades only visible
     * children.
     */
    public void initHeaderAlpha() {
        if (main_header != null) {
            int childCount = main_header.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = main_header.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    child.animate().setDuration(0).alpha(1.0f);
                }
            }
        }
    }

    /**
     * Scrolls the tab bar so the tapped button comes into view. Take a 1080 px device (centre 540)
     * and a 2000 px bar of 8 buttons. A button at left 600 lies between 540 and 1000, so the bar
     * scrolls to 2000 / 8 - 16 dp (48 px at density 3) = 202. A left of 1200 scrolls to 1080, and
     * a left of 300 scrolls to 0.
     */
    public void scrollToCenter(ComponentView component) {
        try {
            View categoryButton = (View) component;
            ViewGroup categoryTabBar = (ViewGroup) categoryButton.getParent();
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) categoryTabBar.getParent();

            int centerOfDevice = UIUtil.getDeviceWidth(MainActivity.this) / 2;
            // 가로 방향으로 스크롤하기 위해.
            float buttonPositionX = categoryButton.getLeft();

            if (buttonPositionX >= centerOfDevice && buttonPositionX < categoryTabBar.getWidth() / 2) {
                horizontalScrollView.smoothScrollTo(((categoryTabBar.getWidth() / categoryTabBar.getChildCount()) - UIUtil.dpToPx(MainActivity.this, 16)), 0);
            } else if (buttonPositionX > centerOfDevice) {
                horizontalScrollView.smoothScrollTo(UIUtil.getDeviceWidth(this), 0);
            } else {
                horizontalScrollView.smoothScrollTo(0, 0);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void brandshopListViewGoTop(ComponentView component) {
        float currentBrandShopHeaderTranslationY = brandshop_header.getTranslationY();

        // A search button always jumps the list. Any other component jumps it only when the
        // floating header is fully collapsed in one of its two resting positions.
        if (component.equals(brandshop_search_button) || component.equals(brandshop_close_search_button) || component.equals(brandshop_input_clear_button)) {
            mBrandShopToTopFlag = true;
            UIUtil.stopScroll(brandshop_listview);

            // The floating header rests at mBrandshopMinTransY - mHeaderMinTransY while the main
            // header is shown, and at mBrandshopMinTransY while it is hidden; with -720 and -150
            // these are -570 and -720. With the main header shown, its height is added so that
            // position 1 sits below both headers. The extra 16 is a digit-string property
            // converted to px.
            if (currentBrandShopHeaderTranslationY == mBrandshopMinTransY - mHeaderMinTransY) {
                UIUtil.setSelectionFromTop(brandshop_listview, 1, brandshop_header.getHeight()
                        + UIUtil.getPxFromDigitProperty(MainActivity.this, "16") - mHeaderMinTransY);
            } else {
                UIUtil.setSelectionFromTop(brandshop_listview, 1, brandshop_header.getHeight() + UIUtil.getPxFromDigitProperty(MainActivity.this, "16"));
            }
        } else if (currentBrandShopHeaderTranslationY == mBrandshopMinTransY - mHeaderMinTransY || currentBrandShopHeaderTranslationY == mBrandshopMinTransY) {
            // The flag and stopScroll come first, so the scroll events caused by the jump do not
            // move the header back.
            mBrandShopToTopFlag = true;
            UIUtil.stopScroll(brandshop_listview);

            if (currentBrandShopHeaderTranslationY == mBrandshopMinTransY - mHeaderMinTransY) {
                UIUtil.setSelectionFromTop(brandshop_listview, 1, brandshop_header.getHeight()
                        + UIUtil.getPxFromDigitProperty(MainActivity.this, "16") - mHeaderMinTransY);
            } else {
                UIUtil.setSelectionFromTop(brandshop_listview, 1, brandshop_header.getHeight() + UIUtil.getPxFromDigitProperty(MainActivity.this, "16"));
            }
        }
    }

    // --------BrandShop Header let it drop------------------

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle reports the first position and its child's top, or 0 when no child exists. Touch
        // scroll cancels header animations. Fling is ignored, so the snap happens when the list
        // stops.
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            int top = view.getFirstVisiblePosition();
            if (view.getChildAt(0) == null) {
                onScrollFinished(view, top, 0);
            } else {
                onScrollFinished(view, top, view.getChildAt(0).getTop());
            }
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            onScrollStarted();
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 리스트뷰의 스크롤 변화량으로 헤더 애니메이션 처리.
        try {
            int scrollY = mListViewScrollTracker.calculateIncrementalOffset(view, firstVisibleItem, visibleItemCount);
            // The header moves only when the list shows a first child; otherwise the event is
            // ignored.
            if (view.getChildAt(0) != null) {
                int firstChildTop = view.getChildAt(0).getTop();
                scrollAnimation(scrollY, firstVisibleItem, visibleItemCount, firstChildTop);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on translate main header view in onScroll.", e);
        }
    }

    // Header hide 처리해주는 data를 가져와서 처리.
    public void scrollAnimation(int scrollY, int firstVisibleItem, int visibleItemCount, int firstChildTop) {
        int absScrollY = Math.abs(scrollY);
        // 변화량이 없거나 탑 이동 중인 경우에는 처리하지 않음.
        if (absScrollY == 0 || mBrandShopToTopFlag && scrollY > 0 || mMyInfoToTopFlag) {
            // Any early return clears the brand shop flag, so the flag suppresses offsets only
            // until the first one it drops.
            mBrandShopToTopFlag = false;
            return;
        }

        // Scroll down : +, Scroll up : -
        int beforeScrollY = mListViewScrollY;
        // Because of mListViewScrollY -= scrollY, offsets are negative while moving further down
        // the content. The same negative offsets pull the header up through transY below.
        mListViewScrollY -= scrollY;

        // When item 0 is visible, the accumulated estimate is replaced by the exact value; for
        // example, a first child top of -120 gives 120.
        if (firstVisibleItem == 0 && visibleItemCount > 0) {
            mListViewScrollY = firstChildTop * -1;
        }

        // The hold applies only while the header is fully hidden and the previous position was
        // more than twice the header height from the top. Nearer the top, the header reappears at
        // once.
        if (mHeaderTransY == mHeaderMinTransY) {
            if (scrollY > 0 && beforeScrollY > mHeaderHeight * 2) {
                // 임계값 이내의 이동은 누적만 하고 헤더는 숨긴 상태로 유지.
                if (mTempOffset + scrollY <= mTransThreshold) {
                    // While holding, the tab header is still recomputed with the hidden transY,
                    // because its position also depends on the updated mListViewScrollY.
                    mTempOffset += scrollY;

                    if (TAB_INDEX.TAB_BRAND_SHOP.equals(mTabIndex)) {
                        translateBrandshop(mHeaderTransY, false);
                    } else if (TAB_INDEX.TAB_MY_INFO.equals(mTabIndex)) {
                        translateMyTabHeader(mHeaderTransY, false);
                    }
                    return;
                } else {
                    // Only the part beyond the threshold moves the header. For example, threshold
                    // 150, collected 120 and a new offset of 50 give 120 + 50 - 150 = 20 px.
                    scrollY = mTempOffset + scrollY - mTransThreshold;
                    mTempOffset = 0;
                }
            } else {
                mTempOffset = 0;
            }
        }

        // transY is clamped between mHeaderMinTransY and 0, so the header never moves below its
        // resting place or further up than its own height.
        int transY = Math.max(mHeaderTransY + scrollY, mHeaderMinTransY);
        if (transY > 0) {
            transY = 0;
        }
        float alpha = 1.0f;
        // Within one header height of the top, the header stays opaque. Beyond that, alpha follows
        // the shown fraction and is scaled by 0.8 when not full; a 150 px header at -75 gives 75 /
        // 150 = 0.5, then 0.4.
        if (mListViewScrollY > mHeaderHeight) {
            alpha = (float) (mHeaderHeight + transY) / mHeaderHeight;
            if (alpha < 1.0f) {
                alpha = 0.8f * alpha;
            }
        }

        translateHeaders(transY, alpha, false);

        // Only the current tab's go-top button is updated, and only while it still exists.
        if (mTabIndex == TAB_INDEX.TAB_CATEGORY) {
            if (category_btn_gotop != null) {
                category_btn_gotop.setVisibility(mListViewScrollY > mScrollShowTop ? View.VISIBLE : View.GONE);
            }

        } else if (mTabIndex == TAB_INDEX.TAB_STYLETALK) {
            if (styletalk_btn_gotop != null) {
                styletalk_btn_gotop.setVisibility(mListViewScrollY > mScrollShowTop ? View.VISIBLE : View.GONE);
            }

        }
    }

    /**
     * Running animations are cancelled when a drag starts, so a snap started in onScrollFinished
     * does not overwrite the direct translation that scrollAnimation sets. Child animations are
     * cancelled too, because the snap also fades the children.
     */
    public void onScrollStarted() {

        if (TAB_INDEX.TAB_BRAND_SHOP.equals(mTabIndex)) {
            if (brandshop_header != null) {
                brandshop_header.animate().cancel();
            }
        } else if (TAB_INDEX.TAB_MY_INFO.equals(mTabIndex)) {
            if (my_header != null) {
                my_header.animate().cancel();
            }
        }

        // main_header 전체의 애니메이션 해제
        if (main_header != null) {
            main_header.animate().cancel();

            // main_header 의 자식들 애니메이션 해제 >> Alpha 값 때문에 필요함.
            int childCount = main_header.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = main_header.getChildAt(i);
                child.animate().cancel();
            }
        }
    }

    /**
     * Snaps a partly hidden main header once scrolling stops. For a 150 px header that is far
     * enough down the list: at -80, 160 > 150, so it animates fully up with alpha 0; at -60 it
     * animates back to 0 with alpha 1. Near the top only alpha is restored. A header at 0, or a
     * list at the top, is set to 0 and alpha 1 at once; a fully hidden header is left as it is.
     */
    public void onScrollFinished(AbsListView view, int firstVisibleItem, int firstChildTop) {
        float alpha = 1.0f;
        int transY = 0;
        if (firstVisibleItem == 0) {
            mListViewScrollY = firstChildTop * -1;
        }

        // 스크롤 위치가 최상단이면 누적된 mTempOffset 초기화
        if (mListViewScrollY <= 0) {
            mTempOffset = 0;
        }

        if (mHeaderTransY != 0 && mListViewScrollY > 0) {
            if (mHeaderTransY < 0 && mHeaderTransY > -mHeaderHeight) {//애니메이션 적용중
                if (mListViewScrollY > mHeaderHeight) {
                    if (Math.abs(mHeaderTransY) * 2 > mHeaderHeight) {
                        transY = -mHeaderHeight;
                        alpha = 0.0f;
                    }
                    translateHeaders(transY, alpha, true);
                } else {
                    initHeaderAlpha();
                }
            }
        } else {
            translateHeaders(transY, alpha, false);
        }
    }
    
    /**
     * mHeaderTransY records the target at once, even when the move is animated, so the next scroll
     * offset starts from where the header is going. A null main header throws inside the try and
     * is only logged.
     */
    public void translateHeaders(int transY, float alpha, boolean anim) {
        try {
            if (anim) {
                main_header.animate().translationY(transY);
            } else {
                main_header.setTranslationY(transY);
            }
            mHeaderTransY = transY;

            if (TAB_INDEX.TAB_BRAND_SHOP.equals(mTabIndex)) {
                translateBrandshop(transY, anim);
            } else if (TAB_INDEX.TAB_MY_INFO.equals(mTabIndex)) {
                translateMyTabHeader(transY, anim);
            }

            int childCount = main_header.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = main_header.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    if (anim) {
                        child.animate().alpha(alpha);
                    } else {
                        child.setAlpha(alpha);
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on animate header view.", e);
        }
    }
    /**
     * Places the my info header at max(-mListViewScrollY, mMyInfoHeaderMinTransY + mHeaderHeight +
     * transY), capped at 0. The header scrolls with the list until it reaches that pinned
     * position. With a 150 px main header fully hidden and a -520 px minimum, a 200 px scroll
     * gives -200. With the main header shown, the pinned position is 150 px lower, so the header
     * stays below it.
     */
    public void translateMyTabHeader(int transY, boolean anim) {
        if (my_header != null) {
            int childScrollY = -mListViewScrollY;
            transY = mHeaderHeight + transY;

            transY = Math.max(childScrollY, mMyInfoHeaderMinTransY + transY);
            if (transY > 0) {
                transY = 0;
            }
            if (anim) {
                my_header.animate().translationY(transY);
            } else {
                my_header.setTranslationY(transY);
            }
        }
    }

    /**
     * Uses the same rule as translateMyTabHeader, with mBrandshopMinTransY as the pinned base. The
     * filter tab therefore stops just below the main header, or at the top when the main header is
     * hidden.
     */
    public void translateBrandshop(int transY, boolean anim) {
        if (brandshop_header != null) {
            int childScrollY = -mListViewScrollY;
            transY = mHeaderHeight + transY;

            transY = Math.max(childScrollY, mBrandshopMinTransY + transY);
            if (transY > 0) {
                transY = 0;
            }

            if (anim) {
                brandshop_header.animate().translationY(transY);
            } else {
                brandshop_header.setTranslationY(transY);
            }
        }
    }

    // ----------------BrandShop Subcribe----------
    public void refreshSubsInfo(ComponentView component) {
        // Merges pending subscription changes into the items under shop_list>list, matched by
        // shop_no, updating subs_cnt and is_my_subs through the format map. It then empties the
        // pending list. The component reloads even when there was nothing to merge.
        try {
            Object contents = component.getContents();

            ArrayList shopListContents = (ArrayList) Component.getContentsByDataName(MainActivity.this, contents, "shop_list>list");

            HashMap joUpdateDataFormat = new HashMap();

            joUpdateDataFormat.put("subs_cnt", "${subs_cnt}");
            joUpdateDataFormat.put("is_my_subs", "${is_my_subs}");

            if (shopSubsDataArray != null && shopSubsDataArray.size() != 0) {
                DataUtil.mergeItems(MainActivity.this, shopListContents, shopSubsDataArray, "shop_no", joUpdateDataFormat);
                shopSubsDataArray = null;
            }

            component.reload();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the pending list on first access so callers can add to it directly; refreshSubsInfo
     * sets it back to null after merging.
     */
    public ArrayList getShopSubsDataArray() {
        if (shopSubsDataArray == null) {
            shopSubsDataArray = new ArrayList();
        }
        return shopSubsDataArray;
    }

    public void setShopSubsDataArray(ArrayList array) {
        shopSubsDataArray = array;
    }

    /**
     * Acts only on the my info tab. It sizes the footer and no-data views to fill the list height
     * left over by the items, never below mMyInfoMinFooterHeight. When the contents are not a map,
     * the view type is treated as interest_item.
     */
    @Override
    public void onPreNotifyDataSetChanged(CListView listView) {
        try {

            if (TAB_INDEX.TAB_MY_INFO == mTabIndex) {
                String viewType;

                if (listView.getContents() instanceof HashMap) {
                    viewType = DataUtil.getString((HashMap) listView.getContents(), "view_type");
                } else {
                    viewType = "interest_item";
                }

                int subMenuHeight;
                if (getComponentWithID(MYINFO_SUB_MENU) != null) {
                    subMenuHeight = getComponentWithID(MYINFO_SUB_MENU).getHeight();
                } else {
                    subMenuHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, UIUtil.getDensity(MainActivity.this), "80");
                }
                int screenHeight = listView.getHeight();
                int totalCount = listView.getItemCount();
                int resizedFooterHeight = 0;

                // Fixed-height rows: a 1700 px list, a 240 px sub menu and 2 rows of 600 px leave
                // 1700 - 240 - 1200 = 260 px.
                if (viewType.equals("interest_item")) {
                    resizedFooterHeight = screenHeight - subMenuHeight - mInterestItemHeight * totalCount;
                } else if (viewType.equals("favorite_shop_item")) {
                    resizedFooterHeight = screenHeight - subMenuHeight - mFavoriteShopItemHeight * totalCount;
                } else if (totalCount <= 4) {
                    // Other view types with at most four items subtract each item's height. Three
                    // known templates use fixed digit heights; any other template uses the height
                    // of its section-0 template. More than four items use the minimum directly.
                    float density = UIUtil.getDensity(MainActivity.this);
                    resizedFooterHeight = screenHeight - subMenuHeight;

                    // 템플릿별 아이템 높이
                    String onModelConnectByStyleMe = "talk_list_image1_vetical";
                    String onModelConnectByTalkList = "talk_list_image1_horizontal";
                    String onModelConnectByTalkText = "talk_list_text";
                    int onModelConnectByStyleMeHeight = 422;
                    int onModelConnectByTalkListHeight = 390;
                    int onModelConnectByTalkTextHeight = 160;

                    HashMap jarrItems;
                    ArrayList jarrSectionItems = listView.getSectionItems(0);

                    for (int i = 0; i < totalCount; i++) {
                        jarrItems = null;
                        jarrItems = (HashMap) jarrSectionItems.get(i);
                        if (jarrItems != null) {
                            String itemTemplateId = DataUtil.getString(jarrItems, "template");
                            // 정의된 템플릿은 고정 높이, 그 외는 템플릿의 height 사용.
                            if (itemTemplateId.equals(onModelConnectByStyleMe)) {
                                resizedFooterHeight = resizedFooterHeight - UIUtil.getPxFromDigitProperty(MainActivity.this, density, onModelConnectByStyleMeHeight + "");
                            } else if (itemTemplateId.equals(onModelConnectByTalkList)) {
                                resizedFooterHeight = resizedFooterHeight - UIUtil.getPxFromDigitProperty(MainActivity.this, density, onModelConnectByTalkListHeight + "");
                            } else if (itemTemplateId.equals(onModelConnectByTalkText)) {
                                resizedFooterHeight = resizedFooterHeight - UIUtil.getPxFromDigitProperty(MainActivity.this, density, onModelConnectByTalkTextHeight + "");
                            } else {
                                HashMap jarrItemTemplate = listView.getSectionItemTemplate(itemTemplateId, 0);
                                if (jarrItemTemplate != null) {
                                    int itemHeight = UIUtil.getPxFromDigitProperty(MainActivity.this, density, DataUtil.getString(jarrItemTemplate, "height"));
                                    resizedFooterHeight -= itemHeight;
                                }
                            }
                        }
                    }
                } else {
                    resizedFooterHeight = mMyInfoMinFooterHeight;
                }

                // 최소 푸터 높이 보장.
                if (resizedFooterHeight < mMyInfoMinFooterHeight) {
                    resizedFooterHeight = mMyInfoMinFooterHeight;
                }

                // The footer and the no-data view get the same height, so either one fills the
                // remaining space.
                ViewGroup footerView = (ViewGroup) listView.getFooterView();

                // FooterView
                ViewGroup.LayoutParams lpFooterView = footerView.getLayoutParams();
                lpFooterView.height = resizedFooterHeight;
                footerView.setLayoutParams(lpFooterView);

                // NoData
                ViewGroup nodataView = (ViewGroup) listView.getNoDataView();
                ViewGroup.LayoutParams lpNodataView = nodataView.getLayoutParams();
                lpNodataView.height = resizedFooterHeight;
                nodataView.setLayoutParams(lpNodataView);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "Error on resize footer view.", e);
        }
    }

    /**
     * No per-item work is done for section item views.
     */
    @Override
    public void onGetSectionItemView(int sectionNumber, int itemCount, CListView listView, View convertView, View itemView, Object itemContents) {

    }

    @Override
    public void DrawChild(Canvas canvas, View child, long drawingTime) {
        if (!mMyInfoToTopFlag) {
            return;
        }

        HashMap tag = (HashMap) child.getTag();
        boolean mOngoing = false;
        if (tag != null && tag.containsKey("type")) {
            String type = String.valueOf(tag.get("type"));

            if (type.equals("@item") || type.equals("header") || type.equals("footer")) {
                mOngoing = true;
            }

            if (mOngoing) {
                mMyInfoToTopFlag = false;

                try {
                    if (myinfo_listview == null) {
                        myinfo_listview = (CListView) getNamedComponent(MYINFO_CONTENTS_LIST);
                    }

                    final View noDataView = (View) myinfo_listview.getNoDataView();
                    View footerView = (View) myinfo_listview.getFooterView();
                    // The no-data view is hidden during the scroll. It is shown again after 50 ms
                    // only when the footer is gone.
                    noDataView.setVisibility(View.INVISIBLE);

                    // Scrolls by the my info header's hidden distance plus the visible part of the
                    // main header. With the my header at -400 and a 150 px main header fully
                    // hidden (-150), this gives 400; with the main header shown, 550.
                    myinfo_listview.smoothScrollBy((int) (my_header.getTranslationY() * -1 + (mHeaderHeight + main_header.getTranslationY())), 0);

                    // 푸터가 숨겨진 경우 잠시 후 노데이터 뷰 표시.
                    if (footerView.getVisibility() == View.GONE) {
                        mExitHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        }, 50);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Each recycler callback forwards the payload captured from the home grid template to
     * ComponentManager.execute, together with the component's current contents.
     */
    @Override public void onPreNotifyDataSetChanged(CRecyclerView recyclerView) {
        ComponentManager.getInstance().execute(this, recyclerView, onPreNotifyDataSetChanged, recyclerView.getContents());
    }

    @Override public void onBindHeaderView(ComponentView component) {
        ComponentManager.getInstance().execute(this, component, onBindHeaderView, component.getContents());
    }

    @Override public void onBindFooterView(ComponentView component) {
        ComponentManager.getInstance().execute(this, component, onBindFooterView, component.getContents());
    }

    @Override public void onBindSectionHeaderView(ComponentView component, int section) {
        ComponentManager.getInstance().execute(this, component, onBindSectionHeaderView, component.getContents());
    }

    @Override public void onBindSectionFooterView(ComponentView component, int section) {
        ComponentManager.getInstance().execute(this, component, onBindSectionFooterView, component.getContents());
    }

    /**
     * Collects the log_data of bound items into log_params, separated by "|". When the counter
     * passes the limit, both the counter and the buffer are reset; with the default of 9, the
     * buffer restarts with the 11th bind's entry.
     */
    @Override public void onBindItemView(ComponentView component, int section, int row) {
        if (log_count > REQUEST_LOG_COUNT) {
            log_count = 0;
            log_params.setLength(0);
        } else {
            log_count++;
        }
        
        HashMap map = (HashMap) component.getContents();
        String log_data = DataUtil.getString(map, "log_data");
        
        log_params.append(log_data).append("|");
        // The map receives the StringBuffer object itself, not a copy, so every item bound since
        // the last reset shares it and sees later appends.
        map.put("log_count", log_count);
        map.put("log_params", log_params);
        
        ComponentManager.getInstance().execute(this, component, onBindItemView, component.getContents());
    }
    
    
}
