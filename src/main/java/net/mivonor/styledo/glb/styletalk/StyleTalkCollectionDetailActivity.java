/*
 * Drives a collapsing header on a collection detail screen. onCreate finds the background, list,
 * title and top bar components by ID and reads their sizes from layout properties into pixel
 * fields, and dataInit turns those sizes into scroll thresholds. The list's scroll callback passes
 * the top offset of its first visible child to three steps, which move the title and its shadow,
 * move the background, and change the background's height, each against those thresholds. Once the
 * first row has scrolled out, the title is pinned at its collapsed offset. Page changes push a
 * 1-based page number into a counter and the next and previous buttons.
 */
package net.mivonor.styledo.glb.styletalk;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

import net.mivonor.components.CButton;
import net.mivonor.components.CImageView;
import net.mivonor.components.CListView;
import net.mivonor.components.CTextView;
import net.mivonor.components.CViewPager;
import net.mivonor.components.ComponentView;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.util.DataUtil;
import net.mivonor.util.UIUtil;

@SuppressWarnings("ALL")
public class StyleTalkCollectionDetailActivity extends BaseActivity implements  CListView.ScrollListener,
        ViewPager.OnPageChangeListener{


    View mainImageView_middle;
    View mainTitleView;
    View mainTitleViewShadow;
    /** view **/
    View backgroundView;
    CImageView backgroudnImageView;
    View backgroudnView_dimth;

    CImageView topViewBgImageView;
    CListView listView;
    CTextView main_title;
    CViewPager viewpager;
    CTextView pageCountText;
    CButton btn_next;
    CButton btn_pre;
    View topbarView;
    float density;

    /**
     * Background heights while shrinking, once fully shrunk to the top bar plus overlap, and at
     * rest.
     */
    int bgScrollImageViewHeight;
    int bgScrollImageViewHeightOnTop;
    int bgSCrollImageViewHeightOnBottom;

    /**
     * Negative scroll offset at which the background stops following the list and starts
     * shrinking.
     */
    int bgScrollAnimationStartOffset;
    int maintitleView_topmargin;
    int titleViewTopmaringPlusTextTopmargin;
    int bgHeight;

    int topbarHeight;
    int mainImageView_topmargin;
    /**
     * Scroll distance (background height minus top bar height) beyond which the background stays
     * at its smallest height.
     */
    int mainImageVisible_deadline;

    int mainImageView_scrollDeadLine;
    int titleView_deadline;

    /**
     * Title offsets, in pixels, that set where the title's selected state flips and where the
     * title starts.
     */
    int titleView_colorChangeOffset;
    int titleView_startOffset;

    float scale_min;

    float scaleUnit_perPixcel;

    float pivotX;
    float pivotY;

    /**
     * IDs of the components looked up in the layout tree during onCreate.
     */
    private final String NAME_BACKGROUND = "collectionBackground";
    private final String NAME_BACKGROUND_IMAGE = "collectionBg";
    private final String NAME_BACKGROUND_DIMTH = "collectionBg_dimth";
    private final String NAME_TOPVIEW_BG_IMAGE = "subHeaderBg";
    private final String NAME_LISTVIEW = "collectionDetailListTable";
    private final String NAME_MAINTITLE = "collectionDetail_Title";
    private final String NAME_MAINTITLE_SHADOW = "collectionDetail_Title_shadow";
    private final String NAME_MAINIMAGE_MIDDLE = "collectionDetail_ImageLayout_z_middle";
    private final String NAME_THUMBNAIL_FRAME = "thumbnail_frame";
    private final String NAME_TOP_BUTTON_LAYOUT = "collectionDetailSubHeader";
    private final String NAME_TITLE = "title";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Density is passed to every pixel conversion below.
        density = UIUtil.getDensity(this);

                try {
                    ComponentView componentView = getComponentWithID(NAME_BACKGROUND);
                    if(componentView != null) {
                        backgroundView = (View) componentView;
                        HashMap backgroundProperties = componentView.getProperties();
                        // The background's minHeight is taken as its full resting height,
                        // bgHeight.
                        bgHeight = UIUtil.getPxSizeFromProperty(this, density, DataUtil.getString(backgroundProperties, "minHeight"));
                        backgroudnImageView = (CImageView) componentView.findChildComponentWithID(NAME_BACKGROUND_IMAGE);

                    }
                    componentView = getComponentWithID(NAME_LISTVIEW);
                    if(componentView != null) {
                        listView = (CListView) componentView;
                        listView.setScrollPositionListener(this);
                    }
                    componentView = getComponentWithID(NAME_MAINTITLE);
                    if(componentView != null) {
                        mainTitleView = (View) componentView;
                        HashMap mainTitleProperties = componentView.getProperties();

                        maintitleView_topmargin = UIUtil.getPxSizeFromProperty(this, density, DataUtil.getString(mainTitleProperties, "marginTop"));

                        if(componentView.findComponent("childView>+title") != null){
                            main_title = (CTextView)componentView.findComponent("childView>+title");
                            // The title offset is the container's top margin plus the inner
                            // title's own top margin, so it measures the title text rather than
                            // only its container.
                            titleViewTopmaringPlusTextTopmargin = UIUtil.getPxSizeFromProperty(this, density, DataUtil.getString(mainTitleProperties, "marginTop")) +  UIUtil.getPxSizeFromProperty(this, density,  DataUtil.getString(main_title.getProperties(), "marginTop"));
                        }
                    }
                    componentView = getComponentWithID(NAME_MAINIMAGE_MIDDLE);
                    if(componentView != null) {
                        mainImageView_middle = (View) componentView;

                    }

                    componentView = getComponentWithID(NAME_TOP_BUTTON_LAYOUT);
                    if(componentView != null) {
                        topbarView = (View) componentView;
                        HashMap topBarProperties = componentView.getProperties();
                        topbarHeight = UIUtil.getPxSizeFromProperty(this, density, DataUtil.getString(topBarProperties, "height"));
                        topViewBgImageView = (CImageView) componentView.findChildComponentWithID(NAME_TOPVIEW_BG_IMAGE);
                        // The title shadow sits under the top bar layout, not under the title
                        // container, yet it still follows the scroll offset.
                        mainTitleViewShadow = (View) componentView.findChildComponentWithID(NAME_MAINTITLE_SHADOW) ;

                    }

                } catch (Throwable e) {
                    // If a lookup fails partway, fields not yet read stay zero and dataInit still
                    // derives thresholds from the rest. It runs again just below with the same
                    // inputs.
                    e.printStackTrace();
                    dataInit();
                }

        dataInit();
    }

    /**
     * Derives every scroll threshold from bgHeight, topbarHeight and the title offset, so it must
     * run after those are read. Example: with bgHeight 600, topbarHeight 100 and the "200" overlap
     * converting to 200 px, the visible deadline is 500, the start offset -200, the shrinking
     * height 800, the height on top 300 and the resting height 600.
     */
    private void dataInit(){



        mainImageVisible_deadline = bgHeight - topbarHeight;
        int bgBottomOverlapHeight = UIUtil.getPxSizeFromProperty(this, density, "200");
        bgScrollAnimationStartOffset = -bgBottomOverlapHeight;
        bgScrollImageViewHeight = bgHeight + bgBottomOverlapHeight;
        bgScrollImageViewHeightOnTop = topbarHeight + bgBottomOverlapHeight;
        bgSCrollImageViewHeightOnBottom = bgHeight;
        // The title stops rising once it has moved by its offset less a 32 margin. A 150 offset
        // with 32 px gives -118.
        titleView_deadline = -titleViewTopmaringPlusTextTopmargin + UIUtil.getPxSizeFromProperty(this, density, "32");
        titleView_startOffset = titleViewTopmaringPlusTextTopmargin;
        // The title switches to selected once it passes under the top bar. 150 - 100 gives 50, so
        // it is selected from a dy of -50 downward.
        titleView_colorChangeOffset = titleViewTopmaringPlusTextTopmargin - topbarHeight;
        mainImageView_scrollDeadLine = -bgHeight;
        scaleUnit_perPixcel = (scale_min / pivotY) / mainImageVisible_deadline;
    }

    @Override
    public void finish() {
        super.finish();
        // This is the reverse of the slide pair used in onCreate, so leaving the screen slides the
        // other way.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    @Override
    public void onScrollChanged(CListView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
       try {
            View topChild = view.getChildAt(0);
            // dy is the first child's top relative to the list. It is 0 at rest and grows more
            // negative as the content scrolls up.
            int dy = view.getChildAt(0).getTop();
            if(view.getFirstVisiblePosition() == 0) {

                titleViewScrollAnimation(dy);
                bgTransitionAnimation(dy);
                bgScrollAnimation(dy);

            }else{
                // With the first row off-screen the header has fully scrolled away, so only the
                // title is set, to its collapsed state.
                titleViewDefaultSetting();
            }

        }catch (Throwable e) {
            // Any exception here, such as a null view from a component that was not found, is only
            // printed.
            e.printStackTrace();
        }
    }

    private void titleViewDefaultSetting(){
        mainTitleView.setTranslationY(titleView_deadline);
        main_title.setSelected(true);
    }

    private void titleViewScrollAnimation(int dy){
        // The shadow follows dy with no limit.
        mainTitleViewShadow.setTranslationY(dy);
        // Above the deadline the title moves with the content. With the numbers above, a dy of -30
        // leaves it unselected and a dy of -80 selects it.
        if( titleView_deadline < dy){
            mainTitleView.setTranslationY(dy);

            if( (-titleView_colorChangeOffset) < dy ){
                main_title.setSelected(false);
            }else{
                main_title.setSelected(true);
            }
        }else{

            // Past the deadline the title is held at titleView_deadline and selected. The reset to
            // 0 applies only while dy is still above -10.
            if((-10) < dy){
                mainTitleView.setTranslationY(0);
                main_title.setSelected(false);
            }else{
                mainTitleView.setTranslationY(titleView_deadline);
                main_title.setSelected(true);
            }

        }
    }

     private void bgTransitionAnimation(int dy){

        // Until the start offset the background moves with the content. Beyond it the background
        // is held at the start offset, so with -200 a dy of -350 leaves it at -200.
        if(bgScrollAnimationStartOffset < dy){
            backgroundView.setTranslationY(dy);
        }else{
            if((-10) < dy){
                backgroundView.setTranslationY(0);
            }else{
                backgroundView.setTranslationY(bgScrollAnimationStartOffset);
            }
        }
    }

    private void bgScrollAnimation(int dy){

        // The background shrinks only once dy is beyond the start offset. Its height is
        // bgScrollImageViewHeight + dy, so a dy of -300 gives 800 - 300 = 500, and the height is
        // floored at 300 once dy reaches -500.
        if(bgScrollAnimationStartOffset > dy){
            if((-mainImageVisible_deadline) < dy) {
                // A new FrameLayout.LayoutParams copies the current params, so only the height
                // changes.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(backgroundView.getLayoutParams());
                lp.height = (bgScrollImageViewHeight + dy);
                backgroundView.setLayoutParams(lp);
            }else{
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(backgroundView.getLayoutParams());
                lp.height = (bgScrollImageViewHeightOnTop);
                backgroundView.setLayoutParams(lp);
            }
        }else if(bgScrollAnimationStartOffset < dy) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(backgroundView.getLayoutParams());
            lp.height = (bgSCrollImageViewHeightOnBottom);
            backgroundView.setLayoutParams(lp);

       }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            if (pageCountText != null) {
                // The page position is 0-based, so position 2 shows as page 3. The same map is
                // given to the counter text and to both buttons.
                HashMap voData = new HashMap();;
                voData.put("collection_page_no_custom", (position + 1));

                pageCountText.updateContents(voData);
                btn_next.updateContents(voData);
                btn_pre.updateContents(voData);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
