/*
 * CImageView is an ImageView that hands all component behaviour (properties, contents, data
 * loading, orders and lifecycle hooks) to a nested ImageViewComponent, which it creates during
 * construction. The view sizes itself from the drawable's aspect ratio in two ways.
 * setImageDrawable rewrites the layout height when the width is match_parent and the height is
 * wrap_content. onMeasure forces an exact height when the adjust-height flag is on.
 * ImageViewComponent reads keys such as scaleType, adjustBounds, adjustHeight, loadingImage,
 * roundCorner, blur, thumbnail, fade and height from its property map, and turns an image value
 * into a packaged drawable or anim resource or into a Glide request whose result is rounded,
 * decoded as a nine-patch or set directly. It also handles "animation" orders, and "saveImage"
 * orders that pull a bitmap out of several drawable wrappers and write it as a JPEG under the
 * public Pictures directory.
 */
package net.mivonor.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.mivonor.components.util.ContentsMatcher;
import net.mivonor.images.BlurTransformation;
import net.mivonor.util.BitmapUtil;
import net.mivonor.util.DataUtil;
import net.mivonor.util.ImageUtil;
import net.mivonor.util.LogUtil;
import net.mivonor.util.StringUtil;
import net.mivonor.util.UIUtil;

/**
 * Almost every ComponentView method below forwards to mComponent and passes this view where the
 * component needs it, so behaviour changes belong in ImageViewComponent rather than here.
 */
public class CImageView extends ImageView implements ComponentView {
    /**
     * When true, onMeasure replaces the height spec with one derived from the drawable's aspect
     * ratio; the component sets it through setAdjustHeight from its adjustBounds and adjustHeight
     * properties.
     */
    private boolean mAdjustHeight;


    public CImageView(Context context) {
        this(context, null);
    }

    public CImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * allocate runs only after the super constructor returns, so anything ImageView does during
     * construction, such as setting a drawable from XML, sees mComponent as null.
     */
    public CImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        allocate(context);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The attach and detach hooks are forwarded after the super call, so the component sees
        // the view already in its new window state.
        mComponent.onAttachedToWindow(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mComponent.onDetachedFromWindow(this);
    }



    /**
     * Called only by ImageViewComponent in this code; the flag takes effect on the next measure
     * pass, which this setter does not request.
     */
    public void setAdjustHeight(boolean adjust) {
        mAdjustHeight = adjust;
    }

    @Override
    public void setImageDrawable(Drawable d) {
        // The height is rewritten only for a match_parent width with a wrap_content height.
        // Example: view width 1080 and a 540x300 image give ratio 2.0 and wantsHeight
        // max((int)(600 + 0.5), 300) = 600. The max keeps the height from dropping below the
        // intrinsic height, so a 2000x1000 image in the same view gets 1000, not 540. Before the
        // first layout getWidth() is 0, the ratio is 0, and the height falls back to the intrinsic
        // height.
        if (d != null) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (params.width == ViewGroup.LayoutParams.MATCH_PARENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                int imageWidth = d.getIntrinsicWidth();
                int imageHeight = d.getIntrinsicHeight();
                if (imageWidth != 0 && imageHeight != 0) {
                    double ratio = (double) getWidth() / imageWidth;
                    int wantsHeight = Math.max((int) (imageHeight * ratio + 0.5), imageHeight);
                    params.height = wantsHeight;
                    setLayoutParams(params);
                }
            }
        }

        // The null check covers calls made while the ImageView super constructor is still running.
        // After that, a roundCorner property wraps every drawable with that corner radius in px.
        super.setImageDrawable((mComponent != null && mComponent.shouldRoundCorner() ) ? UIUtil.getRoundedImageDrawable(this, d, mComponent.getRoundCorner()) : d);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The height is the spec width divided by the drawable's width/height ratio and is passed
        // as EXACTLY, so super cannot override it. Example: a 400x300 drawable and a spec width of
        // 1080 give a ratio of 1.333 and a height of 810.
        if (mAdjustHeight) {
            Drawable d = getDrawable();
            if (d != null) {
                int originalWidth = d.getIntrinsicWidth();
                int originalHeight = d.getIntrinsicHeight();
                if (originalWidth != 0 && originalHeight != 0) {
                    float imageViewRatio = ((float) originalWidth) / ((float) originalHeight);
                    int imageViewWidth = MeasureSpec.getSize(widthMeasureSpec);
                    int imageViewHeight = (int) (imageViewWidth / imageViewRatio);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(imageViewHeight, MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Holds all component state for this view. It is created once in allocate and is not
     * reassigned anywhere in this class.
     */
    private ImageViewComponent mComponent;

    @Override
    public void allocate(@NonNull Context context) {
        // Called from the three-argument constructor, which the other two constructors chain to,
        // so every instance gets its component there.
        mComponent = new ImageViewComponent(context);
    }

    @Override
    public void initialize(final ViewGroup parent, final HashMap joViewContainer, final Object objContents, final ComponentEventListener listener) {
        mComponent.initialize(this, parent, joViewContainer, objContents, listener);
    }

    @Override
    public void destroy() {
        // The null check lets destroy be called safely even if allocate never ran.
        if (mComponent != null) {
            mComponent.destroy(this);
        }
    }

    @Override
    public Component getComponentHandler() {
        return mComponent;
    }


    @Override
    public ComponentEventListener getListener() {
        return mComponent.getListener();
    }

    @Override
    public void setListener(@Nullable ComponentEventListener listener) {
        mComponent.setListener(listener);
    }

    @Override
    public HashMap getProperties() {
        return mComponent.getProperties();
    }

    @Override
    public void setProperties(@NonNull HashMap joProperties, @Nullable ViewGroup parent) {
        mComponent.setProperties(this, joProperties, parent);
    }

    @Override
    public void applyProperties(@NonNull HashMap properties) {
        mComponent.applyProperties(properties);
    }

    @Override
    public Object getContents() {
        return mComponent.getContents();
    }

    @Override
    public void setContents(@NonNull Object contents) {
        mComponent.setContents(this, contents);
    }

    @Override
    public void updateContents(@NonNull Object contents) {
        mComponent.updateContents(this, contents);
    }

    @Override
    public void applyContents(@NonNull Object contents) {
        // The component receives both the contents it currently holds and the new contents, so it
        // can compare or merge them.
        mComponent.applyContents(this, mComponent.getContents(), contents);
    }

    @Override
    public void clearContents() {
        mComponent.clearContents(this);
    }

    @Override
    public void loadData() {
        mComponent.loadData(this);
    }

    @Override
    public void loadData(@NonNull String dataUri, @Nullable Map<String, Object> extra, @Nullable Object initialData) {
        mComponent.loadData(this, dataUri, extra, initialData);
    }

    @Override
    public void loadAction(@NonNull String actionUri, @Nullable HashMap param, @Nullable Object initialData) {
        mComponent.loadAction(this, actionUri, param, initialData);
    }

    @Override
    public void execute() {
        mComponent.execute(this);
    }

    @Override
    public void execute(@NonNull Object execute) {
        mComponent.execute(this, execute);
    }

    @Override
    public void order(@NonNull String order, @Nullable Object arg, @Nullable Object data) {
        mComponent.order(this, order, arg, data);
    }

    @Override
    public void refresh() {
        mComponent.refresh(this);
    }

    @Override
    public void update() {
        mComponent.update(this);
    }

    @Override
    public void reload() {
        mComponent.reload(this);
    }

    @Override
    public void reset() {
        mComponent.reset(this);
    }

    @Override
    public boolean isDataLoaded() {
        return mComponent.isDataLoaded();
    }

    @Override
    public String getID() {
        return mComponent.getID();
    }

    @Override
    public String getName() {
        return mComponent.getName();
    }

    @Override
    public HashMap getTemplate(@NonNull final String id) {
        return mComponent.getTemplate(id);
    }

    @Override
    public ComponentView findChildComponentWithID(@NonNull final String id) {
        return mComponent.findChildComponentWithID(this, id);
    }

    @Override
    public ComponentView findComponent(@NonNull final String path) {
        return mComponent.findComponent(this, path);
    }

    @Override
    public int getSortType() {
        return mComponent.getSortType();
    }


    @Override
    public void cancelRequests() {
        mComponent.cancelRequests(this);
    }

    @Override
    public void cancelImageRequests() {
        mComponent.cancelImageRequests(this);
    }



    /**
     * Holds the image-specific behaviour; it works on mProperties, mContents and mContext
     * inherited from Component, and several methods cast the view to CImageView.
     */
    public static class ImageViewComponent extends Component {
        /**
         * Used only by getDrawableByProperty. loadImage reads blur through DataUtil.getInt instead
         * and does not apply this default.
         */
        public static final int DEFAULT_BLUR = 25;
        private int mLoadingImageResourceID;

        public ImageViewComponent(Context context) {
            super(context);
        }

        @Override
        public void destroy(ComponentView view) {
            // Detaching the callback before clearing the image stops the drawable from
            // invalidating or scheduling frames on this view, and it happens before the base
            // component is destroyed.
            ImageView iv = (ImageView) view;
            Drawable d = iv.getDrawable();
            if (d != null) {
                d.setCallback(null);
                iv.setImageDrawable(null);
            }

            super.destroy(view);
        }



        /**
         * Returns d unchanged unless a blur property is present and d is a BitmapDrawable. If
         * BitmapUtil returns null, the original drawable is kept. Example: blur "10" gives radius
         * 10; "10px" passes the digit check, fails Integer.valueOf and gives 25.
         */
        public Drawable getDrawableByProperty(Context context, Drawable d) {
            if (mProperties.containsKey("blur")) {
                if (d instanceof BitmapDrawable) {
                    String strBlur = DataUtil.getString(mProperties, "blur");
                    int blurValue = DEFAULT_BLUR;
                    // A blur value that does not start with a digit, or is not a plain integer,
                    // falls back to DEFAULT_BLUR.
                    if (StringUtil.startWithDigit(strBlur)) {
                        try {
                            blurValue = Integer.valueOf(strBlur);
                        } catch (NumberFormatException e) {
                            blurValue = DEFAULT_BLUR;
                        }
                    }

                    BitmapDrawable bd = (BitmapDrawable) d;
                    Bitmap blurredBitmap = BitmapUtil.blurBitmap(context, bd.getBitmap(), blurValue);
                    if (blurredBitmap != null) d = new BitmapDrawable(context.getResources(), blurredBitmap);
                }
            }

            return d;
        }

        /**
         * Scales to exactly viewWidth wide with height = bitmap height × viewWidth / imageWidth,
         * truncated. imageWidth is taken from the caller, not from the bitmap. Example: a 500x250
         * bitmap with viewWidth 1000 and imageWidth 500 becomes 1000x500.
         */
        public Bitmap getAdjustWidthBitmap(Bitmap originalBitmap, int viewWidth, int imageWidth) {
            double ratio = (double) viewWidth / (double) imageWidth;
            int wantsHeight = (int) (originalBitmap.getHeight() * ratio);
            Bitmap b = Bitmap.createScaledBitmap(originalBitmap, viewWidth, wantsHeight, true);
            return b;
        }

        @Override
        public void setImageProperties(View view, HashMap properties) {
            // After the super call, every key below is read from mProperties, not from the
            // properties argument.
            super.setImageProperties(view, properties);
            ImageView imageView = (ImageView) view;
            // scaleType
            ImageView.ScaleType scaleType;
            // An absent or unrecognised scaleType resolves to FIT_XY, so the image is stretched to
            // the view by default instead of using ImageView's own default.
            if (mProperties.containsKey("scaleType")) {
                String strScaleType = DataUtil.getString(mProperties, "scaleType");
                if ("fitCenter".equals(strScaleType)) {
                    scaleType = ImageView.ScaleType.FIT_CENTER;
                } else if ("center".equals(strScaleType)) {
                    scaleType = ImageView.ScaleType.CENTER;
                } else if ("centerCrop".equals(strScaleType)) {
                    scaleType = ImageView.ScaleType.CENTER_CROP;
                } else if ("centerInside".equals(strScaleType)) {
                    scaleType = ImageView.ScaleType.CENTER_INSIDE;
                } else if ("fitEnd".equals(strScaleType)) {
                    scaleType = ImageView.ScaleType.FIT_END;
                } else if ("fitStart".equals(strScaleType)) {
                    scaleType = ImageView.ScaleType.FIT_START;
                } else if ("fitXY".equals(strScaleType)) {
                    scaleType = ImageView.ScaleType.FIT_XY;
                } else if ("matrix".equals(strScaleType)) {
                    scaleType = ImageView.ScaleType.MATRIX;
                } else {
                    scaleType = ImageView.ScaleType.FIT_XY;
                }
            } else {
                scaleType = ImageView.ScaleType.FIT_XY;
            }

            imageView.setScaleType(scaleType);

            // adjust bounds
            if (mProperties.containsKey("adjustBounds")) {
                boolean adjustBounds = DataUtil.getBoolean(mProperties, "adjustBounds");
                imageView.setAdjustViewBounds(adjustBounds);
                if (adjustBounds && view.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    CImageView cImageView = (CImageView) view;
                    cImageView.setAdjustHeight(true);
                }
            }

            if (mProperties.containsKey("adjustHeight")) {
                boolean adjustHeight = DataUtil.getBoolean(mProperties, "adjustHeight");
                CImageView cImageView = (CImageView) view;
                cImageView.setAdjustHeight(adjustHeight);
            }

            // 로딩중이미지
            if (mProperties.containsKey("loadingImage")) {
                String loadingUrl = DataUtil.getString(mProperties, "loadingImage");
                if (loadingUrl.startsWith("resource://")) {
                    String drawableName = loadingUrl.substring(11);
                    mLoadingImageResourceID = view.getResources().getIdentifier(drawableName, "drawable", view.getContext().getPackageName());
                }
            }
        }

        /**
         * Only the presence of the key counts, so a roundCorner of "0" still sends drawables
         * through the rounding path.
         */
        public boolean shouldRoundCorner() {
            return (mProperties != null && mProperties.containsKey("roundCorner"));
        }

        /**
         * A missing key falls back to the string "0" before conversion to px.
         */
        public int getRoundCorner() {
            return UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(mProperties, "roundCorner", "0"));
        }

        public void loadImage(ComponentView view, Object objImage) {
            if (view.getVisibility() != View.GONE) {
                ImageView imageView = (ImageView) view;
                Context context = view.getContext();

                if (objImage instanceof String) {
                    String url = (String) objImage;

                    if (url.length() == 0) {
                        imageView.setImageBitmap(null);

                    } else if (url.startsWith("resource://")) {
                        String fileName = url.substring(11);
                        int resID = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
                        if (resID != 0) imageView.setImageResource(resID);
                        else {
                            // If no drawable has that name, it is looked up as an anim resource,
                            // this time using the application context's package name. If neither
                            // exists, only an error is logged and the current image stays.
                            resID = context.getResources().getIdentifier(fileName, "anim", context.getApplicationContext().getPackageName());
                            if (resID != 0) imageView.setImageResource(resID);
                            else LogUtil.e("Component", "Not found resource id for url: " + url);
                        }

                    } else {
                        // The URL sent to Glide comes from ImageUtil using the view and
                        // properties, while the thumbnail below is built from the raw url.
                        String requestUrl = ImageUtil.getMatchedImageUrl(url, imageView, mProperties);

                        // getGlideRequest comes from Component; when it returns null, no request
                        // is made and the view keeps its current image.
                        final DrawableTypeRequest request = getGlideRequest(context, requestUrl);
                        if (request != null) {
                            if (mLoadingImageResourceID != 0) {
                                request.placeholder(mLoadingImageResourceID);
                            }

                            // With no height property, or height "auto", the full-size image is
                            // requested, so the drawable's intrinsic size is the source size that
                            // the aspect-ratio sizing in setImageDrawable and onMeasure uses.
                            if (!mProperties.containsKey("height") || "auto".equals(mProperties.get("height"))) {
                                request.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                            }

                            if (mProperties.containsKey("blur")) {
                                request.bitmapTransform(new BlurTransformation(context, DataUtil.getInt(mProperties, "blur")));
                            }

                            // fade defaults to false, so animation is turned off unless a property
                            // asks for it.
                            if (!DataUtil.getBoolean(mProperties, "fade", false)) {
                                request.dontAnimate();
                            }

                            // 썸네일 사용
                            // {"thumbnail": {"width": 45, "height": 34}}
                            if (mProperties.containsKey("thumbnail")) {
                                final HashMap jo = DataUtil.getHashMap(mProperties, "thumbnail");
                                // Only ${width} and ${height} in the raw url are replaced, with
                                // the thumbnail sizes converted to px. A url without these
                                // placeholders makes the thumbnail request load the same address.
                                String thumbnailUrl = url.replace("${width}", String.valueOf(UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(jo, "width"))))
                                        .replace("${height}", String.valueOf(UIUtil.getPxFromDigitProperty(mContext, DataUtil.getString(jo, "height"))));

                                // The thumbnail request gets high priority and no animation, so
                                // the small image can appear before the main one finishes.
                                DrawableRequestBuilder thumbnailRequest = Glide.with(context).load(thumbnailUrl).dontAnimate().priority(Priority.HIGH);
                                request.thumbnail(thumbnailRequest);

                                // 썸네일이 있으면 무조건 무조건 복원 애니메이션 사용하지 않도록.
                                request.dontAnimate();

                                if (LogUtil.DEBUG) LogUtil.v("glide", "request thumbnail image: " + thumbnailUrl);
                            }
                            // 썸네일 사용 끝

                            if (LogUtil.DEBUG) LogUtil.v("glide", "request image: " + requestUrl);

                            // This branch takes precedence over the nine-patch branch. The image
                            // is loaded as a Bitmap into a custom target that wraps it in a
                            // RoundedBitmapDrawable and applies the corner radius, and it sets
                            // nothing if the target view is not a CImageView.
                            if (mProperties.containsKey("roundCorner")) {
                                BitmapTypeRequest bitmapReq = request.asBitmap();
                                bitmapReq.into(new BitmapImageViewTarget(imageView) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        ImageView view = getView();
                                        if (view instanceof CImageView) {
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
                                            view.setImageDrawable(UIUtil.getRoundedImageDrawable(view, circularBitmapDrawable, getRoundCorner()));
                                        }
                                    }
                                });

                            } else if (requestUrl.endsWith(".9.png")) {
                                // Only the file is downloaded. It is decoded as if it were xhdpi
                                // (320 dpi) and scaled to the screen density; for example, a
                                // 96px-wide file on a 480 dpi screen decodes to 144px.
                                request.downloadOnly(new ViewTarget<ImageView, File>(imageView) {
                                    @Override
                                    public void onResourceReady(File resource, GlideAnimation glideAnimation) {
                                        try {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inDensity = DisplayMetrics.DENSITY_XHIGH;
                                            options.inTargetDensity = getView().getResources().getDisplayMetrics().densityDpi;
                                            Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath(), options);

                                            byte[] chunk = bitmap.getNinePatchChunk();
                                            // Without a valid nine-patch chunk, the decoded bitmap
                                            // is shown as a plain image. A failed decode is caught
                                            // below and only logged, leaving the view as it was.
                                            if (NinePatch.isNinePatchChunk(chunk)) {
                                                getView().setImageDrawable(new NinePatchDrawable(getView().getResources(), bitmap, chunk, new Rect(), null));
                                            } else {
                                                LogUtil.e("Component", "NinePatchChunk is not valid.");
                                                getView().setImageBitmap(bitmap);
                                            }

                                        } catch (Throwable e) {
                                            LogUtil.e("Component", "Error on get NinePatchDrawable.", e);
                                        }
                                    }
                                });
                            } else {
                                // Glide's ImageView target hands the result to setImageDrawable,
                                // so the match_parent/wrap_content height adjustment in CImageView
                                // applies to these images.
                                request.into(imageView);
                            }
                        }
                    }

                }

            } // if gone
        }



        @Override
        public void loadVariableResource(final ComponentView view) {
            super.loadVariableResource(view);
            if (mProperties.containsKey("image")) {
                Object objImage = mProperties.get("image");

                objImage = ContentsMatcher.getParsedProperty(view.getContext(), view, objImage, mContents);

                loadImage(view, objImage);
            } else {
                if (mProperties.containsKey("field")) {
                    if (mContents instanceof HashMap) {
                        String strField = DataUtil.getString(mProperties, "field");
                        String imageURL = DataUtil.getString((HashMap) mContents, strField);
                        loadImage(view, imageURL);
                    }
                }
            }
        }



        @Override
        public void stopLoading() {
            super.stopLoading();
        }

        @Override
        public void order(ComponentView view, final String orderString, final Object arg, final Object data) {
            // The base class handles the order first, and the image-specific orders below run in
            // addition to it.
            super.order(view, orderString, arg, data);

            if ("animation".equals(orderString) && arg instanceof HashMap) {
                HashMap option = (HashMap) arg;
                String type = DataUtil.getString(option, "type");

                if ("frame".equals(type)) {
                    // resource 값이 있고, 백그라운드에 적용이 안되어 있으면 적용시킨다.
                    String resource = DataUtil.getString(option, "resource");
                    if (resource != null && resource.length() > 0) {
                        Drawable bg = view.getBackground();
                        if (bg == null) {
                            // The frame resource is loaded only when there is no background yet,
                            // so repeated orders do not reload it. A background that is already
                            // set, of any type, is left as it is.
                            loadBackgroundImage(view, resource);
                        }
                    }

                    String action = DataUtil.getString(option, "action");
                    if ("start".equals(action)) {
                        view.setVisibility(View.VISIBLE);

                        // The start and stop actions require the background to be an
                        // AnimationDrawable or null; a null background only changes visibility.
                        AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
                        if (animationDrawable != null) {
                            // AnimationDrawable.start does nothing while already running, so
                            // stopping first makes every start order replay from the first frame.
                            animationDrawable.stop();
                            animationDrawable.start();
                        }
                    }

                    if ("stop".equals(action)) {
                        view.setVisibility(View.GONE);

                        AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                        }
                    }
                }
            }

            // The drawable is read from the view at the time of the order, so whatever is showing
            // then, including a placeholder or thumbnail, is what gets saved.
            if ("saveImage".equals(orderString)) {
                Drawable d = ((CImageView)view).getDrawable();
                // 현재 imageView에 올라가 있는 Drawable을 경로에 저장
                if(arg instanceof HashMap){
                    HashMap option = (HashMap)arg;
                    String folder = String.valueOf(option.get("folder"));
                    String name = String.valueOf(option.get("name"));
                    // String.valueOf turns a missing key into the text "null", so this check stops
                    // such a name or folder from being used.
                    if (option.get("folder") != null && option.get("name") != null) {
                        saveDrawableToFile(mContext, d, folder, name);
                    }
                }
            }
        }



        /**
         * Tries BitmapDrawable, the Glide wrappers and TransitionDrawable layers in turn. Any
         * other drawable, including null, leaves bitmap null, and nothing is written. Every
         * exception is caught in this method and only logged or printed.
         */
        public void saveDrawableToFile(Context context, Drawable drawable, String folder, String name) {
            try {
                Bitmap bitmap = null;

                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();

                } else if (drawable instanceof GlideDrawable) {
                    if (drawable instanceof GlideBitmapDrawable) {
                        GlideBitmapDrawable glideBitmapDrawable = (GlideBitmapDrawable) drawable;
                        bitmap = glideBitmapDrawable.getBitmap();

                    } else if (drawable instanceof SquaringDrawable) {
                        // getCurrent is cast directly; if it is not a GlideBitmapDrawable, the
                        // exception goes to the outer catch and nothing is saved.
                        GlideBitmapDrawable glideBitmapDrawable = (GlideBitmapDrawable) drawable.getCurrent();
                        bitmap = glideBitmapDrawable.getBitmap();

                    } else if (drawable instanceof GifDrawable) {
                        GifDrawable gifDrawable = (GifDrawable) drawable;
                        // Only the first frame of a GIF is saved.
                        bitmap = gifDrawable.getFirstFrame();

                    } else {

                        try {
                            GlideBitmapDrawable glideBitmapDrawable = (GlideBitmapDrawable) drawable.getCurrent();
                            bitmap = glideBitmapDrawable.getBitmap();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                    }
                } else if (drawable instanceof TransitionDrawable) {
                    TransitionDrawable transitionDrawable = (TransitionDrawable) drawable;
                    final int numLayers = transitionDrawable.getNumberOfLayers();

                    // The lowest-index layer that yields a Glide bitmap, directly or through a
                    // SquaringDrawable, is used; other layer types are skipped.
                    for (int i = 0; i < numLayers; i++) {
                        Drawable layerDrawable = transitionDrawable.getDrawable(i);

                        if (layerDrawable instanceof GlideBitmapDrawable) {
                            bitmap = ((GlideBitmapDrawable) layerDrawable).getBitmap();
                            break;
                        } else if (layerDrawable instanceof SquaringDrawable && layerDrawable.getCurrent() instanceof GlideBitmapDrawable) {
                            bitmap = ((GlideBitmapDrawable) layerDrawable.getCurrent()).getBitmap();
                            break;
                        }
                    }
                }

                if (bitmap != null) {
                    try {
                        //경로...
                        String external_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                        // The target is Pictures/<folder>/<name>.jpg. The file is always written
                        // as a JPEG at quality 100 whatever the source format, so transparency is
                        // lost because JPEG has no alpha channel.
                        String folder_name = "/" + folder + "/";
                        String file_name = name + ".jpg";
                        String string_path = external_path + folder_name;

                        File file_path;
                        file_path = new File(string_path, file_name);
                        String base_path = new File(external_path).getCanonicalPath();
                        // Canonical paths resolve ".." and symbolic links, so a folder such as
                        // "../x" that ends up outside Pictures is rejected. The separator suffix
                        // also rejects a sibling directory whose name merely starts with
                        // "Pictures".
                        if (!file_path.getCanonicalPath().startsWith(base_path + File.separator)) {
                            LogUtil.e("Component", "imageSaveToFile invalid path: " + file_path.getPath());
                            return;
                        }
                        // file_path names the output file, which is normally not a directory, so
                        // its parent folders are created. The result of mkdirs is not checked; a
                        // failure shows up as the FileNotFoundException below.
                        if (!file_path.isDirectory()) {
                            file_path.getParentFile().mkdirs();
                        }
                        FileOutputStream out = new FileOutputStream(file_path);
                        // The stream is closed in finally even if compression or flush throws, and
                        // the exception still reaches the catches below.
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                        } finally {
                            out.close();
                        }

                        // Scanning the new file lets the media store index it; the callback only
                        // logs the resulting path and URI.
                        MediaScannerConnection.scanFile(context, new String[]{file_path.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri url) {
                                LogUtil.e("Component", "onScanCompleted: path " + path + " : url " + url);
                            }
                        });
                    } catch (FileNotFoundException e) {
                        LogUtil.e("Component", "imageSaveToFile FileNotFoundException: " + e.getMessage());
                    } catch (IOException e) {
                        LogUtil.e("Component", "imageSaveToFile exception: " + e.getMessage());
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }



        }
    }



}
