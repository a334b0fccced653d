/*
 * Shows a product's images as a vertical, full-screen pager of zoomable photos. onCreate parses
 * the JSON passed in the "contents" intent extra, and dataSetting turns it into an ordered page
 * list: the main image, then the extra images, then the snapshot entries. The nested adapter
 * builds one PhotoView page per entry, loads its image, closes the screen on a single tap and
 * offers to save the picture on a long press. The static current_position tracks the visible page,
 * and onResume plays the cart animation once each time DetailActivity's flag is set.
 */
package net.mivonor.styledo.glb.detail;

import GalteMex.SH_Image;
import GalteMex.photoview.photoview.PhotoView;
import GalteMex.photoview.photoview.PhotoViewAttacher;
import GalteMex.verticalviewpager.PagerAdapter;
import GalteMex.verticalviewpager.VerticalViewPager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.util.ArrayList;
import java.util.HashMap;

import net.mivonor.components.ComponentView;
import net.mivonor.manager.ComponentManager;
import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.BaseActivity;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.util.DataUtil;

public class DetailOnlyImageActivity extends BaseActivity {
    VerticalViewPager pager;
    DetailOnlyImageAdapter adapter;
    FrameLayout layout_top;
    ComponentView closeButtonComponent;
    FrameLayout layout_putcart_animation; // 장바구니 담기 에니메이션

    /**
     * Parsed intent contents. They stay null when the extra is missing, and both the top layout
     * and every page overlay are fed this same map.
     */
    HashMap contents;
    public static int current_position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_onlyimage);

        // Static, so it is shared by every instance. It is set to the start page once the pager
        // has moved there, and then follows the user's page changes.
        current_position = 0;

        layout_putcart_animation = (FrameLayout) findViewById(R.id.detail_onlyimage_putcart_animation);

        //Data 셋팅
        adapter = new DetailOnlyImageAdapter(this, R.layout.detail_onlyimage_cell);
        // Starts empty so getCount works even when no contents arrive; dataSetting appends to it
        // before the adapter is attached to the pager.
        adapter.datas = new ArrayList();

        //pager 뷰 셋팅
        pager = (VerticalViewPager) findViewById(R.id.detail_onlyimage_pager);

        // The start page arrives as a string, so a missing or non-numeric extra makes parseInt
        // throw and onCreate stops here.
        int position = Integer.parseInt(getIntent().getStringExtra("position"));

        if (getIntent().getStringExtra("contents") != null) {
            try {
                contents = DataUtil.parseJSON(getIntent().getStringExtra("contents"));
                dataSetting();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The adapter is attached only after dataSetting has filled its list, so the pager sees
        // the full page count from the start.
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);
        // Read back from the pager rather than copied from position, so it holds the page the
        // pager actually settled on.
        current_position = pager.getCurrentItem();
        pager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the static value in step with each swipe, so it always names the image on
                // screen.
                current_position = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        layout_top = (FrameLayout) findViewById(R.id.detail_onlyimage_layout);

        try {
            HashMap prop = ComponentManager.getInstance().getTemplateProperty("detailOnlyImage_topLayout");
            ComponentView compView = ComponentManager.getInstance().createComponent(this, layout_top, prop, null, this);

            // Receives the parsed contents, which are null if the extra was absent or failed to
            // parse.
            compView.updateContents(contents);

            // The close button is kept only when the template defines that child, which is why
            // onResume checks it for null.
            if (compView.findChildComponentWithID("detailOnlyImage_btn_close") != null) {
                closeButtonComponent = compView.findChildComponentWithID("detailOnlyImage_btn_close");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (closeButtonComponent != null) {
            closeButtonComponent.setVisibility(View.VISIBLE);
        }

        try {
            // The flag is cleared before the animation starts, so coming back to this screen again
            // does not replay it until DetailActivity sets the flag anew.
            if (DetailActivity.cart_animation_state) {
                DetailActivity.cart_animation_state = false;

                putCartAnimation();

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void putCartAnimation(){

        startBookmarkAnimation(layout_putcart_animation);

    }

    void dataSetting() {
        try {

            String imageurl_main = null;
            if (contents.containsKey("main_img_url")) {
                // The size placeholders are filled from DetailActivity, e.g.
                // ".../img?w=${width}&h=${height}" with 720 and 960 becomes ".../img?w=720&h=960".
                imageurl_main = DataUtil.getString(contents, "main_img_url").replace("${width}", DetailActivity.finalImageWidth + "").replace("${height}", DetailActivity.finalImageHeight + "");
            } else if (contents.containsKey("rep_img_url")) {
                // rep_img_url is used only when main_img_url is absent, and its "tlc" text becomes
                // "tsc" before the same size substitution. With neither key, null is stored.
                imageurl_main = DataUtil.getString(contents, "rep_img_url").replace("tlc", "tsc").replace("${width}", DetailActivity.finalImageWidth + "").replace("${height}", DetailActivity.finalImageHeight + "");
            }

            contents.put("img_url", imageurl_main);

            // The first page is built from contents itself, which is why the resolved URL was put
            // into it under img_url just above.
            adapter.datas.add(new DetailContentsAdapter.DetailContentsData(contents, 0));

            // 3. 제품 chosra 정보
            if (contents.containsKey("add_imgs")) {
                ArrayList chosra_list = (ArrayList) contents.get("add_imgs");

                int size = chosra_list.size();

                for (int i = 0; i < size; i++) {
                    HashMap map = (HashMap) chosra_list.get(i);

                    // Skips the extra image whose type code equals the main image type, so the
                    // main picture is not shown twice. Any exception in these loops ends filling,
                    // keeping the pages added so far.
                    if (!DataUtil.getString(map, "img_type_cd").equals(DetailActivity.mainImageTypeCd)) {
                        adapter.datas.add(new DetailContentsAdapter.DetailContentsData(map, 0));
                    }
                }
            }

            // 4. 제품 스냅샷 정보

            if (contents.containsKey("snap_shot_img_list")) {

                ArrayList snap_shot_list = (ArrayList) contents.get("snap_shot_img_list");

                int size = snap_shot_list.size();

                for (int i = 0; i < size; i++) {

                    HashMap joSnapShotItem = (HashMap) snap_shot_list.get(i);

                    // The template name picks the page type: banner gives 3, time-sale banner
                    // gives 4, anything else 1. Main and extra images use 0.
                    if ("detail_contents_banner".equals(joSnapShotItem.get("template"))) {
                        adapter.datas.add(new DetailContentsAdapter.DetailContentsData(joSnapShotItem, 3));
                    } else if ("detail_contents_timesale_banner".equals(joSnapShotItem.get("template"))) {
                        adapter.datas.add(new DetailContentsAdapter.DetailContentsData(joSnapShotItem, 4));
                    } else {
                        adapter.datas.add(new DetailContentsAdapter.DetailContentsData(joSnapShotItem, 1));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects its Context to be a DetailOnlyImageActivity, since instantiateItem casts it to read
     * contents, and needs datas set before the pager asks for a count.
     */
    public static class DetailOnlyImageAdapter extends PagerAdapter implements View.OnLongClickListener, PhotoViewAttacher.OnViewTapListener {
        ArrayList<DetailContentsAdapter.DetailContentsData> datas;
        LayoutInflater inflater;
        int resource;
        Context context;

        public DetailOnlyImageAdapter(Context context, int resource) {
            this.context = context;
            inflater = ((Activity) context).getLayoutInflater();
            this.resource = resource;
        }

        @Override
        public Object instantiateItem(View collection, int position) {

            // Inflated without a parent; the pager becomes its parent when the view is added
            // below.
            View view = inflater.inflate(resource, null);

            Holder holder = new Holder();

            // Each photo listens for taps and long presses through this adapter, so one instance
            // serves every page.
            holder.imageView = (PhotoView) view.findViewById(R.id.detail_onlyimage_cell_imageview); // 이미지
            holder.imageView.setOnViewTapListener(this);
            holder.imageView.setOnLongClickListener(this);

            holder.layout_dummy = (FrameLayout) view.findViewById(R.id.detail_onlyimage_cell_dummyLayout);

            try {
                HashMap prop = ComponentManager.getInstance().getTemplateProperty("detailOnlyImage_photoview");
                // Builds the template overlay into the page's dummy layout, using the activity's
                // contents; a failure only skips the overlay and the image still loads.
                ComponentView compView = ComponentManager.getInstance().createComponent(context, holder.layout_dummy, prop, null, (DetailOnlyImageActivity) context);
                compView.updateContents(((DetailOnlyImageActivity) context).contents);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The page index selects the entry in the order dataSetting built: main image, extra
            // images, then snapshots.
            ImageLoader.load(context, holder.imageView, "detail zoom", datas.get(position).imageurl);

            view.setTag(holder);

            ((VerticalViewPager) collection).addView(view, 0);

            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return view;
        }

        public void setOntouchToImageView(View v, final ImageView iv) {
            v.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Forwards every touch on v to the image and returns false, so v does not
                    // consume the event.
                    iv.dispatchTouchEvent(event);
                    return false;
                }
            });
        }

        public void callMediaScanner() {

        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((VerticalViewPager) collection).removeView((View) view);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing of the adapter is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public boolean onLongClick(View v) {
            // Only image views get the dialog; the cancel button just dismisses it.
            if (v instanceof ImageView) {
                final ImageView iv = (ImageView) v;
                new AlertDialog.Builder(context)
                        .setTitle(R.string.alert)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface mdialog, int which) {
                                mdialog.dismiss();
                            }
                        })
                        .setPositiveButton("保存该图片到相册", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Bitmap bitmap=null;
                                    Drawable drawable = iv.getDrawable();

                                    // A bitmap is taken only from these two drawable kinds; any
                                    // other drawable leaves it null and nothing is saved.
                                    if(drawable instanceof BitmapDrawable) {
                                        bitmap = ((BitmapDrawable)drawable).getBitmap();
                                    }else if(drawable instanceof  GlideBitmapDrawable) {
                                        bitmap = ((GlideBitmapDrawable)drawable).getBitmap();
                                    }

                                    // The file name is the current time in milliseconds, so each
                                    // save gets a new name under "styledo".
                                    if(bitmap!=null)
                                        SH_Image.convertingBitmapToFile(context, bitmap, "styledo", String.valueOf(System.currentTimeMillis()));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                        }).show();
            }
            // Returning false leaves the long press unconsumed, in both the image and the
            // non-image case.
            return false;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            // A single tap on a photo closes the screen, but only when the adapter was given this
            // activity as its context.
            if (context instanceof DetailOnlyImageActivity) {
                ((DetailOnlyImageActivity) context).finish();
            }
        }

        /**
         * Attached to each page view as its tag, holding the photo view and the overlay container
         * found at inflation.
         */
        static class Holder {
            PhotoView imageView;
            FrameLayout layout_dummy;
        }
    }
}
