/*
 * A list adapter that builds feed cards in code for HotData items of five view types. Types 0 and
 * 1 get an image card with a brand name or logo and a like count, 0 using the premium image
 * height; types 2 to 4 get banners whose height depends on the type, and other types fall back to
 * the normal card. Each built view carries a Holder tag so that getView can reuse convertView and
 * rebind. Each successful main-image load adds the item's logData to a buffer, and every ninth
 * load sends the batch through sendLogParams to HotFragment.paramsLogData.
 */
package net.mivonor.styledo.glb.Hot;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import net.mivonor.styledo.glb.R;
import net.mivonor.styledo.glb.common.ImageLoader;
import net.mivonor.util.UIUtil;

public class HotAdapter extends BaseAdapter {

    /**
     * getItemViewType returns data.type as it is, so this count of 5 holds only while item types
     * stay within 0 to 4.
     */
    public static final int HOTITEM_VIEWTYPE_COUNT = 5;

    /**
     * Number of successful image loads gathered before the log buffer is sent.
     */
    public static final int REQUEST_LOG_COUNT = 9;

    public static final int LINE_COLOR = Color.parseColor("#F2F2F2");

    public static final int TEXT_COLOR = Color.parseColor("#5D5A5A");

    public static final int LIKE_TEXT_COLOR = Color.parseColor("#AEAEAE");

    Context context;

    ArrayList<HotData> datas;

    int resource;

    LayoutInflater inflater;

    /**
     * Margins and paddings in pixels, converted from dp in the constructor with the screen density
     * so card layout scales with the device.
     */
    int brandLogoLeftMargin;

    int brandLogoBottomMargin;

    int likeCountPaddingTop;

    int likeCountPaddingBottom;

    int likeCountPaddingLeft;

    int likeCountPaddingRight;

    /**
     * Optional fonts read by getItemView when a card is built, so a font set later applies only to
     * cards created after that.
     */
    Typeface brandNameFont;

    Typeface likeCountFont;

    /**
     * log_params collects logData values, each followed by "|", and log_count counts them since
     * the last send.
     */
    StringBuffer log_params;
    int log_count;

    public HotAdapter(Context context, ArrayList<HotData> datas) {
        this.context = context;
        this.datas = datas;

        log_params = new StringBuffer();

        float density = UIUtil.getDensity(context);

        this.brandLogoLeftMargin = UIUtil.dpToPx(density, 6);
        this.brandLogoBottomMargin = 0;

        this.likeCountPaddingTop = UIUtil.dpToPx(density, 1);
        this.likeCountPaddingBottom = UIUtil.dpToPx(density, 1);
        this.likeCountPaddingLeft = UIUtil.dpToPx(density, 4);
        this.likeCountPaddingRight = UIUtil.dpToPx(density, 7);
    }

    /**
     * Attached only to the main item image load in getView; brand logo loads go through the other
     * ImageLoader.load call without it.
     */
    RequestListener<String, GlideDrawable> imageRequestListener =

        new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if(resource != null) {
                    // The main ImageView is added directly to the card layout in both builders, so
                    // its parent carries the Holder tag, whose logData belongs to the item last
                    // bound to that view.
                    Holder holder = (Holder)((View)((ImageViewTarget)target).getView().getParent()).getTag();
                    String item_logdata = holder.logData;
                    // Worked example: loads for items with logData a, b and c leave the buffer as
                    // "a|b|c|" and log_count at 3.
                    HotAdapter.this.log_params.append(item_logdata).append("|");
                    HotAdapter.this.log_count++;

                    // The check is for equality, so sending happens on exactly the ninth load, and
                    // sendLogParams resets the count to start the next batch.
                    if(HotAdapter.this.log_count == REQUEST_LOG_COUNT) {
                        HotAdapter.this.sendLogParams();
                    }
                }
                // Returning false in both callbacks leaves Glide to apply its normal handling,
                // placing the drawable into the target on success.
                return false;
            }
        };

    public ArrayList<HotData> getDatas() {
        return this.datas;
    }

    public void setDatas(ArrayList<HotData> datas) {
        this.datas = datas;
    }

    public void setBrandNameFont(Typeface brandNameFont) {
        this.brandNameFont = brandNameFont;
    }

    public void setLikeCountFont(Typeface likeCountFont) {
        this.likeCountFont = likeCountFont;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return this.datas != null ? this.datas.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        return HOTITEM_VIEWTYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType = 0;
        // A position past the end of the list reports type 0 instead of reading out of range.
        if (this.datas.size() > position ) {
            itemViewType = this.datas.get(position).type;
        }
        return itemViewType;
    }

    @Override
    public Object getItem(int position) {
        return this.datas.size() > position ? this.datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        HotData data = this.datas.get(position);

        // A new card is built only when no view is offered for reuse; a reused view keeps its
        // structure and is only rebound below.
        if( view == null ) {
            switch (data.type) {
                case 0:
                    view = getPremiumView(data);
                    break;
                case 1:
                    view = getNormalView(data);
                    break;
                case 2:
                    view = getBannerView(data);
                    break;
                case 3:
                    view = getBannerView(data);
                    break;
                case 4:
                    view = getBannerView(data);
                    break;
                default:
                    view = getNormalView(data);
                    break;
            }
        }


        Holder holder = (Holder)view.getTag();

        // Banner types have no like count or brand views, so this rebinding applies only to types
        // 0 and 1.
        if(data.type == 0 || 1 == data.type) {

            if(holder.likeCountView != null) {
                // Counts longer than five characters are shown as "99999"; for example, "123456"
                // displays as 99999, while "12345" shows as it is, and a null count shows as empty
                // text.
                if(data.likeCount != null && data.likeCount.length() > 5) {
                    holder.likeCountView.setText("99999");
                }
                else {
                    holder.likeCountView.setText(data.likeCount);
                }
            }

            if (data.brandLogoUrl != null && data.brandLogoUrl.length() > 0) {
                if (holder.brandNameView != null) {
                    // The name and the logo share the bottom-left slot; INVISIBLE hides one while
                    // keeping its layout space.
                    holder.brandNameView.setVisibility(View.INVISIBLE);
                }
                if (holder.brandLogoView != null) {
                    holder.brandLogoView.setVisibility(View.VISIBLE);
                    ImageLoader.load(context, holder.brandLogoView, "hot logo", data.brandLogoUrl);
                }
            }
            else {
                if (holder.brandNameView != null) {
                    holder.brandNameView.setVisibility(View.VISIBLE);
                    holder.brandNameView.setText(data.brandNm);
                }
                if (holder.brandLogoView != null) {
                    holder.brandLogoView.setVisibility(View.INVISIBLE);
                    // Clearing the drawable keeps a reused view from briefly showing the logo of
                    // the item it held before.
                    holder.brandLogoView.setImageDrawable(null);
                }

            }
        }

        // Refreshed on every bind so that imageRequestListener, which runs later, logs the item
        // now shown rather than one from an earlier use of the view.
        holder.logData = data.logData;

        ImageLoader.load(context, holder.imageView, "hot item", data.imageUrl, this.imageRequestListener);

        return view;
    }

    public View getPremiumView(HotData data) {
        return getItemView(data, data.imageLayoutHeight_premium);
    }

    public View getNormalView(HotData data) {
        return getItemView(data, data.imageLayoutHeight);
    }

    /**
     * Builds a card of height imageHeight plus bottomLayoutHeight; for example, an image height of
     * 300 and a bottom height of 40 give a 340-pixel card, with the image in the top 300 and the
     * brand and like rows aligned to the bottom.
     */
    public View getItemView(HotData data, int imageHeight) {

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, data.bottomLayoutHeight + imageHeight));

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.hot_image);

        RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
        imageView.setLayoutParams(lpImageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.ic_default_logo);
        layout.addView(imageView);

        //모서리 둥글게 하기
        ImageView roundCornerImageView = new ImageView(context);
        // Added after the main image and given the same height, so the corner frame draws over the
        // image's corners.
        roundCornerImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight));
        roundCornerImageView.setBackgroundResource(R.drawable.hot_frame_corner);
        layout.addView(roundCornerImageView);

        /**
         * Glide 적용시 이미지로 불러오기 - start
         */
       TextView brandNameView = new TextView(context);
        // Placed at the bottom left with the logo's height, in the same slot as the logo view;
        // getView makes one of the two visible.
        brandNameView.setId(R.id.hot_brand_name);

        RelativeLayout.LayoutParams lpBrandNameView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, data.brandLogoLayoutHeight);
        lpBrandNameView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lpBrandNameView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpBrandNameView.leftMargin = this.brandLogoLeftMargin;
        lpBrandNameView.bottomMargin = this.brandLogoBottomMargin;
        brandNameView.setLayoutParams(lpBrandNameView);
        brandNameView.setGravity(Gravity.CENTER_VERTICAL);
        brandNameView.setTextColor(TEXT_COLOR);
        brandNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        if(this.brandNameFont != null) {
            brandNameView.setTypeface(this.brandNameFont);
        }
        layout.addView(brandNameView);


        ImageView brandLogoView = new ImageView(context);
        brandLogoView.setId(R.id.hot_brand_logo);
        RelativeLayout.LayoutParams lpBrandLogoView = new RelativeLayout.LayoutParams(data.brandLogoLayoutWidth, data.brandLogoLayoutHeight);
        lpBrandLogoView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lpBrandLogoView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpBrandLogoView.leftMargin = this.brandLogoLeftMargin;
        lpBrandLogoView.bottomMargin = this.brandLogoBottomMargin;
        brandLogoView.setLayoutParams(lpBrandLogoView);
        brandLogoView.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(brandLogoView);
        /**
         * Glide 적용시 이미지로 불러오기 - end
         */

        LinearLayout layoutLike = new LinearLayout(context);
        // Heart icon and like count in one row aligned to the bottom right, with the same height
        // as the bottom area.
        layoutLike.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lpLayoutLike = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  data.bottomLayoutHeight);
        lpLayoutLike.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lpLayoutLike.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpLayoutLike.bottomMargin = this.brandLogoBottomMargin;
        layoutLike.setGravity(Gravity.CENTER_VERTICAL);
        layoutLike.setLayoutParams(lpLayoutLike);
        layout.addView(layoutLike);

        ImageView likeImageView = new ImageView(context);
        likeImageView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
        likeImageView.setImageResource(R.drawable.hot_ic_like);
        layoutLike.addView(likeImageView);

        TextView likeTextView = new TextView(context);
        likeTextView.setId(R.id.hot_like_count);
        likeTextView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
        likeTextView.setPadding(this.likeCountPaddingLeft,this.likeCountPaddingTop,this.likeCountPaddingRight,this.likeCountPaddingBottom);
        likeTextView.setTextColor(LIKE_TEXT_COLOR);
        likeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        if(this.likeCountFont != null) {
            likeTextView.setTypeface(this.likeCountFont);
        }
        layoutLike.addView(likeTextView);

        // Added last and filling the whole card, so it lies on top of every other child.
        ImageView frontClickView = new ImageView(context);
        frontClickView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(frontClickView);

        // Holder keeps references to the built views so that getView can rebind without looking
        // them up again.
        Holder holder = new Holder();
        holder.imageView = imageView;
        holder.brandLogoView = brandLogoView;
        holder.brandNameView = brandNameView;
        holder.likeCountView = likeTextView;

        layout.setTag(holder);

        return layout;
    }

    public View getBannerView(HotData data ) {

        int bannerHeight;
        // Type 2 uses the big banner height, type 4 the small one, and any other type passed here
        // (3 from getView) the normal one.
        if(data.type == 2) {
            bannerHeight = data.bannerLayoutHeight_big;
        }
        else if(data.type == 4) {
            bannerHeight = data.bannerLayoutHeight_small;
        }
        else {
            bannerHeight = data.bannerLayoutHeight_normal;
        }

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));

        layout.setBackgroundColor(Color.WHITE);

        ImageView imageView = new ImageView(context);
        imageView.setId(R.id.hot_image);

        RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lpImageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundResource(R.drawable.ic_default_logo);
        layout.addView(imageView);

        //모서리 둥글게 하기
        ImageView roundCornerImageView = new ImageView(context);
        roundCornerImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        roundCornerImageView.setBackgroundResource(R.drawable.hot_frame_corner);
        layout.addView(roundCornerImageView);

        ImageView frontClickView = new ImageView(context);
        frontClickView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(frontClickView);

        Holder holder = new Holder();
        holder.imageView = imageView;

        layout.setTag(holder);

        return layout;
    }


    /**
     * Hands the joined log string to HotFragment.paramsLogData, then starts a fresh empty buffer
     * and a zero count for the next batch of nine.
     */
    public void sendLogParams() {
        HotFragment.paramsLogData(context, log_params.toString());

        this.log_params.setLength(0);
        this.log_params = null;
        this.log_params = new StringBuffer();
        this.log_count = 0;
    }


    /**
     * View references for one card; banner cards fill only imageView, which is why getView checks
     * the other fields for null.
     */
    static class Holder {
        ImageView imageView;
        ImageView brandLogoView;
        TextView brandNameView;
        TextView likeCountView;

        String logData;
    }
}
