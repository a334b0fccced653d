/*
 * Runs an event screen whose list scrolls under a header, a sort bar holding module tabs, and a
 * navigation bar that fades in as the list moves. Components are looked up by name in onCreate,
 * the header height is measured on layout, and the plan type from the "planData.do" response
 * decides whether the sort bar slides and pins. Each scroll recomputes an estimated offset that
 * drives the sort bar's translation and the navigation bar's alpha. In sliding mode the same pass
 * selects and centers the matching tab, using the drag direction recorded by onTouch and the pixel
 * boundaries read at creation. Tapping a tab scrolls the list to that tab's section.
 */
package net.mivonor.styledo.glb.event;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.CHorizontalScrollView;
import net.mivonor.components.CRecyclerView;
import net.mivonor.components.CSortableLayout;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

/**
 * Listens to raw touches on the list only to record drag direction; onTouch always returns false,
 * so the list still scrolls normally.
 */
public class EventActivity extends BaseActivity implements View.OnTouchListener {

    private static final String FILTER_SELECTED_TRANSITION = "filter_selected_transition";
    private static final String EXECUTE_SELECT_MODULE = "execute_select_module";
    private static final String EVENT_MODULE_GROUP_NAME = "event_module_group_name";

    // 현재 스크롤은 Dragging 상태인지 판별
    boolean scrollDragginState = true;

    // 스크롤 처리용 멤버변수
    int mNaviHeight;
    /**
     * Header height minus the sort bar height, in px; 0 until the header is first laid out, and
     * the alpha formulas guard against that 0.
     */
    int mHeaderHeight;
    int mSectionHeaderMargin;
    int mSortLayoutHeight;

    // 구간별 영역 확인용 멤버
    boolean mShowSortLayout = false;

    // 드래그 이벤트 정보
    boolean firstDragFlag = true;
    boolean dragFlag = false;
    float startYPosition = 0;
    float endYPosition = 0;
    /**
     * Holds "scrollDown", "scrollUp" or "", set by onTouch and read by getScrollYTypeA to pick
     * which tab triggers apply.
     */
    String dirction = "";

    ComponentView naviLayoutComponent;
    ComponentView listHeaderComponent;
    ComponentView currentSectionHeader;
    CRecyclerView listComponent;
    ComponentView sortLayoutComponent;
    ComponentView sortLayoutModuleTabComponent;

    /**
     * Pixel thresholds compared against child tops in getScrollYTypeA; indices 0 to 3 are read
     * there, so at least four entries are needed.
     */
    int[] boundary;
    ArrayList<Integer> sectionDatas;
    ArrayList<CSortableLayout> sections;

    /**
     * Overwritten from the current section header each time a tab is marked selected.
     */
    String selectedTabName;

    private static final String LISTVIEW_MODULE_TAB = "event_module_tab";
    private static final String LAYOUT_SORT = "event_sort_layout";
    private static final String LISTVIEW = "event_list";
    private static final String LAYOUT_NAVIGATION = "event_navigation_bar_layout_white";
    private static final String LISTVIEW_HEADER = "event_list_header";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        try {
            // 가변모듈에서 사용하는 마진값 셋팅
            mSectionHeaderMargin = UIUtil.dpToPx(this, 12f);

            // 모듈탭
            ComponentView sortLayoutCompo = getNamedComponent(LAYOUT_SORT);
            if (sortLayoutCompo != null) {
                sortLayoutComponent = sortLayoutCompo;
            }

            // 이벤트 가변모듈 부분
            ComponentView listCompo = getNamedComponent(LISTVIEW);
            if (listCompo != null && (listCompo instanceof CRecyclerView)) {
                listComponent = (CRecyclerView) listCompo;
                // Scroll velocity setting is passed to the custom list component; its effect is
                // defined by CRecyclerView.
                listComponent.setVelocityY(.5f);
                listComponent.setOnTouchListener(this);
                listComponent.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (mShowSortLayout) {
                            // State 0 is RecyclerView.SCROLL_STATE_IDLE; the early return skips
                            // the dragging check for idle events.
                            if (newState == 0) {
                                if (scrollDragginState) {
                                    scrollDragginState = false;
                                    dirction = "";
                                }
                                return;
                            }
                            // State 1 is SCROLL_STATE_DRAGGING; settling (2) leaves both fields
                            // unchanged.
                            if (newState == 1) {
                                scrollDragginState = true;
                            }
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        updateLayoutOnScroll();
                    }
                });
            }

            // 네비게이션 바
            ComponentView naviCompo = getNamedComponent(LAYOUT_NAVIGATION);
            if (naviCompo != null) {
                naviLayoutComponent = naviCompo;
                // Height is read in a posted runnable because the view has not been measured yet
                // inside onCreate and getHeight would return 0.
                naviLayoutComponent.post(new Runnable() {
                    @Override
                    public void run() {
                        mNaviHeight = naviLayoutComponent.getHeight();
                    }
                });
            }

            ComponentView tabCompo = getNamedComponent(LISTVIEW_MODULE_TAB);
            if (tabCompo != null) {
                sortLayoutModuleTabComponent = tabCompo;
            }

            sectionDatas = new ArrayList<Integer>();
            sections = new ArrayList<CSortableLayout>();
            selectedTabName = "";

            // 구간값
            ArrayList<Integer> bounds = (ArrayList<Integer>) getMainComponentProperties().get("boundray");
            boundary = new int[bounds.size()];
            for (int i = 0; i < bounds.size(); i++) {
                String boundsData = String.valueOf(bounds.get(i));
                boundary[i] = UIUtil.getPxSizeFromProperty(this, UIUtil.getDensity(this), boundsData);
            }
        } catch (Throwable e) {
            //로그만 남기고 팅기지는 않게 한다.
            e.printStackTrace();
        }
    }

    /***
     * 스크롤에 따른 sortLayout 위치 및 네비게이션 바 투명도 제어
     */
    protected void updateLayoutOnScroll() {
        try {
            if (mShowSortLayout) {
                if (sortLayoutComponent != null) {
                    int scrollYTypeA = getScrollYTypeA(listComponent);
                    // Lowest translation the sort bar may reach: directly under the navigation
                    // bar.
                    int x = -mHeaderHeight + mNaviHeight;
                    int max = Math.max(-scrollYTypeA, x);
                    // Example with header 600, navi 100: scroll 0 gives 600 (bar below header),
                    // scroll 300 gives 300, scroll 700 gives max(-700,-500) = -500, so the bar
                    // stays pinned at 100.
                    sortLayoutComponent.setTranslationY(mHeaderHeight + max);
                    // 네비게이션 바 투명도 설정
                    naviLayoutComponent.setAlpha(mHeaderHeight == 0 ? 0 : 1f / mHeaderHeight * 2 * scrollYTypeA);
                }
            } else if (naviLayoutComponent != null) {
                int scrollYTypeB = getScrollYTypeB(listComponent);
                if (mHeaderHeight == 0) {
                    naviLayoutComponent.setAlpha(0);
                } else {
                    // Alpha grows twice as fast as the scroll relative to header height; with
                    // header 600 a scroll of 150 gives 0.5, and 1 is reached at 300 px.
                    naviLayoutComponent.setAlpha(1f / mHeaderHeight * 2 * scrollYTypeB);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreatedComponent(Context context, ViewGroup parent, HashMap properties, Object content, ComponentView created) {
        super.onCreatedComponent(context, parent, properties, content, created);
        String name = created.getName();
        if (LISTVIEW_HEADER.equals(name)) {
            listHeaderComponent = created;
            ((CSortableLayout) listHeaderComponent).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // 헤더 영역에서 Sort 영역 높이를 뺀 영역
                    mHeaderHeight = listHeaderComponent.getHeight() - (mSortLayoutHeight = sortLayoutComponent.getHeight());
                    updateLayoutOnScroll();
                }
            });
        }
    }

    // 이벤트 리스트 구간 정보 수신
    @Override
    public void onFinishDataLoading(ComponentView component, String url, Object data) {
        // Only the plan response decides the scroll mode; other loads leave mShowSortLayout
        // unchanged.
        if (url.contains("planData.do")) {
            if (data instanceof HashMap) {
                HashMap result = DataUtil.getHashMap((HashMap) data, "plan");
                String plan_type = DataUtil.getString(result, "plan_type");
                // plan_type이 0004, 0002이면 sort layout이 스크롤에 따라 이동
                mShowSortLayout = (plan_type.equals("0004") || plan_type.equals("0002")) ? true : false;
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean onExecute(ComponentView component, Object execute, Object source) {
        if (execute instanceof String) {
            // 탭셀을 클릭했을 경우 처리
            if (EXECUTE_SELECT_MODULE.equals(execute)) {
                // The tapped tab's label comes from the source map's "@item" entry; the list
                // position is computed before the selection changes.
                String tabName = DataUtil.getString((HashMap) source, "@item");
                int position = findPosition(tabName);
                selectTab(tabName);
                setSelection(position);

                // 탭셀을 선택하였을 때 리스트 애니메이션 처리
                currentSectionHeaderFind(listComponent);
                ScrollToCurrentModuleTabName(tabName);
                // Returns true here, so the base class does not also handle the tab tap.
                return true;
            }
            // 모듈 리스트 탭이 변경됐을 경우
            else if (execute.equals(FILTER_SELECTED_TRANSITION)) {
                CRecyclerView lv = listComponent;
                RecyclerView.LayoutManager layoutManager = lv.getLayoutManager();
                int offset = getScrollYTypeA(lv);
                int heightSum = -mHeaderHeight + mSortLayoutHeight + mNaviHeight;
                // heightSum < -offset means offset is less than header minus sort bar minus navi,
                // i.e. the sort bar is not pinned yet; e.g. header 600, sort 100, navi 100 gives
                // threshold 400.
                if (heightSum < -offset) {
                    // Unpinned: position item 0 so the header is pulled up until the sort bar sits
                    // under the navigation bar.
                    int y = -mHeaderHeight + mNaviHeight;
                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(0, y);
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, y);
                    }
                } else {
                    // Already pinned: place item 1 just below the navigation bar and the sort bar.
                    int y = mNaviHeight + mSortLayoutHeight;
                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(1, y);
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(1, y);
                    }
                }
            }
        }
        // The filter case falls through to the base handler after adjusting the scroll.
        return super.onExecute(component, execute, source);
    }

    /*
     * plan_type 0002에서 상단 이동 버튼 선택 시 첫 번째 모듈 탭 선택
     */
    @Override
    public boolean onOrder(ComponentView component, String anchor, String target, Object option, Object source) {
        String name = component.getName();
        // Only the "top" order from the list's top button is handled here; everything is still
        // passed to the base class.
        if ("top".equals(anchor) && "listview_top_button".equals(name)) {
            if (source instanceof HashMap) {
                String plan_type = DataUtil.getString((HashMap) source, "plan_type");
                if ("0002".equals(plan_type)) {
                    // findName returns "" for an empty tab list, and selectTab then falls back to
                    // position 0 via findModule.
                    String tabName = findName(0);
                    selectTab(tabName);
                    ScrollToCurrentModuleTabName(tabName);
                }
            }
        }
        return super.onOrder(component, anchor, target, option, source);
    }

    /***
     * list와 sortLayout 위치 및 애니메이션 처리을 위한 스크롤 offset 계산 (A Type Method)
     */
    public int getScrollYTypeA(CRecyclerView listView) {
        // Indices are positions among currently attached child views, not adapter positions, so
        // which item is child 2, 3 or 4 shifts as the list scrolls.
        View c0 = listView.getChildAt(0); // this is the first visible row
        View c2 = listView.getChildAt(2);
        View c3 = listView.getChildAt(3);
        View c4 = listView.getChildAt(4);

        ComponentView c_2 = (ComponentView) c2;
        ComponentView c_3 = (ComponentView) c3;
        ComponentView c_4 = (ComponentView) c4;
        int top = 0;
        if (c0 == null) {
            top = 0;
        } else {
            int first = 0;
            if (listView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                first = ((StaggeredGridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPositions(new int[2])[0];
            } else if (listView.getLayoutManager() instanceof LinearLayoutManager) {
                first = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            }
            // Offset estimate assuming every row above is as tall as the first visible one, plus
            // the header once past item 0; e.g. first 3, row height 200, top -30 gives 30 + 600 +
            // mHeaderHeight.
            top = -(c0.getTop()) + c0.getHeight() * first + (first >= 1 ? mHeaderHeight : 0);
            // Besides returning the offset, this method selects tabs as a side effect on every
            // scroll in sliding mode.
            if (dirction.equals("scrollDown")) {
                if (c_2 != null && c_3 != null) {
                    HashMap contents2 = (HashMap) c_2.getContents();
                    HashMap contents3 = (HashMap) c_3.getContents();
                    // 구간별이 하단으로 이동시 모듈별 트리거 *****************************************
                    if (c2.getTop() < boundary[0] && "@header".equals(c_3.getName())) { // 1번 구간별 탭 선택
                        String selectionModuleName = DataUtil.getString(contents3, "group_name");
                        selectTab(selectionModuleName);
                        ScrollToCurrentModuleTabName(selectionModuleName);
                    } else if (c0.getTop() < -boundary[1] && "@header".equals(c_2.getName())) { // 2번 구간별 탭 선택
                        String selectionModuleName = DataUtil.getString(contents2, "group_name");
                        selectTab(selectionModuleName);
                        ScrollToCurrentModuleTabName(selectionModuleName);
                    }
                }
            }
            // 구간별이 상단으로 이동시 모듈별 트리거 *****************************************
            else if (dirction.equals("scrollUp")) {
                if (c_3 != null && c_2 != null && c_4 != null) {
                    HashMap contents3 = (HashMap) c_3.getContents();
                    HashMap contents4 = (HashMap) c_4.getContents();
                    HashMap contents2 = (HashMap) c_2.getContents();
                    // 1. 구간별이 모듈로 올라갈때(상-하-상-하시 발생 가능성 있음)
                    if (c2.getTop() > boundary[2] && ("@footer".equals(c_3.getName()) || "@header".equals(c_3.getName()))) {
                        String selectionModuleName = DataUtil.getString(contents3, "group_name");
                        selectTab(selectionModuleName);
                        ScrollToCurrentModuleTabName(selectionModuleName);
                    } else if (c2.getTop() > boundary[2] && "@footer".equals(c_4.getName())) {
                        String selectionModuleName = DataUtil.getString(contents4, "group_name");
                        selectTab(selectionModuleName);
                        ScrollToCurrentModuleTabName(selectionModuleName);
                    }// 2. 구간별이 모듈로 올라갈때(상-하-상-하시 발생 가능성 있음)
                    else if (c2.getTop() > boundary[3] && "@header".equals(c_4.getName())) {
                        String selectionModuleName = DataUtil.getString(contents3, "group_name");
                        selectTab(selectionModuleName);
                        ScrollToCurrentModuleTabName(selectionModuleName);
                    }// 3. 첫 번째 구간이 최상단에 있을 때 첫 번째 탭 선택
                    else {
                        int sectionNo = DataUtil.getInt(contents2, "@sectionIndexNo");
                        // Fallback only selects the first tab when the list is at its very top
                        // with section 0 showing.
                        if ((sectionNo == 0 && c0.getTop() == 0)) {
                            selectTab(findName(0));
                        }
                    }
                }
            }
        }
        return top;
    }

    /***
     * listView offset 값 계산 (B Type Method)
     */
    public int getScrollYTypeB(CRecyclerView listView) {
        View c = listView.getChildAt(0); // this is the first visible row
        if (c != null) {
            int first = 0;
            if (listView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                first = ((StaggeredGridLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPositions(new int[2])[0];
            } else if (listView.getLayoutManager() instanceof LinearLayoutManager) {
                first = ((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition();
            }
            // Same offset estimate as type A without the tab triggers; returns 0 when no child is
            // attached.
            return -(c.getTop()) + c.getHeight() * first + (first >= 1 ? mHeaderHeight : 0);
        }
        return 0;
    }

    /***
     * 모듈이름별 scrollView X값 및 스크롤 이동을 위한 처리
     */
    private void ScrollToCurrentModuleTabName(String sectionName) {
        // Only scrolls when the tab layout sits directly inside the horizontal scroll view;
        // otherwise nothing happens.
        if (sortLayoutModuleTabComponent.getParent() instanceof CHorizontalScrollView) {
            ArrayList contents = (ArrayList) (sortLayoutModuleTabComponent).getContents();
            for (int i = 0, j = contents.size(); i < j; i++) {
                // Tab contents are compared as strings, so non-string entries match by their
                // String.valueOf form.
                if (sectionName.equals(String.valueOf(contents.get(i)))) {
                    View selectionChildView = ((CSortableLayout) sortLayoutModuleTabComponent).getChildAt(i);
                    int deviceWidth = UIUtil.getDeviceWidth(this);
                    deviceWidth = (deviceWidth - selectionChildView.getWidth()) / 2;
                    CHorizontalScrollView menuScrollView = (CHorizontalScrollView) sortLayoutModuleTabComponent.getParent();
                    // Centers the tab on screen; e.g. width 1080, tab width 200, left 900 gives
                    // 900 - 440 = 460.
                    menuScrollView.smoothScrollTo(selectionChildView.getLeft() - deviceWidth, 0);
                }
            }
        }
    }

    /***
     * 현재 listView에 보이는 마지막 section header를 currentSectionHeader로 설정
     */
    public void currentSectionHeaderFind(CRecyclerView v) {
        // Keeps the last attached child named "@header"; if none is attached, currentSectionHeader
        // keeps its previous value.
        int count = v.getChildCount();
        for (int i = 0; i < count; i++) {
            ComponentView componentView = (ComponentView) v.getChildAt(i);
            if (componentView.getName() != null && componentView.getName().equals("@header")) {
                currentSectionHeader = componentView;
            }
        }
    }

    /***
     * currentSectionHeader HashMap에서 group Name 획득
     */
    private String currentTabName() {
        // Returns "" when no header has been found yet or it has no contents.
        if (currentSectionHeader != null && currentSectionHeader.getContents() != null) {
            return DataUtil.getString((HashMap) currentSectionHeader.getContents(), "group_name");
        }
        return "";
    }

    /***
     * 모든 탭을 선택 해제한 뒤 해당 이름의 모듈 탭 선택
     */
    private void selectTab(String selectionModuleTabName) {
        // Clearing every tab first keeps exactly one tab marked when a matching child exists.
        allDeselected();
        int position = findModule(selectionModuleTabName);
        setTabName(position);
    }

    /***
     * 해당 위치의 모듈 탭을 선택 상태로 설정
     */
    private void setTabName(int position) {
        CSortableLayout sortComponent = (CSortableLayout) sortLayoutModuleTabComponent;
        View childAt = sortComponent.getChildAt(position);
        if (childAt != null) {
            ComponentView selectChildView = (ComponentView) childAt;
            ComponentView name = selectChildView.findChildComponentWithID(EVENT_MODULE_GROUP_NAME);
            if (name != null) {
                name.setSelected(true);
                // The stored name comes from currentSectionHeader, not from the tab at this
                // position.
                selectedTabName = currentTabName();
            }
        }
    }

    /***
     * 모듈 탭 이름 목록에서 currentTabName의 위치 반환, 없는 경우 0 return
     */
    private int findModule(String currentTabName) {
        int position = 0;
        ArrayList contents = (ArrayList) sortLayoutModuleTabComponent.getContents();
        // An empty or unmatched name yields position 0, so unknown names select the first tab.
        if (!currentTabName.equals("")) {
            for (int i = 0, j = contents.size(); i < j; i++) {
                if (currentTabName.equals(contents.get(i))) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    private String findName(int index) {
        ArrayList contents = (ArrayList) sortLayoutModuleTabComponent.getContents();
        // Callers pass index 0; an empty or null tab list yields "".
        return (contents == null || contents.size() == 0) ? "" : String.valueOf(contents.get(index));
    }

    /***
     * 모듈 탭들을 deselect 상태로 설정
     */
    private void allDeselected() {
        CSortableLayout moduleLayout = (CSortableLayout) sortLayoutModuleTabComponent;
        for (int i = 0, j = moduleLayout.getChildCount(); i < j; i++) {
            ComponentView childAt = (ComponentView) moduleLayout.getChildAt(i);
            // Each tab child is expected to contain a component with this ID.
            childAt.findChildComponentWithID(EVENT_MODULE_GROUP_NAME).setSelected(false);
        }
    }

    /***
     * tab 선택하였을 때 이동할 포지션을 찾아준다.
     */
    private int findPosition(String tabName) {
        int sectionIndex = findModule(tabName);
        // Each earlier section adds two list rows besides its items, apparently a header and a
        // footer.
        int position = sectionIndex * 2;
        int headerFooterMargin = 0;
        int sectionItemsCount = 0;

        ArrayList sectionItems = listComponent.getSectionItems();
        for (int i = 0; i < sectionIndex; i++) {
            ArrayList itemList = (ArrayList) sectionItems.get(i);
            int itemCount = itemList.size();
            sectionItemsCount += itemCount;
        }
        if (position > 0) {
            headerFooterMargin = 1;
        }
        // Example: section index 2 with earlier sections of 3 and 5 items gives 8 + 4 + 1 = 13;
        // index 0 gives 0.
        position = sectionItemsCount + position + headerFooterMargin;
        return position;
    }

    /***
     * 선택한 위치로 리스트 스크롤
     */
    private void setSelection(int position) {
        RecyclerView.LayoutManager layoutManager = listComponent.getLayoutManager();
        // Target row is placed below the navigation and sort bars, pulled up by the 12dp section
        // margin.
        int movePosition = mNaviHeight + mSortLayoutHeight - mSectionHeaderMargin;
        if (position == 0) {
            // Position 0 becomes 1, and the bars are reset to the pinned, fully opaque state
            // before scrolling.
            position += 1;
            // 기본 상태일 경우 처리
            if (sortLayoutComponent != null) {
                sortLayoutComponent.setTranslationY(mNaviHeight);
            }
            if (naviLayoutComponent != null) {
                naviLayoutComponent.setAlpha(1);
            }
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) layoutManager).scrollToPositionWithOffset(position, movePosition);
        } else if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(position, movePosition);
        } else if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, movePosition);
        }
    }

    /***
     * 드래그 움직임의 정보 수신하는 이벤트(현재는 리스너로 동작)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int maintainedGap = 20;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                dragFlag = true;
                if (firstDragFlag) {
                    startYPosition = event.getY();
                    endYPosition = startYPosition;
                    firstDragFlag = false;
                }
                // Direction compares the drag start with the previous sample and needs more than
                // 20 px, so small jitter leaves dirction unchanged.
                if (startYPosition > endYPosition && (startYPosition - endYPosition > maintainedGap)) {
                    dirction = "scrollDown";
                } // 상단에서 하단으로 이동
                else if (startYPosition < endYPosition && (endYPosition - startYPosition > maintainedGap)) {
                    dirction = "scrollUp";
                } // 하단에서 상단으로 이동
                endYPosition = event.getY(); // 최종 이동값
                break;
            case MotionEvent.ACTION_UP:
                endYPosition = event.getY();
                firstDragFlag = true;
                // Positions are reset on release so the next ACTION_MOVE starts a new drag;
                // dirction is kept until the list goes idle.
                startYPosition = 0;
                endYPosition = 0;
                break;
        }
        return false;
    }
}
